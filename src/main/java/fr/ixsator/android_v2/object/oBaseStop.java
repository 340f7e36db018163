package fr.ixsator.android_v2.object;

/**
 * A stop seen either as a physical stop point (oStop) or as the logical stop grouping them
 * (oLogicalStop).
 */
public interface oBaseStop
{
	int getLogicalId();

	String getLogicalName();

	boolean isPhysical();
}
