/*
 * Stop rows in a layout chosen by the caller, which must hold the two disruption alert TextView
 * ids that getView fills with the name and the city.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oStop;

import java.util.List;

/**
 * Stop rows: stop name (its logical name when it has one) and city.
 */
public class StopsAdapter extends ArrayAdapter<oStop>
{
	private final int layout;

	public StopsAdapter(Context context, int layout, List<oStop> stops)
	{
		super(context, layout, stops);
		// Kept because getView inflates the layout itself rather than using the superclass's.
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		oStop stop = getItem(position);

		// The logical name is used only when it is neither null nor empty; otherwise the stop's
		// own name.
		String name = stop.getLogicalName() != null && stop.getLogicalName().length() > 0 ? stop.getLogicalName() : stop.getName();
		((TextView) view.findViewById(R.id.disruption__alerts_stop_display_tv_name)).setText(name);
		((TextView) view.findViewById(R.id.disruption__alerts_stop_display_tv_city)).setText(stop.getCity() != null ? stop.getCity().getName() : "");
		return view;
	}
}
