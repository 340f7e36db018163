package fr.ixsator.android_v2.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.map.MapProximityTrActivity;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.svc.ServiceGpsLogger;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Map screens: the home screen with a GPS fix near Grenoble's stations, and what a map shows. */
final class MapRunner
{
	/** Where the user stands: by the Gares stop of Grenoble. */
	static final double LAT = 45.1913, LON = 5.7147;

	private MapRunner() {}

	/** First start (waiting for the download however slow the machine), a GPS fix from the GPS service, then home. */
	static Activity home() throws Exception
	{
		Activity member = AppRunner.firstStart();
		for (int i = 0; i < 60 && member instanceof DataBaseDownloadActivity; i++)
			member = AppRunner.follow(member, 500);
		fix(LAT, LON);
		AppRunner.tap(member.findViewById(fr.ixsator.android_v2.R.id.member_activity_rl_skip));
		return AppRunner.follow(member, 1500);
	}

	/** A tap on the row of the home drawer with that text: returns the screen it opens. */
	static Activity drawer(Activity home, int text) throws Exception
	{
		RecyclerView rv = (RecyclerView) home.findViewById(fr.ixsator.android_v2.itinisere.R.id.RecyclerView);
		String label = home.getString(text);
		// Scroll the drawer down, a few rows at a time, until the row shows.
		for (int first = 0; first < rv.getAdapter().getItemCount(); first += 4)
		{
			rv.scrollToPosition(first);
			AppRunner.pass(100);
			for (int i = 0; i < rv.getChildCount(); i++)
			{
				View row = rv.getChildAt(i);
				if (contains(row, label))
				{
					long now = android.os.SystemClock.uptimeMillis();
					float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
					rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
					return opened(1500);
				}
			}
		}
		throw new AssertionError("no drawer row " + label);
	}

	/** The screen the app asked Android to open, followed for ms of app time. */
	static Activity opened(long ms) throws Exception
	{
		android.content.Intent next = AppRunner.nextStarted();
		// A permission request is not a screen of the app.
		while (next != null && next.getComponent() == null)
			next = AppRunner.nextStarted();
		if (next == null)
			throw new AssertionError("no screen opened");
		return AppRunner.follow(AppRunner.start(next), ms);
	}

	/** A tap on the row (the nearest clickable view) showing that text. */
	static void tapText(Activity activity, String text) throws InterruptedException
	{
		View v = withText(activity.getWindow().getDecorView(), text);
		// Not shown yet: scroll the lists of the screen until it is.
		List<View> lists = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
		for (View list : lists)
			for (int p = 0; v == null && p < ((RecyclerView) list).getAdapter().getItemCount(); p++)
			{
				((RecyclerView) list).scrollToPosition(p);
				AppRunner.pass(50);
				v = withText(activity.getWindow().getDecorView(), text);
			}
		if (v == null)
			throw new AssertionError("no " + text + " in " + AppRunner.describe(activity));
		while (!v.isClickable())
			v = (View) v.getParent();
		AppRunner.tap(v);
	}

