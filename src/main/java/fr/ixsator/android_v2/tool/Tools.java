package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.readystatesoftware.viewbadger.BadgeView;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tracking.manager.DisruptionEventReceiver;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Static helpers shared by every screen: flavour-aware intents, web-service keys, positions,
 * texts and dates, journey sections, and small UI jobs (croutons, dialogs, keyboard, badges).
 */
public class Tools
{
	private static final String TAG = Tools.class.getSimpleName();

	/** Package of the core classes; the flavour classes live under the application package. */
	private static final String CORE_PACKAGE = "fr.ixsator.android_v2";
	private static final String HOME_ACTIVITY = CORE_PACKAGE + ".home.HomeActivity";
	private static final String WEB_PAGE_ACTIVITY = CORE_PACKAGE + ".settings.WebPageActivity";
	private static final String HOUR_LINE_SENS_EXTRA_LINE_ID = "line_id";
	private static final String HOUR_STOP_EXTRA_LOGICAL_ID = "fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID";

	/** Preference holding the random id sent as UserRequestRef with every request. */
	private static final String SETTINGS_KEY_USER_REQUEST_REF = "SETTINGS_KEY_USER_REQUEST_REF";

	/** Journey mode ids (json/Journey) whose bicycle sections are shared bikes. */
	private static final int[] BIKE_SHARING_MODES = { 3, 6, 7 };

	/** Section modes that are not public transport rides. */
	private static final String[] NOT_PUBLIC_TRANSPORT_MODES = { "WALK", "BICYCLE", "BICYCLE_PATH", "PRIVATE_VEHICLE",
			"CAR_POOL", "CAR_SHARING", "BIKE_SHARING", "VELOV", "WAIT", "BOARDING_TIME", "PARKING_TIME" };

	/**
	 * Section transport modes (journey planner) and the transport mode names of the database,
	 * which are also the names Picture knows.
	 */
	private static final String[][] SECTION_MODE_TO_MODE_NAME = {
			{ "BUS", "BUS" },
			{ "COACH", "CAR" },
			{ "SCHOOL", "SCOLAIRE" },
			{ "METRO", "METRO" },
			{ "TRAMWAY", "TRAM" },
			{ "TROLLEY_BUS", "TROLLEY" },
			{ "TRAIN", "TRAIN" },
			{ "LOCAL_TRAIN", "TER" },
			{ "RAPID_TRANSIT", "TGV" },
			{ "HST", "TGV" },
			{ "LONG_DISTANCE_TRAIN", "TRAIN" },
			{ "WALK", "MARCHE" },
			{ "BICYCLE", "VELO" },
			{ "BICYCLE_PATH", "VELO" },
			{ "BIKE_SHARING", "VELOV" },
			{ "VELOV", "VELOV" },
			{ "PRIVATE_VEHICLE", "VOITURE" },
			{ "CAR_POOL", "COVOITURAGE" },
			{ "CAR_SHARING", "VOITURE_PARTAGE" },
			{ "FERRY", "BOAT" },
			{ "AIR", "AVION" },
			{ "TOD", "TAD" },
			{ "TAXI", "TAXIBUS" },
			{ "FUNICULAR", "FUNICULAIRE" },
	};

	/** Service ids of isIntervalTimeRespected and the name of their repeat time resources. */
	private static final String[] SERVICE_NAMES = { "", "gps", "bikestation", "parking", "disruption", "disruption_events",
			"member_get_favorite_disruptions", "crowd_sourcing", "member_tracking", "member_tracking_gps",
			"road_traffic_events", "road_traffic_assets" };

	private static final Pattern STREET_NUMBER = Pattern.compile("^\\s*(\\d+)\\s*(bis|ter|[a-zA-Z])?(?=[\\s,]|$)");

	private static Crouton currentCrouton = null;

	// ---------------------------------------------------------------------------------------
	// Intents and classes
	// ---------------------------------------------------------------------------------------

	/**
	 * Intent for a screen: the flavour class of the same sub-path
	 * (getPackageName() + getSubNameAndSimpleNameForClass(cls), e.g.
	 * fr.ixsator.android_v2.itinisere.home.HomeActivity) when it exists, else the class given.
	 */
	public static Intent createIntentByPackage(Context context, Class<?> cls)
	{
		Class<?> target = cls;
		try
		{
			target = Class.forName(context.getPackageName() + getSubNameAndSimpleNameForClass(cls));
		}
		catch (ClassNotFoundException e)
		{
			// No flavour override: the core class itself
		}
		return new Intent(context, target);
	}

	/**
	 * Class name without the leading "fr.ixsator.android_v2", e.g. ".home.HomeActivity". Classes
	 * of other packages keep their full name.
	 */
	public static String getSubNameAndSimpleNameForClass(Class<?> cls)
	{
		return getSubName(cls.getName());
	}

	private static String getSubName(String className)
	{
		return className.startsWith(CORE_PACKAGE + ".") ? className.substring(CORE_PACKAGE.length()) : className;
	}

