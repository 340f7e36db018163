/*
 * Customises the parking list screen: the options menu routes to a parking map, sharing, refresh,
 * settings or the home screen, and the search action rebuilds the parking list from the database.
 * onSearchAction filters by the typed name and the current parking type when text is present,
 * otherwise loads every parking, then pushes the new list into the adapter underneath any
 * slide-expandable wrapper and scrolls back to the top.
 */
package fr.ixsator.android_v2.itinisere.parking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import fr.ixsator.android_v2.adapter.ParkingAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

/**
 * Custom Itinisere Parking Activity.
 * 
 *         Itinisere application
 * 
 */
public class ParkingActivity extends fr.ixsator.android_v2.parking.ParkingActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.menu_parking_map:
                Intent intentMapProximity = new Intent(this, ParkingBikeMapActivity.class);
                // The map activity inherits the current intent's flags and gets a proximity type
                // of 2 in its extras before being started with request code 0.
                intentMapProximity.addFlags(getIntent().getFlags());                
                G.set("new_intent", null);
                Bundle infobunbleMapProximity = new Bundle();
                infobunbleMapProximity.putInt(MapProximityActivity.INTENT_EXTRA_PROXIMITY_TYPE, 2);
                intentMapProximity.putExtras(infobunbleMapProximity);
                startActivityForResult(intentMapProximity, 0);
                AnimationTool.leftTransitionAnimation(this);
                break;
            case R.id.menu_exit_application:
                finishApp();
                break;
            case R.id.share:
                Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(),
                        getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
                break;
            case R.id.refresh:
                refreshData();
                break;
            case R.id.settings:
                IntentUtils.callExplicitIntent(this, SettingsActivity.class);
                break;
            case R.id.welcome_screen:
                // All tracked activities are cleared before home is launched, so back from home
                // does not return here.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                break;
            default:
                // Unhandled items go to the parent class, which decides whether they count as
                // processed.
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    protected void onSearchAction() {
        // The shared list is emptied first, so both branches below fill it from scratch rather
        // than appending to old results.
        ListParkings.clear();
        if (et_parking.getText().length() > 0) {
            String research = et_parking.getText().toString();
            String catIn = "";
            String catEx = "";
            // Appending an int to an empty string gives its decimal text, e.g. a category resource
            // of 3 yields "3"; types other than these two leave catIn empty, and catEx is always
            // passed empty.
            switch (flagsParkingType) {
                case PARK_AND_RIDE:
                    catIn += getResources().getInteger(R.integer.category_place_parkandride);
                    break;
                case PARKING:
                    catIn += getResources().getInteger(R.integer.category_place_parking);
                    break;
                default:
                    break;
            }
            Cursor cParkings = DB.getParkingAvailabilitiesAndPlacesByName(research,
                    0, true, catIn, catEx);
            addParkingsInList(cParkings, ListParkings);
        } else {
            Cursor cParkings = DB.getAllParkingAvailabilitiesAndPlaces();
            addParkingsInList(cParkings, ListParkings);
        }
        ParkingAdapter adapterParkings;
        // When slide expansion is active the list adapter is a SlideExpandableListAdapter, so the
        // ParkingAdapter has to be unwrapped before its data can be replaced.
        if (isExpendableSlideUnactivated) {
            adapterParkings = (ParkingAdapter) adapter;
        } else {
            adapterParkings = (ParkingAdapter) ((SlideExpandableListAdapter) adapter).getWrappedAdapter();
        }
        // With no adapter the data update is skipped, but the list view is still redrawn and
        // scrolled to the first row.
        if (adapterParkings != null) {
            adapterParkings.updateDataList(ListParkings);
            adapterParkings.notifyDataSetChanged();
        }
        lv_parking.invalidateViews();
        lv_parking.setSelection(0);
    }

}
