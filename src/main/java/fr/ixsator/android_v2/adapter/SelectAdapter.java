/*
 * Binds ITripPoint items into journeyselect_display rows: the raw icon, the display name (else the
 * name) and the city name, or empty when there is no city. The favourite mark is hidden on every
 * row.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;

import java.util.List;

/**
 * Plain suggestion rows for trip points (icon, name, city), in journeyselect_display; SelectAdapter2
 * adds the favourite toggles and history marks.
 */
public class SelectAdapter extends ArrayAdapter<ITripPoint>
{
	public SelectAdapter(Context context, List<ITripPoint> tripPoints)
	{
		// The same layout goes to the superclass, but getView inflates it itself.
		super(context, R.layout.journeyselect_display, tripPoints);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.journeyselect_display, parent, false);
		ITripPoint tripPoint = getItem(position);

		((ImageView) view.findViewById(R.id.journeyselect_display_iv_icon)).setImageResource(tripPoint.getRawIcon());
		// Only a null display name falls back to getName; an empty one is shown as it is.
		String name = tripPoint.getDisplayName() != null ? tripPoint.getDisplayName() : tripPoint.getName();
		((TextView) view.findViewById(R.id.journeyselect_display_tv_title)).setText(name);
		((TextView) view.findViewById(R.id.journeyselect_display_tv_text)).setText(tripPoint.getCity() != null ? tripPoint.getCity().getName() : "");
		view.findViewById(R.id.journeyselect_display_iv_favorite).setVisibility(View.GONE);
		return view;
	}
}