	/**
	 * Same as createIntentByPackage for a class known by its core name; null when neither the
	 * flavour nor the core class exists.
	 */
	static Intent createIntentByName(Context context, String coreClassName)
	{
		try
		{
			return new Intent(context, Class.forName(context.getPackageName() + getSubName(coreClassName)));
		}
		catch (ClassNotFoundException e)
		{
			try
			{
				return new Intent(context, Class.forName(coreClassName));
			}
			catch (ClassNotFoundException e2)
			{
				Logger.getLogger().e(TAG, "No screen " + coreClassName, e2);
				return null;
			}
		}
	}

	/**
	 * Makes sure a home screen stays under the current one: when no HomeActivity is registered
	 * (flavour or core name), a new one is started.
	 */
	public static void verifyHomeExist(Activity activity)
	{
		Activity home = G.app.getActivityByName(G.app.context.getPackageName() + getSubName(HOME_ACTIVITY));
		if (home == null)
		{
			home = G.app.getActivityByName(HOME_ACTIVITY);
		}
		if (home == null)
		{
			Intent intentHome = createIntentByName(activity, HOME_ACTIVITY);
			if (intentHome != null)
			{
				G.set("new_intent", null);
				activity.startActivity(intentHome);
			}
		}
	}

	/**
	 * End of a tracked journey ("evaluate and go"): opens the feedback page of the journey over
	 * the home screen and closes the calling screen.
	 *
	 * @param endType why tracking ended (TrackingAlertDialogActivity problem type)
	 */
	public static void evalAndGo(Activity activity, int endType, oJourneyDetailed journeyDetailed)
	{
		Logger.getLogger().d(TAG, "evalAndGo, end type " + endType + ", journey " + journeyDetailed.getId());
		verifyHomeExist(activity);
		Intent intent = createIntentByName(activity, WEB_PAGE_ACTIVITY);
		if (intent != null)
		{
			intent.putExtra("WebPageActivity.EXTRA_WEB_URL", WsUrl.getFeedback(journeyDetailed.getRequestUrl()));
			G.set("new_intent", null);
			activity.startActivity(intent);
			AnimationTool.leftTransitionAnimation(activity);
		}
		G.del(activity.getClass().getName());
		activity.finish();
	}

