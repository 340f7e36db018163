/*
 * Base map screen that forwards Activity lifecycle callbacks to a map view, draws the user's
 * position on a Google Map, and keeps a list of item markers that can be searched and removed. The
 * user marker is redrawn only when the position changes, and its heading comes from the last two
 * known positions. Static helpers turn a map item, a geocoded street or the user position into a
 * saved journey and then open JourneyActivity, or write the choice back into an existing journey
 * and return it as a result. Other static helpers add or remove favourites, with a confirmation
 * dialog before any removal. mapView and gMap are only read here, so a subclass must assign them:
 * mapView before onCreate runs, and gMap before any camera or marker method is called.
 */
package fr.ixsator.android_v2.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.analytics.GAHelper;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.events.OnMapLongTouchListener;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.Define;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.favorites.OnFavoriteToggleListener;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.maptool.actions.BalloonImageAction;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Permission;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Plain Activity base class; map-specific subclasses supply the view, the map type through
 * getMapActivityType and the center-on-user button hooks.
 */
public class SmartmovesMapActivity extends Activity
{
	private static final String TAG = SmartmovesMapActivity.class.getSimpleName();
	/**
	 * Set once in onCreate from the specific_project_flat_stops boolean resource.
	 */
	protected boolean flatStopMarker;
	/**
	 * Shared by every instance because it is static. The click casts the clicked view's context to
	 * Activity, so the balloon must be inflated with an Activity context. It starts a new journey
	 * with the user position as departure.
	 */
	protected static final BalloonImageAction userPositionGoFromAction = new BalloonImageAction( R.layout.mapproximity_activity_action, new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			sendJourneyFromUserPosition((Activity) v.getContext(), true);
		}
	}, R.drawable.iti_from);

	/**
	 * Same as userPositionGoFromAction, but the user position becomes the arrival instead of the
	 * departure.
	 */
	protected static final BalloonImageAction userPositionGoToAction = new BalloonImageAction( R.layout.mapproximity_activity_action, new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			sendJourneyFromUserPosition((Activity) v.getContext(), false);
		}
	}, R.drawable.iti_to);

	/**
	 * Actions attached to the CustomMarker that findMapItem builds when the user's own marker is
	 * tapped.
	 */
	protected static BalloonAction[] userActions = {userPositionGoFromAction,
			userPositionGoToAction};


	/**
	 * Lifecycle calls are forwarded to this view only when it is non-null, so it has to be
	 * assigned before super.onCreate runs.
	 */
	protected EventAwareMapView mapView;
	protected GoogleMap gMap;

	/**
	 * Accuracy circle around the user marker; null when none is drawn.
	 */
	protected Circle userCircle;
	/**
	 * Updated by refreshUserPosition: the last drawn point, and the marker position held just
	 * before a move.
	 */
	protected LatLng userLastGeoPoint, userSecondToLastGeoPoint;
	/**
	 * Current user marker, or null. It is replaced on every redraw and used by findMapItem to
	 * recognise taps on the user.
	 */
	protected Marker userMarker;

	/**
	 * Every item marker currently on the map. Each CustomMarker pairs a map Marker with its object
	 * id, its ProximityFamily and its balloon actions.
	 */
	protected List<CustomMarker> mapItems = new ArrayList<CustomMarker>();
	protected boolean isSatellite;
	protected boolean trackUserPosition = false;

	/*****
	 * GOOGLE ANALYTICS
	 **/
	private GAHelper gaHelper = null;

	/**
	 * Created lazily, so the helper exists before onCreate calls init() and before onStart and
	 * onStop report to it.
	 */
	public GAHelper getGAHelper()
	{
		if (gaHelper == null)
		{
			gaHelper = new GAHelper(this);
		}
		return gaHelper;
	}

	/**
	 * The home/up button either clears every activity and reopens HomeActivity, or acts like Back,
	 * depending on a project boolean resource. Other items go to the superclass, whose return
	 * value is passed through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;
		int itemId = item.getItemId();
		switch (itemId)
		{
			case android.R.id.home:
				if (getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button))
				{
					G.app.clearAllActivities();
					IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				}
				else
				{
					onBackPressed();
				}
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	/**
	 * The superclass is created first, then the activity is registered through
	 * G.app.activityCreate, the action bar is styled and the flat-stop flag is read. Only after
	 * that does the map view receive onCreate with the saved state.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		G.app.activityCreate(this);
		AppActivity.setActionBarHomeBackground(this);
		flatStopMarker = getResources().getBoolean(R.bool.specific_project_flat_stops);

		if(mapView != null) {
			mapView.onCreate( savedInstanceState );
		}
		getGAHelper().init();
	}

	/**
	 * Always false here; subclasses may override it.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	/**
	 * The touch-mode state is updated before the map view resumes and before the activity is
	 * reported as resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		InputMethodHelper.updateTouchModeStatus(this);
		if(mapView != null) {
			mapView.onResume();
		}
		G.app.activityResume(this);
	}

	/**
	 * The map view is paused right after the superclass, and only then is the pause reported
	 * through G.app.activityPause.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (mapView != null){
			mapView.onPause();
		}
		G.app.activityPause(this);
	}

	/**
	 * The map view writes its own camera state into the same Bundle that onCreate later hands back
	 * to mapView.onCreate.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		if(mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if(mapView != null) {
			mapView.onLowMemory();
		}
	}

	/**
	 * Each onStart is paired with reportActivityStop in onStop so the analytics helper sees
	 * balanced start and stop calls.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		getGAHelper().reportActivityStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		G.app.activityStop(this);
		getGAHelper().reportActivityStop();
	}

	/**
	 * The map view is destroyed before the activity is unregistered through G.app.activityDestroy.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(mapView != null) {
			mapView.onDestroy();
		}
		G.app.activityDestroy(this);
	}


	/**
	 * May return null when no position is known; drawUserPosition and refreshUserPosition check
	 * for that and draw nothing.
	 */
	public static oPosition getUserPosition()
	{
		oPosition positionUser = G.app.getLastPosition();
		return positionUser;
	}
	
	/**
	 * Gives the earlier, different position that drawUserPosition uses to compute the heading
	 * arrow; may be null.
	 */
	public static oPosition getUserSecondPosition()
	{
		oPosition secondPositionUser = G.app.getSecondLastDifferentPosition();
		return secondPositionUser;
	}

	/**
	 * Centres on the item at the default zoom of 14.
	 */
	protected void centerOnItem( IMapProximityItem item )
	{
		centerOnItem( 14, item );
	}

	/**
	 * false passes zoom -1, which moves the camera without changing the current zoom level.
	 */
	protected void centerOnItem( boolean hasToZoomAsWell, IMapProximityItem item)
	{
		if(hasToZoomAsWell)
		{
			centerOnItem( item );
		}
		else
		{
			centerOnItem( -1, item );
		}
	}

	/**
	 * Any zoom >= 0 animates to that zoom; a negative zoom only pans. For example,
	 * centerOnItem(14, item) zooms to 14, and centerOnItem(-1, item) keeps the current zoom.
	 */
	protected void centerOnItem( float zoom, IMapProximityItem item)
	{
		if(zoom >= 0) {
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(item.getLatitude(), item.getLongitude()), zoom));
		} else {
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(item.getLatitude(), item.getLongitude())));
		}
	}

	protected void centerOnUser()
	{
		centerOnUser(14);
	}

	/**
	 * true uses the default zoom 14; false passes -1 so only the camera position changes.
	 */
	protected void centerOnUser( boolean hasToZoomAsWell)
	{
		if(hasToZoomAsWell)
		{
			centerOnUser();
		}
		else
		{
			centerOnUser( -1 );
		}
	}

	/**
	 * Same negative-zoom rule as centerOnItem, applied to getUserPosition().
	 */
	protected void centerOnUser(int zoom)
	{
		oPosition positionUser = getUserPosition();
		if(zoom >= 0) {
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()), zoom));
		} else {
			gMap.animateCamera(CameraUpdateFactory.newLatLng(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude())));
		}
	}
	
	/**
	 * The radius is in metres. A positive accuracy is truncated, so 35.7 gives 35 m; an accuracy
	 * of 0 or below gives 200 m.
	 */
	protected void drawUserCircle(oPosition positionUser)
	{
		userCircle = gMap.addCircle(new CircleOptions()
				.center(Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude()))
				.radius((positionUser.getAccuracy() > 0.0) ? (int)positionUser.getAccuracy() : 200)
				.fillColor(getResources().getColor(R.color.circle_user_position_fill))
				.strokeColor(getResources().getColor(R.color.circle_user_position_stroke)));
	}

	/**
	 * Removes the circle from the map and clears the field, so a second call does nothing.
	 */
	protected void removeUserCircle()
	{
		if(userCircle != null) {
			userCircle.remove();
			userCircle = null;
		}
	}

	protected void drawUserPosition(int mapActivityType)
	{
		 drawUserPosition(mapActivityType, false, false);
	}

	/**
	 * The work runs through runOnUiThread, because map objects may only be changed on the UI
	 * thread. Off that thread the body is queued, so the new marker appears later. The old marker
	 * and circle are removed before anything new is added.
	 */
	protected void drawUserPosition(int mapActivityType, boolean drawCircleAsWell, boolean useNavigation)
	{

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SmartmovesMapActivity.this.removeUserPosition();
				oPosition positionUser = SmartmovesMapActivity.getUserPosition();
				if (positionUser == null)
					return;
				LatLng geoPointUserPosition = null;
				if (positionUser != null)
					geoPointUserPosition = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());


				oPosition secondPositionUser = SmartmovesMapActivity.getUserSecondPosition();
				LatLng geoPointUserSecondPosition = null;
				if (secondPositionUser != null)
					geoPointUserSecondPosition = Tools.getPoint(secondPositionUser.getLatitude(), secondPositionUser.getLongitude());


				// Anchor (0.5, 0.5) puts the icon's centre on the position, and flat(true) keeps
				// the rotation relative to the map rather than to the screen.
				MarkerOptions markerOptions = new MarkerOptions()
						.position(geoPointUserPosition)
						.anchor(0.5f, 0.5f)
						.flat(true)
						.title(getString(R.string.user_position));
				// The arrow icon needs both positions. Its angle is measured between their screen
				// projections, from the second-to-last point to the last. Without a second
				// position the plain user icon is used.
				if (useNavigation && geoPointUserPosition != null && geoPointUserSecondPosition != null) {
					Point userSecondToLastPoint = gMap.getProjection().toScreenLocation(geoPointUserSecondPosition);
					Point userLastPoint = gMap.getProjection().toScreenLocation(geoPointUserPosition);
					markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_navigation))
							.rotation(Tools.getDegreeAngleFromPoints(userSecondToLastPoint, userLastPoint).floatValue());
				} else {
					markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map));
				}
				if (gMap != null)
					userMarker = gMap.addMarker(markerOptions);

				// The circle is drawn from the same position object as the marker, so both stay
				// centred together.
				if (drawCircleAsWell)
					drawUserCircle(positionUser);
			}
		});

	}

	/**
	 * The circle is removed only when a marker exists, because it is always drawn in the same pass
	 * as the marker.
	 */
	protected void removeUserPosition()
	{
		if(userMarker != null)
		{
			userMarker.remove();
			userMarker = null;
			removeUserCircle();
		}
	}

	protected boolean refreshUserPosition( int mapActivityType )
	{
		return refreshUserPosition( mapActivityType, false, false );
	}

	/**
	 * Returns false without drawing when there is no position, or when the marker already sits at
	 * exactly the same latitude and longitude. With no marker yet, a redraw always happens. For
	 * example, a marker at (48.85, 2.35) and a new fix at (48.85, 2.36) store the old point as
	 * second-to-last and redraw.
	 */
	protected boolean refreshUserPosition( int mapActivityType, boolean drawCircleAsWell, boolean useNavigation )
	{
		boolean refreshRequired = true;

		oPosition positionUser = getUserPosition();
		if (positionUser == null)
			return false;
		LatLng newGeoPoint = Tools.getPoint(positionUser.getLatitude(), positionUser.getLongitude());
		if (userMarker != null)
		{
			LatLng oldGeoPoint = userMarker.getPosition();
			if (newGeoPoint.latitude == oldGeoPoint.latitude
					&& newGeoPoint.longitude == oldGeoPoint.longitude)
			{
				refreshRequired = false;
			}
			else
			{
				refreshRequired = true;
			}
			if (refreshRequired)
			{
				userSecondToLastGeoPoint = oldGeoPoint;
			}
		}

		if (refreshRequired)
		{
			drawUserPosition( mapActivityType, drawCircleAsWell, useNavigation );
			
			// Called on the UI thread, drawUserPosition has already replaced userMarker here. When
			// it was queued, the marker read here is still the previous one.
			if (userMarker != null)
			{
				userLastGeoPoint = userMarker.getPosition();
			}
			else
			{
				userLastGeoPoint = newGeoPoint;
			}
		}

		return refreshRequired;
	}

	/**
	 * The description is parsed as HTML by Jsoup and only its text becomes the snippet, so markup
	 * such as "<br>" does not show in the info window. A drawableResId of 0 or below keeps the
	 * default marker icon.
	 */
	protected MarkerOptions getNewMarker( int drawableResId, int mapActivityType, LatLng point, String title, String description)
	{
		MarkerOptions res = new MarkerOptions();
		res = res.position(point).title(title).snippet(Jsoup.parse(description).text());

		if (drawableResId > 0)
		{
			res=res.icon(BitmapDescriptorFactory.fromResource(drawableResId));
		}
		return res;
	}

	/**
	 * Makes the map view focusable and clickable again after disableMap.
	 */
	protected void enableMap()
	{
		mapView.setFocusable( true );
		mapView.setClickable( true );
	}

	protected void disableMap()
	{
		mapView.setFocusable( false );
		mapView.setClickable( false );
	}

	/**
	 * The item's family ordinal is looked up in Define.proximityFamilyToPointType, and
	 * Integer.MIN_VALUE marks a family with no mapping; such items are ignored. A missing city
	 * falls back to getCity(0). The journey is saved before the intent is built because the saved
	 * id is the only extra passed. context must be an Activity, since it is cast to start
	 * JourneyActivity for a result.
	 */
	public static void sendJourney(Context context, IMapProximityItem item, boolean isStart)
	{
		int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get( item.getProximityFamily().ordinal(), Integer.MIN_VALUE );
		if(journeyStartOrArrivalType != Integer.MIN_VALUE)
		{
			oCity city = item.getCity();
			if(city == null)
			{
				city = (oCity)G.app.getDB().getCity(0);
			}

			oJourney journey = new oJourney();
			if(isStart)
			{
				journey.setStartId(item.getId());
				journey.setStartType(journeyStartOrArrivalType);
				journey.setStartName(item.getName());
				journey.setStartCityId(city.getId());
				journey.setStartCityName(city.getName());
			}
			else
			{
				// When the item becomes the arrival, the departure is set to the current position
				// so the journey still has a start.
				journey.setDepartureAsMyPosition(context);
				journey.setArrivalId(item.getId());
				journey.setArrivalType(journeyStartOrArrivalType);
				journey.setArrivalName(item.getName());
				journey.setArrivalCityId(city.getId());
				journey.setArrivalCityName(city.getName());
			}

			journey.save();

			Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);

			// Resets the "new_intent" value before JourneyActivity is launched.
			G.set("new_intent", null);
			Bundle infobunbleSelectStart = new Bundle();
			infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

			intentSelectStart.putExtras(infobunbleSelectStart);

			((Activity)context).startActivityForResult(intentSelectStart,0);
			AnimationTool.leftTransitionAnimation((Activity)context);
		}
	}

	/**
	 * Unlike sendJourney, this edits the stored journey with id journeyId and hands it back
	 * instead of opening a new screen. If that id has no journey, nothing happens. Coordinates are
	 * copied from the item and the number is cleared. The id goes back with result code 40, and
	 * then the activity finishes.
	 */
	protected static void updateAndSendJourney(Context context, IMapProximityItem item, boolean isStart, int journeyId)
	{
		int journeyStartOrArrivalType = Define.proximityFamilyToPointType.get( item.getProximityFamily().ordinal(), Integer.MIN_VALUE );
		if(journeyStartOrArrivalType != Integer.MIN_VALUE)
		{
			oCity city = item.getCity();
			if(city == null)
			{
				city = (oCity)G.app.getDB().getCity(0);
			}

			oJourney journey = (oJourney)G.app.getDB().getJourney(journeyId);
			if (journey != null)
			{
				if(isStart)
				{
					journey.setStartId(item.getId());
					journey.setStartType(journeyStartOrArrivalType);
					journey.setStartName(item.getName());
					journey.setStartCityId(city.getId());
					journey.setStartCityName(city.getName());
					journey.setStartLatitude(item.getLatitude());
					journey.setStartLongitude(item.getLongitude());
					journey.setStartNumber(null);
				}
				else
				{
					if (!journey.isDepartureExist()){

					}
					journey.setArrivalId(item.getId());
					journey.setArrivalType(journeyStartOrArrivalType);
					journey.setArrivalName(item.getName());
					journey.setArrivalCityId(city.getId());
					journey.setArrivalCityName(city.getName());
					journey.setArrivalLatitude(item.getLatitude());
					journey.setArrivalLongitude(item.getLongitude());
					journey.setArrivalNumber(null);
				}

				G.app.getDB().updateJourney(journey, journeyId);

				Intent intent = new Intent();
				intent.putExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

				// Inside a parent activity the result must be set on the parent, since the parent
				// is the one whose result reaches the original caller.
				if(((Activity)context).getParent() == null)
				{
					((Activity)context).setResult( 40, intent);
				}
				else
				{
					((Activity)context).getParent().setResult( 40, intent);
				}
				((Activity)context).finish();
				AnimationTool.rightTransitionAnimation((Activity)context);
			}
		}
	}

	/**
	 * Maps each family to its database getter. CARSHARING and PLACES both read places. Families
	 * without a case, such as USER, return null. For STREET, a non-null geoPoint overwrites the
	 * stored coordinates with its values converted to strings.
	 */
	public static IMapProximityItem getIMapProximityItemFromTypeAndId( ProximityFamily proximityType, int objectId, LatLng geoPoint )
	{
		// Retrieve object from id and type
		SmartmovesDB DB = G.app.getDB();
		IMapProximityItem object = null;
		switch(proximityType)
		{
			case STOPS: object = (oStop)DB.getStop(objectId);
				break;
			case PARKINGS: object = DB.getParking(objectId);
				break;
			case BIKESTATIONS: object = DB.getBikeStation(objectId);
				break;
			case CARSHARING: object = (oPlace)DB.getPlace(objectId);
				break;
			case PLACES: object = (oPlace)DB.getPlace(objectId);
				break;
			case STREET: object = (oStreet)DB.getStreet(objectId);
				if(geoPoint != null)
				{
					((IMapProximityItem)object).setLongitude( String.valueOf( geoPoint.longitude ) );
					((IMapProximityItem)object).setLatitude( String.valueOf( geoPoint.latitude) );
				}
				break;
			default: break;
		}
		return object;
	}

	/**
	 * Uses G.app.context in place of a caller-supplied Context and passes no listener.
	 */
	@Deprecated
	public static boolean toggleFavorite(ProximityFamily proximityType, int objectId)
	{
		return toggleFavorite(G.app.context, proximityType, objectId, null);
	}

	@Deprecated
	public static boolean toggleFavorite( ProximityFamily proximityType, int objectId, final OnFavoriteToggleListener onToggleFavorite )
	{
		return toggleFavorite(G.app.context, proximityType, objectId, onToggleFavorite);
	}

	public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId )
	{
		return toggleFavorite(context, proximityType, objectId, null);
	}

	/**
	 * isAdd is worked out first, so the return value means the new state was requested, not
	 * confirmed. Without a data connection a message is shown and the current state is returned
	 * unchanged. Additions are written at once and the listener gets true. Removals wait for a
	 * dialog: confirming reports false, cancelling reports true.
	 */
	public static boolean toggleFavorite(Context context, ProximityFamily proximityType, int objectId, final OnFavoriteToggleListener onToggleFavorite )
	{
		SmartmovesDB DB = G.app.getDB();
		final boolean isAdd = !isFavoriteExists( proximityType, objectId );

		if (!DataTool.checkDataConnectionState(context)) {
			Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, Style.INFO, 1000);
			return isFavoriteExists( proximityType, objectId );
		}

		// Captured before the stop branch overwrites objectId with the logical id, so the
		// callbacks below still see the id the caller passed.
		final int finalObjectId = objectId;
		switch(proximityType)
		{
			case STOPS:
				if(isAdd)
				{
					oFavoriteStop fs = new oFavoriteStop();
					fs.setFromStop((oStop) getIMapProximityItemFromTypeAndId(proximityType, objectId, null));
					fs.insertFavoriteWithToast(context, DB);
					if (onToggleFavorite != null)
						onToggleFavorite.favoriteChanged(true);
					Logger.getLogger().d(TAG, "toggleFavorite: stop addition ok");
					G.app.TO_DELETE_synchronizeFavoriteToServer(1, objectId);
				}
				else
				{
					//Get the logical id from stop id
					oStop stop = (oStop)DB.getStop(objectId);
					if(stop != null)
					{
						// Stop favourites are stored by logical stop id, so both the lookup and
						// the removal sync use it. If the stop or its favourite is missing, no
						// dialog opens and the listener is never called.
						final int fLogicalId = objectId = stop.getLogicalId();
						//Get the favorite with the logical id
						oFavoriteStop objFavoriteStop = (oFavoriteStop) DB.getFavoriteStopByLogicalStopId(objectId);
						if (objFavoriteStop!=null) {
							DialogBox.buildAlertRemoveFavorite(context, objFavoriteStop, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									G.app.TO_DELETE_synchronizeFavoriteToServer(6, fLogicalId);
									Logger.getLogger().d(TAG, "toggleFavorite: stop removal ok");
									if (onToggleFavorite != null)
										onToggleFavorite.favoriteChanged(false);
								}
							}, new DialogInterface.OnClickListener() { // negative
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (onToggleFavorite != null)
										onToggleFavorite.favoriteChanged(true);
								}
							});
						}
					}
				}
				break;
			// PLACES and CARSHARING share one favourite table, matching how
			// getIMapProximityItemFromTypeAndId loads both as places.
			case PLACES:
			case CARSHARING:
				if(isAdd)
				{
					oFavoritePlace fpl = new oFavoritePlace();
					fpl.setId( objectId );
					fpl.insertFavoriteWithToast(context, DB);
					if (onToggleFavorite != null)
						onToggleFavorite.favoriteChanged(true);
					G.app.TO_DELETE_synchronizeFavoriteToServer( 2, objectId );
				}
				else
				{
					// Only the id is set on this object; it is all the removal dialog gets to
					// identify the favourite.
					oPlace place = new oPlace();
					place.setId(objectId);
					DialogBox.buildAlertRemoveFavorite(context, place, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							G.app.TO_DELETE_synchronizeFavoriteToServer( 7, finalObjectId );
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(false);
						}
					}, new DialogInterface.OnClickListener() { // negative
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(true);
						}
					});
				}
				break;
			case PARKINGS:
				if(isAdd)
				{
					oFavoriteParking fp = new oFavoriteParking();
					fp.setId(objectId);
					fp.insertFavoriteWithToast(context, DB);
					G.app.TO_DELETE_synchronizeFavoriteToServer( 2, objectId );
					if (onToggleFavorite != null)
						onToggleFavorite.favoriteChanged(true);
				}
				else
				{
					oParking p = new oParking();
					p.setId(objectId);
					DialogBox.buildAlertRemoveFavorite(context, p, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							G.app.TO_DELETE_synchronizeFavoriteToServer( 7, finalObjectId );
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(false);
						}
					}, new DialogInterface.OnClickListener() { // negative
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(true);
						}
					});
				}
				break;
			case BIKESTATIONS:
				if(isAdd)
				{
					oFavoriteBikeStation fbs = new oFavoriteBikeStation();
					fbs.setId(objectId);
					fbs.insertFavoriteWithToast(context, DB);
					G.app.TO_DELETE_synchronizeFavoriteToServer( 2, objectId );
					if (onToggleFavorite != null)
						onToggleFavorite.favoriteChanged(true);
				}
				else
				{
					oBikeStation bs = new oBikeStation();
					bs.setId(objectId);
					DialogBox.buildAlertRemoveFavorite(context, bs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							G.app.TO_DELETE_synchronizeFavoriteToServer( 7, finalObjectId );
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(false);
						}
					}, new DialogInterface.OnClickListener() { // negative
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(true);
						}
					});
				}
				break;
			case STREET:
				if(isAdd)
				{
					oFavoriteStreet fst = new oFavoriteStreet();
					fst.setId(finalObjectId);
					fst.insertFavoriteWithToast(context, DB);
					if (onToggleFavorite != null)
						onToggleFavorite.favoriteChanged(true);
					G.app.TO_DELETE_synchronizeFavoriteToServer( 4, objectId );
				}
				else // delete
				{
					oStreet s = new oStreet();
					s.setId(finalObjectId);
					DialogBox.buildAlertRemoveFavorite(context, s, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							G.app.TO_DELETE_synchronizeFavoriteToServer( 9, finalObjectId );
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(false);
						}
					}, new DialogInterface.OnClickListener() { // negative
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onToggleFavorite != null)
								onToggleFavorite.favoriteChanged(true);
						}
					});
				}
				break;
		}
		return isAdd;
	}

	/**
	 * Stop ids are turned into logical ids when the stop is known; an unknown stop is checked with
	 * the raw id. Families with no case, such as USER, return false.
	 */
	public static boolean isFavoriteExists( ProximityFamily proximityType, int objectId )
	{
		SmartmovesDB DB = G.app.getDB();
		boolean favoriteExists = false;
		switch(proximityType)
		{
			case STOPS:
				oStop stop = (oStop)DB.getStop(objectId);
				if(stop != null)
				{
					objectId = stop.getLogicalId();
					Logger.getLogger().d(TAG, "isFavoriteExists: using logical id: " + objectId);
				}
				else
				{
					Logger.getLogger().d(TAG, "isFavoriteExists: unknown stop: " + objectId);
				}
				favoriteExists = (DB.getFavoriteStopByItemId(objectId) != null);
				break;
			case PLACES:
			case CARSHARING:
				favoriteExists = (DB.getFavoritePlace(objectId) != null);
				break;
			case PARKINGS:
				favoriteExists = (DB.getFavoriteParking(objectId) != null);
				break;
			case BIKESTATIONS:
				favoriteExists = (DB.getFavoriteBikeStation(objectId) != null);
				break;
			case STREET:
				favoriteExists = (DB.getFavoriteStreet(objectId) != null);
		}
		return favoriteExists;
	}

	/**
	 * Empty hook that subclasses override to show their own button.
	 */
	protected void addCenterOnUserButton()
	{
	}

	/**
	 * Empty counterpart of addCenterOnUserButton.
	 */
	protected void removeCenterOnUserButton()
	{
	}

	/**
	 * Writes the straight-line distance in whole metres, truncated, from Location.distanceTo. With
	 * no user position or a null coordinate the item's distance is left as it was. Coordinates are
	 * strings parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException.
	 */
	public static void setDistance( IMapProximityItem item )
	{
		oPosition positionUser = getUserPosition();
		Location locationUser = new Location("");
		if( positionUser != null
				&& item.getLatitude() != null && item.getLongitude() != null )
		{
			locationUser.setLatitude(positionUser.getLatitude());
			locationUser.setLongitude(positionUser.getLongitude());

			Location locationItem = new Location("");
			locationItem.setLatitude(Double.parseDouble(item.getLatitude()));
			locationItem.setLongitude(Double.parseDouble(item.getLongitude()));

			item.setDistance((int)locationItem.distanceTo(locationUser));
		}
	}

	public static void sendJourneyFromMapAddress(Context context, oStreet street, boolean isStart)
	{
		sendJourneyFromMapAddress(context, 0, street, isStart);
	}

	/**
	 * A journeyId of 0 or below creates and saves a new journey; a positive id loads and updates
	 * the stored one. Either way the street fills the start or the arrival with type 3 and its
	 * coordinates, and JourneyActivity opens with the journey id.
	 */
	public static void sendJourneyFromMapAddress(Context context, int journeyId, oStreet street, boolean isStart)
	{
		int journeyStartOrArrivalType = 3;
		oCity city = street.getCity();
		if(city == null)
		{
			city = (oCity)G.app.getDB().getCity(0);
		}
		oJourney journey;
		if (journeyId > 0)
		{
			journey = (oJourney) G.app.getDB().getJourney( journeyId );
		}
		else
		{
			journey = new oJourney();
		}
		if(isStart)
		{
			journey.setStartId(street.getId());
			journey.setStartType(journeyStartOrArrivalType);
			journey.setStartName(street.getName());
			journey.setStartCityId(city.getId());
			journey.setStartCityName(city.getName());
			journey.setStartLongitude(street.getLongitude());
			journey.setStartLatitude(street.getLatitude());
		}
		else
		{
			journey.setArrivalId(street.getId());
			journey.setArrivalType(journeyStartOrArrivalType);
			journey.setArrivalName(street.getName());
			journey.setArrivalCityId(city.getId());
			journey.setArrivalCityName(city.getName());
			journey.setArrivalLongitude(street.getLongitude());
			journey.setArrivalLatitude(street.getLatitude());
		}
		if(journeyId > 0) {
			G.app.getDB().updateJourney( journey, journeyId );
		} else {
			journey.save();
		}
		Intent intentSelectStart = Tools.createIntentByPackage(context, JourneyActivity.class);

		G.set("new_intent", null);
		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

		intentSelectStart.putExtras(infobunbleSelectStart);

		((Activity)context).startActivityForResult(intentSelectStart,0);
		AnimationTool.leftTransitionAnimation((Activity)context);
	}

	/**
	 * The user position is written only when a fix exists, both coordinates are non-zero and the
	 * specific_project_myposition_actived resource is above 1. Otherwise an empty journey is saved
	 * and still opened, so with that resource at 1 the user picks both ends in JourneyActivity.
	 */
	public static void sendJourneyFromUserPosition(Activity act, boolean isStart)
	{
		oJourney journey = new oJourney();
		
		int myPositionActived = G.app.getResources().getInteger( R.integer.specific_project_myposition_actived );
		oPosition positionUser = G.app.getLastPosition();
		if(positionUser != null
				&& positionUser.getLatitude() != 0 && positionUser.getLongitude() != 0
				&& (myPositionActived > 1))
		{
			journey.setAsMyPosition( act, isStart, positionUser );
		}
		journey.save();

		Intent intentSelectStart = Tools.createIntentByPackage(act, JourneyActivity.class);

		G.set("new_intent", null);
		Bundle infobunbleSelectStart = new Bundle();
		infobunbleSelectStart.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", journey.getId());

		intentSelectStart.putExtras(infobunbleSelectStart);

		act.startActivityForResult(intentSelectStart,0);
		AnimationTool.leftTransitionAnimation(act);
	}

	public Circle getUserCircle() {
		return userCircle;
	}

	public void finishApp() {
		finishApp(true);
	}


	/**
	 * One runnable holds the exit path, and MemberJourneyTracking receives it for both answers of
	 * its own prompt. When that call returns false, no prompt was shown and the runnable runs at
	 * once. Each exit that is carried out launches the "app_state_background" value 1 before
	 * applicationFinish.
	 */
	public void finishApp(final boolean withAlertDialog) {
		SmartmovesMapActivity activity = this;
		Runnable endActivityRunnable = new Runnable(){
			@Override
			public void run(){
				if (withAlertDialog)
				{
					// A project boolean resource chooses between the app's DialogYesNo and a
					// standard alert. In both, "no" just closes the dialog.
					if(SmartmovesMapActivity.this.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
					{
						final DialogYesNo d = new DialogYesNo(activity);
						d.setActionYes(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								d.getDialog().dismiss();
								G.app.svc.launch("app_state_background", 1L);
								G.app.applicationFinish();
							}
						});
						d.show();
					}
					else
					{
						new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.quit)
								.setMessage(R.string.really_quit)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which)
									{
										if (null != dialog)
										{
											dialog.dismiss();
										}
										G.app.svc.launch("app_state_background", 1L);
										G.app.applicationFinish();
									}
								}).setNegativeButton(R.string.no, null).show();
					}
				}
				else
				{
					// Send the application to the background.
					G.app.svc.launch("app_state_background", 1L);
					G.app.applicationFinish();
				}
			}
		};
		if (!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable))
		{
			endActivityRunnable.run();
		}
	}

	/**
	 * Each marker is removed from the map before the list is cleared, so no marker stays on screen
	 * without an entry in mapItems.
	 */
	protected void removeMapItems()
	{
		if (mapItems != null)
		{
			Marker currentMarker;
			for (CustomMarker i : mapItems)
			{
				currentMarker = i.getMarkerObject();
				currentMarker.remove();
			}
			mapItems.clear();
		}

	}

	/**
	 * Matches on both object id and family, because ids of different families can collide. Only
	 * the first match is removed. The method returns right after the list changes, so the for-each
	 * iterator is never advanced again, which would throw ConcurrentModificationException.
	 */
	protected void removeMapItem(MarkerItem markerItem)
	{
        if (mapItems != null)
        {
            for (CustomMarker mapItem : mapItems)
            {
                if (mapItem.getObjectid() == markerItem.getObjectId() && mapItem.getType() == markerItem.getType())
                {
                    mapItem.getMarkerObject().remove();
                    mapItems.remove(mapItem);
                    return;
                }
            }
        }
	}



	/**
	 * Markers are compared by id, not by reference. A tap on the user marker returns a fresh
	 * CustomMarker each time, with family USER, ids of -1 and userActions, so it is never found in
	 * or added to mapItems.
	 */
	protected CustomMarker findMapItem(Marker marker)
	{
        if (userMarker != null && userMarker.getId().equals(marker.getId()))
        {
			return new CustomMarker(userMarker, false, new MarkerItem(-1,  userMarker.getPosition(), userMarker.getTitle(), userMarker.getSnippet(), ProximityFamily.USER, -1, -1), userActions);
        }
		else
		{
			for (CustomMarker mapItem : mapItems) {
				if (mapItem.getMarkerObject().getId().equals(marker.getId())) {
					return mapItem;
				}
			}
		}
		return null;

	}

	/**
	 * Linear search on object id and family; returns null when nothing matches.
	 */
	protected CustomMarker findMapItem(MarkerItem markerItem)
	{
		Iterator iterator = mapItems.iterator();
		while (iterator.hasNext())
		{
			CustomMarker item = (CustomMarker)iterator.next();
			if (item.getObjectid() == markerItem.getObjectId() && item.getType() == markerItem.getType())
			{
				return item;
			}
		}
		return null;

	}

	/**
	 * Same search as findMapItem(MarkerItem), but from a raw id and family, logging every id it
	 * checks.
	 */
	protected CustomMarker findMapItemById(int objectId, ProximityFamily markerType)
	{
		Logger.getLogger().d("||TR||", "Looking for items id : " + objectId);
		Iterator iterator = mapItems.iterator();
		while (iterator.hasNext())
		{
			CustomMarker item = (CustomMarker)iterator.next();
			Logger.getLogger().d("||TR||", "Marker items id : " + item.getObjectid());
			if (item.getObjectid() == objectId && item.getType() == markerType)
			{
				return item;
			}
		}
		return null;

	}

	/**
	 * Long-press handler that reverse-geocodes the touched point into a street marker with the
	 * given balloon actions. addedMarker holds the latest marker it created.
	 */
	public class PlaceStreetOnLongTouch implements OnMapLongTouchListener
	{
		public CustomMarker addedMarker = null;
		private BalloonAction[] balloonActions;

		public PlaceStreetOnLongTouch( BalloonAction[] balloonActions )
		{
			this.balloonActions = balloonActions;
		}

		/**
		 * Geocoding runs in an AsyncTask, so this returns false before any marker exists. All map
		 * changes happen in onPostExecute.
		 */
		public boolean onLongTouch( MapView mv, LatLng p )
		{
			final Location location = new Location("");
			location.setLatitude(p.latitude);
			location.setLongitude(p.longitude);

			SmartmovesDB DB = G.app.getDB();

			GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(mv.getContext());
			getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>() {
				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(List<oStreet> results) {

					// An empty or null result and a null first street both show the "outside
					// perimeter" message. Only the empty or null result leaves the old long-touch
					// marker in place.
					if (results != null && results.size() > 0) {
						oStreet street = results.get(0);

						// Only one long-touch street marker is kept on the map
						if (!mapItems.isEmpty()) {
							Iterator iterator = mapItems.iterator();
							while (iterator.hasNext()) {
								CustomMarker item = (CustomMarker) iterator.next();
								if (item != null) {
									Marker marker = item.getMarkerObject();
									if (marker != null) {
										// Only a STREET marker flagged as coming from a long press
										// is replaced; street markers from other sources stay. The
										// loop breaks right after removal to avoid
										// ConcurrentModificationException.
										if (item.getType() == ProximityFamily.STREET && item.isFromLongTouch()) {
											marker.remove();
											mapItems.remove(item);
											break;
										}
									}
								}
							}
						}

						if (street == null) {
							Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
						}
						else {

							// Without a user position setDistance changes nothing, and the street
							// keeps whatever distance it held; a negative value leaves the
							// distance line out.
							setDistance(street);

							int distance = street.getDistance();
							String sDescription = "";

							oCity oCi = street.getCity();
							if (oCi == null) {
								// When the street object has no city, it is loaded from the
								// database by the street's city id. If that fails too, the city
								// line is left out.
								oCi = (oCity) DB.getCity((int) street.getCityId());
							}
							if (oCi != null) {
								sDescription += oCi.getName() + "<br>";
							}
							if (distance >= 0) {
								// 1530 m gives 1.53 and is shown as "1.5km"; 420 gives "420m".
								// String.format uses the default locale, so the decimal separator
								// can be a comma.
								if (distance >= 1000) {
									double dDistance = (double) distance / 1000.0;
									String sDistance = String.format("%.1f", dDistance);
									sDescription += sDistance + "km<br>";
								} else {
									sDescription += Integer.toString(distance) + "m<br>";
								}
							}

							MarkerItem item = new MarkerItem(R.drawable.poi_road_map, p, street.getName(), sDescription, ProximityFamily.STREET, street.getId(), -1);
							// The fromLongTouch flag is true, so the next long press finds and
							// replaces this marker.
							CustomMarker marker = new CustomMarker(gMap.addMarker(getNewMarker(item.resIcon, getMapActivityType(), item.geoPoint, item.title, item.description)), true, item, balloonActions);
							mapItems.add(marker);
							addedMarker = marker;
							// The info window is opened straight away, so the street name and
							// description show without a tap.
							marker.getMarkerObject().showInfoWindow();

							oPosition positionUser = getUserPosition();
							gMap.animateCamera(CameraUpdateFactory.newLatLng(item.geoPoint));
						}
					}
					else
					{
						Tools.showCroutonInCurrentActivity(R.string.position_outside_perimeter, Style.INFO, 1000);
					}
				}
			});
			getAddressTask.execute(location);

			return false;
		}
	}
	/**
	 * Default of -1; subclasses override it, and it is passed to getNewMarker for long-touch
	 * markers.
	 */
	protected int getMapActivityType()
	{
		return -1;
	}
	
	/**
	 * A new Permission helper is built for each call, so nothing is cached between requests or
	 * checks.
	 */
	public void requestPermission( int permissionRequest )
	{
		Permission permission = new Permission( this );
		permission.requestPermission( permissionRequest );
	}

	public boolean canAccessLocation()
	{
		Permission permission = new Permission( this );
		return permission.canAccessLocation();
	}

	public boolean canAccessStorage()
	{
		Permission permission = new Permission( this );
		return permission.canAccessStorage();
	}

}
