/*
 * Detail screen for a parking point, built on MapSelectionBaseActivity. onCreate finishes when no
 * point is loaded; otherwise it inflates an availability panel into the info layout and adds the
 * start-from, go-to and proximity actions. refreshInfos shows either a problem message or the
 * free-place count, and getParkingStatusText decides between them by returning 0 when the data is
 * usable and a string resource id otherwise.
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
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapSelectionParkingActivity extends MapSelectionBaseActivity<oParking> {
	private TextView tvFreePlaces;
	private LinearLayout llPlaces;
	private ImageView iv_realtime_places;
	private AnimationDrawable anim_realtime_places;
	private TextView tvProblem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   // The null check comes before initInfos, since filling the panel reads the point.
	   if(getPoint() == null){
	      finish();
	   } else {
	      initInfos();
	      initActions();
	   }
	}
	
	@Override
	protected int getPointType() {
		return 9;
	}

	@Override
	protected int getResultCode() {
		return 280;
	}

	@Override
	public oFavorite getFavorite() {
		oFavoriteParking favoriteParking = new oFavoriteParking();
		favoriteParking.setId(getPoint().getId());
		return favoriteParking;
	}

	private void initInfos() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infos = inflater.inflate(R.layout.mapselection_parking_activity_availability_infos, null);

		this.tvFreePlaces = (TextView) infos.findViewById(R.id.mapselection_parking_activity_tv_available_places);
		this.llPlaces = (LinearLayout) infos.findViewById(R.id.mapselection_parking_activity_linear_places);
		this.iv_realtime_places = (ImageView) infos.findViewById(R.id.mapselection_iv_realtime_places);
		// The realtime icon's drawable must be an AnimationDrawable, or this cast throws.
		this.anim_realtime_places = (AnimationDrawable) iv_realtime_places.getDrawable();
		this.tvProblem = (TextView) infos.findViewById(R.id.mapselection_parking_activity_tv_problem);

		getInfosLayout().addView(infos);

		refreshInfos(false);
	}

	protected void refreshInfos(boolean refreshPoint) {
		// Both the count panel and the problem text are hidden first, so exactly one of them ends
		// up visible.
		this.llPlaces.setVisibility(View.GONE);
		this.tvProblem.setVisibility(View.GONE);
		int pbText = getParkingStatusText(getPoint(refreshPoint));
		if(pbText > 0){
			this.tvProblem.setText(pbText);
			this.tvProblem.setVisibility(View.VISIBLE);
		}
		else {
			this.tvFreePlaces.setText("" + getPoint().getFreePlaces());
			// When the data is not realtime, the icon becomes INVISIBLE rather than GONE, so it
			// keeps its space, and its animation is stopped.
			int visibility = getPoint(refreshPoint).isRealtime(MapSelectionParkingActivity.this) ? View.VISIBLE : View.INVISIBLE;
			this.iv_realtime_places.setVisibility(visibility);
			if(visibility == View.VISIBLE){
				this.anim_realtime_places.start();
			}
			else {
				this.anim_realtime_places.stop();
			}
			this.llPlaces.setVisibility(View.VISIBLE);
		}

		Logger.getLogger().d(TAG, "Refresh done");
	}

	@SuppressWarnings("deprecation")
	private int getParkingStatusText(oParking parking){
		// 0 means no problem; any other value is the string resource id of the message to show.
		int pbText = 0;
		if(parking != null){
			// A closed or not-public status, matched against the bike-station status strings,
			// takes precedence over the timestamp check.
			if (parking.getStatus() != null
			        && (parking.getStatus().equals(G.app.getString(R.string.bikestation_status_value_closed)) || parking.getStatus().equals(G.app.getString(R.string.bikestation_status_value_not_public)))) {
				pbText = R.string.parking_real_time_problem_closed;
			} else {
				// Recorded times are read with the pattern oParking.isRealtime reads them with.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
				Date recordedTime = null;
		       if(parking.getRecordedTime() != null){
		        try {
		           recordedTime = dateFormat.parse(parking.getRecordedTime());
		        } catch (ParseException e) {
		           Logger.getLogger().e(TAG, "Impossible to parse the 'Parking recorded time' with value: " + parking.getRecordedTime(), e);
		        }
		       }
		       if(recordedTime != null){

		          // Age in seconds compared with the configured interval: data recorded 10 minutes
		          // ago gives diff 600, which counts as old when the interval is 300 and as fresh
		          // when it is 900. A recorded time in the future gives a negative diff and
		          // passes.
		          long diff = (System.currentTimeMillis() - recordedTime.getTime())/1000;
		          // The second argument is true when the occupancy URL resource contains
		          // "preprod.".
		          int intervalConfig = Tools.getParkingRealtimeInterval(MapSelectionParkingActivity.this, getString(R.string.url_occupancy_parking_availability).contains("preprod."));
		          if(diff > intervalConfig){
		          pbText = R.string.parking_real_time_problem_old_data;
		          }
		       }
		       else{
		          // A missing or unparsable recorded time counts as old data, as does a null
		          // parking.
		          pbText = R.string.parking_real_time_problem_old_data;
		       }
			 }
		} else {
			pbText = R.string.parking_real_time_problem_old_data;
		}
		return pbText;
	}

	private void initActions() {
		addAction(new StartFromAction());
		addAction(new GoToAction());
		addAction(new ProximityAction());
		
	}
}
