/*
 * Shows one public transit applet for a given line, stop and direction, and under it the stops
 * that the applet's next vehicle will still serve. The constructor builds the steps list, hidden
 * at first, and then the applet panel with its own AppletsManager, which this class listens to.
 * Once the applet's data settles, onAppletChange takes the vehicle journey id from its first stop
 * hour and calls refreshSteps. refreshSteps asks the hours web service for that journey's hours
 * for today and keeps the stops from this panel's stop onward. updateAdapter shows those stops, or
 * hides the list when there is nothing to show.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import fr.ixsator.android_v2.adapter.MapNextSchedulesStepsAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitDataProvider;
import fr.ixsator.android_v2.applet.panel.AppletsPanelAdapter;
import fr.ixsator.android_v2.applet.panel.VerticalSpaceItemDecoration;
import fr.ixsator.android_v2.applet.panel.viewholder.PTTransitViewHolder;
import fr.ixsator.android_v2.http.rest.api.KeepGoingError;
import fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.HoursResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.VehicleJourneyHoursResponse;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Draw the section of the map screen documenting when a public transit line arrives and the next steps
 */
public class MapNextSchedulesPanel implements AppletsManager.ChangeListener {

	/**
	 * Also used as the prefix of the Retrofit log tag.
	 */
	private static final String TAG = MapNextSchedulesPanel.class.getSimpleName();

	private final Context context;
	/**
	 * These fix which applet is shown; lineId and direction are also sent as query parameters, and
	 * stopId marks where the listed steps begin.
	 */
	private final int lineId, stopId, direction;
	/**
	 * Journey of the first upcoming vehicle at the stop, taken from the applet's data; 0 means
	 * none is known, and refreshSteps then clears the list instead of calling the service.
	 */
	private int vehicleJourneyId;

	private AppletsManager appletsManager;
	private ListView stepsView;
	private MapNextSchedulesStepsAdapter stepsAdapter;

	public MapNextSchedulesPanel(Activity activity, int lineId, int stopId, int direction) {
		context = activity;
		this.lineId = lineId;
		this.stopId = stopId;
		this.direction = direction;

		// The steps list is set up before initApplet, which adds the applet whose changes end in
		// updateAdapter, so stepsAdapter must already exist by then.
		stepsView = (ListView)activity.findViewById(R.id.map_nextschedules_activity_steps);
		initSteps();

		RecyclerView recyclerView = (RecyclerView)activity.findViewById(R.id.map_nextschedules_activity_applets);
		initApplet(recyclerView);
	}

