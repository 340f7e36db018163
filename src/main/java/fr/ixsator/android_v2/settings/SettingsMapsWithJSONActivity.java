/*
 * Map list screen filled asynchronously. onCreate sets up an empty adapter and starts LoadMapsTask
 * with the address from getMapsListUrl, which subclasses override. The task fetches the text in
 * the background, then on the UI thread parses it into the adapter's names and the parallel
 * mapUrls list. The click listener reads mapUrls by the tapped position.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network maps listed by the maps web service: a JSON array of {"Name", "Url"}. A tap opens the
 * map in the web page screen.
 */
public class SettingsMapsWithJSONActivity extends AppActivity {

	private static final String TAG = SettingsMapsWithJSONActivity.class.getSimpleName();

	/**
	 * Runs parallel to the adapter contents, so index i in both belongs to the same map. It is
	 * filled only in onPostExecute.
	 */
	private final List<String> mapUrls = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_maps_activity);
		setTitle(R.string.settings_maps_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		tvEmpty = (TextView) findViewById(R.id.settings_maps_activity_tv_empty);
		ListView lvMaps = (ListView) findViewById(R.id.settings_maps_activity_lv_maps);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvMaps.setAdapter(adapter);
		lvMaps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMap(mapUrls.get(position));
			}
		});

		// The overridable address is read once per creation. SettingsMapsActivity substitutes its
		// picture maps address here.
		new LoadMapsTask().execute(getMapsListUrl());
	}

	/**
	 * Address of the maps list.
	 */
	protected String getMapsListUrl() {
		return WsUrl.getNetworkMapsList();
	}

	private void openMap(String url) {
		Intent intent = Tools.createIntentByPackage(this, WebPageActivity.class);
		intent.putExtra(WebPageActivity.EXTRA_WEB_URL, url);
		startActivity(intent);
		AnimationTool.leftTransitionAnimation(this);
	}

	private class LoadMapsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Only the entry at key 0 is used, cast to String. If it is absent, SparseArray.get
			// gives null, which onPostExecute treats as no maps.
			SparseArray<Object> resMap = Http.getInformations(urls[0]);
			return (String) resMap.get(0);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both lists are cleared together before filling so that they keep the same length.
			adapter.clear();
			mapUrls.clear();
			if (result != null) {
				try {
					JSONArray jsonMaps = new JSONArray(result);
					for (int i = 0; i < jsonMaps.length(); i++) {
						JSONObject jsonMap = jsonMaps.getJSONObject(i);
						// getString throws JSONException when Name or Url is missing. For example
						// {"Name":"Plan"} adds the name but no address before throwing.
						adapter.add(jsonMap.getString("Name"));
						mapUrls.add(jsonMap.getString("Url"));
					}
				} catch (JSONException e) {
					Logger.getLogger().e(TAG, "Unreadable maps list", e);
					// Clearing after a partial parse drops any maps read before the bad entry, so
					// the list shows either every map or none.
					adapter.clear();
					mapUrls.clear();
				}
			}
			// The empty message shows when the result is null, unreadable, or an empty array such
			// as "[]".
			tvEmpty.setText(R.string.settings_maps_no_map);
			tvEmpty.setVisibility(mapUrls.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
