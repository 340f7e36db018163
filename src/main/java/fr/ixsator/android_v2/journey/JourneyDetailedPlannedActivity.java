/*
 * Shows the planned journey details in a ListView whose adapter draws rows from the planned list.
 * Each onResume runs the database clean-up, then walks every stored journey and collects its
 * details flagged planned. It sorts them by departure with undated ones last, then refreshes the
 * list and the empty text. A tap opens the detail screen with request code 0, and that screen's
 * result either ends the app (RESULT_OK) or, for codes 20, 140 and 240, reopens a search screen
 * with the returned journey id.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Journeys the user planned (JourneyDetailed flagged planned), soonest first; the ones already
 * arrived lose the flag when the screen opens. A row opens the journey detail.
 */
public class JourneyDetailedPlannedActivity extends AppActivity {

	/**
	 * Key of the journey id in the results the detail screen returns, reused to hand that id to
	 * the journey form.
	 */
	private static final String EXTRA_SELECTOR_JOURNEY_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID";

	private SmartmovesDB DB;
	/**
	 * Shared with the adapter and the click listener; it is cleared and refilled in place, never
	 * replaced, so both keep seeing the current rows.
	 */
	private final List<oJourneyDetailed> planned = new ArrayList<oJourneyDetailed>();
	private PlannedAdapter adapter;
	private TextView tvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeydetailedplanned_activity);
		setTitle(R.string.journeydetailed_activity_journey_planned);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		G.set(this.getClass().getName(), this);
		DB = G.app.getDB();

		tvEmpty = (TextView) findViewById(R.id.journeydetailedplanned_activity_tv_empty);
		ListView lvPlanned = (ListView) findViewById(R.id.journeydetailedplanned_activity_lv_results);
		adapter = new PlannedAdapter(this, planned);
		lvPlanned.setAdapter(adapter);
		lvPlanned.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = Tools.createIntentByPackage(JourneyDetailedPlannedActivity.this, JourneyDetailedActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes planned directly, which holds because the adapter shows
				// that same list in the same order.
				bundle.putInt("journeydetailed_id", planned.get(position).getId());
				intent.putExtras(bundle);
				G.set("new_intent", null);
				// Request code 0 is the only one onActivityResult handles itself.
				startActivityForResult(intent, 0);
				AnimationTool.leftTransitionAnimation(JourneyDetailedPlannedActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPlanned();
	}

	private void loadPlanned() {
		// The clean-up runs before the reading so the details it unflags are not listed.
		DB.cleanJourneysDetailedPlanned();
		// Emptied first so a second resume does not add each detail twice.
		planned.clear();
		Cursor cJourneys = DB.getAllJourneys();
		if (cJourneys != null) {
			if (cJourneys.moveToFirst()) {
				do {
					oJourney journey = DB.buildJourneyFromCursor(cJourneys);
					// One extra query per journey; each inner cursor is closed before the next
					// journey is read.
					Cursor cJourneysDetailed = DB.getJourneysDetailedByJourneyId(journey.getId());
					if (cJourneysDetailed != null) {
						if (cJourneysDetailed.moveToFirst()) {
							do {
								oJourneyDetailed journeyDetailed = DB.buildJourneyDetailedFromCursor(cJourneysDetailed);
								if (journeyDetailed.isPlanned()) {
									planned.add(journeyDetailed);
								}
							} while (cJourneysDetailed.moveToNext());
						}
						cJourneysDetailed.close();
					}
				} while (cJourneys.moveToNext());
			}
			cJourneys.close();
		}
		// Example: a has no departure date and b has one, so compare returns 1 and a goes after b;
		// two undated details compare equal and, the sort being stable, keep the database order.
		Collections.sort(planned, new Comparator<oJourneyDetailed>() {
			@Override
			public int compare(oJourneyDetailed a, oJourneyDetailed b) {
				Date da = a.getDepartureDateAsDate();
				Date db = b.getDepartureDateAsDate();
				if (da == null || db == null) {
					return da == null ? (db == null ? 0 : 1) : -1;
				}
				return da.compareTo(db);
			}
		});
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(planned.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 0) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			finishApp(false);
		} else if ((resultCode == 20 || resultCode == 140 || resultCode == 240) && data != null) {
			// A changed journey: search it again from the journey form (new end points or return
			// trip) or from the results list.
			int journeyId = data.getIntExtra(EXTRA_SELECTOR_JOURNEY_ID, Integer.MIN_VALUE);
			// Integer.MIN_VALUE is the not-found default, so a result without the id opens
			// nothing.
			if (journeyId != Integer.MIN_VALUE) {
				Intent intent;
				Bundle bundle = new Bundle();
				// Code 240 goes to the results list with its own key; codes 20 and 140 go to the
				// journey form with the selector key.
				if (resultCode == 240) {
					intent = Tools.createIntentByPackage(this, JourneySynthesisActivity.class);
					bundle.putInt(JourneySynthesisActivity.EXTRA_JOURNEY_ID, journeyId);
				} else {
					intent = Tools.createIntentByPackage(this, JourneyActivity.class);
					bundle.putInt(EXTRA_SELECTOR_JOURNEY_ID, journeyId);
				}
				intent.putExtras(bundle);
				G.set("new_intent", null);
				startActivity(intent);
				AnimationTool.leftTransitionAnimation(this);
			}
		}
	}

	/**
	 * Row: date and times, modes of the sections, start and arrival names.
	 */
	private class PlannedAdapter extends ArrayAdapter<oJourneyDetailed> {

		private final LayoutInflater inflater;
		/**
		 * Both formats are built once per adapter from the app's pattern strings and the default
		 * locale.
		 */
		private final SimpleDateFormat dateFormat;
		private final SimpleDateFormat timeFormat;

		PlannedAdapter(Context context, List<oJourneyDetailed> items) {
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
			dateFormat = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
			timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old texts and icons, so every field below is set again.
			View view = convertView != null ? convertView : inflater.inflate(R.layout.journeysynthesis_display, parent, false);
			TextView tvTimes = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_times);
			TextView tvDuration = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_duration);
			TextView tvInfos = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_infos);
			LinearLayout llModes = (LinearLayout) view.findViewById(R.id.journeysynthesis_display_ll_modes);

			oJourneyDetailed journeyDetailed = getItem(position);
			Date departure = journeyDetailed.getDepartureDateAsDate();
			Date arrival = journeyDetailed.getArrivalDateAsDate();
			// Example: no departure date and an arrival formatted as 18:05 give " - 18:05"; with
			// both dates missing the text is " - ".
			tvTimes.setText((departure != null ? dateFormat.format(departure) + " " + timeFormat.format(departure) : "")
					+ " - " + (arrival != null ? timeFormat.format(arrival) : ""));
			tvDuration.setText(Tools.getHumanDuration(getContext(), journeyDetailed.getDuration()));

			oJourney journey = journeyDetailed.getJourney();
			tvInfos.setText(journey != null ? journey.getStartName() + " - " + journey.getArrivalName() : "");

			// Cleared first, otherwise a recycled row would keep the icons of the item it showed
			// before.
			llModes.removeAllViews();
			// One database query per row drawn, repeated each time the row is shown again.
			List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId());
			if (sections != null) {
				for (oJourneyDetailedSection section : sections) {
					int pic = SectionType.fromName(section.getTransportMode()).getPic();
					// A mode whose picture id is 0 or less gets no icon.
					if (pic > 0) {
						ImageView icon = new ImageView(getContext());
						icon.setImageResource(pic);
						// Icons are 24 dp squares converted to pixels for the screen density.
						llModes.addView(icon, new LinearLayout.LayoutParams(Tools.convertDpToPixels(getContext(), 24), Tools.convertDpToPixels(getContext(), 24)));
					}
				}
			}
			return view;
		}
	}
}
