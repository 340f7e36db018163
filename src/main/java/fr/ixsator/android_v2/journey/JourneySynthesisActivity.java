/*
 * Loads the journey named by the intent from the local database, then runs a search at start, on
 * refresh and when the detail screen asks for one. Each search deletes the stored trips of the
 * previous one, bumps a search counter and sends a request whose callbacks act only while that
 * counter is unchanged. A successful answer is stored on a worker thread, and the trips come back
 * to the UI thread, where they replace the list behind the adapter. Tapping a row opens the detail
 * screen, whose result code decides whether to close, hand over to the journey form, search again
 * or reload the opened row.
 */
package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.json.Journey;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Results of a journey search (extra "journey_id"). It sends the planner request that
 * json/Journey builds for the journey's mode, stores every trip of the answer
 * (Journey.saveJourneys, or saveMergedJourneys for the unified planner), lists them and opens the
 * chosen one in the detail screen. An empty answer or a failed request is told on the screen.
 *
 * Results sent back to the journey form, with the journey id: 70 on back, and 20 / 140 passed on
 * from the detail screen. 240 from the detail screen searches again.
 */
public class JourneySynthesisActivity extends AppActivity {

	private static final String TAG = JourneySynthesisActivity.class.getSimpleName();

	public static final String EXTRA_JOURNEY_ID = "journey_id";
	/**
	 * Key used both to read a journey id back from the detail screen (result 240) and to return
	 * the journey id to the caller in finishWithResult.
	 */
	private static final String EXTRA_SELECTOR_JOURNEY_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID";

	private static final int RESULT_BACK_TO_JOURNEY = 70;

	/**
	 * Database handle shared by the UI thread, the worker thread started in saveResults and the
	 * adapter, which reads each row's sections from it.
	 */
	private SmartmovesDB DB;
	private oJourney journey;

	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvDate;
	private TextView tvMessage;
	private ProgressBar pbLoad;
	private ListView lvResults;

