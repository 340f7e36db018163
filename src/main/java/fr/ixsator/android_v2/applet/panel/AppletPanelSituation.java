package fr.ixsator.android_v2.applet.panel;

/**
 * Where an applet stands among the applets of its panel section. The values are bit masks: an
 * applet action names the situations it is offered in, and is offered when the applet's
 * situation (custom data "panelSituation") has one of those bits.
 */
public class AppletPanelSituation {

	public static final String CUSTOM_DATA_KEY = "panelSituation";

	public enum PositionInSection {
		FIRST(1), MIDDLE(2), LAST(4), ALONE(8), ANY(15);

		private final int value;

		PositionInSection(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The situation of the applet at index (0-based) among count applets.
		 */
		public static PositionInSection of(int index, int count) {
			if (count == 1)
				return ALONE;
			if (index == 0)
				return FIRST;
			if (index == count - 1)
				return LAST;
			return MIDDLE;
		}
	}

	/**
	 * True when an action offered in the positionsMask situations applies to an applet in the
	 * given situation mask.
	 */
	public static boolean matches(int situation, int positionsMask) {
		return (situation & positionsMask) != 0;
	}
}
