/*
 * Filters clicks by applet class. processClick returns false for applets that are not instances of
 * the given type; for the others it casts the applet and passes it to the subclass's
 * onClickedApplet.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * Handles the clicks on the applets of one class.
 */
public abstract class BaseAppletClickProcessor<A extends IApplet> implements IAppletClickProcessor {

	private final Class<A> type;

	public BaseAppletClickProcessor(Class<A> type) {
		this.type = type;
	}

	@Override
	public boolean processClick(Context context, IApplet applet) {
		// isInstance is false for null, so a null applet is reported as not handled.
		if (!type.isInstance(applet))
			return false;
		onClickedApplet(context, type.cast(applet));
		return true;
	}

	protected abstract void onClickedApplet(Context context, A applet);
}
