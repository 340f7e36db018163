/*
 * Entry screen for traffic information that wires three buttons to the disruption screens. The
 * transit button opens one of two transit lists, chosen by a boolean resource. The alerts button
 * opens the disruptions on favourite lines. The road-events button opens the event list, or is
 * hidden when road events are off. Each click sets a "new_intent" entry in G before launching, and
 * onResume deletes that entry again.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.IntentUtils;

/**
 * Traffic information home: public transport disruptions (by transport or by line, as the project
 * chooses), the disruptions on the member's favourite lines and the road events.
 */
public class DisruptionsHomeActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruptions_home_activity);
		setTitle(R.string.disruptions_home_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		findViewById(R.id.disruptions_home_activity_btn_transit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				G.set("new_intent", null);
				// The resource decides per project which transit list opens:
				// DisruptionsTransitNetworkActivity groups the lines by transport, while
				// DisruptionsTransitActivity lists them sorted by number.
				if (getResources().getBoolean(R.bool.specific_project_disruptions_transit_by_network_actived))
					IntentUtils.callExplicitIntent(DisruptionsHomeActivity.this, DisruptionsTransitNetworkActivity.class);
				else
					IntentUtils.callExplicitIntent(DisruptionsHomeActivity.this, DisruptionsTransitActivity.class);
			}
		});

		findViewById(R.id.disruptions_home_activity_btn_my_alerts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				G.set("new_intent", null);
				IntentUtils.callExplicitIntent(DisruptionsHomeActivity.this, DisruptionsMyAlertsActivity.class);
			}
		});

		View roadEvents = findViewById(R.id.disruptions_home_activity_btn_road_events);
		// Road events exist only when the project polls them.
		if (getResources().getBoolean(R.bool.settings_road_traffic_events_enable)) {
			roadEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					G.set("new_intent", null);
					Bundle infoBundle = new Bundle();
					// Both type flags are set, so the event list opens with road works and other
					// events together; DisruptionEventListActivity reads these extras.
					infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, true);
					infoBundle.putBoolean(DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, true);
					IntentUtils.callExplicitIntentWithExtraBundle(DisruptionsHomeActivity.this, DisruptionEventListActivity.class, infoBundle);
				}
			});
		} else {
			// Without road events the button is removed from the layout rather than left in place
			// without a listener.
			roadEvents.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		G.del("new_intent");
	}
}