	private void initApplet(RecyclerView recyclerView) {
		appletsManager = new AppletsManager();
		// Listening on this manager is how onAppletChange learns the vehicle journey id; the
		// provider is registered under the applet type it reports, so the manager can fetch data
		// for the applet added below.
		appletsManager.addChangeListener(this);
		IAppletDataProvider dp = new PTTransitDataProvider(appletsManager);
		appletsManager.registerDataProvider(dp.targetAppletType(), dp);

		AppletsPanelAdapter recyclerViewAdapter = new AppletsPanelAdapter(context, appletsManager, null);
		recyclerViewAdapter.registerHolderImplementation(IApplet.Type.PTTRANSIT, PTTransitViewHolder.class);
		// This layout manager refuses both scroll directions, so the applet list does not scroll
		// inside this screen.
		NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(recyclerViewAdapter);
		recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));

		IApplet applet = new PTTransitApplet(stopId, lineId, direction);
		appletsManager.addApplet(applet, true);
	}

	private void initSteps() {
		// Starts empty and hidden; updateAdapter fills it and shows it once steps arrive.
		stepsAdapter = new MapNextSchedulesStepsAdapter(context, 0, new ArrayList<HoursEntity>(), lineId);
		stepsView.setAdapter(stepsAdapter);
		stepsView.setVisibility(View.GONE);
	}

	private void updateAdapter(List<HoursEntity> hoursEntities) {
		// Clearing comes first, so a null list, from a failure or from having no journey, leaves
		// the view both empty and hidden.
		stepsAdapter.clear();
		if (hoursEntities != null) {
			stepsAdapter.addAll(hoursEntities);
			stepsAdapter.notifyDataSetChanged();
		}

		// Visible only with at least one step; null and empty both give GONE.
		stepsView.setVisibility(hoursEntities != null && !hoursEntities.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void refreshSteps() {
		// vehicleJourneyId stays 0 when the applet has no ready data or no stop hours; the list is
		// then cleared without a request.
		if (vehicleJourneyId > 0) {
			// Today's date as year-month-day, the form sent as the DateTime parameter.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String now = dateFormat.format(new Date());
			try {
				// The Retrofit call with a Callback is asynchronous, so the result arrives later
				// in success or failure. The key argument depends on whether the hours URL
				// contains "preprod.".
				getWSRestApi().getVehicleJourneyHours(lineId,
													  direction,
													  now,
													  "Realtime",
													  vehicleJourneyId,
													  Tools.getThreeScaleKey(G.app.context, G.app.context.getString(R.string.url_hours_api).contains("preprod.")),
													  new Callback<VehicleJourneyHoursResponse>() {
													  	@Override
														public void success(VehicleJourneyHoursResponse vehicleJourneyHoursResponse, Response response) {
													  		// When the response carries no data, an empty list
													  		// rather than null goes to updateAdapter, and the
													  		// list ends up hidden in the same way.
													  		List<HoursEntity> hoursEntities = new ArrayList<>();
															if (vehicleJourneyHoursResponse.dataVehicleJourneyHours != null && vehicleJourneyHoursResponse.dataVehicleJourneyHours.listHours != null) {
																// listing step according to the stop responded by the applet
																boolean stopEncountered = false;
																// Hours are walked in response order, and every hour
																// from the first match of stopId onward is kept. For
																// example, stops A, B, C, D with stopId C give C and
																// D. If stopId never appears, nothing is kept.
																for (HoursResponse hours : vehicleJourneyHoursResponse.dataVehicleJourneyHours.listHours) {
																	if (hours.stopId == stopId) {
																		stopEncountered = true;
																	}
																	if (stopEncountered) {
																		// Translation
																		HoursEntity hoursEntity = new HoursEntity(hours.aimedArrivalTime,
																										hours.aimedDepartureTime,
																										hours.lineId,
																										hours.order,
																										hours.predictedArrivalTime,
																										hours.predictedDepartureTime,
																										hours.realArrivalTime,
																										hours.realDepartureTime,
																										hours.restriction,
																										hours.stopId,
																										hours.theoricArrivalTime,
																										hours.theoricDepartureTime,
																										hours.vehicleJourneyId);
																		hoursEntities.add(hoursEntity);
																	}
																}
															} else {
																Logger.getLogger().d(TAG, "Empty response");
															}
														  updateAdapter(hoursEntities);
													  	}

														@Override
														public void failure(RetrofitError error) {
															Logger.getLogger().e(TAG, "Error getting hours", error);
															// Passing null clears and hides the steps list.
															updateAdapter(null);
														}
													  });
			} catch (KeepGoingError keepGoingError) {
				// A KeepGoingError raised while starting the call is handled like a failed
				// response.
				updateAdapter(null);
				Logger.getLogger().e(TAG, "Error getting hours'", keepGoingError);
			}
		} else {
			updateAdapter(null);
		}
	}

	private RetrofitRestApi getWSRestApi() {
		// A new Retrofit adapter is built on every refresh. The endpoint comes from the
		// url_hours_api resource, and every request is logged at FULL level under TAG plus
		// "Retro".
		RetrofitRestApi retrofitRestApi  = new RestAdapter.Builder()
				.setEndpoint(G.app.context.getString(R.string.url_hours_api))
				.setErrorHandler(new RetrofitErrorHandler())
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setLog(new AndroidLog(TAG + "Retro"))
				.build()
				.create(RetrofitRestApi.class);
		return retrofitRestApi;
	}

	/**
	 * Only the applet data is refreshed here; the steps follow through onAppletChange once that
	 * data settles.
	 */
	void refresh() {
		Logger.getLogger().d(TAG, "Starting refresh");
		appletsManager.refreshData();
	}

	/*
	 * in order to get the vehicle journey id we need to listen to the data of the PTTransit applet
	 * AppletsManager.ChangeListener method
	 */
	@Override
	public DataPosition dataPosition() {
		return DataPosition.Consumer; //should receive data to get the vehicle journey id
	}

	@Override
	public void onAppletChange(AppletsManager manager, IApplet applet, int position) {
		// Changes reported while the applet is still refreshing are ignored, so the steps are not
		// cleared mid-load; any other status resets the id and reloads the steps.
		if (applet.getDataStatus() != IApplet.DataStatus.REFRESHING) {
			// Reset first, so that an error status or data that is not PTTransitData leaves 0 and
			// refreshSteps clears the list.
			vehicleJourneyId = 0;
			if (applet.getData() instanceof PTTransitData && applet.getDataStatus() == IApplet.DataStatus.READY) {
				PTTransitData data = (PTTransitData)applet.getData();
				if (!data.getStopHours().isEmpty()) {
					// Only the first stop hour is used; its journey drives the steps list.
					vehicleJourneyId = data.getStopHours().get(0).getVehicleJourneyId();
				}
			}
			Logger.getLogger().d(TAG, "Updated vehicle journey id: " + vehicleJourneyId);
			refreshSteps();
		}
	}

	/**
	 * Insertion, deletion and move are not needed here; only data changes feed the steps list.
	 */
	@Override
	public void onAppletInsertion(AppletsManager manager, IApplet applet, int position) {

	}

	@Override
	public void onAppletDeletion(AppletsManager manager, IApplet applet, int position) {

	}

	@Override
	public void onAppletMove(AppletsManager manager, IApplet applet, int prevPosition, int newPosition) {

	}

	/**
	 * Linear layout manager without scrolling and without predictive item animations.
	 */
	private static class NpaLinearLayoutManager extends LinearLayoutManager {

		public NpaLinearLayoutManager(Context context) {
			super(context);
		}

		public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public NpaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		/**
		 * Scrolling is refused in both directions, and predictive item animations are off as well.
		 */
		@Override
		public boolean canScrollVertically() {
			return false;
		}

		@Override
		public boolean canScrollHorizontally() {
			return false;
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}
	
	interface RetrofitRestApi {
		@GET("/GetLineHours/json")
		void getVehicleJourneyHours(@Query("LineId") int lineId,
				   					@Query("Direction") int direction,
				   					@Query("DateTime") String now,
				   					@Query("TimeTableType") String timeTableType,
				   					@Query("VehicleJourneyId") int vehicleJourneyId,
				   					@Query("user_key") String threeScaleKey,
				   					Callback<VehicleJourneyHoursResponse> callback) throws KeepGoingError;
	}
}