	/**
	 * Tells the journey map that a road disruption event was stored (row id), see
	 * DisruptionEventReceiver.
	 */
	public static void sendMessageToMapActivity(Context context, long insertedId)
	{
		Intent intent = new Intent(DisruptionEventReceiver.ACTION_DISRUPTION_EVENT);
		intent.putExtra(DisruptionEventReceiver.EXTRA_DISRUPTION_EVENT_ID, insertedId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Opens a car-pool section in the BlaBlaCar application when it is installed.
	 *
	 * @return true when the application was opened
	 */
	public static boolean launchBlablacarApp(Context context, oJourneyDetailedSection section)
	{
		String provider = section.getCovpProviderName();
		String url = section.getCovpUrl();
		if (provider == null || !provider.toLowerCase(Locale.US).contains("blablacar") || url == null || url.length() == 0)
		{
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(context.getString(R.string.blablacar_app_package));
		if (intent.resolveActivity(context.getPackageManager()) == null)
		{
			return false;
		}
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	public static void sendMail(Context context, String to, String subject, String message, String chooserTitle)
	{
		sendMail(context, to, null, subject, message, chooserTitle);
	}

	/**
	 * Lets the user send a mail with one of the mail applications (chooser). cc may be null or
	 * empty, or hold several addresses separated by commas.
	 */
	public static void sendMail(Context context, String to, String cc, String subject, String message, String chooserTitle)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		if (cc != null && cc.length() > 0)
		{
			intent.putExtra(Intent.EXTRA_CC, cc.split("\\s*,\\s*"));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		if (!(context instanceof Activity))
		{
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(chooser);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.getLogger().e(TAG, "No mail application", e);
		}
	}

	/**
	 * Addresses for a mail about a journey: the support address, and in copy the mail of each
	 * on-demand transport operator of the journey (comma-separated, "" if none).
	 */
	public static Pair<String, String> getSupportEmailAddress(oJourneyDetailed journeyDetailed)
	{
		String address = G.app.context.getString(R.string.settings_contact_us_email);
		List<String> cc = new ArrayList<String>();
		List<oJourneyDetailedSection> sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId());
		if (sections != null)
		{
			for (oJourneyDetailedSection section : sections)
			{
				String mail = section.getTadMail();
				if (mail != null && mail.trim().length() > 0 && !cc.contains(mail.trim()) && !mail.trim().equals(address))
				{
					cc.add(mail.trim());
				}
			}
		}
		return new Pair<String, String>(address, CollectionsTool.collectionToDelimitedString(cc, ","));
	}

	// ---------------------------------------------------------------------------------------
	// Web service keys and times
	// ---------------------------------------------------------------------------------------

	/**
	 * API key sent as user_key, for the production or the pre-production platform.
	 */
	public static String getThreeScaleKey(Context context, boolean isPreprod)
	{
		return context.getString(isPreprod ? R.string.three_scale_user_key_preprod : R.string.three_scale_user_key);
	}

	/**
	 * Id of this installation sent as UserRequestRef: a random UUID made on first use and kept in
	 * the preferences.
	 */
	public static synchronized String getUserRequestRef(Context context)
	{
		String ref = SettingsManager.getString(context, SETTINGS_KEY_USER_REQUEST_REF);
		if (ref == null || ref.length() == 0)
		{
			ref = UUID.randomUUID().toString();
			SettingsManager.saveString(context, SETTINGS_KEY_USER_REQUEST_REF, ref);
		}
		return ref;
	}

	/**
	 * Age in seconds beyond which parking availabilities are no longer real time.
	 */
	public static int getParkingRealtimeInterval(Context context, boolean isPreprod)
	{
		return context.getResources().getInteger(isPreprod ? R.integer.parking_realtime_interval_preprod : R.integer.parking_realtime_interval);
	}

	/**
	 * Age in seconds beyond which bike station availabilities are no longer real time.
	 */
	public static int getBikestationRealtimeInterval(Context context, boolean isPreprod)
	{
		return context.getResources().getInteger(isPreprod ? R.integer.bikestation_realtime_interval_preprod : R.integer.bikestation_realtime_interval);
	}

	/**
	 * Asks the server its time (in the background) and stores server minus device time in the
	 * user, for getNowDateWithDelta. The answer is {"StatusCode":…, "Data":"yyyy-MM-ddTHH:mm:ss"}.
	 */
	public static void updateServerLocalTimeDelta()
	{
		final String url = WsUrl.getServerTimeUrl();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					long before = System.currentTimeMillis();
					JSONObject answer = new JSONObject(DataTool.getUrlContent(url));
					long after = System.currentTimeMillis();
					if (answer.optInt("StatusCode") != G.app.context.getResources().getInteger(R.integer.webservices_success_status_code))
					{
						Logger.getLogger().d(TAG, "Server time: status " + answer.optInt("StatusCode"));
						return;
					}
					String serverTime = answer.optString("Data");
					Date serverDate = convertTypeDateWithT(serverTime);
					oUser user = G.app.getUser_2();
					if (serverDate != null && user != null)
					{
						user.setServerTime(serverTime);
						user.setTimeDelta(serverDate.getTime() - (before + after) / 2);
						G.app.updateUser(user);
						Logger.getLogger().d(TAG, "Server time delta: " + user.getTimeDelta() + " ms");
					}
				}
				catch (Exception e)
				{
					Logger.getLogger().e(TAG, "Cannot read the server time", e);
				}
			}
		}, "ServerTime").start();
	}

	/**
	 * Now on the server's clock (device time plus the stored delta).
	 */
	public static Date getNowDateWithDelta()
	{
		oUser user = G.app.getUser_2();
		long delta = (user != null) ? user.getTimeDelta() : 0;
		return new Date(System.currentTimeMillis() + delta);
	}

	// ---------------------------------------------------------------------------------------
	// UI
	// ---------------------------------------------------------------------------------------

	public static void showCroutonInCurrentActivity(int resId, Style style, int durationMs)
	{
		showCroutonInCurrentActivity(G.app.context.getString(resId), style, durationMs);
	}

	/**
	 * Shows a crouton on the screen in front (nothing when no screen is); callable from any
	 * thread. A new crouton replaces the one shown by this method before.
	 */
	public static void showCroutonInCurrentActivity(final String text, final Style style, final int durationMs)
	{
		final Activity activity = G.app.getCurrentActivity();
		if (activity == null)
		{
			Logger.getLogger().d(TAG, "No screen for crouton: " + text);
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (currentCrouton != null)
				{
					currentCrouton.cancel();
				}
				currentCrouton = Crouton.makeText(activity, text, style);
				currentCrouton.setConfiguration(new Configuration.Builder().setDuration(durationMs).build());
				currentCrouton.show();
			}
		});
	}

	/**
	 * Alert with an OK button on the screen in front, closed by itself after timeoutMs (0 or
	 * less: stays until OK). Callable from any thread.
	 */
	public static void showAlertDialogInCurrentActivity(final String title, final String message, final int timeoutMs)
	{
		final Activity activity = G.app.getCurrentActivity();
		if (activity == null)
		{
			Logger.getLogger().d(TAG, "No screen for alert: " + message);
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (activity.isFinishing())
				{
					return;
				}
				final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.Ok, null).create();
				dialog.show();
				if (timeoutMs > 0)
				{
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (dialog.isShowing() && !activity.isFinishing())
							{
								dialog.dismiss();
							}
						}
					}, timeoutMs);
				}
			}
		});
	}

	public static void showFavoritesLinesInDialog(Context context, String title, Class<?> target, boolean finishCaller)
	{
		showFavoritesLinesInDialog(context, title, target, finishCaller, null);
	}

	/**
	 * Lists the favourite lines; picking one opens target (flavour-aware) with "line_id" and the
	 * extras given.
	 *
	 * @param finishCaller close the calling screen once target is open
	 */
	public static void showFavoritesLinesInDialog(final Context context, String title, final Class<?> target, final boolean finishCaller, final Bundle extras)
	{
		final List<oFavoriteLine> favorites = G.app.getDB().getAllFavoritesLinesAsList();
		String[] labels = new String[favorites.size()];
		for (int i = 0; i < labels.length; i++)
		{
			oFavoriteLine favorite = favorites.get(i);
			labels[i] = favorite.getNumber() != null && favorite.getNumber().length() > 0 ? favorite.getNumber() + " - " + favorite.getName() : favorite.getName();
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Bundle bundle = (extras != null) ? new Bundle(extras) : new Bundle();
				bundle.putInt(HOUR_LINE_SENS_EXTRA_LINE_ID, favorites.get(which).getId());
				openFromDialog(context, target, bundle, finishCaller);
			}
		}).setNegativeButton(R.string.Cancel, null).show();
	}

	/**
	 * Lists the favourite stops; picking one opens target (flavour-aware) with its logical stop
	 * id (HourStopPhysicalActivity extras).
	 *
	 * @param finishCaller close the calling screen once target is open
	 */
	public static void showFavoritesStopsInDialog(final Context context, String title, final Class<?> target, final boolean finishCaller)
	{
		final List<oFavoriteStop> favorites = G.app.getDB().getAllFavoritesStopsAsList();
		String[] labels = new String[favorites.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = removeMultipleWhiteSpaces(favorites.get(i).getName());
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Bundle bundle = new Bundle();
				bundle.putInt(HOUR_STOP_EXTRA_LOGICAL_ID, favorites.get(which).getId());
				openFromDialog(context, target, bundle, finishCaller);
			}
		}).setNegativeButton(R.string.Cancel, null).show();
	}

	private static void openFromDialog(Context context, Class<?> target, Bundle bundle, boolean finishCaller)
	{
		Intent intent = createIntentByPackage(context, target);
		intent.putExtras(bundle);
		G.set("new_intent", null);
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 0);
			AnimationTool.leftTransitionAnimation(activity);
			if (finishCaller)
			{
				G.del(activity.getClass().getName());
				activity.finish();
			}
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean setBadgeDisruption(Context context, int lineId, ImageView view, String startDate, String endDate)
	{
		return setBadgeDisruption(context, lineId, view, startDate, endDate, new BadgeView(context, view));
	}

	/**
	 * Shows a badge on the line icon when the line has disruptions during the period (dates in
	 * datetimeall_format; "" or unreadable = now), coloured by their highest severity.
	 *
	 * @return true when the line is disrupted
	 */
	public static boolean setBadgeDisruption(Context context, int lineId, ImageView view, String startDate, String endDate, BadgeView badge)
	{
		Date start = parseSectionDate(context, startDate);
		Date end = parseSectionDate(context, endDate);
		if (end.before(start))
		{
			end = start;
		}
		Pair<Integer, Integer> severityAndCount = DisruptionsHelper.getSharedHelper().getMaxSeverityAndCountForLineDisruptionsInPeriod(lineId, start, end);
		boolean disrupted = severityAndCount != null && severityAndCount.second != null && severityAndCount.second > 0;
		if (disrupted)
		{
			int severity = severityAndCount.first != null ? severityAndCount.first : 1;
			int color = (severity == 3) ? R.color.background_disruption_alert
					: (severity == 2) ? R.color.background_disruption_warning : R.color.background_disruption_information;
			showBadge(context, badge, color);
		}
		else
		{
			badge.hide();
		}
		return disrupted;
	}

	public static boolean setBadgeDisruption(Context context, ImageView view)
	{
		return setBadgeDisruption(context, view, new BadgeView(context, view));
	}

	/**
	 * Shows the alert badge on an icon whatever the line (e.g. traffic problem on a car section).
	 */
	public static boolean setBadgeDisruption(Context context, ImageView view, BadgeView badge)
	{
		showBadge(context, badge, R.color.background_disruption_alert);
		return true;
	}

	private static void showBadge(Context context, BadgeView badge, int colorRes)
	{
		badge.setText("!");
		badge.setBackgroundColor(context.getResources().getColor(colorRes));
		badge.setAlpha(context.getResources().getInteger(R.integer.badge_alpha) / 100f);
		badge.show();
	}

	private static Date parseSectionDate(Context context, String date)
	{
		if (date != null && date.length() > 0)
		{
			try
			{
				return new SimpleDateFormat(context.getString(R.string.datetimeall_format), Locale.getDefault()).parse(date);
			}
			catch (ParseException e)
			{
				Logger.getLogger().d(TAG, "Unreadable section date: " + date);
			}
		}
		return new Date();
	}

	public static void hideSoftKeyboard(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Fades the view out (alpha 0); it keeps its place in the layout. */
	public static void hideElementWithAnimation(View view, long duration)
	{
		view.animate().alpha(0f).setDuration(duration).start();
	}

	/** Fades the view back in (alpha 1). */
	public static void showElementWithAnimation(View view, long duration)
	{
		view.animate().alpha(1f).setDuration(duration).start();
	}

	/** Slides the view to the place of another one. */
	public static void moveElementWithAnimation(View view, View target, long duration)
	{
		moveElementWithAnimation(view, target.getX(), target.getY(), duration);
	}

	/** Slides the view to the position (x, y) in its parent. */
	public static void moveElementWithAnimation(View view, float x, float y, long duration)
	{
		view.animate().x(x).y(y).setDuration(duration).start();
	}

	public static int convertDpToPixels(Context context, int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void keepScreenOn(Activity activity, boolean keepOn)
	{
		if (keepOn)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Wakes the screen up for some seconds (e.g. on a tracking alert).
	 */
	@SuppressWarnings("deprecation")
	public static void turnScreenOn(int seconds, Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire(seconds * 1000L);
	}

	/**
	 * Whether the journey thermometer must follow the hours rather than the position: true when
	 * the GPS is off or no position is known. With notify, a change is told by a crouton.
	 *
	 * @param currentState the value returned last time
	 */
	public static boolean gpsStateForThermometer(Activity activity, boolean currentState, boolean notify)
	{
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean hourMode = !gpsOn || G.app.getLastPosition() == null;
		if (notify && hourMode != currentState && G.app.isForeground)
		{
			showCroutonInCurrentActivity(hourMode ? R.string.tracking_thermometer_gps_lost : R.string.tracking_thermometer_gps_found, Style.ALERT, 4000);
		}
		return hourMode;
	}

	/**
	 * Whether a view id of that name exists in the resources.
	 */
	public static boolean testForId(Context context, String idName)
	{
		return context.getResources().getIdentifier(idName, "id", context.getPackageName()) != 0;
	}

	/**
	 * Light colour (text on it should be dark): perceived brightness of the RGB part above half.
	 */
	public static boolean isColorLight(long color)
	{
		int r = (int) ((color >> 16) & 0xff);
		int g = (int) ((color >> 8) & 0xff);
		int b = (int) (color & 0xff);
		return (0.299 * r + 0.587 * g + 0.114 * b) / 255 > 0.5;
	}

	/**
	 * Icon of a place by its category (generic place icon when the place is unknown).
	 */
	public static int getPlaceIcon(int placeId)
	{
		oPlace place = (oPlace) G.app.getDB().getPlace(placeId);
		return (place != null) ? place.getRawIcon() : R.drawable.poi_place;
	}

	// ---------------------------------------------------------------------------------------
	// Geography
	// ---------------------------------------------------------------------------------------

	/**
	 * Point from decimal degrees in text; throws NumberFormatException (or NullPointerException)
	 * when a value is not a number.
	 */
	public static LatLng getPoint(String latitude, String longitude)
	{
		return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	public static LatLng getPoint(double latitude, double longitude)
	{
		return new LatLng(latitude, longitude);
	}

	/**
	 * Point from decimal degrees in text, or null when a value is missing or not a number.
	 */
	public static LatLng getLatLng(String latitude, String longitude)
	{
		try
		{
			return getPoint(latitude, longitude);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public static Location getLocation(LatLng point)
	{
		Location location = new Location("");
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		return location;
	}

	/**
	 * Distance in metres between two points.
	 */
	public static double distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude)
	{
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}

	/**
	 * Direction from the first screen point to the second, in degrees clockwise from the top of
	 * the screen (0 = up, 90 = right).
	 */
	public static Double getDegreeAngleFromPoints(Point from, Point to)
	{
		double angle = Math.toDegrees(Math.atan2(to.x - from.x, from.y - to.y));
		return (angle < 0) ? angle + 360 : angle;
	}

	/**
	 * Box around a circle in microdegrees: top/bottom = max/min latitude, left/right = min/max
	 * longitude.
	 */
	public static Rect getCircleMinMaxCoord(Circle circle, GoogleMap map)
	{
		LatLng center = circle.getCenter();
		double deltaLatitude = Math.toDegrees(circle.getRadius() / 6371000.0);
		double deltaLongitude = deltaLatitude / Math.cos(Math.toRadians(center.latitude));
		return new Rect((int) ((center.longitude - deltaLongitude) * 1E6), (int) ((center.latitude + deltaLatitude) * 1E6),
				(int) ((center.longitude + deltaLongitude) * 1E6), (int) ((center.latitude - deltaLatitude) * 1E6));
	}

	/**
	 * Same place within about a metre.
	 */
	public static boolean isSamePosition(LatLng p1, LatLng p2)
	{
		return p1 != null && p2 != null && Math.abs(p1.latitude - p2.latitude) < 1E-5 && Math.abs(p1.longitude - p2.longitude) < 1E-5;
	}

	/**
	 * Bounds of the area the application covers (string resources project_bounds_*), or null
	 * when they are not set.
	 */
	public static LatLngBounds.Builder getLatLngBoundsForProject(Context context)
	{
		String minLatitude = context.getString(R.string.project_bounds_min_latitude);
		String minLongitude = context.getString(R.string.project_bounds_min_longitude);
		String maxLatitude = context.getString(R.string.project_bounds_max_latitude);
		String maxLongitude = context.getString(R.string.project_bounds_max_longitude);
		if (minLatitude.length() == 0 || minLongitude.length() == 0 || maxLatitude.length() == 0 || maxLongitude.length() == 0)
		{
			return null;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(getPoint(minLatitude, minLongitude));
		builder.include(getPoint(maxLatitude, maxLongitude));
		return builder;
	}

	// ---------------------------------------------------------------------------------------
	// Texts
	// ---------------------------------------------------------------------------------------

	/**
	 * Time h:m written with the date format resource fmtRes (e.g. "HH:mm").
	 */
	public static String getFormattedTime(int fmtRes, int hours, int minutes)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(G.app.context.getString(fmtRes), Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * Distance for display: "850 m", "1,2 km" (decimal separator of the locale).
	 */
	public static String getHumanDistance(int meters)
	{
		if (meters < 1000)
		{
			return meters + " m";
		}
		return String.format(Locale.getDefault(), "%.1f km", meters / 1000.0);
	}

	/**
	 * Duration in minutes for display, e.g. "45 minutes", "1 heure 05".
	 */
	public static String getHumanDuration(Context context, int minutes)
	{
		int hours = minutes / 60;
		int rest = minutes % 60;
		if (hours == 0)
		{
			return rest + " " + context.getString(R.string.minutes).trim();
		}
		String text = hours + " " + context.getString(hours > 1 ? R.string.hours : R.string.hour).trim();
		if (rest > 0)
		{
			text += " " + String.format(Locale.getDefault(), "%02d", rest);
		}
		return text;
	}

	/**
	 * Text of an HTML fragment, tags removed and entities decoded.
	 */
	@SuppressWarnings("deprecation")
	public static String html2text(String html)
	{
		return (html == null) ? "" : Html.fromHtml(html).toString().trim();
	}

	/**
	 * Blanks (spaces, tabs, new lines) folded into one space, leading and trailing ones removed.
	 */
	public static String removeMultipleWhiteSpaces(String text)
	{
		return (text == null) ? null : text.replaceAll("\\s+", " ").trim();
	}

	public static boolean isNumeric(String text)
	{
		try
		{
			Double.parseDouble(text);
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * A typed address without its house number: "12 rue Thiers" → "rue Thiers".
	 */
	public static String getStreetNamePattern(String text)
	{
		Matcher m = STREET_NUMBER.matcher(text);
		String name = m.find() ? text.substring(m.end()) : text;
		return removeMultipleWhiteSpaces(name.replaceAll("^[\\s,]+|[\\s,]+$", ""));
	}

	/**
	 * House number of a typed address, written first as in French ("12 rue Thiers", "12 bis, rue
	 * Thiers" → "12"), "" if none.
	 */
	public static String getStreetNumberPattern(String text)
	{
		Matcher m = STREET_NUMBER.matcher(text);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Lower-case words of a search.
	 */
	public static ArrayList<String> getListWordsPattern(String text)
	{
		ArrayList<String> words = new ArrayList<String>();
		for (String word : Phonetic.splitWords(text))
		{
			String w = word.toLowerCase(Locale.getDefault());
			if (!words.contains(w))
			{
				words.add(w);
			}
		}
		return words;
	}

	/**
	 * Phonetic keys of the words of a search (Phonetic), to compare with the *phonetic columns.
	 */
	public static ArrayList<String> getListPhoneticWordsPattern(String text)
	{
		ArrayList<String> keys = new ArrayList<String>();
		for (String word : Phonetic.splitWords(text))
		{
			String key = Phonetic.getWordPhonetic(word);
			if (key.length() > 0 && !keys.contains(key))
			{
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Place category ids for a kind of place ("place", "bikestation", "parkandride" = parkings
	 * and park-and-rides...), joined with the separator.
	 */
	public static String getCategoryIdsFor(Context context, String placeType, String separator)
	{
		Resources res = context.getResources();
		if ("parkandride".equals(placeType))
		{
			return res.getInteger(R.integer.category_place_parking) + separator + res.getInteger(R.integer.category_place_parkandride);
		}
		int id = res.getIdentifier("category_place_" + placeType, "integer", context.getPackageName());
		return (id != 0) ? String.valueOf(res.getInteger(id)) : "";
	}

	// ---------------------------------------------------------------------------------------
	// Dates
	// ---------------------------------------------------------------------------------------

	/**
	 * Date written "yyyy-MM-ddTHH:mm:ss" (optionally with milliseconds and a time zone), or null.
	 */
	public static Date convertTypeDateWithT(String text)
	{
		if (text == null)
		{
			return null;
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm" };
		for (String pattern : patterns)
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(text);
			}
			catch (ParseException | IllegalArgumentException e)
			{
				// next pattern
			}
		}
		Logger.getLogger().d(TAG, "Unreadable date: " + text);
		return null;
	}

	/**
	 * Duration of the planner in seconds. Accepts ISO 8601 ("PT1H2M30S", "P1DT2H"), "HH:mm:ss"
	 * or "mm:ss", and plain seconds ("150"). Anything else gives 0.
	 */
	public static long convertDurationSpecificFormat(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return 0;
		}
		String s = text.trim();
		Matcher iso = Pattern.compile("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?$").matcher(s);
		if (iso.matches())
		{
			long seconds = 0;
			if (iso.group(1) != null) seconds += Long.parseLong(iso.group(1)) * 86400;
			if (iso.group(2) != null) seconds += Long.parseLong(iso.group(2)) * 3600;
			if (iso.group(3) != null) seconds += Long.parseLong(iso.group(3)) * 60;
			if (iso.group(4) != null) seconds += (long) Double.parseDouble(iso.group(4));
			return seconds;
		}
		if (s.matches("^\\d+(:\\d{1,2}){1,2}$"))
		{
			long seconds = 0;
			for (String part : s.split(":"))
			{
				seconds = seconds * 60 + Long.parseLong(part);
			}
			return seconds;
		}
		try
		{
			return (long) Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger().d(TAG, "Unreadable duration: " + text);
			return 0;
		}
	}

	public static boolean areSameDay(Date d1, Date d2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * More than that many seconds have passed since the date.
	 */
	public static boolean isGreatherThanDuration(Date date, int seconds)
	{
		return System.currentTimeMillis() - date.getTime() > seconds * 1000L;
	}

	/**
	 * Whether a background service may refresh again: the time recorded at its last refresh (date_format
	 * + " : " + timeall_format) is at least its repeat time old. The repeat time is the
	 * service_repeat_time_state_{foreground|background}[_low_battery]_&lt;service&gt; resource
	 * (seconds) for the state of the application. Service ids: 1 gps, 2 bike stations, 3 parkings,
	 * 4 disruptions, 5 disruption events, 6 favourite disruptions, 7 crowd sourcing, 8 tracking, 9
	 * tracking gps, 10 road traffic events, 11 road traffic assets. An empty or unreadable time
	 * gives true.
	 */
	public static boolean isIntervalTimeRespected(String recordedTime, int serviceId)
	{
		Date recorded = parseRecordedTime(recordedTime);
		if (recorded == null)
		{
			return true;
		}
		String name = "service_repeat_time_state_" + (G.app.isForeground ? "foreground" : "background")
				+ (G.app.isLowBattery ? "_low_battery_" : "_") + SERVICE_NAMES[serviceId];
		Context context = G.app.context;
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		long repeatSeconds = Long.parseLong(context.getString(resId).trim());
		return System.currentTimeMillis() - recorded.getTime() >= repeatSeconds * 1000L;
	}

	/**
	 * Same as isIntervalTimeRespected for the road events of a tracked car journey, whose period
	 * is the integer resource tracking_road_events_interval (seconds).
	 */
	public static boolean isIntervalTimeRespectedSpecificRoadTracking(String recordedTime)
	{
		Date recorded = parseRecordedTime(recordedTime);
		if (recorded == null)
		{
			return true;
		}
		long interval = G.app.context.getResources().getInteger(R.integer.tracking_road_events_interval);
		return System.currentTimeMillis() - recorded.getTime() >= interval * 1000L;
	}

	private static Date parseRecordedTime(String recordedTime)
	{
		if (recordedTime == null || recordedTime.length() == 0)
		{
			return null;
		}
		Context context = G.app.context;
		try
		{
			return new SimpleDateFormat(context.getString(R.string.date_format) + " : " + context.getString(R.string.timeall_format),
					Locale.getDefault()).parse(recordedTime);
		}
		catch (ParseException e)
		{
			Logger.getLogger().d(TAG, "Unreadable recorded time: " + recordedTime);
			return null;
		}
	}

	/**
	 * Winter road season (winter_road_period_start to winter_road_period_end, "MM-dd", the season
	 * may span the new year).
	 */
	public static boolean isWinterRoadPeriod()
	{
		String today = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
		String start = G.app.context.getString(R.string.winter_road_period_start);
		String end = G.app.context.getString(R.string.winter_road_period_end);
		if (start.compareTo(end) <= 0)
		{
			return today.compareTo(start) >= 0 && today.compareTo(end) <= 0;
		}
		return today.compareTo(start) >= 0 || today.compareTo(end) <= 0;
	}

	/**
	 * Whether mock locations are allowed in the developer settings.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMockSettingsON(Context context)
	{
		String value = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
		return value != null && !"0".equals(value);
	}

	// ---------------------------------------------------------------------------------------
	// Journeys and lines
	// ---------------------------------------------------------------------------------------

	public static ArrayList<oLine> getSortedLines(List<oLine> lines)
	{
		return new ArrayList<oLine>(Sort.getSortedLines(lines));
	}

	public static List<oLine> getSortedLines(List<oLine> lines, oTransport transport)
	{
		return Sort.getSortedLines(lines, transport);
	}

	/**
	 * Transport mode name of the database (and of Picture) for a planner section mode, e.g.
	 * "TRAMWAY" → "TRAM", "COACH" → "CAR". Unknown modes are returned as they are.
	 */
	public static String getObjectDataMode(String sectionMode)
	{
		if (sectionMode != null)
		{
			for (String[] pair : SECTION_MODE_TO_MODE_NAME)
			{
				if (pair[0].equalsIgnoreCase(sectionMode))
				{
					return pair[1];
				}
			}
		}
		return sectionMode;
	}

	/**
	 * Mode name of a section, for its picture: the transport mode of the section's line when it
	 * has one, else the name for its planner mode.
	 */
	public static String getObjectDataMode(String sectionMode, oJourneyDetailedSection section)
	{
		if (section != null && section.getLineId() > 0)
		{
			oLine line = (oLine) G.app.getDB().getLine(section.getLineId());
			if (line != null)
			{
				oTransportMode mode = (oTransportMode) G.app.getDB().getTransportMode(line.getTransportModeId());
				if (mode != null && mode.getName() != null)
				{
					return mode.getName();
				}
			}
		}
		return getObjectDataMode(sectionMode);
	}

	/**
	 * Same, knowing the mode of the journey: bicycle sections of a bike sharing journey are shared
	 * bikes.
	 */
	public static String getObjectDataMode(String sectionMode, oJourneyDetailedSection section, int journeyModeId)
	{
		if ("BICYCLE".equalsIgnoreCase(sectionMode))
		{
			for (int mode : BIKE_SHARING_MODES)
			{
				if (mode == journeyModeId)
				{
					return "VELOV";
				}
			}
		}
		return getObjectDataMode(sectionMode, section);
	}

	/**
	 * Point type code of a planner end point type: BOARDING_POSITION 1, POI 2, ADDRESS 3,
	 * COORDINATES 5, STOP_PLACE 6, anything else 0.
	 */
	public static int getObjectDataType(String type)
	{
		if ("BOARDING_POSITION".equalsIgnoreCase(type))
			return 1;
		if ("POI".equalsIgnoreCase(type))
			return 2;
		if ("ADDRESS".equalsIgnoreCase(type))
			return 3;
		if ("COORDINATES".equalsIgnoreCase(type))
			return 5;
		if ("STOP_PLACE".equalsIgnoreCase(type))
			return 6;
		return 0;
	}

	/**
	 * A ride on a public transport line (not walking, cycling, driving or waiting).
	 */
	public static boolean isPublicTransport(oJourneyDetailedSection section)
	{
		String mode = section.getTransportMode();
		if (mode == null || mode.length() == 0)
		{
			return section.getLineId() > 0;
		}
		for (String other : NOT_PUBLIC_TRANSPORT_MODES)
		{
			if (other.equalsIgnoreCase(mode))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Step of the journey where the user is now, from the last known position (the tracking's
	 * closest stop search); null without a position or a step.
	 */
	public static oJourneyDetailedStep getCurrentStepV2(oJourneyDetailed journeyDetailed)
	{
		oPosition position = G.app.getLastPosition();
		if (position == null)
		{
			return null;
		}
		Location userLocation = new Location("");
		userLocation.setLatitude(position.getLatitude());
		userLocation.setLongitude(position.getLongitude());
		TrackingStop best = new TrackingStop();
		TrackingTools.findBestTrackingStop(journeyDetailed.getId(), best, new ArrayList<Integer>(), userLocation);
		if (best.id == 0)
		{
			TrackingTools.findRelativeBestTrackingStop(journeyDetailed.getId(), best, userLocation);
		}
		if (best.stepId <= 0)
		{
			return null;
		}
		return (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(best.stepId);
	}

	/**
	 * Same trip: same row, or same departure, arrival, duration, distance and mode.
	 */
	public static boolean matchJourneysDetailed(oJourneyDetailed jd1, oJourneyDetailed jd2)
	{
		if (jd1 == null || jd2 == null)
		{
			return false;
		}
		if (jd1.getId() == jd2.getId())
		{
			return true;
		}
		return equalsText(jd1.getDepartureDate(), jd2.getDepartureDate()) && equalsText(jd1.getArrivalDate(), jd2.getArrivalDate())
				&& jd1.getDuration() == jd2.getDuration() && jd1.getDistance() == jd2.getDistance() && jd1.getModeId() == jd2.getModeId();
	}

	private static boolean equalsText(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	/**
	 * Networks left out of the filter screens (array networks_to_hide).
	 */
	public static Collection<Integer> getHiddenNetworksIds(Context context)
	{
		return toList(context.getResources().getIntArray(R.array.networks_to_hide));
	}

	/**
	 * Transporters left out of the filter screens (array transports_to_hide).
	 */
	public static Collection<Integer> getHiddenTransportsIds(Context context)
	{
		return toList(context.getResources().getIntArray(R.array.transports_to_hide));
	}

	private static List<Integer> toList(int[] values)
	{
		List<Integer> list = new ArrayList<Integer>(values.length);
		for (int value : values)
		{
			list.add(value);
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------
	// Speech
	// ---------------------------------------------------------------------------------------

	/**
	 * Whether a speech engine is ready.
	 */
	public static boolean isTtsExist()
	{
		return TextToSpeechManager.getInstance().isAvailable();
	}

	public static void startTtsManager(TextToSpeechManager ttsManager, String message)
	{
		ttsManager.speak(message);
	}
}
