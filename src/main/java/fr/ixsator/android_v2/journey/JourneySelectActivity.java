package fr.ixsator.android_v2.journey;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.SelectAdapter2;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Choice of the start (extra "type" 0) or the arrival (type 1) of a journey (extra "journey_id"):
 * the user types a name (optionally "number street") and picks a stop, place or street, found in
 * the database and then, when the project uses it (journey_select_use_ws), by the trip points web
 * service, whose answer replaces the database's; with no text, the points used before are offered.
 * The chosen point is written into the journey (into a new one when it was searched or is a favourite), and the caller gets result 20 with the journey id and, for a street, what is doubtful about its number
 * (SelectionExtraInfo bits). Leaving without a choice also gives 20, with no info.
 */
public class JourneySelectActivity extends AppActivity implements ODSelectionWSHelper.Delegate {

	private static final String TAG = JourneySelectActivity.class.getSimpleName();

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_JOURNEY_ID = "journey_id";
	public static final String EXTRA_SEARCH_THIS_TEXT = "search_this_text";

	private static final String EXTRA_SELECTOR_JOURNEY_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID";
	private static final String EXTRA_SELECTOR_EXTRA_INFOS = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_SELECTION_EXTRA_INFOS";

	private static final int RESULT_SELECTION = 20;

	private static final int TYPE_STREET = 3;
	private static final int TYPE_LOGICAL_STOP = 6;

	/** A leading street number: "12", "12 bis", "12," followed by the name. */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\s*(\\d+)\\s*(?:bis|ter)?\\s*,?\\s+(.*)$", Pattern.CASE_INSENSITIVE);

	/**
	 * What is doubtful about the chosen street, as bits of a long.
	 */
	public enum SelectionExtraInfo {
		/** The chosen point is the start (else the arrival). */
		DEPARTURE(1L),
		/** No street number was given. */
		NO_NUMBER(1L << 1),
		/** The street is long, so its middle may be far from the wanted place. */
		LONG_STREET(1L << 2),
		/** The database knows no number range for the street. */
		NO_DATA_IN_DB(1L << 3),
		/** The number given is out of the street's range; it was dropped. */
		INVALID_NUMBER(1L << 4);

		/** No bit set. */
		public static final long NO_INFO = 0L;

		private final long bit;

		SelectionExtraInfo(long bit) {
			this.bit = bit;
		}

		public long getBit() {
			return bit;
		}

		public boolean isSet(long infos) {
			return (infos & bit) != 0;
		}

		public long set(long infos) {
			return infos | bit;
		}
	}

	private SmartmovesDB DB;
	private oJourney journey;
	private boolean isDeparture;

	private EditText etSearch;
	private ListView lvResults;
	private TextView tvEmpty;
	private Button btnMyPosition;

