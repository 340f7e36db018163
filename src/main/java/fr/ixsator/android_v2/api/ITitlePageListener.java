package fr.ixsator.android_v2.api;

/**
 * Told when the page shown by a titled pager changes.
 */
public interface ITitlePageListener
{
	void titlePageChanged(int index);
}
