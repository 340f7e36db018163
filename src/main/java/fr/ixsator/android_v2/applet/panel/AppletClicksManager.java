/*
 * Dispatches applet clicks to processors in their registration order. The first processor whose
 * processClick returns true ends the search. When none returns true, the click is only logged.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.IAppletClickProcessor;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a clicked applet to the first registered processor that handles it.
 */
public class AppletClicksManager {

	private static final String TAG = AppletClicksManager.class.getSimpleName();

	private final Context context;
	private final List<IAppletClickProcessor> processors = new ArrayList<IAppletClickProcessor>();

	public AppletClicksManager(Context context) {
		this.context = context;
	}

	public void registerClickProcessor(IAppletClickProcessor processor) {
		processors.add(processor);
	}

	public void onAppletClicked(IApplet applet) {
		for (IAppletClickProcessor processor : processors) {
			// Registration order sets priority: a processor registered earlier wins over a later
			// one that would also accept the same applet.
			if (processor.processClick(context, applet))
				return;
		}
		Logger.getLogger().d(TAG, "No click processor for " + applet);
	}
}
