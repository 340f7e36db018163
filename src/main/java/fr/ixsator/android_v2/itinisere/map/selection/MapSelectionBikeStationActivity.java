/*
 * Specialises the map selection screen for bike stations. After the base onCreate loads the point,
 * it adds an availability panel to the info layout and registers start-from, go-to and proximity
 * actions. refreshInfos shows either the free bike and dock counts, with realtime indicators
 * animated when the data is realtime, or a problem message when the station is closed or its data
 * is missing or outdated. The refresh menu item re-reads the station from the database and redraws
 * the panel.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.ProximityAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapSelectionBikeStationActivity extends MapSelectionBaseActivity<oBikeStation> {

    private LinearLayout llBikes;
    private TextView tvFreeBikes;
    private TextView tvFreePlaces;
    private TextView tvProblem;
    private ImageView iv_realtime_bikes;
    private ImageView iv_realtime_docks;
    private AnimationDrawable anim_realtime_bikes;
    private AnimationDrawable anim_realtime_docks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished without building the screen; this check
        // keeps initInfos and addAction away from views and an adapter that were never created.
        if (getPoint() == null)
            finish();
        else {
            initInfos();
            initActions();
        }
    }

    @Override
    protected int getPointType() {
        // Bike station type code that the base class uses for the lookup and puts in the result.
        return 8;
    }

    @Override
    protected int getResultCode() {
        return 260;
    }

    @Override
    public oFavorite getFavorite() {
        // Only the id is set; the base class inserts this favorite when the user adds the point.
        oFavoriteBikeStation fav = new oFavoriteBikeStation();
        fav.setId(getPoint().getId());
        return fav;
    }

    private void initInfos() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infos = factory.inflate(R.layout.mapselection_bikestation_activity_availability_infos, null);
        tvFreeBikes = (TextView) infos.findViewById(R.id.mapselection_bikestation_activity_tv_available_bikes);
        tvFreePlaces = (TextView) infos.findViewById(R.id.mapselection_bikestation_activity_tv_available_docks);
        llBikes = (LinearLayout) infos.findViewById(R.id.mapselection_bikestation_activity_linear_bikes);

        iv_realtime_bikes = (ImageView) infos.findViewById(R.id.mapselection_iv_realtime_bikes);
        iv_realtime_docks = (ImageView) infos.findViewById(R.id.mapselection_iv_realtime_docks);
        // The indicator images must hold AnimationDrawable drawables, which refreshInfos starts or
        // stops.
        anim_realtime_bikes = (AnimationDrawable) iv_realtime_bikes.getDrawable();
        anim_realtime_docks = (AnimationDrawable) iv_realtime_docks.getDrawable();
        tvProblem = (TextView) infos.findViewById(R.id.mapselection_bikestation_activity_tv_problem);

        // The panel is appended to the base screen's info area, then filled from the cached point.
        getInfosLayout().addView(infos);
        refreshInfos(false);
    }

    protected void refreshInfos(boolean refreshPoint) {
        // Both views are hidden first so that exactly one ends up visible: either the problem text
        // or the counts.
        llBikes.setVisibility(View.GONE);
        tvProblem.setVisibility(View.GONE);
        // Passing true re-reads the station from the database before its status is checked.
        int pbText = getBikeStationStatusText(getPoint(refreshPoint));
        if (pbText > 0) {
            tvProblem.setText(pbText);
            tvProblem.setVisibility(View.VISIBLE);
        } else {
            tvFreeBikes.setText("" + getPoint().getFreeBikes());
            tvFreePlaces.setText("" + getPoint().getFreePlaces());

            int visibility;
            // INVISIBLE rather than GONE keeps the indicators' space, so the counts do not shift.
            if (getPoint(refreshPoint).isRealtime(this))
                visibility = View.VISIBLE;
            else
                visibility = View.INVISIBLE;
            iv_realtime_bikes.setVisibility(visibility);
            iv_realtime_docks.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                anim_realtime_bikes.start();
                anim_realtime_docks.start();
            } else {
                anim_realtime_bikes.stop();
                anim_realtime_docks.stop();
            }

            llBikes.setVisibility(View.VISIBLE);
        }

        Logger.getLogger().d(TAG, "Refresh done");
    }

    /**
     * Returns a text resource id if the station is closed or its realtime data is missing or outdated, 0 otherwise.
     */
    private int getBikeStationStatusText(oBikeStation bikestation) {
        int pbText = 0;
        if (bikestation != null) {
            // Closed and not-public statuses are compared with string resources; either one gives
            // the closed message and skips the age check.
            if (bikestation.getStatus() != null && (bikestation.getStatus().equals(G.app.getString(R.string.bikestation_status_value_closed))
                    || bikestation.getStatus().equals(G.app.getString(R.string.bikestation_status_value_not_public)))) {
                pbText = R.string.bikestation_real_time_problem_closed;

            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format), Locale.getDefault());
                Date recordedTime = null;
                if (bikestation.getRecordedTime() != null) {
                    try {
                        recordedTime = dateFormat.parse(bikestation.getRecordedTime());
                    } catch (ParseException e) {
                        Logger.getLogger().e(TAG, "Impossible to parse the 'BikeStation recorded time' with value: " + bikestation.getRecordedTime(), e);
                    }
                }
                if (recordedTime != null) {
                    // Age in seconds; for example, a record 600 s old checked against a 300 s
                    // interval gives the old-data message, and a missing or unparseable time also
                    // counts as old.
                    long diff = (System.currentTimeMillis() - recordedTime.getTime()) / 1000;
                    // The interval chosen depends on whether the availability URL resource
                    // contains "preprod.".
                    int intervalConfig = Tools.getBikestationRealtimeInterval(this, getString(R.string.url_occupancy_bikestation_availability)
                            .contains("preprod."));
                    // Data recorded longer ago than the configured interval (in seconds) is considered outdated
                    if (diff > intervalConfig)
                        pbText = R.string.bikestation_real_time_problem_old_data;

                } else {
                    pbText = R.string.bikestation_real_time_problem_old_data;
                }
            }
        } else {
            // A null station also reports old data.
            pbText = R.string.bikestation_real_time_problem_old_data;
        }

        return pbText;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Re-reads the station so the counts reflect the latest stored data.
        refreshInfos(true);
    }

    private void initActions() {
        // These go through the base category filter, so only the actions matching the requested
        // category appear.
        addAction(new StartFromAction());
        addAction(new GoToAction());
        addAction(new ProximityAction());
    }
}
