package fr.ixsator.android_v2.home;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core name of the home screen; the flavour's fr.ixsator.android_v2.itinisere.home.HomeActivity,
 * which extends it, is the screen (Tools.createIntentByPackage opens it).
 */
public class HomeActivity extends AppActivity
{
}
