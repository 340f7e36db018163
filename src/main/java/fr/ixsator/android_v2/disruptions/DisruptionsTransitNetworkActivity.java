package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.DisruptionTransitExpandableTransportListAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Disrupted lines grouped by transport. The lines are limited to the transport modes and
 * transports chosen in the line filters, and the search field narrows them by line. A line opens
 * on its disruptions (DisruptionLineActivity).
 */
public class DisruptionsTransitNetworkActivity extends AppActivity {

	protected SmartmovesDB DB;
	protected DisruptionTransitExpandableTransportListAdapter adapter;
	protected TextView tv_no_disruptions;
	protected EditText cet_line_search;
	protected ExpandableListView elv_disruptions_publictransport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disruption__publictransport_activity);
		setTitle(R.string.disruptions_transit_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);
		DB = G.app.getDB();

		init();
	}

	/**
	 * Finds the views, builds the adapter and starts listening to the search field.
	 */
	protected void init() {
		tv_no_disruptions = (TextView) findViewById(R.id.disruptions_publictransport_activity_tv_no_disruptions);
		cet_line_search = (EditText) findViewById(R.id.disruptions_publictransport_activity_et_line_search);
		elv_disruptions_publictransport = (ExpandableListView) findViewById(R.id.disruptions_publictransport_activity_elv_disruptions);

		initAdapter();
		elv_disruptions_publictransport.setAdapter(adapter);
		// A line opens on its disruptions, as in the lists grouped by network.
		elv_disruptions_publictransport.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				oLine line = (oLine) adapter.getChild(groupPosition, childPosition);
				Bundle infoBundle = new Bundle();
				infoBundle.putInt(DisruptionLineActivity.INTENT_EXTRA_DISRUPTION_LINE_ID, line.getId());
				IntentUtils.callExplicitIntentWithExtraBundle(DisruptionsTransitNetworkActivity.this, DisruptionLineActivity.class, infoBundle);
				return true;
			}
		});

		cet_line_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onSearchAction(s);
			}
		});
	}

	protected void initAdapter() {
		String additionnalFilter = buildModesAndTransportFilters();
		ArrayList<oTransport> listTransport = (ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesAsList(additionnalFilter);
		if (listTransport == null) {
			listTransport = new ArrayList<oTransport>(0);
		}
		adapter = new DisruptionTransitExpandableTransportListAdapter(new ArrayList<oTransport>(), additionnalFilter);
		adapter.updateDataList(listTransport, "", additionnalFilter);
		if (listTransport.size() == 0) {
			tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));
			tv_no_disruptions.setVisibility(View.VISIBLE);
			cet_line_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the lines whose number or name contains the text; an empty text shows them all.
	 */
	protected void onSearchAction(CharSequence s) {
		String additionnalFilter = buildModesAndTransportFilters();
		String sLine = s.toString();
		if (sLine.length() > 0) {
			adapter.updateDataList((ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesFilteredAsList("%" + sLine + "%", additionnalFilter), "%" + sLine + "%", additionnalFilter);
		} else {
			adapter.updateDataList((ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesAsList(additionnalFilter), "", additionnalFilter);
		}
		adapter.notifyDataSetChanged();
		elv_disruptions_publictransport.setSelection(0);
		expandAllGroups();
	}

	public void expandAllGroups() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			elv_disruptions_publictransport.expandGroup(i);
		}
	}

	/**
	 * SQL condition on the Line table added to the disrupted-lines queries: the transport modes
	 * and transports enabled in the line filters, less the transports the project hides. It only
	 * holds integer ids, e.g. "linetransportmodeid IN (1,3) AND linetransportid IN (2)"; an
	 * empty filter list gives a condition no line meets.
	 */
	public String buildModesAndTransportFilters() {
		StringBuilder filter = new StringBuilder();
		filter.append("linetransportmodeid IN (");
		appendIds(filter, FilterHelper.getFilteredTransportModeIdsAsList(this, FilterType.HOUR_LINE));
		filter.append(")");

		ArrayList<Integer> transportIds = FilterHelper.getFilteredTransportersAsList(this, FilterType.HOUR_LINE);
		transportIds.removeAll(Tools.getHiddenTransportsIds(this));
		filter.append(" AND linetransportid IN (");
		appendIds(filter, transportIds);
		filter.append(")");
		return filter.toString();
	}

	private static void appendIds(StringBuilder filter, Collection<Integer> ids) {
		boolean first = true;
		for (Integer id : ids) {
			if (!first) {
				filter.append(",");
			}
			filter.append(id.intValue());
			first = false;
		}
	}
}
