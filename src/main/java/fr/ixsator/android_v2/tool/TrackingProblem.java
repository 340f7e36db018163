/*
 * Mutable holder of tracking problem flags, a type code (default 1), description texts and a
 * recalculate mode.
 */
package fr.ixsator.android_v2.tool;

class TrackingProblem {

	public boolean littleProblemFound = false;
	public boolean bigProblemFound = false;
    public int problemType = 1;
	public String problemDescription = "";
	public String problemDescriptionTicker = "";
	public int recalculateMode = 0;
}
