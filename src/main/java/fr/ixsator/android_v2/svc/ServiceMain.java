/*
 * Runs as a long-lived Android service that keeps the app's background work in step with
 * connectivity, battery level and foreground state. When first started it prepares the SQLite
 * database, makes sure a state row exists, reads the battery level and starts three watchers: a
 * battery receiver, the GPS logger service and a connectivity receiver. The connectivity receiver
 * schedules the network-dependent services through AlarmManager when a network is connected and
 * cancels them when it is lost, writing the connection kind into the state row. Every polling
 * interval is read in seconds from string resources chosen by foreground, low-battery and, for
 * GPS, tracking state. The database handle, both receivers and the lifecycle flags are static, so
 * the static start and stop methods and the receivers all work on this shared state.
 */
package fr.ixsator.android_v2.svc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.Calendar;

/**
 * Implements ILogger so that the instance log method can pass itself to the app-wide G.log helper.
 */
public class ServiceMain extends Service implements ILogger
{
	public static final String TAG = ServiceMain.class.getSimpleName();

	public void log(String msg) {G.log(this, msg);}

	/**
	 * Set by boot() and cleared on the first onStartCommand, which also sets booted; nothing else
	 * in this class reads either flag.
	 */
	public static boolean		booting  = false;
	public static boolean		booted   = false;
	/**
	 * Guards start() so that the database setup and the service start run once per service
	 * lifetime; onDestroy resets it to false.
	 */
	public static boolean		started  = false;
	/**
	 * Battery percentage below which the app counts as low on battery; the constructor replaces
	 * the default of 25 with the level_low_battery resource.
	 */
	private static int			configLowBattery = 25;
	/**
	 * Records whether the background services are currently meant to be running; foreground and
	 * start calls set it, background and stop calls clear it.
	 */
	public static boolean		launched = false;

	/**
	 * Receives delayed actions through launch(action, delay).
	 */
	public ServiceScheduler scheduler;

	/**
	 * Returned from onBind so that bound clients can reach this instance through
	 * SvcBinder.getService().
	 */
	private final IBinder mBinder = new SvcBinder();

	/**
	 * Static so that the static start and stop methods and the anonymous receivers share one
	 * handle; each new instance replaces it in the constructor.
	 */
	private static SmartmovesDB	DB;

	/**
	 * Each receiver is non-null only while registered; the start methods register a receiver only
	 * if its field is null, so a repeated start never registers it twice.
	 */
	private static BroadcastReceiver brBattery;
	private static BroadcastReceiver brData;

	/**
	 * Gates launchStartServices; within this class it is only ever set to true, in the
	 * constructor.
	 */
	public boolean					canRestart	= true;

	/**
	 * Reads G.app.context, so the application object must be set up before the system creates this
	 * service; the database is only constructed here and is opened later by start().
	 */
	public ServiceMain()
	{
		log("Create");
		canRestart  = true;
		scheduler   = new ServiceScheduler();
		DB			= new SmartmovesDB(G.app.context, G.app.context.getString(R.string.db_name));
		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer,
		// which would make the service fail to construct.
		configLowBattery = Integer.parseInt(G.app.context.getString(R.string.level_low_battery));
	}

	public static void boot()
	{
		booting =true;
	}

	/**
	 * Static and called from onStartCommand only while started is false; it must run after the
	 * constructor, because the DB field is null until then and the whole database block is
	 * skipped.
	 */
	public static void start()
	{
		started = true;

		if(DB!=null)
		{
			// Creates and opens the database before the existence check below; any tables or
			// upgrades come from SmartmovesDB itself.
			DB.create();

			DB.openToCreateOrUpdate();

			if(DB.isExist())
			{
                // Seeds a default state row (data, GPS, GPS status, network and battery all 0)
                // when none exists, so that the receivers later find a row to update; if they find
                // none, they write nothing.
                try {
                    // check if state is in database
                    if(DB.getState()== null) {
                        oState s = (oState) DB.getState();
                        if(s==null) {
                            s = new oState();
                            s.setData(0);
                            s.setGps(0);
                            s.setGpsStatus(0);
                            s.setNetwork(0);
                            s.setBattery(0);
                            DB.insertState(s);
                        }
                    }
                }catch(NullPointerException e1){

                    // database is unusable: delete it (or all app data) and restart
                    if(!G.app.context.deleteDatabase(SmartmovesDB.getFileName(G.app.context.getString(R.string.db_name))))
                        G.app.clearApplicationData();
                    // A NullPointerException is taken to mean the database cannot be used: the
                    // database file is deleted, all app data is cleared only if that deletion
                    // fails, and the app is restarted either way.
                    G.app.restartApp();
                }

				// The app-wide handle is published only when the database exists, so other code
				// relying on G.app's database sees nothing if creation failed.
				G.app.setDB(DB);
			}
		}

		// A level of -1 (unknown) or 0 never counts as low; for example, 20 with a threshold of 25
		// sets isLowBattery, while 25 does not.
		int iBatteryLevel = getBatteryLevel();
		G.app.isLowBattery = (iBatteryLevel > 0 && iBatteryLevel < configLowBattery);

		// Starts only the battery, GPS and connectivity watchers; the network-dependent services
		// are started later by the connectivity receiver.
		startServices();

		launched = true;
	}

