package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Next departures of a line direction at a stop: the card of HourStopViewHolder (stop, line,
 * direction, next three passing times).
 */
public class PTTransitViewHolder extends HourStopViewHolder {

	public PTTransitViewHolder(Context context, ViewGroup parent) {
		super(context, parent);
	}
}
