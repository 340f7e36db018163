package fr.ixsator.android_v2.applet.panel.action;

import fr.ixsator.android_v2.applet.panel.AppletPanelSituation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The actions of an applet (custom data "actionsSetKey"); at most maxActions of them are offered
 * at once.
 */
public class AppletActionsSet {

	public static final String CUSTOM_DATA_KEY = "actionsSetKey";

	private final int maxActions;
	private final List<AppletAction> actions;

	public AppletActionsSet(int maxActions, AppletAction... actions) {
		this.maxActions = maxActions;
		this.actions = Arrays.asList(actions);
	}

	public int getMaxActions() {
		return maxActions;
	}

	/**
	 * The actions offered in the given situation (AppletPanelSituation mask), in their order.
	 */
	public List<AppletAction> getActionsFor(int situation) {
		List<AppletAction> result = new ArrayList<AppletAction>();
		for (AppletAction action : actions) {
			if (result.size() < maxActions && AppletPanelSituation.matches(situation, action.getPositionsInSection()))
				result.add(action);
		}
		return result;
	}
}