    /**
     * Forwards the action and delay unchanged to the scheduler created in the constructor.
     */
    public void launch(String action, long delay) {

        scheduler.launch(action, delay);
    }

	/**
	 * Restarts every watcher so that intervals are chosen again from G.app.isForeground; this
	 * assumes the caller has already updated that flag.
	 */
	public void setServicesInBackgroundState()
	{
		relaunchServices();
		launched = false;
	}

	public void setServicesInForegroundState()
	{
		relaunchServices();
		launched = true;
	}

	/**
	 * Does nothing when canRestart is false; otherwise it behaves like
	 * setServicesInForegroundState.
	 */
	public void launchStartServices()
	{
		if(canRestart)
		{
			relaunchServices();
			launched = true;
		}
	}

	/**
	 * Stops every watcher and alarm listed in stopServices; it does not touch the member-tracking
	 * alarm, which has its own public start and stop methods.
	 */
	public void launchStopServices()
	{
		stopServices();
		launched = false;
	}

	/**
	 * Stops everything, waits 250 ms, then starts the three watchers again; the network-dependent
	 * alarms come back only through the connectivity receiver once it fires.
	 */
	private void relaunchServices()
	{
		stopServices();
		try
		{
			Thread.sleep(250);
		}
		catch (InterruptedException e)
		{
			// An interrupt during the pause is only printed, and the restart still goes ahead.
			e.printStackTrace();
		}
		startServices();
	}

	private static void startServices()
	{
		startServiceBattery();
        startServiceGps();
		startServiceData();
	}

	/**
	 * Cancels the GPS logger, both receivers and the seven network-dependent alarms, whether or
	 * not they were running.
	 */
	private static void stopServices()
	{
		stopServiceBattery();
		stopServiceGps();
		stopServiceData();
        stopServiceBikeStationAvailability();
        stopServiceParkingAvailability();
        stopServiceDisruption();
		stopServiceDisruptionEvents();
		stopServiceMemberFavoriteDisruptions();
		stopServiceCrowdSourcing();
		stopServiceRoadTraffic();
	}

	/*
	 * Start/Stop services - GPS
	 */

	public static void startServiceGps()
	{
		// Uses the current app-wide foreground and low-battery flags, so a change to either takes
		// effect only on the next start call.
		startServiceGps(G.app.isForeground, G.app.isLowBattery);
	}

