package fr.ixsator.android_v2.applet.panel.action;

import fr.ixsator.android_v2.applet.data.IApplet;

/**
 * An action offered on an applet of a panel (icon, label, what it does), in the situations given
 * as an AppletPanelSituation.PositionInSection mask.
 */
public class AppletAction {

	public interface Runnable {
		void run(IApplet applet);
	}

	private final int iconResId;
	private final int textResId;
	private final Runnable runnable;
	private final int positionsInSection;

	public AppletAction(int iconResId, int textResId, Runnable runnable, int positionsInSection) {
		this.iconResId = iconResId;
		this.textResId = textResId;
		this.runnable = runnable;
		this.positionsInSection = positionsInSection;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTextResId() {
		return textResId;
	}

	public int getPositionsInSection() {
		return positionsInSection;
	}

	public void run(IApplet applet) {
		runnable.run(applet);
	}
}