	private SelectAdapter2 adapter;
	private JourneyODHistoryManager historyManager;
	/** Trip points web service search, null when the project does not use it. */
	private ODSelectionWSHelper wsHelper = null;
	/** Text of the last web service search. */
	private String wsText = "";
	private String searchedNumber = null;
	private int resultLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journeyselect_activity);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		G.set(this.getClass().getName(), this);
		DB = G.app.getDB();
		resultLimit = getResources().getInteger(R.integer.journey_select_result_limit);

		Bundle extras = getIntent().getExtras();
		int journeyId = 0;
		String searchText = null;
		if (extras != null) {
			isDeparture = extras.getInt(EXTRA_TYPE) == 0;
			journeyId = extras.getInt(EXTRA_JOURNEY_ID);
			searchText = extras.getString(EXTRA_SEARCH_THIS_TEXT);
		}
		journey = (oJourney) DB.getJourney(journeyId);
		if (journey == null) {
			journey = new oJourney();
			journey.save();
		}

		etSearch = (EditText) findViewById(R.id.journeyselect_activity_et_search);
		lvResults = (ListView) findViewById(R.id.journeyselect_activity_lv_results);
		tvEmpty = (TextView) findViewById(R.id.journeyselect_activity_tv_empty);
		btnMyPosition = (Button) findViewById(R.id.journeyselect_activity_btn_myposition);

		etSearch.setHint(isDeparture ? R.string.journeyselect_activity_hint_departure : R.string.journeyselect_activity_hint_arrival);
		setTitle(isDeparture ? R.string.journeyselect_activity_hint_departure : R.string.journeyselect_activity_hint_arrival);

		// The other end of the journey is not offered.
		historyManager = isDeparture
				? new JourneyODHistoryManager(this, 0, journey.getArrivalId(), journey.getArrivalType(), null)
				: new JourneyODHistoryManager(this, 0, journey.getStartId(), journey.getStartType(), null);
		adapter = new SelectAdapter2(this, R.layout.journeyselect_display, historyManager);
		if (getResources().getBoolean(R.bool.journey_select_use_ws)) {
			wsHelper = new ODSelectionWSHelper(this, DB, this);
			wsHelper.setSegmentMode(false);
		}
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof ITripPoint && item instanceof IMapProximityItem) {
					select(item);
				}
			}
		});

		final oPosition position = G.app.getLastPosition();
		if (getResources().getInteger(R.integer.specific_project_myposition_actived) > 0 && position != null
				&& (position.getLatitude() != 0.0 || position.getLongitude() != 0.0)) {
			btnMyPosition.setVisibility(View.VISIBLE);
			btnMyPosition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keepUsedJourney();
					journey.setAsMyPosition(JourneySelectActivity.this, isDeparture, position);
					journey.save();
					finishWithSelection(SelectionExtraInfo.NO_INFO);
				}
			});
		} else {
			btnMyPosition.setVisibility(View.GONE);
		}

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});

		if (searchText != null && searchText.length() > 0) {
			etSearch.setText(searchText);
			etSearch.setSelection(searchText.length());
		} else {
			search("");
		}
	}

	/**
	 * Lists the points whose name matches the text; an empty text lists the points used before.
	 */
	private void search(String text) {
		String full = text.trim();
		String name = full;
		searchedNumber = null;
		Matcher matcher = NUMBER_PATTERN.matcher(name);
		if (matcher.matches()) {
			searchedNumber = matcher.group(1);
			name = matcher.group(2).trim();
		}

		List<Object> items = new ArrayList<Object>();
		if (name.length() == 0) {
			items.addAll(historyManager.getMostUsedODs());
		} else if (name.length() >= getResources().getInteger(R.integer.journey_select_min_chars)) {
			try {
				// With a number, streets come first since a number only makes sense for them.
				String streetText = searchedNumber != null ? searchedNumber + " " + name : name;
				List<oStreet> streets = DB.getStreetsByNameAsList(streetText, resultLimit);
				if (searchedNumber != null) {
					items.addAll(streets);
				}
				// Stop and place names may begin with a number ("3 Fontaines"), so they are
				// searched with the whole text.
				items.addAll(DB.getStopsByNameAsList(full, resultLimit));
				items.addAll(DB.getPlacesByNameAsList(full, resultLimit, null, null));
				if (searchedNumber == null) {
					items.addAll(streets);
				}
				historyManager.reorderODListWithBestEntriesAtFirst(items);
			} catch (RuntimeException e) {
				Logger.getLogger().e(TAG, "Search failed for " + name, e);
			}
		}

		showItems(items, name.length() > 0);

		if (wsHelper != null) {
			wsHelper.abortRunningRequest();
			if (name.length() >= getResources().getInteger(R.integer.journey_select_min_chars) && wsHelper.hasData()) {
				wsText = full;
				wsHelper.runNewRequest(full);
			}
		}
	}

	private void showItems(List<Object> items, boolean searched) {
		adapter.clear();
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(items.isEmpty() && searched ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNewRequestStarting() {
	}

	@Override
	public void onTripPointsReady() {
	}

	/**
	 * The points of the web service (on a worker thread) replace the list, the ones used before
	 * first, unless the text changed since; an empty answer leaves the database's points.
	 */
	@Override
	public void newTripPointsSegment(List<Object> tripPoints) {
		final List<Object> items = new ArrayList<Object>(tripPoints);
		if (items.isEmpty()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || !wsText.equals(etSearch.getText().toString().trim())) {
					return;
				}
				historyManager.reorderODListWithBestEntriesAtFirst(items);
				showItems(items, true);
			}
		});
	}

	@Override
	public void onRequestCompleted() {
	}

	@Override
	public void onRequestError(Exception exception) {
		Logger.getLogger().e(TAG, "Trip points search failed", exception);
	}

	@Override
	public void onRequestInterrupted() {
	}

	/**
	 * Writes the chosen point into the journey, records its use and returns to the caller.
	 */
	private void select(Object item) {
		IMapProximityItem point = (IMapProximityItem) item;
		int type = ((ITripPoint) item).getType();
		int id = point.getId();
		String name = point.getName();
		String number = null;
		long infos = SelectionExtraInfo.NO_INFO;

		if (item instanceof oStop) {
			// A stop is searched as its stop place (logical stop), so every platform may be used.
			oStop stop = (oStop) item;
			type = TYPE_LOGICAL_STOP;
			id = stop.getLogicalId();
			name = stop.getLogicalName();
		} else if (item instanceof oLogicalStop) {
			type = TYPE_LOGICAL_STOP;
			name = ((oLogicalStop) item).getLogicalName();
		} else if (item instanceof oStreet) {
			oStreet street = (oStreet) item;
			type = TYPE_STREET;
			infos = getStreetInfos(street);
			if (!SelectionExtraInfo.INVALID_NUMBER.isSet(infos)) {
				number = searchedNumber != null ? searchedNumber : street.getNumber();
				if (number != null && number.length() == 0) {
					number = null;
				}
			}
		}
		if (isDeparture) {
			infos = SelectionExtraInfo.DEPARTURE.set(infos);
		}

		oCity city = point.getCity();
		keepUsedJourney();
		if (isDeparture) {
			journey.setStartType(type);
			journey.setStartId(id);
			journey.setStartName(name);
			journey.setStartNumber(number);
			journey.setStartCityId(city != null ? city.getId() : point.getCityId());
			journey.setStartCityName(city != null ? city.getName() : "");
			journey.setStartLatitude(point.getLatitude());
			journey.setStartLongitude(point.getLongitude());
		} else {
			journey.setArrivalType(type);
			journey.setArrivalId(id);
			journey.setArrivalName(name);
			journey.setArrivalNumber(number);
			journey.setArrivalCityId(city != null ? city.getId() : point.getCityId());
			journey.setArrivalCityName(city != null ? city.getName() : "");
			journey.setArrivalLatitude(point.getLatitude());
			journey.setArrivalLongitude(point.getLongitude());
		}
		journey.save();

		try {
			int streetNumber = 0;
			if (number != null) {
				streetNumber = Integer.parseInt(number);
			}
			historyManager.registerODnewUsage(id, type, streetNumber, point.getLatitude(), point.getLongitude());
		} catch (RuntimeException e) {
			Logger.getLogger().e(TAG, "Usage not recorded", e);
		}

		finishWithSelection(infos);
	}

	/**
	 * A journey already searched or kept as a favourite (the history and the favourites point at
	 * it) stays as it is: the choice goes into a new journey with the same ends, whose id is returned.
	 */
	private void keepUsedJourney() {
		if (journey.getPlanTripResponse() != null || DB.getFavoriteJourney(journey.getId()) != null) {
			journey = journey.getReturn().getReturn();
		}
	}

	/**
	 * Doubts about the number of the chosen street: none given, none known, or out of range; and
	 * whether the street is long enough for its middle to mislead.
	 */
	private long getStreetInfos(oStreet street) {
		long infos = SelectionExtraInfo.NO_INFO;
		if (street.getLength() > getResources().getInteger(R.integer.journey_select_long_street_length)) {
			infos = SelectionExtraInfo.LONG_STREET.set(infos);
		}
		boolean noData = street.getStartNumber() == 0 && street.getEndNumber() == 0;
		if (searchedNumber == null) {
			infos = SelectionExtraInfo.NO_NUMBER.set(infos);
			if (noData) {
				infos = SelectionExtraInfo.NO_DATA_IN_DB.set(infos);
			}
		} else if (noData) {
			infos = SelectionExtraInfo.NO_DATA_IN_DB.set(infos);
		} else {
			int n = Integer.parseInt(searchedNumber);
			if (n < street.getStartNumber() || n > street.getEndNumber()) {
				infos = SelectionExtraInfo.INVALID_NUMBER.set(infos);
			}
		}
		return infos;
	}

	private void finishWithSelection(long infos) {
		if (wsHelper != null) {
			wsHelper.abortRunningRequest();
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_SELECTOR_JOURNEY_ID, journey.getId());
		data.putExtra(EXTRA_SELECTOR_EXTRA_INFOS, infos);
		G.del(this.getClass().getName());
		setResult(RESULT_SELECTION, data);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		finishWithSelection(SelectionExtraInfo.NO_INFO);
		AnimationTool.rightTransitionAnimation(this);
	}
}