	private static View withText(View v, String text)
	{
		if (v.isShown() && v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean contains(View v, String text)
	{
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contains(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Online (data 2, Wi-Fi) or offline, as the connectivity receiver of ServiceMain records it.
	 * The stops map reads the state from the database it found when its class was loaded (a
	 * static), which in a test run may be that of an earlier test: both are set.
	 */
	static void online(boolean on) throws Exception
	{
		java.lang.reflect.Field field = MapProximityTrActivity.class.getDeclaredField("db");
		field.setAccessible(true);
		for (SmartmovesDB db : new SmartmovesDB[] { G.app.getDB(), (SmartmovesDB) field.get(null) })
		{
			oState state = (oState) db.getState();
			state.setData(on ? 2 : 0);
			db.updateState(state);
		}
	}

	/** The GPS service (as ServiceMain starts it) receives a fix from the location manager. */
	static void fix(double lat, double lon)
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(ServiceGpsLogger.class).create().startCommand(0, 1);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(10);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map of the first map view of the screen. */
	static GoogleMap map(Activity activity)
	{
		return find(activity.getWindow().getDecorView()).getMap();
	}

	private static MapView find(View v)
	{
		if (v instanceof MapView)
			return (MapView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				MapView m = find(((ViewGroup) v).getChildAt(i));
				if (m != null)
					return m;
			}
		return null;
	}

	/** A finger down then up at (x, y) of the view, then the double-tap wait that makes it a single tap. */
	static void tapAt(View v, float x, float y) throws InterruptedException
	{
		long now = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.pass(400);
	}

	/** A tap on the map on the first marker of that title: its balloon opens. */
	static Marker tapMarker(Activity activity, String title) throws InterruptedException
	{
		MapView view = find(activity.getWindow().getDecorView());
		for (Marker m : view.getMap().getMarkers())
			if (title.equals(m.getTitle()))
			{
				Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
				tapAt(view, p.x, p.y - 5);
				return m;
			}
		throw new AssertionError("no marker " + title + " in " + titles(view.getMap()));
	}

	/** A tap, through the map, on a view inside the open balloon. */
	static void tapInBalloon(Activity activity, View target) throws InterruptedException
	{
		MapView view = find(activity.getWindow().getDecorView());
		int[] m = new int[2], t = new int[2];
		view.getLocationInWindow(m);
		target.getLocationInWindow(t);
		tapAt(view, t[0] - m[0] + target.getWidth() / 2f, t[1] - m[1] + target.getHeight() / 2f);
	}

	/** Types the text in the search view of the action bar; returns the names the suggestions list shows. */
	static List<String> search(Activity activity, String text) throws InterruptedException
	{
		android.widget.SearchView sv = (android.widget.SearchView) shadowOf(activity).getOptionsMenu()
				.findItem(fr.ixsator.android_v2.itinisere.R.id.menu_mapproximity_search).getActionView();
		sv.setIconified(false);
		sv.setQuery(text, false);
		AppRunner.pass(1500);
		// A web search starts after a real-time delay: wait while the list is empty or "searching".
		String searching = activity.getString(fr.ixsator.android_v2.itinisere.R.string.mapproximity_activity_search_in_progress);
		for (int i = 0; i < 100 && (names(suggestions(activity)).isEmpty() || names(suggestions(activity)).contains(searching)); i++)
		{
			Thread.sleep(20);
			AppRunner.pass(50);
		}
		return names(suggestions(activity));
	}

	static ListView suggestions(Activity activity)
	{
		return (ListView) activity.findViewById(fr.ixsator.android_v2.itinisere.R.id.mapproximity_activity_search_suggestions_lv);
	}

	/** The names of the points a list shows. */
	static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((IMapProximityItem) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** A tap on the row of the list showing that name. */
	static void pick(ListView list, String name) throws InterruptedException
	{
		shadowOf(list).performItemClick(names(list).indexOf(name));
		AppRunner.pass(1000);
	}

	/** The buttons of the open balloon, in their order. */
	static List<View> balloonButtons(Activity activity)
	{
		List<View> buttons = new ArrayList<View>();
		collect(find(activity.getWindow().getDecorView()), fr.ixsator.android_v2.itinisere.R.id.balloon_action_trigger, buttons);
		return buttons;
	}

	private static void collect(View v, int id, List<View> found)
	{
		if (v.getId() == id)
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, found);
	}

	private static void collect(View v, Class<?> type, List<View> found)
	{
		if (type.isInstance(v) && v.isShown())
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	/** A tap on the open balloon itself (not on one of its buttons). */
	static void tapBalloon(Activity activity) throws InterruptedException
	{
		ViewGroup windows = (ViewGroup) find(activity.getWindow().getDecorView()).getChildAt(0);
		tapInBalloon(activity, windows.getChildAt(0));
	}

	/** The title of the marker whose balloon is open, or null. */
	static String balloon(Activity activity)
	{
		for (Marker m : map(activity).getMarkers())
			if (m.isInfoWindowShown())
				return m.getTitle();
		return null;
	}

	/** The titles of the map's markers. */
	static List<String> titles(GoogleMap map)
	{
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			titles.add(m.getTitle());
		return titles;
	}
}
