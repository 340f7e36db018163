/*
 * Lists the saved reports and lets the user resend one. onCreate builds a controller whose crouton
 * callback also reloads the list after a successful send. It also sets up an adapter that shows
 * each report as its kind and creation time, and a tap handler that passes the tapped report to
 * submitAndUpdateEvent. The list is filled from getSavedEventList on every resume and after every
 * successful send, so the rows match what the controller still holds as saved.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reports made on this device that are still waiting to be sent (failed or saved offline). A tap
 * sends the report again; once accepted it leaves the list.
 */
public class CrowdSourcingEventSavedListActivity extends AppActivity
{
	private ListView lvEvents;
	private ArrayAdapter<UserSourcingEvent> adapter;
	private CrowdSourcingController controller;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crowd_sourcing_saved_list_activity);
		setTitle(R.string.crowd_sourcing_saved_list_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		// The anonymous subclass keeps the parent's crouton and adds a reload, so the list
		// reflects the saved events once a send succeeds.
		controller = new CrowdSourcingControllerFactory(this).createCrowdSourcingController(new CrowdSourcingDisplayCroutonCallback()
		{
			@Override
			public void onSubmitSuccess()
			{
				super.onSubmitSuccess();
				refreshList();
			}
		});

		lvEvents = (ListView) findViewById(R.id.crowd_sourcing_saved_list_lv_events);
		lvEvents.setEmptyView(findViewById(R.id.crowd_sourcing_saved_list_tv_empty));
		// The adapter starts empty and onResume fills it. simple_list_item_2 gives two text lines
		// per row: text1 for the kind of event and text2 for when it was made.
		adapter = new ArrayAdapter<UserSourcingEvent>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<UserSourcingEvent>())
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				UserSourcingEvent event = getItem(position);
				// getEventType returns null for a type id with no matching constant, for example a
				// stored id of 7. The title line then falls back to the generic unknown label.
				CrowdSourcingEventType type = event.getEventType();
				((TextView) view.findViewById(android.R.id.text1)).setText(type != null ? getString(type.getRoadTrafficEventType().getNameID()) : getString(R.string.unknown));
				// The creation date is stored in milliseconds.
				((TextView) view.findViewById(android.R.id.text2)).setText(new SimpleDateFormat(getString(R.string.datetime_display_format), Locale.getDefault())
						.format(new Date(Long.parseLong(event.getCreationDate()))));
				return view;
			}
		};
		lvEvents.setAdapter(adapter);
		lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This notice shows as soon as the row is tapped, before the request ends. The
				// success or error crouton comes later from the callback.
				Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_sending_event, Style.INFO, 1000);
				controller.submitAndUpdateEvent(adapter.getItem(position));
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on every resume picks up reports that changed while this screen was in the
		// background.
		refreshList();
	}

	private void refreshList()
	{
		// The adapter is cleared first so that a reload replaces the rows rather than adding
		// duplicates. A null list from the controller leaves the screen on its empty view.
		adapter.clear();
		List<UserSourcingEvent> events = controller.getSavedEventList();
		if (events != null)
		{
			adapter.addAll(events);
		}
	}
}
