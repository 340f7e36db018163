/*
 * Application class for this app; it declares no members of its own, so all behaviour comes from
 * AppMain.
 */
package fr.ixsator.android_v2.itinisere.app;

import fr.ixsator.android_v2.app.AppMain;

public class ItinisereApplication extends AppMain
{	
	
}
