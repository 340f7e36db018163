package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * What a click on an applet does.
 */
public interface IAppletClickProcessor {

	/**
	 * Handles the click when the applet is of the kind this processor knows.
	 *
	 * @return true when handled
	 */
	boolean processClick(Context context, IApplet applet);
}
