package fr.ixsator.android_v2.maptool.actions;

import android.view.LayoutInflater;
import android.view.View;

import fr.ixsator.android_v2.maptool.CustomMarker;

/**
 * One button of a marker balloon. The view it builds carries the CustomMarker as its tag, so the
 * click listener knows which marker was tapped.
 */
public abstract class BalloonAction
{
	public abstract View getView(LayoutInflater inflater, CustomMarker customMarker);
}
