package fr.ixsator.android_v2.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.Location;
import android.util.TypedValue;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.DisplayMetrics;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.boot.BootSplashActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The application. It sets up G, opens the local database before the first screen, starts and
 * binds ServiceMain, and keeps the list of live activities, the foreground state, the user and
 * the stored positions.
 */
public class AppMain extends Application
{
	public static final String TAG = "AppMain";

	/** The Position table keeps at most this many rows; the oldest goes first. */
	private static final int MAX_POSITIONS = 100;

	public Context context;
	public String name;
	/** Bound ServiceMain, null until the binding is made. */
	public ServiceMain svc;
	public boolean isForeground = false;
	public boolean isLowBattery = false;

	private SmartmovesDB DB;
	/** Live activities keyed by class name, in creation order. */
	private final LinkedHashMap<String, Activity> activities = new LinkedHashMap<String, Activity>();
	private Activity currentActivity;
	private boolean trackingDialogDisplayed = false;

	private final ServiceConnection svcConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder)
		{
			if (binder instanceof ServiceMain.SvcBinder)
			{
				svc = ((ServiceMain.SvcBinder) binder).getService();
				// The splash may have switched to foreground before the binding was made.
				if (isForeground)
					svc.launch("app_state_foreground", 1L);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			svc = null;
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		G.init(this);
		context = getApplicationContext();
		name = getString(R.string.app_name);

		openDB();

		ServiceMain.boot();
		Intent intent = new Intent(context, ServiceMain.class);
		startService(intent);
		bindService(intent, svcConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Opens the database the way ServiceMain.start() does. getDB() stays null when the database
	 * could not be set up.
	 */
	private void openDB()
	{
		SmartmovesDB db = new SmartmovesDB(context, getString(R.string.db_name));
		db.create();
		db.openToCreateOrUpdate();
		if (db.isExist())
			setDB(db);
	}

	public SmartmovesDB getDB()
	{
		return DB;
	}

	public void setDB(SmartmovesDB db)
	{
		DB = db;
	}

	/**
	 * False when there is no database.
	 */
	public boolean existsColumnInTable(String table, String column)
	{
		return DB != null && DB.existsColumnInTable(table, column);
	}

	/*
	 * Activities
	 */

	public void activityCreate(Activity activity)
	{
		activities.put(activity.getClass().getName(), activity);
		currentActivity = activity;
	}

	/**
	 * The first resume after the application went to the background switches the services back
	 * to their foreground intervals.
	 */
	public void activityResume(Activity activity)
	{
		activities.put(activity.getClass().getName(), activity);
		currentActivity = activity;
		if (!isForeground)
		{
			isForeground = true;
			if (svc != null)
				svc.launch("app_state_foreground", 1L);
		}
	}

	public void activityPause(Activity activity)
	{
		log("pause " + activity.getClass().getSimpleName());
	}

	/**
	 * When the activity that stops is still the current one, no other screen of the application
	 * came up: the application went to the background.
	 */
	public void activityStop(Activity activity)
	{
		if (activity == currentActivity && isForeground)
		{
			isForeground = false;
			currentActivity = null;
			if (svc != null)
				svc.launch("app_state_background", 1L);
		}
	}

	public void activityDestroy(Activity activity)
	{
		String key = activity.getClass().getName();
		if (activities.get(key) == activity)
			activities.remove(key);
		if (currentActivity == activity)
			currentActivity = null;
	}

	/**
	 * The activity on screen, or null while the application is in the background.
	 */
	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	/**
	 * @param className full class name, as getClass().getName()
	 */
	public Activity getActivityByName(String className)
	{
		return activities.get(className);
	}

	/**
	 * Finishes every live activity and drops their entries from G.
	 */
	public void clearAllActivities()
	{
		for (Activity activity : new ArrayList<Activity>(activities.values()))
		{
			G.del(activity.getClass().getName());
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}

	/**
	 * Closes every screen. ServiceMain stays bound and keeps running with its background
	 * intervals (the callers switch it to the background state just before).
	 */
	public void applicationFinish()
	{
		isForeground = false;
		clearAllActivities();
		currentActivity = null;
	}

	/**
	 * Closes every screen, opens the database again (it may have been deleted) and starts the
	 * application from its splash screen.
	 */
	public void restartApp()
	{
		clearAllActivities();
		DB = null;
		openDB();
		Intent intent = new Intent(context, BootSplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Deletes everything in the application's data directory (databases, preferences, files,
	 * cache) except the native libraries.
	 */
	public void clearApplicationData()
	{
		File appDir = new File(getCacheDir().getParent());
		String[] children = appDir.list();
		if (children != null)
		{
			for (String child : children)
			{
				if (!child.equals("lib"))
				{
					deleteDir(new File(appDir, child));
					Logger.getLogger().i(TAG, "clearApplicationData: " + child + " deleted");
				}
			}
		}
	}

	private static boolean deleteDir(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			if (children != null)
			{
				for (String child : children)
					deleteDir(new File(dir, child));
			}
		}
		return dir.delete();
	}

	/*
	 * User
	 */

	/**
	 * The stored user, or null when there is none (or no database).
	 */
	public oUser getUser_2()
	{
		if (DB == null)
			return null;
		return (oUser) DB.getUser();
	}

	public void updateUser(oUser user)
	{
		if (DB != null)
			DB.updateUser(user);
	}

	/**
	 * Stores a user without account (empty mail, abnId 0), so the screens that read the user's
	 * journey and hour settings have one.
	 */
	public void insertUserNoLogin()
	{
		if (DB != null)
			DB.insertUser(new oUser());
	}

	/**
	 * Clears the journey and timetable hours the user chose, so the screens start again from the
	 * current time.
	 */
	public void resetUserHourParameters()
	{
		oUser user = getUser_2();
		if (user != null)
		{
			user.setJourneyHour("");
			user.setHourHour("");
			DB.updateUser(user);
		}
	}

	/*
	 * Positions
	 */

	/**
	 * Stored positions, newest first.
	 */
	private List<oPosition> getLastPositions(int count)
	{
		List<oPosition> positions = new ArrayList<oPosition>();
		if (DB != null && DB.isExist())
			positions.addAll(DB.getLastPositions(String.valueOf(count)));
		return positions;
	}

	/**
	 * The last stored position; before the first fix, the device's last known location, else the
	 * centre of the project's map (the home panel and the maps always need a position).
	 */
	public oPosition getLastPosition()
	{
		if (DB == null || !DB.isExist())
			return null;
		oPosition position = DB.getLastPosition();
		if (position == null)
		{
			Location location = getLastKnownLocation();
			position = new oPosition();
			TypedValue value = new TypedValue();
			getResources().getValue(R.dimen.default_latitude_for_map, value, true);
			position.setLatitude(location != null ? location.getLatitude() : value.getFloat());
			getResources().getValue(R.dimen.default_longitude_for_map, value, true);
			position.setLongitude(location != null ? location.getLongitude() : value.getFloat());
		}
		return position;
	}

	public oPosition getSecondLastPosition()
	{
		List<oPosition> positions = getLastPositions(2);
		return positions.size() < 2 ? null : positions.get(1);
	}

	/**
	 * The newest stored position whose coordinates differ from the last one, or null.
	 */
	public oPosition getSecondLastDifferentPosition()
	{
		List<oPosition> positions = getLastPositions(MAX_POSITIONS);
		if (positions.isEmpty())
			return null;
		oPosition last = positions.get(0);
		for (int i = 1; i < positions.size(); i++)
		{
			oPosition p = positions.get(i);
			if (p.getLatitude() != last.getLatitude() || p.getLongitude() != last.getLongitude())
				return p;
		}
		return null;
	}

	public oPosition getOldestPosition()
	{
		if (DB == null || !DB.isExist())
			return null;
		return DB.getOldestPosition();
	}

	/**
	 * The most recent fix among the enabled providers, or null.
	 */
	public Location getLastKnownLocation()
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try
		{
			for (String provider : locationManager.getProviders(true))
			{
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		}
		catch (SecurityException e)
		{
			Logger.getLogger().e(TAG, "getLastKnownLocation: no location permission", e);
		}
		return best;
	}

	/**
	 * Stores a fix in the Position table; when the table is full the oldest row is removed
	 * first. -1 marks a value the fix does not have. A null location is ignored.
	 */
	public void savePosition(Location loc)
	{
		if (loc == null || DB == null || !DB.isExist())
			return;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.date_format) + " : " + getString(R.string.timeall_format));
		oPosition position = new oPosition();
		position.setGmtTimeStamp(simpleDateFormat.format(new GregorianCalendar().getTime()));
		position.setLatitude(loc.getLatitude());
		position.setLongitude(loc.getLongitude());
		position.setAltitude(loc.hasAltitude() ? loc.getAltitude() : -1);
		position.setAccuracy(loc.hasAccuracy() ? loc.getAccuracy() : -1);
		position.setSpeed(loc.hasSpeed() ? loc.getSpeed() : -1);
		position.setBearing(loc.hasBearing() ? loc.getBearing() : -1);

		int count = 0;
		Cursor c = DB.getPositions("ASC");
		if (c != null)
		{
			count = c.getCount();
			c.close();
		}
		if (count >= MAX_POSITIONS)
		{
			oPosition oldest = getOldestPosition();
			if (oldest != null)
				DB.removePosition(oldest.getId());
		}
		DB.insertPosition(position);
	}

	/*
	 * Settings and screen
	 */

	public int getApiVersionHour()
	{
		return getResources().getInteger(R.integer.api_version_hour);
	}

	public int getApiVersionDisruption()
	{
		return getResources().getInteger(R.integer.api_version_disruption);
	}

	public boolean showPrice()
	{
		return getResources().getBoolean(R.bool.specific_project_price_actived);
	}

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE (0 when undefined).
	 */
	public int getOrientation(Activity activity)
	{
		return activity.getResources().getConfiguration().orientation;
	}

	/**
	 * The smaller side of the screen, in pixels.
	 */
	public int getScreenSizeMin()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public void setTrackingDialogDisplayed(boolean displayed)
	{
		trackingDialogDisplayed = displayed;
	}

	public boolean isTrackingDialogDisplayed()
	{
		return trackingDialogDisplayed;
	}

	/*
	 * Logs, under the application name
	 */

	public void log(String msg)
	{
		Logger.getLogger().i(name, msg);
	}

	public void err(String msg)
	{
		Logger.getLogger().e(name, msg, null);
	}

	/**
	 * Older entry point kept for its callers. Favourites are now sent to the member account by
	 * oFavorite itself when it saves or removes them (MemberSynchronize), so this only records
	 * the request and sends nothing, which would send the change twice.
	 *
	 * @param type synchronisation code (1 stop added, 6 stop removed, 2/7 place, 4/9 street,
	 *             14/15 journey)
	 * @param id   identity of the favourite
	 */
	public static void TO_DELETE_synchronizeFavoriteToServer(int type, int id)
	{
		Logger.getLogger().d(TAG, "synchronizeFavoriteToServer " + type + " / " + id + ": done by oFavorite");
	}
}