    /**
     * Picks one of eight interval resources from three yes/no conditions (foreground, low battery,
     * active tracking); a value of 0 or less means GPS logging is off in that state.
     */
    private static void startServiceGps(boolean isForeground, boolean isLowBattery)
    {
        Logger.getLogger().d(TAG, "start Service Gps");

        //check tracking
        boolean isCurrentTracking = false;
        // An active tracking exists when the database holds at least one tracking; without a
        // usable database the code assumes there is none.
        if((DB!=null)&&(DB.isExist()))
        {
            if (DB.getTrackingsCount() > 0)
                isCurrentTracking=true;
            else
                isCurrentTracking=false;
        }

        long gps_repeat_time;
        if (isForeground)
        {
            if(isLowBattery)
            {
                if (isCurrentTracking)
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking_gps));
                else
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_gps));
            }
            else
            {
                if (isCurrentTracking)
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking_gps));
                else
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_gps));
            }
        }
        else
        {
            if(isLowBattery)
            {
                if (isCurrentTracking)
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking_gps));
                else
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_gps));
            }
            else
            {
                if (isCurrentTracking)
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking_gps));
                else
                    gps_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_gps));
            }
        }

        // Intervals are in seconds; for example, 30 becomes a minTime of 30000 ms, passed both in
        // the start intent and through the static setter on ServiceGpsLogger.
        if(gps_repeat_time >0)
        {
            Intent intent = new Intent(G.app.context, ServiceGpsLogger.class);
            Bundle infobundle = new Bundle();
            infobundle.putLong("minTime", gps_repeat_time * 1000);
            intent.putExtras(infobundle);
            G.app.context.startService(intent);
            ServiceGpsLogger.setMinTimeMillis(gps_repeat_time * 1000);

        }
        else
        {
            // A non-positive interval stops any running GPS logger instead, so moving into a state
            // with no GPS (for example, background with low battery) turns logging off.
            stopServiceGps();
        }

        // Saves the last known location at once so that a position is stored without waiting for
        // the first GPS fix; this is skipped when GPS is off.
        if (gps_repeat_time>0)
        {
            Location loc = G.app.getLastKnownLocation();
            G.app.savePosition(loc);
        }
    }

	public static void stopServiceGps()
	{
		Logger.getLogger().d(TAG, "stop Service Gps");

		// Stopping by component works whether or not the logger is running.
		G.app.context.stopService(new Intent(G.app.context, ServiceGpsLogger.class));
	}

	/*
	 * Start/Stop services - DATA
	 */

	public static void startServiceData()
	{
		// The isForeground and isLowBattery arguments it passes are not read by the receiver; it
		// uses the app-wide flags whenever it starts the online services.
		startServiceData(G.app.isForeground, G.app.isLowBattery);
	}

	private static void startServiceData(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service Data");
		// Registers the connectivity receiver only once; stopServiceData clears the field so that
		// a later start registers a new one.
		if(brData == null)
		{
			brData = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// With no active network, state stays null and type stays 0, which falls into
					// the disconnected branch below.
					NetworkInfo.State	state	= null;
					int					type	= 0;
					ConnectivityManager	cm		= (ConnectivityManager) G.app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo			info	= cm.getActiveNetworkInfo();
					if(info != null)
					{
						state	= info.getState();
						type	= info.getType();
					}

					// Online services are started or stopped only when the database exists and
					// holds a state row; otherwise a connectivity change is ignored.
					if(DB !=null && DB.isExist())
					{
						oState s = (oState) DB.getState();
						if(s != null)
						{
							// Each start call below schedules its alarm again with a fresh first
							// trigger at the current time, so every new connection runs the
							// services straight away.
							if(state!=null && state== NetworkInfo.State.CONNECTED)
							{
								// start all online services
								startServiceBikeStationAvailability();
								startServiceParkingAvailability();
								startServiceDisruption();
								startServiceDisruptionEvents();
								startServiceMemberFavoriteDisruptions();
								startServiceCrowdSourcing();
								startServiceRoadTraffic();
								// Type 1 is ConnectivityManager.TYPE_WIFI, so the state row's data
								// field becomes 2 for Wi-Fi, 1 for any other connected network and
								// 0 when disconnected.
								if(type == 1)
								{
									s.setData(2);
								}
								else
								{
									s.setData(1);
								}
							}
							else
							{
								// stop all online services
                                stopServiceBikeStationAvailability();
                                stopServiceParkingAvailability();
                                stopServiceDisruption();
								stopServiceDisruptionEvents();
								stopServiceMemberFavoriteDisruptions();
								stopServiceCrowdSourcing();
								stopServiceRoadTraffic();
								s.setData(0);
							}
							// The state row is written back on every connectivity change, even
							// when the value is the same.
							DB.updateState(s);
						}
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			G.app.context.registerReceiver(brData, intentFilter);
		}
	}

	/**
	 * Unregisters the receiver and clears the field so that the next start registers a new one; it
	 * is a no-op when not registered.
	 */
	public static void stopServiceData()
	{
		Logger.getLogger().d(TAG, "stop Service Data");
		if(brData!=null)
		{
			G.app.context.unregisterReceiver(brData);
			brData=null;
		}
	}

	/*
	 * Start/Stop services - BATTERY
	 */

	private static void startServiceBattery()
	{
		// Keeps the state row's battery field and G.app.isLowBattery current on every
		// battery-change broadcast, using the same percent arithmetic as getBatteryLevel.
		Logger.getLogger().d(TAG, "start Service Battery");
		if(brBattery==null)
		{
			brBattery = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					int		rawlevel	= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					double	scale		= intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					double	level		= -1;
					if((rawlevel >= 0)&&(scale>0))
						level= rawlevel/scale;
					if(level > 0)
						level*=100;

					if(DB !=null && DB.isExist())
					{
						oState s = (oState) DB.getState();
						if(s!=null){
							s.setBattery((int)level);
							DB.updateState(s);
						}
					}

					// Only the flag is updated here; already scheduled intervals keep their old
					// values until the services are started again.
					G.app.isLowBattery = (level > 0 && level < configLowBattery);
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			G.app.context.registerReceiver(brBattery, intentFilter);
		}
	}

	public static void stopServiceBattery()
	{
		Logger.getLogger().d(TAG, "stop Service Battery");
		if(brBattery!=null)
		{
			G.app.context.unregisterReceiver(brBattery);
			brBattery=null;
		}
	}

	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
	 * value without registering anything; for example, level 42 on scale 100 gives 0.42 and then
	 * 42. An invalid level or scale returns -1.
	 */
	private static int getBatteryLevel()
	{
		Intent	intent	= G.app.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int		rawlevel	= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double	scale		= intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		double	level		= -1;
		if((rawlevel >= 0)&&(scale>0))
			level= rawlevel/scale;
		if(level > 0)
			level*=100;
		// The cast truncates; for example, 7 on scale 9 gives 77.77 and returns 77.
		return (int)level;
	}

	/*
	 * Start/Stop services - BIKESTATION - Availability
	 */

	public static void startServiceBikeStationAvailability()
	{
		// Called by the connectivity receiver on connect; the interval is chosen from the app-wide
		// foreground and low-battery flags at call time.
		startServiceBikeStationAvailability(G.app.isForeground, G.app.isLowBattery);
	}

    /**
     * Public entry point for the private stopServiceBikeStationAvailability.
     */
    public static void stopsServiceBikeStationAvailability()
    {
        stopServiceBikeStationAvailability();
    }

    /**
     * Chooses one of four interval resources; a value of 0 or less schedules nothing and leaves
     * any existing alarm as it is.
     */
    private static void startServiceBikeStationAvailability(boolean isForeground, boolean isLowBattery)
    {
        Logger.getLogger().d(TAG, "start Service BikeStationAvailability");
        long bikestation_repeat_time;
        if (isForeground)
        {
            if(isLowBattery)
            {
                bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_bikestation));
            }
            else
            {
                bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_bikestation));
            }
        }
        else
        {
            if(isLowBattery)
            {
                bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_bikestation));
            }
            else
            {
                bikestation_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_bikestation));
            }
        }

        if(bikestation_repeat_time >0)
        {
            Calendar cal 							= Calendar.getInstance();

            // The alarm first fires at the current time, then repeats inexactly every interval;
            // for example, 300 seconds becomes 300000 ms, and RTC_WAKEUP wakes the device for it.
            AlarmManager            serviceBikeStation		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
            Intent                  intentBikeStation  		= new Intent(G.app.context, ServiceBikeStationAvailibility.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so scheduling
            // again replaces the earlier alarm rather than adding a second one.
            PendingIntent           pendingBikeStation 		= PendingIntent.getService(G.app.context, 0, intentBikeStation, PendingIntent.FLAG_UPDATE_CURRENT);
            serviceBikeStation.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    (long)(bikestation_repeat_time*1000),
                    pendingBikeStation);
        }
    }

	private static void stopServiceBikeStationAvailability()
	{
		Logger.getLogger().d(TAG, "stop Service BikeStationAvailability");
		AlarmManager            serviceBikeStation		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent                  intentBikeStation  		= new Intent(G.app.context, ServiceBikeStationAvailibility.class);
		// The stop methods rebuild a PendingIntent for the same component and request code 0 so
		// that it matches the scheduled one, which is what lets cancel remove the alarm.
		PendingIntent           pendingBikeStation 		= PendingIntent.getService(G.app.context, 0, intentBikeStation, 0);

		serviceBikeStation.cancel(pendingBikeStation);
	}

	/*
	 * Start/Stop services - PARKING - Availability
	 */

	public static void startServiceParkingAvailability()
	{
		// Called by the connectivity receiver on connect; the interval is chosen from the app-wide
		// flags at call time.
		startServiceParkingAvailability(G.app.isForeground, G.app.isLowBattery);
	}

    /**
     * Public entry point for the private stopServiceParkingAvailability.
     */
    public static void stopsServiceParkingAvailability()
    {
        stopServiceParkingAvailability();
    }

    /**
     * Follows the same four-way interval choice and repeating-alarm pattern as the bike station
     * method, with the parking resources; a value of 0 or less schedules nothing.
     */
    private static void startServiceParkingAvailability(boolean isForeground, boolean isLowBattery)
    {
        Logger.getLogger().d(TAG, "start Service ParkingAvailability");
        long parking_repeat_time;
        if (isForeground)
        {
            if(isLowBattery)
            {
                parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_parking));
            }
            else
            {
                parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_parking));
            }
        }
        else
        {
            if(isLowBattery)
            {
                parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_parking));
            }
            else
            {
                parking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_parking));
            }
        }

        if(parking_repeat_time >0)
        {
            Calendar                cal 					= Calendar.getInstance();
            AlarmManager            serviceParking			= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
            Intent 					intentParking			= new Intent(G.app.context, ServiceParkingAvailibility.class);
            PendingIntent			pendingParking			= PendingIntent.getService(G.app.context, 0, intentParking, PendingIntent.FLAG_UPDATE_CURRENT);

            serviceParking.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    (long)(parking_repeat_time*1000),
                    pendingParking);
        }
    }

	/**
	 * Cancels the alarm by rebuilding a matching PendingIntent for the same component with request
	 * code 0.
	 */
	private static void stopServiceParkingAvailability()
	{
        Logger.getLogger().d(TAG, "stop Service ParkingAvailability");
        AlarmManager           serviceParking			= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent 					intentParking			= new Intent(G.app.context, ServiceParkingAvailibility.class);
		PendingIntent			pendingParking			= PendingIntent.getService(G.app.context, 0, intentParking, 0);

		serviceParking.cancel(pendingParking);
	}

	/*
	 * Start/Stop services - DISRUPTION
	 */

	public static void startServiceDisruption()
	{
		// Called by the connectivity receiver on connect; uses the app-wide flags at call time.
		startServiceDisruption(G.app.isForeground, G.app.isLowBattery);
	}

	/**
	 * Chooses one of four disruption interval resources and, when the value is positive, schedules
	 * a repeating alarm whose first trigger is now.
	 */
	private static void startServiceDisruption(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service Disruption");
		long disruption_repeat_time;
		if (isForeground)
		{
			if(isLowBattery)
			{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption));
            }
			else
			{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption));
			}
		}
		else
        {
			if(isLowBattery)
			{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption));
            }
			else
			{
				disruption_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption));
			}
		}

		if(disruption_repeat_time >0)
		{
			Calendar cal 							= Calendar.getInstance();

			AlarmManager 			serviceDisruption		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent                   intentDisruption  		= new Intent(G.app.context, ServiceDisruption.class);
			PendingIntent            pendingDisruption 		= PendingIntent.getService(G.app.context, 0, intentDisruption, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceDisruption.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(),
					(long)(disruption_repeat_time*1000),
					pendingDisruption);
		}
	}

	/**
	 * Matches the scheduled alarm by the same component and request code 0, then cancels it.
	 */
	private static void stopServiceDisruption()
	{
		Logger.getLogger().d(TAG, "stop Service Disruption");
		AlarmManager 			serviceDisruption		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent                   intentDisruption  		= new Intent(G.app.context, ServiceDisruption.class);
		PendingIntent            pendingDisruption 		= PendingIntent.getService(G.app.context, 0, intentDisruption, 0);

		serviceDisruption.cancel(pendingDisruption);
	}

	/*
	 * Start/Stop services - DISRUPTION EVENT
	 */

	public static void startServiceDisruptionEvents()
	{
		// Starts only when the road-traffic-events setting is false; when it is true,
		// startServiceRoadTraffic schedules the road traffic event service instead, so at most one
		// of the two is started.
		if(!G.app.context.getResources().getBoolean(R.bool.settings_road_traffic_events_enable))
			startServiceDisruptionEvents(G.app.isForeground, G.app.isLowBattery);
	}

	/**
	 * Same four-way interval choice and immediate repeating alarm as the other online services,
	 * using the disruption-events resources.
	 */
	private static void startServiceDisruptionEvents(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service DisruptionEvents");
		long disruption_events_repeat_time;
		if (isForeground)
		{
			if(isLowBattery)
			{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_disruption_events));
            }
			else
			{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_disruption_events));
			}
		}
		else
        {
			if(isLowBattery)
			{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_disruption_events));
            }
			else
			{
				disruption_events_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_disruption_events));
			}
		}

		if(disruption_events_repeat_time >0)
		{
			Calendar cal 							= Calendar.getInstance();

			AlarmManager 			serviceDisruptionEvents		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent                   intentDisruptionEvents  	= new Intent(G.app.context, ServiceDisruptionEvent.class);
			PendingIntent            pendingDisruptionEvents 	= PendingIntent.getService(G.app.context, 0, intentDisruptionEvents, PendingIntent.FLAG_UPDATE_CURRENT);
			serviceDisruptionEvents.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
					(long)(disruption_events_repeat_time*1000),
					pendingDisruptionEvents);
		}
	}

	/**
	 * Cancelled on every stopServices call, whatever the setting that gated its start.
	 */
	private static void stopServiceDisruptionEvents()
	{
		Logger.getLogger().d(TAG, "stop Service DisruptionEvents");
		AlarmManager 			serviceDisruptionEvent		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent                   intentDisruptionEvent  	= new Intent(G.app.context, ServiceDisruptionEvent.class);
		PendingIntent            pendingDisruptionEvent 	= PendingIntent.getService(G.app.context, 0, intentDisruptionEvent, 0);

		serviceDisruptionEvent.cancel(pendingDisruptionEvent);
	}

    /*
     * Start/Stop services - MEMBER FAVORITE DISRUPTION
     */

    public static void startServiceMemberFavoriteDisruptions()
    {
		// Called by the connectivity receiver on connect, with the app-wide flags read at call
		// time.
		startServiceMemberFavoriteDisruptions(G.app.isForeground, G.app.isLowBattery);
    }

    /**
     * Same four-way interval choice and repeating-alarm pattern, using the favorite-disruption
     * resources; a value of 0 or less schedules nothing.
     */
    private static void startServiceMemberFavoriteDisruptions(boolean isForeground, boolean isLowBattery)
    {
        Logger.getLogger().d(TAG, "start Service MemberFavoriteDisruptions");
        long member_favorite_disruptions_repeat_time;
        if (isForeground)
        {
            if(isLowBattery)
            {
                member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_get_favorite_disruptions));
            }
            else
            {
                member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_get_favorite_disruptions));
            }
        }
        else
        {
            if(isLowBattery)
            {
                member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_get_favorite_disruptions));
            }
            else
            {
                member_favorite_disruptions_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_get_favorite_disruptions));
            }
        }

        if(member_favorite_disruptions_repeat_time >0)
        {
            Calendar cal 							= Calendar.getInstance();

            AlarmManager 			serviceFavoriteDisruptions		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
            Intent                   intentFavoriteDisruptions  	= new Intent(G.app.context, ServiceFavoriteDisruptions.class);
            PendingIntent            pendingFavoriteDisruptions 	= PendingIntent.getService(G.app.context, 0, intentFavoriteDisruptions, PendingIntent.FLAG_UPDATE_CURRENT);
            serviceFavoriteDisruptions.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    (long)(member_favorite_disruptions_repeat_time*1000),
                    pendingFavoriteDisruptions);
        }
    }

    /**
     * Cancels the alarm by rebuilding a matching PendingIntent for the same component with request
     * code 0.
     */
    private static void stopServiceMemberFavoriteDisruptions()
    {
        Logger.getLogger().d(TAG, "stop Service MemberFavoriteDisruptions");
        AlarmManager 			serviceFavoriteDisruptions		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
        Intent                   intentFavoriteDisruptions  	= new Intent(G.app.context, ServiceFavoriteDisruptions.class);
        PendingIntent            pendingFavoriteDisruptions 	= PendingIntent.getService(G.app.context, 0, intentFavoriteDisruptions, 0);

        serviceFavoriteDisruptions.cancel(pendingFavoriteDisruptions);
    }

    /*
     * Start/Stop services - MEMBER TRACKING
     */

    public static void startServiceMemberTracking()
    {
        // Not called by startServices or the connectivity receiver; tracking is armed only through
        // this public method.
        startServiceMemberTracking(G.app.isForeground, G.app.isLowBattery);
    }

    /**
     * Unlike the other services, this arms a single alarm with no repeat; for example, an interval
     * of 60 fires once at the current time plus 60000 ms, and each further run needs another call.
     */
    private static void startServiceMemberTracking(boolean isForeground, boolean isLowBattery)
    {
        Logger.getLogger().d(TAG, "startService MemberTracking");
        long member_tracking_repeat_time;
        if (isForeground)
        {
            if(isLowBattery)
            {
                member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_member_tracking));
            }
            else
            {
                member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_member_tracking));
            }
        }
        else
        {
            if(isLowBattery)
            {
                member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_member_tracking));
            }
            else
            {
                member_tracking_repeat_time = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_member_tracking));
            }
        }

        if(member_tracking_repeat_time >0)
        {
            Calendar cal 							= Calendar.getInstance();

            AlarmManager 			serviceTracking		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
            Intent                   intentTracking		= new Intent(G.app.context, ServiceTracking.class);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this component before a new
            // one is made, so only the latest call's alarm can fire.
            PendingIntent            pendingTracking	= PendingIntent.getService(G.app.context, 0, intentTracking, PendingIntent.FLAG_CANCEL_CURRENT);
            // one-shot alarm, fired after the repeat time from now
            serviceTracking.set(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + (long)(member_tracking_repeat_time*1000),
                    pendingTracking);
        }
    }

    /**
     * Public; stopServices does not call it, so the tracking alarm outlives the other services
     * unless this is called.
     */
    public static void stopServiceMemberTracking()
    {
        Logger.getLogger().d(TAG, "stopService MemberTracking");
        AlarmManager 			serviceTracking		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
        Intent                   intentTracking  	= new Intent(G.app.context, ServiceTracking.class);
        PendingIntent            pendingTracking 	= PendingIntent.getService(G.app.context, 0, intentTracking, 0);

        serviceTracking.cancel(pendingTracking);
    }

	/*
	 * Start/Stop services - CROWDSOURCING
	 */

	public static void startServiceCrowdSourcing()
	{
		// Runs only when the crowd-sourcing setting resource is true; otherwise nothing is
		// scheduled.
		if(G.app.context.getResources().getBoolean(R.bool.settings_crowd_sourcing_enable))
			startServiceCrowdSourcing(G.app.isForeground, G.app.isLowBattery);
	}

	/**
	 * Same four-way interval choice as the other online services, but its PendingIntent is made
	 * with FLAG_CANCEL_CURRENT, so the previous one is dropped each time.
	 */
	private static void startServiceCrowdSourcing(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service CrowdSourcing");
		long crowdSourcingRepeatTime;
		if(isForeground)
		{
			if(isLowBattery)
			{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_crowd_sourcing));
            }
			else
			{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_crowd_sourcing));
			}
		}
		else
        {
			if(isLowBattery)
			{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_crowd_sourcing));
            }
			else
			{
				crowdSourcingRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_crowd_sourcing));
			}
		}

		if(crowdSourcingRepeatTime >0)
		{
			Calendar cal							= Calendar.getInstance();

			AlarmManager 			serviceCrowdSourcing		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent					intentCrowdSourcing			= new Intent(G.app.context, ServiceCrowdSourcing.class);
			PendingIntent            pendingCrowdSourcing	= PendingIntent.getService(G.app.context, 0, intentCrowdSourcing, PendingIntent.FLAG_CANCEL_CURRENT);

			serviceCrowdSourcing.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    (long)(crowdSourcingRepeatTime*1000),
                    pendingCrowdSourcing);
		}
	}

	/**
	 * Cancels whether or not the setting allowed it to start; rebuilding with request code 0
	 * matches the scheduled alarm.
	 */
	public static void stopServiceCrowdSourcing()
	{
		Logger.getLogger().d(TAG, "stop Service CrowdSourcing");
		AlarmManager 			serviceCrowdSourcing	= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent					intentCrowdSourcing		= new Intent(G.app.context, ServiceCrowdSourcing.class);
		PendingIntent           pendingCrowdSourcing 	= PendingIntent.getService(G.app.context, 0, intentCrowdSourcing, 0);

		serviceCrowdSourcing.cancel(pendingCrowdSourcing);
	}

	/*
	 * Start/Stop services - ROAD TRAFFIC
	 */

	public static void startServiceRoadTraffic()
	{
		// The events and assets settings are checked separately, so either, both or neither alarm
		// is scheduled.
		if (G.app.context.getResources().getBoolean(R.bool.settings_road_traffic_events_enable))
			startServiceRoadTrafficEvents(G.app.isForeground, G.app.isLowBattery);
		if (G.app.context.getResources().getBoolean(R.bool.settings_road_traffic_assets_enable))
			startServiceRoadTrafficAssets(G.app.isForeground, G.app.isLowBattery);
	}

	/**
	 * Chooses among the four road-traffic-assets interval resources and schedules a repeating
	 * alarm with an immediate first trigger when the value is positive.
	 */
	private static void startServiceRoadTrafficAssets(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service RoadTrafficAssets");
		long roadTrafficRepeatTime;
		if(isForeground)
		{
			if(isLowBattery)
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_road_traffic_assets));
			}
			else
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_road_traffic_assets));
			}
		}
		else
		{
			if(isLowBattery)
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_road_traffic_assets));
			}
			else
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_road_traffic_assets));
			}
		}

		if(roadTrafficRepeatTime >0)
		{
			Calendar cal = Calendar.getInstance();

			AlarmManager 			serviceCrowdSourcingAssets		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent					intentCrowdSourcingAssets		= new Intent(G.app.context, ServiceRoadTrafficAsset.class);
			PendingIntent           pendingCrowdSourcingAssets	 	= PendingIntent.getService(G.app.context, 0, intentCrowdSourcingAssets, PendingIntent.FLAG_CANCEL_CURRENT);
			serviceCrowdSourcingAssets.setInexactRepeating(AlarmManager.RTC_WAKEUP ,
                    cal.getTimeInMillis(),
                    (long)(roadTrafficRepeatTime*1000),
                    pendingCrowdSourcingAssets);
		}
	}

	/**
	 * Same as the assets variant but for ServiceRoadTrafficEvent, using the road-traffic-events
	 * interval resources.
	 */
	private static void startServiceRoadTrafficEvents(boolean isForeground, boolean isLowBattery)
	{
		Logger.getLogger().d(TAG, "start Service RoadTrafficEvents");
		long roadTrafficRepeatTime;
		if(isForeground)
		{
			if(isLowBattery)
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_low_battery_road_traffic_events));
			}
			else
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_foreground_road_traffic_events));
			}
		}
		else
		{
			if(isLowBattery)
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_low_battery_road_traffic_events));
			}
			else
			{
				roadTrafficRepeatTime = Long.parseLong(G.app.context.getString(R.string.service_repeat_time_state_background_road_traffic_events));
			}
		}

		if(roadTrafficRepeatTime >0)
		{
			Calendar cal = Calendar.getInstance();

			AlarmManager 			serviceCrowdSourcingEventa		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
			Intent					intentRoadTrafficEvents			= new Intent(G.app.context, ServiceRoadTrafficEvent.class);
			PendingIntent        	pendingRoadTrafficEvents	 	= PendingIntent.getService(G.app.context, 0, intentRoadTrafficEvents, PendingIntent.FLAG_CANCEL_CURRENT);
			serviceCrowdSourcingEventa.setInexactRepeating(AlarmManager.RTC_WAKEUP ,
                    cal.getTimeInMillis(),
                    (long)(roadTrafficRepeatTime*1000),
                    pendingRoadTrafficEvents);
		}
	}

	/**
	 * Cancels both road traffic alarms on every call, whichever settings allowed them to start.
	 */
	public static void stopServiceRoadTraffic()
	{
		Logger.getLogger().d(TAG, "stop Service RoadTraffic");
        AlarmManager 			serviceRoadTrafficAssets		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
        Intent					intentRoadTrafficAssets			= new Intent(G.app.context, ServiceRoadTrafficAsset.class);
        PendingIntent           pendingRoadTrafficAssets 		= PendingIntent.getService(G.app.context, 0, intentRoadTrafficAssets, 0);

        serviceRoadTrafficAssets.cancel(pendingRoadTrafficAssets);

		AlarmManager			serviceRoadTrafficEvents 		= (AlarmManager) 			G.app.context.getSystemService(Context.ALARM_SERVICE);
		Intent        			intentRoadTrafficEvents			= new Intent(G.app.context, ServiceRoadTrafficEvent.class);
		PendingIntent         	pendingRoadTrafficEvents 		= PendingIntent.getService(G.app.context, 0, intentRoadTrafficEvents, 0);

		serviceRoadTrafficEvents.cancel(pendingRoadTrafficEvents);

	}

	/**
	 * The first command marks the boot finished, and start runs only once until onDestroy clears
	 * the static started flag. START_NOT_STICKY means the system does not recreate the service after
	 * killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(!booted)
		{
			log("booted");
			booting	= false;
			booted	= true;
		}

		if(!started)
		{
			log("started");
			start();
		}

		return START_NOT_STICKY;
	}

	/**
	 * Stops all watchers and alarms except member tracking, resets started so that the next
	 * onStartCommand runs start() again, and closes the database only if it exists; the static DB
	 * field keeps pointing at the closed handle until a new instance is constructed.
	 */
	@Override
	public void onDestroy()
	{
		stopServices();
		started = false;

		if(DB!=null)
		{
			if(DB.isExist())
			{
				DB.close();
			}
		}
	}

	/**
	 * Returned by onBind; getService hands bound clients this running instance so they can call
	 * the non-static methods such as launch or the foreground and background switches.
	 */
	public class SvcBinder extends Binder
	{
		public ServiceMain getService()
		{
			return ServiceMain.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}
}
