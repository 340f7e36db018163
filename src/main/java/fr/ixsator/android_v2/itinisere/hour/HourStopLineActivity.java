/*
 * Lets the user find a stop by typing its name and then opens that stop's timetable. Each text
 * change runs onSearchAction, which cancels any earlier search and starts a new one. A search goes
 * either to ODSelectionWSHelper or to selectRunnable, which queries SmartmovesDB locally on a
 * single-thread executor. Results come back as Messages to selectHandler on the UI thread, which
 * fills mAdapter. When the field is blank, the list shows mEmptyChoiceAdapter, which holds the
 * most used stops from JourneyODHistoryManager. defaultRunnable and defaultHandler page through
 * every stop in batches by the same message scheme.
 */
package fr.ixsator.android_v2.itinisere.hour;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.adapter.ActionBarNavigationAdapter;
import fr.ixsator.android_v2.adapter.StopLineAdapter;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityTrActivity;
import fr.ixsator.android_v2.itinisere.settings.FiltersActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.ClearableEditText;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.SpinnerNavItem;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Also acts as the web-search delegate, the spinner listener and the action-bar list-navigation
 * listener. Every screen it launches uses request code 0, so onActivityResult handles all of them
 * the same way.
 */
public class HourStopLineActivity extends fr.ixsator.android_v2.hour.HourStopLineActivity implements
		fr.ixsator.android_v2.tool.ODSelectionWSHelper.Delegate,
		AdapterView.OnItemSelectedListener, ActionBar.OnNavigationListener {
	
	private static final String TAG = HourStopLineActivity.class.getSimpleName();
    private static final FilterType FILTER_TYPE = FilterType.HOUR_LINE;

	private Activity activity;
	private Context context;
	private ClearableEditText et_stop;
	private ListView lv_stop;
	private StopLineAdapter mAdapter;
	private StopLineAdapter mEmptyChoiceAdapter;
	private TextView tv_empty_stops;
    /**
     * Registers each tapped stop and supplies the most used stops shown when the search field is
     * blank.
     */
    JourneyODHistoryManager historyManager;
	private SmartmovesDB DB = null;
	static final int DATE_DIALOG_ID = 0;
	private ExecutorService threadPoolExecutor = null;
	private Future<?> runningTaskFurure = null;
	/**
	 * Starts at 100 but is replaced in onCreate by the R.integer.cursor_limit resource. Local
	 * results are capped at this value minus one.
	 */
	private int cursorLimit = 100;
	private ODSelectionWSHelper odSelectionWSHelper;
	/**
	 * Holds the last non-empty local result list, which is shown again when a query finds nothing.
	 */
	ArrayList<Object> oldListStops = new ArrayList<Object>();
	/**
	 * Backing list that mAdapter is built on in onCreate; selectRunnable fills its own local list
	 * of the same name instead.
	 */
	private ArrayList<Object> ListStops = new ArrayList<Object>();
	/**
	 * Built during construction on the main thread, so messages are handled there and may touch
	 * views. An arg1 of 2 clears mAdapter; an arg1 of 1 matches no branch here. A list in obj is
	 * appended only while the field still holds non-blank text, so results arriving after the user
	 * cleared it are dropped.
	 */
	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.arg1;
			if (what == 2) {
				mAdapter.clear();
			}
			if (msg.obj != null
					&& Tools.removeMultipleWhiteSpaces(
							et_stop.getText().toString()).length() > 0) {

				List<Object> objects = (List<Object>) msg.obj;

                tv_empty_stops.setText(R.string.hourstopline_activity_empty_list);
				mAdapter.addAll(objects);
				Logger.getLogger().d(TAG, "Added " + objects.size() + " entries");
			}
		}

	};
	/**
	 * Runs on threadPoolExecutor, off the UI thread. It checks isStopped() between steps so that a
	 * newer query from onSearchAction makes it quit before posting stale results.
	 */
	private StoppableRunnable selectRunnable = new StoppableRunnable() {
		@Override
		public void stoppableRun() {
			ArrayList<Object> ListStops = new ArrayList<Object>();
			String sSelect = et_stop.getText().toString();

			// Words from R.array.words_to_remove are removed only when surrounded by spaces. A
			// leading or trailing occurrence stays, as does the second of two adjacent ones,
			// because they share a space.
			if (sSelect.length() > 1) {
				CharSequence[] wordsToRemove = G.app.context.getResources()
						.getTextArray(R.array.words_to_remove);

				for (CharSequence wordToRemove : wordsToRemove) {
					if (sSelect.contains(" " + wordToRemove + " ")) {
						sSelect = sSelect.replace(" " + wordToRemove + " ", " ");
					}
				}
			}

			// Whitespace is collapsed after the removals, because each replacement leaves a single
			// space but the input may already hold runs of spaces.
			sSelect = Tools.removeMultipleWhiteSpaces(sSelect);
			String sSelectPattern = Tools.getStreetNamePattern(sSelect);
			Tools.getStreetNumberPattern(sSelect);
			Cursor cStops;
			Message msg;

			// Clears the adapter before the query runs, so old rows vanish while the database is
			// read.
			msg = Message.obtain();
			msg.arg1 = 2;
			selectHandler.sendMessage(msg);

			// The database is searched with the street-name pattern, but ranking below uses the
			// cleaned text sSelect.
			cStops = DB.getStopsByName(sSelectPattern, -1, true);

			// addStopsInList closes the cursor itself. The else branch below closes it only when
			// the runnable was stopped first.
			if (!isStopped()) {
				ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
				ArrayList<ISortable<?, String>> stopsPhonetic = new ArrayList<ISortable<?, String>>();
				addStopsInList(cStops, stops, stopsPhonetic,
						"oStop.logicalname", sSelect, true);

				if (!isStopped()) {
					// Phonetic-only matches always come after every direct name match.
					stops.addAll(stopsPhonetic);
					if (!isStopped()) {

						// An empty result reuses the previous list, so a typo does not blank the
						// screen.
						if (stops.size() == 0) {
							ListStops = oldListStops;
						} else {
                            int froyoGbSubtract = 1;
							// Example: with cursorLimit 100 and 150 matches, subList(0, 99) keeps
							// the first 99 in ranked order.
							if (stops.size() > cursorLimit - froyoGbSubtract) {
								ListStops.addAll(stops.subList(0, cursorLimit - froyoGbSubtract));
							} else {
								ListStops.addAll(stops);
							}
						}

						// Only a non-empty result becomes the fallback, so the fallback never
						// turns empty once it has been set.
						if (stops.size() > 0) {
							oldListStops = ListStops;
						}

						// Posts the list for selectHandler to append; this must come after the
						// arg1 2 clearing message so that the order of messages keeps the new
						// rows.
						msg = Message.obtain();
						msg.obj = ListStops;
						selectHandler.sendMessage(msg);

						// selectHandler has no branch for arg1 1, so this message has no visible
						// effect there.
						msg = Message.obtain();
						msg.arg1 = 1;
						selectHandler.sendMessage(msg);
					}
				}

			} else if (cStops != null) {
				// Releases the cursor on the stopped path, where addStopsInList was never reached.
				cStops.close();
			}

		}

	}
	;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourstopline_activity);
		setTitle(R.string.accessibility_title_schedule_by_stop);
		G.set(this.getClass().getName(), this);

		// Both fields point at this instance and are used inside anonymous listeners, where this
		// would mean the listener.
		context = this;
		activity = this;

		DB = G.app.getDB();

		// Give data to our spinner nav
		ArrayList<SpinnerNavItem> navSpinner = new ArrayList<SpinnerNavItem>();
		// Position 0 is this stop search and position 1 is the line search;
		// onNavigationItemSelected and onItemSelected switch screens on position 1.
		navSpinner.add(new SpinnerNavItem(context
				.getString(R.string.selectionhour_activity_stop_search)));
		navSpinner.add(new SpinnerNavItem(context
				.getString(R.string.selectionhour_activity_line_search)));

		// Set up action spinner//
		ActionBarNavigationAdapter adapterSpinner = new ActionBarNavigationAdapter(
				getApplicationContext(), navSpinner);

		// Set up action bar//
		ActionBar actionBar = getActionBar();

		// getActionBar() can return null when the theme has no action bar; the spinner is then not
		// set up.
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

			// Set up spinner for action bar//
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(adapterSpinner, this);
		}
		lv_stop = (ListView) findViewById(R.id.hourstopline_lv_stop);
		et_stop = (ClearableEditText) findViewById(R.id.hourstopline_et_stop);
		et_stop.setClickable(true);
        tv_empty_stops = (TextView) findViewById(R.id.hourstopline_tv_stops_empty);
		LinearLayout layout = (LinearLayout) findViewById(R.id.hourstopline_ll_stop);

		// The helper reports back through the delegate methods at the end of this class.
		odSelectionWSHelper = new ODSelectionWSHelper(context, DB, this, 1);

        historyManager = new JourneyODHistoryManager(context, 1 , 0, 0, null);
		// mAdapter shows search results, whether from the database or the web helper.
		mAdapter = new StopLineAdapter(this,
				R.layout.hourstopline_display, ListStops);

		// Shows history rather than search results, and is filled in switchToHistoryAdapter.
		mEmptyChoiceAdapter = new StopLineAdapter(this,
				R.layout.hourstopline_display, historyManager);

        // The field starts empty, so the list opens on history.
        switchToHistoryAdapter();

		// Only onTextChanged acts, so each keystroke triggers a full new search.
		et_stop.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onSearchAction(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Items are cast to oStop, which both adapters must therefore supply.
		lv_stop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				oStop stop = (oStop) parent.getItemAtPosition(position);
                // Records the tap before leaving, so the stop rises in the history list next time.
                historyManager.registerODnewUsage(stop.getLogicalId(), 6);
				Intent intentNext;
				Bundle infobunbleLineSens = new Bundle();
				// The R.bool.hourstopnext_enabled resource picks the target. When it is false,
				// HourStopPhysicalActivity gets the physical stop id; when it is true,
				// HourStopNextActivity gets the logical id.
				if (!context
						.getResources()
						.getBoolean(R.bool.hourstopnext_enabled)) {
					infobunbleLineSens
							.putInt(
									"fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_PHYSICAL_ID",
									stop.getId());

					intentNext = new Intent(HourStopLineActivity.this,
							HourStopPhysicalActivity.class);
				} else {
					infobunbleLineSens.putInt("stop_logical_id",
							stop.getLogicalId());

					intentNext = Tools.createIntentByPackage(context,
							HourStopNextActivity.class);
				}
				intentNext.putExtras(infobunbleLineSens);
				// Stores a null "new_intent" entry in G before launching; onResume deletes it
				// again on return.
				G.set("new_intent", null);
				startActivityForResult(intentNext, 0);
				AnimationTool.leftTransitionAnimation(activity);
			}
		});
		// Any change in scroll state hides the keyboard, so it no longer covers the list while
		// browsing.
		lv_stop.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Tools.hideSoftKeyboard(activity, et_stop);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Both the limit and the executor are set here. onResume runs after onCreate and submits
		// work to the executor through onSearchAction.
		cursorLimit = context.getResources().getInteger(R.integer.cursor_limit);
		threadPoolExecutor = Executors.newSingleThreadExecutor();

	}
	
	@Override
	public void onResume() {
		super.onResume();
        log("onResume");
		G.del("new_intent");

		// refresh ActionBar
		invalidateOptionsMenu();

		// Focus is cleared and requested again after 1000 ms rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				et_stop.clearFocus();
				et_stop.requestFocus();
			}
		}, 1000);
		// Runs the search again for the text already typed, which reads the network filters
		// afresh, for example after returning from FiltersActivity.
		onSearchAction(et_stop.getText());
	}

	@Override
	public void onDestroy() {
		// Stopping both runnables makes their isStopped() checks end the loops. shutdownNow also
		// interrupts the worker, which cuts the sleep in defaultRunnable short.
		selectRunnable.stop();
		defaultRunnable.stop();
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		G.del(this.getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any launched screen returning RESULT_OK for request 0 makes this screen call
		// finishApp(false).
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
	}


	/**
	 * Cancels whatever search is running, the web request, the executor task and both runnables,
	 * before deciding the new one. Only the latest text can then produce results.
	 */
	private void onSearchAction(CharSequence s) {
        int[] networkIdsArray = FilterHelper.getFilteredProviders(this, FILTER_TYPE);

		// In any case, user enters a new query so he's not waiting for results
		// of previous one
		// So we abort it if needed
		odSelectionWSHelper.abortRunningRequest();

		// We give it the search networks in any case
		odSelectionWSHelper.setSearchNetworks(networkIdsArray);

		// We cancel on-going task and stoppable runnable (local search) if
		// needed
		if (runningTaskFurure != null) {
			// cancel(true) interrupts the worker thread; the runnables themselves react to stop()
			// through isStopped().
			runningTaskFurure.cancel(true);
		}

		if (selectRunnable != null) {
			selectRunnable.stop();
			selectHandler.removeCallbacks(selectRunnable);
		}

		if (defaultRunnable != null) {
			defaultRunnable.stop();
			defaultHandler.removeCallbacks(defaultRunnable);
		}

		// Blank or whitespace-only text counts as empty, so typing spaces shows the history list
		// rather than searching.
		if (Tools.removeMultipleWhiteSpaces(s.toString()).length() > 0) {

			switchToChoiceAdapter();

			// The web path is used only when enabled by the R.bool.hour_select_use_ws resource and
			// the helper reports data; otherwise the local database search runs.
			boolean useWS = getResources()
					.getBoolean(R.bool.hour_select_use_ws);

			if (useWS && odSelectionWSHelper.hasData()) {
				odSelectionWSHelper.runNewRequest(s.toString());
			} else {
				Logger.getLogger().d(TAG, "Launching local search");
				runningTaskFurure = threadPoolExecutor.submit(selectRunnable);
			}
		} else {
			// An arg1 1 message matches no branch in selectHandler.
			Message msg = Message.obtain();
			msg.arg1 = 1;
			selectHandler.sendMessage(msg);

			// switchToHistoryAdapter reloads the most used stops, so the history is fresh each
			// time the field is cleared.
			switchToHistoryAdapter();
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_hourstopline_activity;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        return isDisplayed;
	}

	/**
	 * handled stays true for every branch but the last, including the refresh item, which does
	 * nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int i = item.getItemId();
		if (i == R.id.menu_hourline_filters) {
			Bundle bundle = new Bundle();
			bundle.putString(
					"FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE",
                    FILTER_TYPE.getName());
			IntentUtils.callExplicitIntentWithExtraBundle(this, FiltersActivity.class, bundle);

		} else if (i == R.id.hour_stop_favorite) {
			// With no favorites saved, a short message is shown in place of an empty dialog.
			if (DB.getFavoriteStopsCount() == 0) {
				Tools.showCroutonInCurrentActivity(
						R.string.hourstopline_activity_no_favorite,
						Style.INFO, 1000);
			} else {
				Tools.showFavoritesStopsInDialog(
						context,
						context.getResources().getString(
								R.string.hourstopline_activity_favorite_dialog_title),
                        HourStopNextActivity.class, false);
			}
		} else if (i == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content)
					.getRootView(), getString(R.string.share_standard_subject),
					getString(R.string.share_standard_message));
		} else if (i == R.id.refresh) {
		} else if (i == R.id.settings) {
			// A project-level flag sends the settings item to the same filter screen as the
			// filters item.
			if (getResources().getBoolean(
					R.bool.specific_project_userprofile_settings_filters_activated)) {
				Bundle bundle = new Bundle();
				bundle.putString(
						"FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE",
                        FILTER_TYPE.getName());
				IntentUtils.callExplicitIntentWithExtraBundle(this,
						FiltersActivity.class, bundle);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);
			}
		} else if (i == R.id.welcome_screen) {
			// Clears the activities known to G.app before opening HomeActivity.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else if (i == R.id.settings_maps) {
			startActivity(MapProximityTrActivity.class);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled;

		// Routes the hardware back key through onBackPressed, so it also unregisters from G and
		// plays the right transition.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	/**
	 * Converts every row without filtering, for the default list. It always closes the cursor, so
	 * callers must not reuse it.
	 */
	private void addStopsInList(Cursor cStops,
			ArrayList<ISortable<?, String>> list) {

		if (cStops != null && cStops.getCount() > 0) {
			if (cStops.moveToFirst()) {
				do {
					oStop objStop = DB.buildStopFromCursor(cStops);
					list.add(objStop);
				} while (cStops.moveToNext());
			}
		}

		if (cStops != null) {
			cStops.close();
		}
	}



	/**
	 * Ranks rows for a typed query. Direct matches go into list, with the strongest at the front,
	 * and weaker phonetic-only matches go into listPhonetic. The cursor is closed on return.
	 */
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, boolean noSimilarity) {
		oStop objStop = null;
		oCity objCity = null;

		// Both word lists are built from the cleaned query. Every phonetic word must be matched
		// for a row to be kept at all.
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);

		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int bestWordsPosition = 0;
		int bestWordsLevel = 0;
		// Lower-cased once here so that the name checks below ignore case.
		String s = originalSearch.toLowerCase();

		if (cStops != null) {
			if (cStops.moveToFirst()) {
				do {

					// A light oStop is built with only the city id and phonetic name, so rows can
					// be rejected before the full build from the cursor.
					objStop = new oStop();
					objStop.setCityId(cStops.getInt(1));
					objStop.setLogicalNamePhonetic(cStops.getString(9));
					objCity = objStop.getCity();

					// Count the number of common phonetic between stop and
					// keyword
					int countWordCommonPhonetic = 0;
					// Each phonetic word can count twice, once for the stop name and once for the
					// city. Example: with two phonetic words, one word found in both names already
					// reaches the threshold of two.
					for (String phoneticW : listPhoneticWords) {
						if (objStop != null
								&& objStop.getLogicalNamePhonetic() != null
								&& objStop.getLogicalNamePhonetic().contains(
										phoneticW)) {
							countWordCommonPhonetic++;
						}
						if (objCity != null && objCity.getNamePhonetic() != null
								&& objCity.getNamePhonetic().contains(phoneticW)) {
							countWordCommonPhonetic++;
						}
					}

					// Only rows passing the phonetic threshold get the full
					// DB.buildStopFromCursor, the more costly step.
					if (countWordCommonPhonetic >= sizePhoneticWords) {

						objStop = DB.buildStopFromCursor(cStops);
						objStop.setOrder(sortOrder);

						String logicalName = ""; 
						String cityName = "";

						if(objStop.getLogicalName() != null){
							logicalName = objStop.getLogicalName().toLowerCase(); 
						}

						if(objStop.getName() != null){
							cityName = objStop.getName().toLowerCase(); 
						}

						// With one phonetic word or none, ranking compares the whole query against
						// the logical name.
						if (sizePhoneticWords <= 1) {
							if (logicalName.contains(s)) {
								// A match at the start of the name or of any word in it is
								// inserted at index 0, so later such matches come before earlier
								// ones. Other substring matches are appended.
								if (logicalName.startsWith(s)
										|| logicalName.contains(" " + s)) {
									list.add(0, objStop);
								} else {
									list.add(objStop);
								}
							} else {
								listPhonetic.add(objStop);
							}
						} else { // More than one word
							// Counts how many query words appear in the logical name and in the
							// getName() value; each word can count twice.
							int countWordCommon = 0;
							for (String word : listWords) {
								if (logicalName.contains(word)) {
									countWordCommon++;
								}
								if (cityName.contains(word)) {
									countWordCommon++;
								}
							}
							// Rows matching at least sizeWords times form a leading block.
							// Example: the first row with count 3 goes to index 0, giving position
							// 1 and level 3. A later row with count 2 is inserted at index 1. A
							// row with count 4 goes to index 0 again, giving position 2.
							if (countWordCommon >= sizeWords) {
								if (countWordCommon > bestWordsLevel) {
									list.add(0, objStop);
									bestWordsPosition++;
									bestWordsLevel = countWordCommon;
								} else {
									// Rows with a count equal to or below the best level so far
									// are inserted at bestWordsPosition, so they land in the
									// leading block, after the last front insert.
									list.add(bestWordsPosition, objStop);
								}
							} else if (countWordCommon > 0) {
								list.add(objStop);
							} else {
								listPhonetic.add(objStop);
							}
						}
					}
				} while (cStops.moveToNext());
			}
		}
		cStops.close();
	}

	/**
	 * Cancels any running search and then submits defaultRunnable to list every stop. All tasks
	 * share the one executor, so a cancelled task and the new one never run at the same time.
	 */
	private void loadDefaultStopsList() {
		if (runningTaskFurure != null) {
			runningTaskFurure.cancel(true);
		}

		if (defaultRunnable != null) {
			defaultRunnable.stop();
			defaultHandler.removeCallbacks(defaultRunnable);
		}

		if (selectRunnable != null) {
			selectRunnable.stop();
			selectHandler.removeCallbacks(selectRunnable);
		}

		runningTaskFurure = threadPoolExecutor.submit(defaultRunnable);
	}

	// End Local Search

	// Default Search
	private Handler defaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages already queued when defaultRunnable was stopped are dropped here, so a new
			// search cannot get default rows mixed in.
			if(defaultRunnable.isStopped()) {
				Logger.getLogger().d(TAG, "defaultHandler: ignoring message from stopped defaultRunnable");
				return;
			}

			int what = msg.arg1;

			if (what == 2) {
				mAdapter.clear();
			}

			if (msg.obj != null) {
                @SuppressWarnings("unchecked")
				ArrayList<Object> ListTemp = (ArrayList<Object>) msg.obj;

				if (ListTemp.size() > 0) {
					mAdapter.addAll(ListTemp);

					Logger.getLogger().d(TAG, "Adding default objects");
				}
			}

		}

	};
	/**
	 * Pages through all stops grouped by logical id and posts each batch separately, so the list
	 * fills in steps rather than after one large query.
	 */
	private StoppableRunnable defaultRunnable = new StoppableRunnable() {
		@Override
		public void stoppableRun() {
			Cursor cStops;
			ArrayList<Object> ListTemp = new ArrayList<Object>();
			Message msg;
			int start = 0;
			// Example: if the database returns 2500, 2500, then 1000 rows, the starts are 0, 2500
			// and 5000. The loop then queries at 7500, gets none and ends.
			int limit = 2500;

			// The arg1 2 message makes defaultHandler clear mAdapter before the first batch
			// arrives.
			msg = Message.obtain();
			msg.arg1 = 2;
			defaultHandler.sendMessage(msg);

			// Loop with offset
			do {
				// Clearing ListTemp here also decides the loop condition: it stays empty if the
				// query returns nothing or the runnable was stopped.
				ListTemp.clear();

				// Each batch is read from offset start with a size of limit.
				cStops = DB.getAllStopsGroupedByLogicalIdWithLimit(start, limit);

				// A stopped runnable or a null cursor adds nothing, which ends the loop.
				if(!isStopped() && cStops != null) {
					ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
					addStopsInList(cStops, stops);

					if (stops.size() > 0) {
						ListTemp.addAll(stops);
						msg = Message.obtain();
						msg.obj = ListTemp;
						defaultHandler.sendMessage(msg);

					}
				}

				// The 100 ms pause spaces out the batches; shutdownNow interrupts it, and the
				// exception is only printed.
				try {
					// pause between batches
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


				// The offset moves by the batch size whether or not the batch had rows.
				start += limit;

			}//while we found some objects
			while(!isStopped() && ListTemp.size() > 0);

			// A stopped run returns without sending the final message.
			if(isStopped()) {
				Logger.getLogger().d(TAG, "defaultRunnable: stopped");
				return;
			}

			// defaultHandler has no branch for arg1 1, so this last message changes nothing there.
			msg = Message.obtain();
			msg.arg1 = 1;
			defaultHandler.sendMessage(msg);

		}

	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 is the line-search entry; choosing position 0, this screen, does nothing.
		if (position == 1) {
			startActivity(HourLineActivity.class);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Launches with request code 0, so a RESULT_OK from the launched screen also finishes this one
	 * through onActivityResult.
	 */
	private void startActivity(Class activityClass) {
		Intent intent = new Intent(HourStopLineActivity.this, activityClass);
		G.set("new_intent", null);
		startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(this);
	}


	// ----------- ODSelectionWSHelper Interface ----------

	@Override
	public void onNewRequestStarting() {
	}

	/**
	 * Clears mAdapter before the helper sends its first segment, the same way selectRunnable does
	 * locally.
	 */
	@Override
	public void onTripPointsReady() {
		Message msg = Message.obtain();
		msg.arg1 = 2;
		selectHandler.sendMessage(msg);
	}

	/**
	 * Each segment is appended by selectHandler, which again drops it if the field is blank.
	 */
	@Override
	public void newTripPointsSegment(List<Object> tripPoints) {
		Message msg = Message.obtain();
		msg.obj = tripPoints;
		selectHandler.sendMessage(msg);
	}

	@Override
	public void onRequestCompleted() {
	}

	@Override
	public void onRequestError(Exception e) {
	}

	@Override
	public void onRequestInterrupted() {
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returns false even after switching to HourLineActivity.
		if (itemPosition == 1) {
			startActivity(HourLineActivity.class);
		}
		// Same switch as onItemSelected, taken from the action-bar list.
		return false;
	}

    /**
     * The adapter is cleared before attaching, so no rows from an earlier query remain while the
     * new search runs.
     */
    private void switchToChoiceAdapter(){
        mAdapter.clear();
        lv_stop.setAdapter(mAdapter);
    }

    /**
     * Reloads history on each call, so newly tapped stops appear the next time the field is
     * cleared.
     */
    private void switchToHistoryAdapter(){
        mEmptyChoiceAdapter.clear();
        List<ITripPoint> ods = historyManager.getMostUsedODs();
        mEmptyChoiceAdapter.addAll(ods);

        tv_empty_stops.setText(R.string.hourstopline_activity_empty_history_list);
        // The empty view appears only when the history is empty, and it carries the
        // history-specific message. selectHandler replaces that text once search results arrive.
        lv_stop.setEmptyView(tv_empty_stops);
        lv_stop.setAdapter(mEmptyChoiceAdapter);
    }
}