	/**
	 * Rows of the list view, in display order, so list positions and openedPosition index into it;
	 * every change to it is followed by adapter.notifyDataSetChanged().
	 */
	private final List<oJourneyDetailed> results = new ArrayList<oJourneyDetailed>();
	private ResultAdapter adapter;
	/**
	 * Request in flight; it is interrupted before a new search, on destroy and when the screen
	 * closes with a result.
	 */
	private HttpAsync request = null;
	/** Position of the result opened in the detail screen, -1 when none. */
	private int openedPosition = -1;
	/**
	 * Search counter: each launchSynthesis increments it and its callbacks capture the new value,
	 * so only the latest search may touch the screen. Example: two refreshes in a row give
	 * searches 1 and 2; when search 1 answers, 1 != 2 and its answer is dropped.
	 */
	private int synthesisNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeysynthesis_activity);
		setTitle(R.string.accessibility_title_journey_synthesis);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		G.set(this.getClass().getName(), this);
		DB = G.app.getDB();

		tvStart = (TextView) findViewById(R.id.journeysynthesis_activity_tv_start);
		tvEnd = (TextView) findViewById(R.id.journeysynthesis_activity_tv_end);
		tvDate = (TextView) findViewById(R.id.journeysynthesis_activity_tv_date);
		tvMessage = (TextView) findViewById(R.id.journeysynthesis_activity_tv_message);
		pbLoad = (ProgressBar) findViewById(R.id.journeysynthesis_activity_pb_load);
		lvResults = (ListView) findViewById(R.id.journeysynthesis_activity_lv_results);

		adapter = new ResultAdapter(this, results);
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(position);
			}
		});

		// Without extras the id stays 0; whatever the id, a journey not found in the database
		// closes the screen before any request is sent.
		int journeyId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			journeyId = extras.getInt(EXTRA_JOURNEY_ID);
		}
		journey = (oJourney) DB.getJourney(journeyId);
		if (journey == null) {
			Logger.getLogger().d(TAG, "No journey " + journeyId);
			finish();
			return;
		}
		launchSynthesis();
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_journeysynthesis_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			launchSynthesis();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (request != null) {
			request.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Header: both ends of the journey and the asked date, as departure or arrival time.
	 */
	private void updateHeader() {
		tvStart.setText(getPointLabel(journey.getStartNumber(), journey.getStartName(), journey.getStartCityName()));
		tvEnd.setText(getPointLabel(journey.getArrivalNumber(), journey.getArrivalName(), journey.getArrivalCityName()));
		oUser user = G.app.getUser_2();
		Date date = getRequestDate(user);
		// A journey type of 1 labels the date as an arrival time; any other type, or no user,
		// labels it as a departure time.
		String type = getString(user != null && user.getJourneyType() == 1 ? R.string.journey_activity_arrival_type : R.string.journey_activity_departure_type);
		tvDate.setText(type + " " + new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(date)
				+ " " + new SimpleDateFormat(getString(R.string.time_format), Locale.getDefault()).format(date));
	}

	/**
	 * Joins the non-empty parts, e.g. number "4", name "Gare", city "Ville" gives "4 Gare
	 * (Ville)"; a null name keeps the number and city, and an empty number or city is left out.
	 */
	private static String getPointLabel(String number, String name, String city) {
		StringBuilder label = new StringBuilder();
		if (number != null && number.length() > 0) {
			label.append(number).append(' ');
		}
		if (name != null) {
			label.append(name);
		}
		if (city != null && city.length() > 0) {
			label.append(" (").append(city).append(')');
		}
		return label.toString();
	}

	/**
	 * The date and time chosen in the journey form, now when none can be read.
	 */
	private Date getRequestDate(oUser user) {
		Date date = user != null ? user.getJourneyHourAsDate() : null;
		return date != null ? date : new Date();
	}

	/**
	 * Drops the results of the previous search of this journey (except planned or tracked ones)
	 * and sends a new planner request.
	 */
	private void launchSynthesis() {
		// The previous request is stopped first; its late callbacks are also blocked by the
		// counter check below.
		if (request != null) {
			request.interrupt();
		}
		updateHeader();
		// Stored trips are deleted before the new request is sent, so they are gone even if this
		// search fails.
		removePreviousResults();
		results.clear();
		adapter.notifyDataSetChanged();
		showMessage(null);
		pbLoad.setVisibility(View.VISIBLE);

		// User and mode are read once and captured by the callback, so the answer is stored under
		// the mode that was asked for.
		final oUser user = G.app.getUser_2();
		final int modeId = journey.getModeId();
		synthesisNum++;
		final int num = synthesisNum;
		request = new HttpAsync() {
			@Override
			public void onSuccess() {
				// Stale answers (a newer search started) and answers arriving while the screen is
				// finishing are ignored.
				if (num == synthesisNum && !isFinishing()) {
					saveResults(response, url, modeId, num);
				}
			}

			@Override
			public void onError() {
				if (num == synthesisNum && !isFinishing()) {
					Logger.getLogger().e(TAG, "Planner request failed", exception);
					pbLoad.setVisibility(View.GONE);
					showMessage(getString(R.string.journeydetailed_activity_network_error));
				}
			}
		};
		Journey.launchJourneySynthesis(this, journey, user, getRequestDate(user), modeId, request);
	}

	private void removePreviousResults() {
		// Ids are collected while the cursor is read and trips are deleted only after it is
		// closed, so no row is removed during iteration; planned or tracked trips are kept.
		Cursor cJourneysDetailed = DB.getJourneysDetailedByJourneyId(journey.getId());
		List<Integer> toRemove = new ArrayList<Integer>();
		if (cJourneysDetailed != null) {
			if (cJourneysDetailed.moveToFirst()) {
				do {
					oJourneyDetailed journeyDetailed = DB.buildJourneyDetailedFromCursor(cJourneysDetailed);
					if (!journeyDetailed.isPlanned() && !journeyDetailed.isTracked()) {
						toRemove.add(journeyDetailed.getId());
					}
				} while (cJourneysDetailed.moveToNext());
			}
			cJourneysDetailed.close();
		}
		// Steps and sections of a trip are removed before the trip row itself.
		for (int id : toRemove) {
			DB.removeJourneysDetailedStepByJourneyDetailed(id);
			DB.removeJourneysDetailedSectionByJourneyDetailed(id);
			DB.removeJourneyDetailed(id);
		}
	}

	/**
	 * Stores the trips of the answer on a worker thread, then lists them.
	 */
	private void saveResults(byte[] response, final String requestUrl, final int modeId, final int num) {
		// A null body becomes the empty string, which the worker reads as "no solution" without
		// parsing; bytes are decoded with the platform default charset.
		final String json = response != null ? new String(response) : "";
		// The resource flag is read here, before the worker starts, and captured.
		final boolean riUnifiedEnabled = getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the unified-planner branch receives this set; on the other branches it
				// stays empty, so no ignored-preference message can appear. Insertion order is
				// kept for the message.
				final Set<JourneyPreference> ignoredPreferences = new LinkedHashSet<JourneyPreference>();
				Pair<Integer, List<oJourneyDetailed>> result;
				if (json.length() == 0) {
					result = new Pair<Integer, List<oJourneyDetailed>>(SmartmovesDB.JOURNEY_NO_SOLUTION, null);
				} else if (riUnifiedEnabled) {
					result = Journey.saveMergedJourneys(DB, journey, json, modeId, false, requestUrl, 0, num, ignoredPreferences);
				} else {
					result = Journey.saveJourneys(DB, journey, json, modeId, false, requestUrl, 0, num);
				}
				// The raw answer is stored on the journey whatever the outcome, even when empty;
				// an encoding failure is only logged and the trips are still shown.
				try {
					journey.setPlanTripResponse(json);
					journey.save();
				} catch (UnsupportedEncodingException e) {
					Logger.getLogger().e(TAG, "Planner answer not stored", e);
				}
				final Pair<Integer, List<oJourneyDetailed>> finalResult = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread because a newer search may have started,
						// or the screen begun finishing, while the worker ran.
						if (num == synthesisNum && !isFinishing()) {
							showResults(finalResult, ignoredPreferences);
						}
					}
				});
			}
		}).start();
	}

	private void showResults(Pair<Integer, List<oJourneyDetailed>> result, Set<JourneyPreference> ignoredPreferences) {
		pbLoad.setVisibility(View.GONE);
		results.clear();
		// The list part is null for an empty answer, so the screen then shows an empty list.
		if (result.second != null) {
			results.addAll(result.second);
		}
		adapter.notifyDataSetChanged();

		// The code is read only when no trip was found: an empty answer carries
		// JOURNEY_NO_SOLUTION and falls through to the plain "no solution" message. The
		// ignored-preferences note is shown only alongside trips.
		if (results.isEmpty()) {
			int code = result.first;
			if (code == SmartmovesDB.JOURNEY_NO_SOLUTION_NO_POSITION) {
				showMessage(getString(R.string.journeysynthesis_activity_no_solution_no_position));
			} else if (code == SmartmovesDB.JOURNEY_INTERNAL_ERROR) {
				showMessage(getString(R.string.journeydetailed_activity_network_error));
			} else {
				showMessage(getString(R.string.journeydetailed_activity_no_solution));
			}
		} else if (!ignoredPreferences.isEmpty()) {
			StringBuilder message = new StringBuilder(getString(R.string.journeysynthesis_activity_ignored_preferences));
			for (JourneyPreference preference : ignoredPreferences) {
				message.append("\n- ").append(getString(preference.getLabel()));
			}
			showMessage(message.toString());
		}
	}

	private void showMessage(String message) {
		if (message == null) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
			tvMessage.setVisibility(View.VISIBLE);
		}
	}

	private void openDetail(int position) {
		// Guards against a click on a row that no longer exists after the list changed.
		if (position < 0 || position >= results.size()) {
			return;
		}
		// Remembered so a result 90 can update that row; it is reset after every result of this
		// request code.
		openedPosition = position;
		Intent intent = Tools.createIntentByPackage(this, JourneyDetailedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("journeydetailed_id", results.get(position).getId());
		// The detail screen keeps the reference of the search that found the trip.
		JourneyRequestHelper requestHelper = new JourneyRequestHelper(this, results.get(position).getRequestUrl());
		try {
			// Any failure to read the request reference only leaves that extra out; the detail
			// screen still opens.
			requestHelper.parse();
			bundle.putString("intent_key_user_request_id", requestHelper.getParameter("UserRequestRef"));
		} catch (Exception e) {
			Logger.getLogger().d(TAG, "No request reference for the trip");
		}
		intent.putExtras(bundle);
		G.set("new_intent", null);
		startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other request codes go to the base class.
		if (requestCode != 0) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			finishApp(false);
		} else if (resultCode == 20 || resultCode == 140) {
			// A new start or arrival (20) or the return journey (140): the journey form takes over.
			finishWithResult(resultCode, data);
		} else if (resultCode == 240) {
			// The detail screen asks for a new search (settings or date changed).
			if (data != null && data.getIntExtra(EXTRA_SELECTOR_JOURNEY_ID, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
				// Integer.MIN_VALUE marks a missing extra; an id that is not found keeps the
				// current journey.
				oJourney changed = (oJourney) DB.getJourney(data.getIntExtra(EXTRA_SELECTOR_JOURNEY_ID, Integer.MIN_VALUE));
				if (changed != null) {
					journey = changed;
				}
			}
			launchSynthesis();
		} else if (resultCode == 90 && data != null && data.getBooleanExtra("refreshed", false)) {
			// The detail screen planned the opened result again: show its new version.
			refreshOpenedResult(data.getIntExtra("journeydetailed_id", 0));
		}
		// Reached after every request-0 result, including the branches that close the screen.
		openedPosition = -1;
	}

	private void refreshOpenedResult(int journeyDetailedId) {
		// If the list changed and the position is now out of range, only the journey and header
		// are reloaded.
		if (openedPosition >= 0 && openedPosition < results.size()) {
			oJourneyDetailed refreshed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedId);
			if (refreshed != null) {
				// The row is replaced by the stored new version, or removed when that trip is no
				// longer in the database.
				results.set(openedPosition, refreshed);
			} else {
				results.remove(openedPosition);
			}
			adapter.notifyDataSetChanged();
		}
		// The journey is read again from the database so the header shows its stored state.
		journey = (oJourney) DB.getJourney(journey.getId());
		updateHeader();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_BACK_TO_JOURNEY, null);
	}

	private void finishWithResult(int resultCode, Intent data) {
		if (data == null) {
			data = new Intent();
		}
		// A journey id already put in the data by the detail screen is passed on unchanged;
		// otherwise this screen's journey id is added.
		if (!data.hasExtra(EXTRA_SELECTOR_JOURNEY_ID) && journey != null) {
			data.putExtra(EXTRA_SELECTOR_JOURNEY_ID, journey.getId());
		}
		if (request != null) {
			request.interrupt();
		}
		// Removes the entry registered in G under this class name in onCreate.
		G.del(this.getClass().getName());
		setResult(resultCode, data);
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	/**
	 * One row per trip: times, duration, the modes of its sections (with line numbers), changes
	 * and price.
	 */
	private class ResultAdapter extends ArrayAdapter<oJourneyDetailed> {

		private final LayoutInflater inflater;
		private final SimpleDateFormat timeFormat;

		ResultAdapter(Context context, List<oJourneyDetailed> items) {
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
			// The time format is built once per adapter rather than per row.
			timeFormat = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every field below is set again; without removeAllViews
			// further down, a reused row would keep the mode icons of its previous trip.
			View view = convertView != null ? convertView : inflater.inflate(R.layout.journeysynthesis_display, parent, false);
			TextView tvTimes = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_times);
			TextView tvDuration = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_duration);
			TextView tvInfos = (TextView) view.findViewById(R.id.journeysynthesis_display_tv_infos);
			LinearLayout llModes = (LinearLayout) view.findViewById(R.id.journeysynthesis_display_ll_modes);

			oJourneyDetailed journeyDetailed = getItem(position);
			Date departure = journeyDetailed.getDepartureDateAsDate();
			Date arrival = journeyDetailed.getArrivalDateAsDate();
			// A missing departure or arrival time leaves that side of the dash empty.
			tvTimes.setText((departure != null ? timeFormat.format(departure) : "") + " - " + (arrival != null ? timeFormat.format(arrival) : ""));
			tvDuration.setText(Tools.getHumanDuration(getContext(), journeyDetailed.getDuration()));

			String infos = journeyDetailed.getChange() > 0
					? getString(R.string.journeysynthesis_activity_changes, journeyDetailed.getChange())
					: getString(R.string.journeysynthesis_activity_no_change);
			// The price string is parsed; zero, negative or unreadable prices add nothing.
			// Example: "3.5" becomes "3.50" plus the currency string, with the decimal separator
			// of the default locale, e.g. "3,50" under a French locale.
			if (G.app.showPrice() && journeyDetailed.getPrice() != null) {
				try {
					double price = Double.parseDouble(journeyDetailed.getPrice());
					if (price > 0) {
						infos += " - " + String.format("%.2f", price) + getString(R.string.currency);
					}
				} catch (NumberFormatException e) {
					Logger.getLogger().d(TAG, "Unreadable price " + journeyDetailed.getPrice());
				}
			}
			tvInfos.setText(infos);

			llModes.removeAllViews();
			// Sections are read from the database each time a row is drawn.
			List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId());
			if (sections != null) {
				for (oJourneyDetailedSection section : sections) {
					SectionType type = SectionType.fromName(section.getTransportMode());
					// Waits get neither icon nor line number; a mode without an icon (getPic() of
					// 0) still shows its line number, and icons are 24 dp squares.
					if (type == SectionType.WAIT) {
						continue;
					}
					if (type.getPic() > 0) {
						ImageView icon = new ImageView(getContext());
						icon.setImageResource(type.getPic());
						icon.setContentDescription(getString(type.getLabel()));
						llModes.addView(icon, new LinearLayout.LayoutParams(Tools.convertDpToPixels(getContext(), 24), Tools.convertDpToPixels(getContext(), 24)));
					}
					String number = section.getLineNumber();
					// The literal text "null" counts as no line number.
					if (number != null && number.length() > 0 && !"null".equals(number)) {
						TextView tvLine = new TextView(getContext());
						tvLine.setText(number);
						tvLine.setPadding(4, 0, 8, 0);
						llModes.addView(tvLine);
					}
				}
			}
			return view;
		}
	}
}
