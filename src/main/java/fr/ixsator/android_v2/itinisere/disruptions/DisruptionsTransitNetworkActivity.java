/*
 * Builds the expandable list of transport entries that have disrupted lines, narrowed by the
 * inherited mode and transport filter. initAdapter fills the adapter once from the database, and
 * onSearchAction reloads it as the user types in the line search field. Both paths take the filter
 * string from buildModesAndTransportFilters and pass it to the query and to the adapter.
 */
package fr.ixsator.android_v2.itinisere.disruptions;

import android.view.View;

import fr.ixsator.android_v2.adapter.DisruptionTransitExpandableTransportListAdapter;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oTransport;

import java.util.ArrayList;

public class DisruptionsTransitNetworkActivity extends fr.ixsator.android_v2.disruptions.DisruptionsTransitNetworkActivity {

    @Override
    protected void initAdapter() {
        String additionnalFilter = buildModesAndTransportFilters();

        ArrayList<oTransport> listTransport = (ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesAsList(additionnalFilter);
        // A null or empty result still gets an adapter, built on a zero-size list, so later
        // updateDataList calls have an object to work on; the no-disruption message is shown and
        // the search field is hidden because there is nothing to search.
        if (listTransport != null && listTransport.size() > 0) {
            adapter = new DisruptionTransitExpandableTransportListAdapter(listTransport, additionnalFilter);
        } else {
            adapter = new DisruptionTransitExpandableTransportListAdapter(new ArrayList<oTransport>(0), additionnalFilter);
            tv_no_disruptions.setText(getString(R.string.disruptions_alerts_no_disruption));
            tv_no_disruptions.setVisibility(View.VISIBLE);
            cet_line_search.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSearchAction(CharSequence s) {
        int sLength = s.length();
        String sLine = s.toString();

        String additionnalFilter = buildModesAndTransportFilters();

        if (sLength > 0){
            // Texts shorter than four characters match as a prefix ("C1" becomes "C1%"); longer
            // texts match anywhere ("Express" becomes "%Express%").
            if(sLength<4) {
                adapter.updateDataList((ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesFilteredAsList(sLine+"%", additionnalFilter), sLine+"%", additionnalFilter);
            }else {
                adapter.updateDataList((ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesFilteredAsList("%" + sLine + "%", additionnalFilter), "%" + sLine + "%", additionnalFilter);
            }
        }else{
            // Cleared text reloads the unfiltered list and hands the adapter an empty pattern.
            adapter.updateDataList((ArrayList<oTransport>) DB.getAllTransportWithDisruptedLinesAsList(additionnalFilter), "", additionnalFilter);
        }


        // After the data swap, the list is redrawn, scrolled back to the top and fully
        // re-expanded, so new groups are not left collapsed.
        adapter.notifyDataSetChanged();
        elv_disruptions_publictransport.invalidateViews();
        elv_disruptions_publictransport.setSelection(0);
        expandAllGroups();
    }


    @Override
    protected void init() {
        super.init();

        expandAllGroups();
    }

}
