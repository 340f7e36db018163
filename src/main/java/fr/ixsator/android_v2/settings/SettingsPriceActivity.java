/*
 * Shows the network fares for a traveller profile and a travel frequency. onCreate gives two
 * spinners and a list empty adapters, then starts LoadThemesTask. When that task fills the
 * spinners, their shared selection listener calls loadFares, which starts LoadFaresTask with the
 * two selected codes. The label adapters and the code lists run in parallel, so a spinner position
 * is also the index of its code. showNoFare shows the empty message whenever the fare list holds
 * nothing.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fares of the network for a traveller profile and a travel frequency. The choices come from the
 * fares themes service ({"UserTypes":[{"Code","Label"}], "Frequencies":[{"Code","Label"}]}), the
 * fares from the fares service (a JSON array of {"Name", "Price", "Description"}).
 */
public class SettingsPriceActivity extends AppActivity {

	private static final String TAG = SettingsPriceActivity.class.getSimpleName();

	/**
	 * Server codes in the same order as the labels in userTypeAdapter, just as frequencyCodes
	 * follows frequencyAdapter. Both lists are only cleared and refilled in
	 * LoadThemesTask.onPostExecute, on the UI thread.
	 */
	private final List<String> userTypeCodes = new ArrayList<String>();
	private final List<String> frequencyCodes = new ArrayList<String>();
	private ArrayAdapter<String> userTypeAdapter;
	private ArrayAdapter<String> frequencyAdapter;
	private ArrayAdapter<String> faresAdapter;
	private Spinner spUserType;
	private Spinner spFrequency;
	private TextView tvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_price_activity);
		setTitle(R.string.settings_price_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		spUserType = (Spinner) findViewById(R.id.settings_price_activity_sp_user_type);
		spFrequency = (Spinner) findViewById(R.id.settings_price_activity_sp_frequency);
		tvEmpty = (TextView) findViewById(R.id.settings_price_activity_tv_empty);
		ListView lvFares = (ListView) findViewById(R.id.settings_price_activity_lv_fares);

		userTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
		frequencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
		faresAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		spUserType.setAdapter(userTypeAdapter);
		spFrequency.setAdapter(frequencyAdapter);
		lvFares.setAdapter(faresAdapter);

		// One listener serves both spinners, so changing either one reloads the fares for the
		// current pair. onNothingSelected does nothing and the last list stays.
		AdapterView.OnItemSelectedListener onThemeSelected = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadFares();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		spUserType.setOnItemSelectedListener(onThemeSelected);
		spFrequency.setOnItemSelectedListener(onThemeSelected);

		new LoadThemesTask().execute();
	}

	private void loadFares() {
		// getSelectedItemPosition gives -1 when a spinner has no selection, and the bounds test
		// keeps each index inside its code list, so no request is sent until both sides are valid.
		// Example: with 3 user types and 2 frequencies, positions 1 and 0 send userTypeCodes[1]
		// and frequencyCodes[0].
		int userType = spUserType.getSelectedItemPosition();
		int frequency = spFrequency.getSelectedItemPosition();
		if (userType >= 0 && userType < userTypeCodes.size() && frequency >= 0 && frequency < frequencyCodes.size()) {
			// A new task starts on each change and earlier ones are not cancelled; each task
			// replaces the list when it finishes.
			new LoadFaresTask().execute(userTypeCodes.get(userType), frequencyCodes.get(frequency));
		}
	}

	private void showNoFare() {
		tvEmpty.setText(R.string.settings_price_no_fare);
		// On the first load the fare list is still empty, so the message stays visible until a
		// LoadFaresTask adds a fare.
		tvEmpty.setVisibility(faresAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private class LoadThemesTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			SparseArray<Object> resMap = Http.getInformations(WsUrl.getFaresThemesUrlString());
			// The response body sits under key 0 of the SparseArray; a missing entry reads as
			// null, which onPostExecute treats as no data.
			return (String) resMap.get(0);
		}

		@Override
		protected void onPostExecute(String result) {
			// Adapters and code lists are cleared together to keep positions aligned; after a null
			// or unreadable response both spinners stay empty and loadFares sends nothing.
			userTypeAdapter.clear();
			frequencyAdapter.clear();
			userTypeCodes.clear();
			frequencyCodes.clear();
			if (result != null) {
				try {
					JSONObject themes = new JSONObject(result);
					JSONArray userTypes = themes.getJSONArray("UserTypes");
					for (int i = 0; i < userTypes.length(); i++) {
						// Code and label of one entry are added in the same iteration, so index i
						// matches in the list and in the adapter. A JSONException stops the loop
						// and keeps the entries read before it.
						userTypeCodes.add(userTypes.getJSONObject(i).getString("Code"));
						userTypeAdapter.add(userTypes.getJSONObject(i).getString("Label"));
					}
					JSONArray frequencies = themes.getJSONArray("Frequencies");
					for (int i = 0; i < frequencies.length(); i++) {
						frequencyCodes.add(frequencies.getJSONObject(i).getString("Code"));
						frequencyAdapter.add(frequencies.getJSONObject(i).getString("Label"));
					}
				} catch (JSONException e) {
					Logger.getLogger().e(TAG, "Unreadable fares themes", e);
				}
			}
			// The spinners' first selection loads the fares.
			showNoFare();
		}
	}

	private class LoadFaresTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... codes) {
			// codes[0] is the user type code and codes[1] the frequency code, in the order
			// loadFares passes them.
			SparseArray<Object> resMap = Http.getInformations(WsUrl.getFaresUrlString(codes[0], codes[1]));
			return (String) resMap.get(0);
		}

		@Override
		protected void onPostExecute(String result) {
			faresAdapter.clear();
			if (result != null) {
				try {
					JSONArray fares = new JSONArray(result);
					for (int i = 0; i < fares.length(); i++) {
						JSONObject fare = fares.getJSONObject(i);
						String description = fare.optString("Description");
						// Each fare becomes one list row, Name : Price, followed by the
						// description on a second line when optString finds one. A missing
						// description gives an empty string and no second line. A missing Name or
						// Price throws.
						faresAdapter.add(fare.getString("Name") + " : " + fare.getString("Price")
								+ (description.length() > 0 ? "\n" + description : ""));
					}
				} catch (JSONException e) {
					Logger.getLogger().e(TAG, "Unreadable fares", e);
					// The fares added before the parse error are dropped, so the list is never
					// partial and showNoFare shows the message.
					faresAdapter.clear();
				}
			}
			showNoFare();
		}
	}
}
