/*
 * Builds the list of disruptions on the user's favourite lines. onCreate only finds the views.
 * Each onResume calls loadAlerts, which reads the favourite lines from the database and fetches
 * each line. It collects that line's disruptions without repeats and gives a fresh adapter to the
 * expandable list. The empty message tells apart having no favourites from having favourites with
 * nothing disrupted.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionAlertsExpandableListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Disruptions on the user's favourite lines, each listed once, with its validity, description,
 * lines and stops.
 */
public class DisruptionsMyAlertsActivity extends AppActivity {

	private ExpandableListView elvDisruptions;
	private TextView tvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptions_list_activity);
		setTitle(R.string.disruptions_my_alerts_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		((TextView) findViewById(R.id.disruptions_list_activity_tv_title)).setText(R.string.disruptions_my_alerts_title);
		tvEmpty = (TextView) findViewById(R.id.disruptions_list_activity_tv_empty);
		elvDisruptions = (ExpandableListView) findViewById(R.id.disruptions_list_activity_elv_disruptions);
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
		// Reloaded on each return, favourites may have changed meanwhile.
		loadAlerts();
	}

	private void loadAlerts() {
		SmartmovesDB DB = G.app.getDB();
		List<oFavoriteLine> favoriteLines = DB.getAllFavoritesLinesAsList();

		ArrayList<oDisruption> disruptions = new ArrayList<oDisruption>();
		// Ids already taken; Set.add returns false for a repeat, so the list keeps first-seen
		// order, e.g. favourites with disruptions 5, 7 and 7, 9 give 5, 7, 9.
		Set<Integer> disruptionIds = new HashSet<Integer>();
		for (oFavoriteLine favoriteLine : favoriteLines) {
			// A favourite with no matching line in the database is skipped.
			oLine line = (oLine) DB.getLine(favoriteLine.getId());
			if (line != null) {
				for (oDisruption disruption : line.getDisruptionsForLine()) {
					// A disruption on several favourite lines is listed once.
					if (disruptionIds.add(disruption.getId())) {
						disruptions.add(disruption);
					}
				}
			}
		}

		// The text is set in both cases but shown only when no disruption was found; with no
		// favourites the loop adds nothing, so the no-favourite message is then always visible.
		if (favoriteLines.isEmpty()) {
			tvEmpty.setText(R.string.disruptions_my_alerts_no_favorite);
		} else {
			tvEmpty.setText(R.string.disruptions_alerts_no_disruption);
		}
		tvEmpty.setVisibility(disruptions.isEmpty() ? View.VISIBLE : View.GONE);
		// A new adapter on every resume replaces the previous list entirely.
		elvDisruptions.setAdapter(new DisruptionAlertsExpandableListAdapter(disruptions));
	}
}
