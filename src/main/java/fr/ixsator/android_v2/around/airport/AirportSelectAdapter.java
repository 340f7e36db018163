/*
 * Lists airports in a RecyclerView with one name per row. Binding a row gives it a click listener
 * that starts AirportHourActivity with that airport's id and name and the adapter's
 * departures-or-arrivals choice. The screen is started through the given activity, so its result
 * comes back there under request code 0.
 */
package fr.ixsator.android_v2.around.airport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oAirport;
import fr.ixsator.android_v2.tool.AnimationTool;

import java.util.List;

/**
 * One row per airport; a tap opens its departures (or arrivals).
 */
public class AirportSelectAdapter extends RecyclerView.Adapter<AirportSelectAdapter.ViewHolder>
{
	/**
	 * Holds the name view, looked up once per inflated row.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder
	{
		final TextView name;

		ViewHolder(View itemView)
		{
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.airport_select_item_tv_name);
		}
	}

	/**
	 * context is used only to inflate rows. activity starts the hours screen and receives its
	 * result.
	 */
	private final Context context;
	private final List<oAirport> airports;
	private final Activity activity;
	private final boolean showDepartures;

	/**
	 * The list is stored as given, so later changes to it appear only after a notify call.
	 */
	public AirportSelectAdapter(Context context, List<oAirport> airports, Activity activity, boolean showDepartures)
	{
		this.context = context;
		this.airports = airports;
		this.activity = activity;
		this.showDepartures = showDepartures;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.airport_select_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Final so that the click listener captures it. Each bind installs a new listener on the
		// reused row, so a tap opens the airport that row currently shows.
		final oAirport airport = airports.get(position);
		holder.name.setText(airport.getName());
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, AirportHourActivity.class);
				intent.putExtra(AirportHourActivity.EXTRA_AIRPORT_ID, airport.getId());
				intent.putExtra(AirportHourActivity.EXTRA_AIRPORT_NAME, airport.getName());
				intent.putExtra(AirportHourActivity.EXTRA_SHOW_DEPARTURES, showDepartures);
				// Sets the "new_intent" marker that AirportHourActivity clears in onResume.
				G.set("new_intent", null);
				activity.startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// An empty list gives no rows.
		return airports.size();
	}
}
