/*
 * Takes the airport id, name and direction from the intent, sets the title and loads the next
 * passing times for that single stop. Each refresh, from onCreate or the menu, rebuilds the list
 * the same way. The items become flights, only those matching the shown direction are kept, they
 * are sorted with HourComparator, and a new adapter is set; the empty text shows when nothing is
 * left. The screen registers itself in G under its class name and clears "new_intent" on resume.
 */
package fr.ixsator.android_v2.around.airport;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.around.NextPassingTimesRequest;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.object.oHourFlight;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Next departures (or arrivals) of an airport: extras AIRPORT_ID, AIRPORT_NAME and
 * SHOW_DEPARTURES (default true). The flights come from the next passing times service, asked for
 * the airport id, and are listed by time.
 */
public class AirportHourActivity extends AppActivity
{
	public static final String EXTRA_AIRPORT_ID = "AIRPORT_ID";
	public static final String EXTRA_AIRPORT_NAME = "AIRPORT_NAME";
	public static final String EXTRA_SHOW_DEPARTURES = "SHOW_DEPARTURES";

	private int airportId;
	private boolean showDepartures;
	private ListView listView;
	private TextView tvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airporthour_activity);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		G.set(getClass().getName(), this);

		// Defaults to 0 when the extra is absent, and the request is still sent with that id.
		airportId = getIntent().getIntExtra(EXTRA_AIRPORT_ID, 0);
		showDepartures = getIntent().getBooleanExtra(EXTRA_SHOW_DEPARTURES, true);
		String name = getIntent().getStringExtra(EXTRA_AIRPORT_NAME);
		((TextView) findViewById(R.id.airporthour_activity_tv_title)).setText(getString(
				showDepartures ? R.string.hour_station_departures_title : R.string.hour_station_arrivals_title, name != null ? name : ""));
		listView = (ListView) findViewById(R.id.airporthour_activity_lv_hours);
		tvEmpty = (TextView) findViewById(R.id.airporthour_activity_tv_empty);
		// Hidden until the first answer, so the empty message does not show while loading.
		tvEmpty.setVisibility(View.GONE);
		refresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the "new_intent" marker that launching code sets in G just before starting a
		// screen.
		G.del("new_intent");
	}

	private void refresh()
	{
		NextPassingTimesRequest.fetch(this, Collections.singletonList(airportId), new NextPassingTimesRequest.Listener()
		{
			@Override
			public void onPassingTimes(List<JSONObject> items)
			{
				// A failed fetch shows an alert for 2000 ms and carries on with an empty list, so
				// the old rows are replaced and the empty text appears.
				if (items == null)
				{
					Tools.showCroutonInCurrentActivity(R.string.no_data, Style.ALERT, 2000);
					items = new ArrayList<JSONObject>();
				}
				List<oHourFlight> flights = new ArrayList<oHourFlight>();
				for (JSONObject item : items)
				{
					oHourFlight flight = NextPassingTimesRequest.toHourFlight(item);
					// Only flights whose departure flag equals showDepartures are kept. At most
					// MAX_ITEMS (20) passings are asked for, so if 12 of the 20 are departures,
					// the departures view shows 12 rows.
					if (flight.isDeparture() == showDepartures)
						flights.add(flight);
				}
				Collections.sort(flights, new oHourFlight.HourComparator());
				// A new adapter is built for each answer rather than updating the old one.
				listView.setAdapter(new FlightAroundPageViewListAdapter(AirportHourActivity.this, R.layout.hourflight_activity_display, flights));
				tvEmpty.setVisibility(flights.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_airport_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items are refresh, sharing a screenshot of the root view, settings, going home
		// after clearing all activities, and quitting; each of these returns true. Any other id
		// goes to the superclass, and its answer is returned.
		int itemId = item.getItemId();
		if (itemId == R.id.menu_airport_refresh)
			refresh();
		else if (itemId == R.id.share)
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		else if (itemId == R.id.settings)
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		else if (itemId == R.id.welcome_screen)
		{
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else if (itemId == R.id.menu_exit_application)
			finishApp();
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Any other request code or result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A screen ended with RESULT_OK asks to quit the application.
		if (requestCode == 0 && resultCode == RESULT_OK)
			finishApp(false);
	}
}
