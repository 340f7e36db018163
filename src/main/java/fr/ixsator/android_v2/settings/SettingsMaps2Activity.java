/*
 * Line maps from the local network database. onCreate builds two parallel lists once: display
 * names and map addresses, kept at the same index so that a tapped row picks its address.
 * Transports come in database order, and each transport's lines are ordered by
 * Tools.getSortedLines. Lines without a map address are skipped, and the empty message shows only
 * when no line has one.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Line maps from the network database, for projects without a maps list address: one entry per
 * line that has a map address, grouped by transport. A tap opens the map in the web page screen.
 */
public class SettingsMaps2Activity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_maps_activity);
		setTitle(R.string.settings_maps_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		// mapNames and mapUrls always grow together, so row i of the list opens mapUrls entry i.
		// mapUrls is final so the click listener can use it.
		final List<String> mapUrls = new ArrayList<String>();
		List<String> mapNames = new ArrayList<String>();
		SmartmovesDB DB = G.app.getDB();
		for (oTransport transport : DB.getAllTransportsAsList()) {
			for (oLine line : Tools.getSortedLines(DB.getAllLinesForTransportAsList(transport.getId()))) {
				// Null or empty map addresses are skipped. A kept entry reads as transport name,
				// dash, line number and line name, for example "Bus - 12 Gare".
				if (line.getMapUrl() != null && line.getMapUrl().length() > 0) {
					mapNames.add(transport.getName() + " - " + line.getNumber() + " " + line.getName());
					mapUrls.add(line.getMapUrl());
				}
			}
		}

		TextView tvEmpty = (TextView) findViewById(R.id.settings_maps_activity_tv_empty);
		tvEmpty.setText(R.string.settings_maps_no_map);
		// The empty message is visible only when no line contributed an entry.
		tvEmpty.setVisibility(mapUrls.isEmpty() ? View.VISIBLE : View.GONE);

		ListView lvMaps = (ListView) findViewById(R.id.settings_maps_activity_lv_maps);
		lvMaps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mapNames));
		lvMaps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = Tools.createIntentByPackage(SettingsMaps2Activity.this, WebPageActivity.class);
				// The tapped row's address is handed to WebPageActivity under its URL extra.
				intent.putExtra(WebPageActivity.EXTRA_WEB_URL, mapUrls.get(position));
				startActivity(intent);
				AnimationTool.leftTransitionAnimation(SettingsMaps2Activity.this);
			}
		});
	}
}
