package fr.ixsator.android_v2.api;

/**
 * An item whose state (open, full, closed…) has an icon.
 */
public interface IStatusAble
{
	int getStatusIcon();
}
