/*
 * Base activity that the app's screens extend. It reports lifecycle events to the application
 * object, sets up analytics and install-attribution tracking, and handles the Up, Back and Menu
 * keys and the exit confirmation. It also runs the database update check, which chains
 * asynchronous steps: checkDatabaseUpdate requests an XML descriptor, and xmlLoaded compares its
 * network format and version with the stored database info. On a difference, updateDatabase
 * requests a gzip patch and patchLoaded hands it to the patch activity; any patch failure or
 * missing database falls back to launchDataBaseDownload. The fields appActivity, newNetworkFormat,
 * newNetworkVersion, patchData and isPatchingDataBase carry state between these callbacks, so
 * checkDatabaseUpdate must run before the later steps.
 */
package fr.ixsator.android_v2.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.analytics.GAHelper;
import fr.ixsator.android_v2.api.ILogger;
import fr.ixsator.android_v2.boot.BootSplashActivity;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.launch.DataBasePatchActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oTrackingNotification;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.synchronize.MemberJourneyTracking;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.FileTool;
import fr.ixsator.android_v2.tool.Gzip;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Permission;
import fr.ixsator.android_v2.tool.RemarketingTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.tool.TypeTools;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.ws.WsUrl;
import fr.ixsator.android_v2.xml.SimpleParsing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DataFormatException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("ALL")
public class AppActivity extends FragmentActivity implements ILogger
{

	/**
	 * Set in onCreateOptionsMenu, so it stays null until the framework first builds the options
	 * menu.
	 */
	protected Menu mainMenu;
	/**
	 * Turned true by a runnable posted 500 ms after onPostCreate; before that delay passes it
	 * reads false.
	 */
	public boolean bActivityCreated = false;

	@Override
	public void log(String message)
	{
		// Satisfies ILogger by handing the message on together with this activity.
		G.log(this, message);
	}


	/**
	 * Created lazily by getGAHelper; onCreate, onStart and onStop all go through the getter, so
	 * one helper serves the whole activity lifetime.
	 */
	private GAHelper gaHelper = null;

	public GAHelper getGAHelper()
	{
		if (gaHelper == null)
		{
			gaHelper = new GAHelper(this);
		}
		return gaHelper;
	}


	/**
	 * Intent extra keys under which patchLoaded passes the new network version and format to the
	 * patch activity.
	 */
	public final static String NETWORK_FORMAT = "NetworkFormat";
	public final static String NETWORK_VERSION = "Network_Version";

	/**
	 * Default menu resource; subclasses override getMenuLayoutResId to supply their own, and a
	 * value of 0 or less makes onCreateOptionsMenu skip inflation.
	 */
	private final int menuLayoutRedId = R.menu.menu_simple;
	protected int getMenuLayoutResId() {
		return menuLayoutRedId;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean handled = true;
		// The Up button either clears all activities and opens the home screen, or acts like Back,
		// depending on a boolean resource.
		if (item.getItemId() == android.R.id.home)
		{
			// If custom, go to home
			if (getResources().getBoolean(R.bool.specific_project_back_home_with_home_as_up_indicator_button))
			{
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(AppActivity.this, HomeActivity.class, true);
			}
			else
				onBackPressed();
		} else
		{
			// Any other item goes to the framework, so subclasses handle their own items and call
			// super for the rest.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// add an exception handler to be able to track all unhandled exceptions
        ExceptionHandler.registerAsHandler(this);

		// The application is told of the new activity before the action bar and tracking setup
		// run.
		G.app.activityCreate(this);

		// set ActionBar Home button background
		setActionBarHomeBackground(this);

		getGAHelper().init();


		// Install conversion data is logged and then summarised once through setInstallData; the
		// other three callbacks only log.
		AppsFlyerConversionListener conversionDataListener =
				new AppsFlyerConversionListener() {
					@Override
					public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
						for (String attrName : conversionData.keySet()) {
							Log.d("AppsFlyer_4.8.19", "attribute: " + attrName + " = " + conversionData.get(attrName));

						}

						setInstallData(conversionData);



					}

					@Override
					public void onInstallConversionFailure(String errorMessage) {
						Log.d("AppsFlyer_4.8.19", "error getting conversion data: " + errorMessage);
					}

					@Override
					public void onAppOpenAttribution(Map<String, String> conversionData) {
						for (String attrName : conversionData.keySet()) {
							Log.d("AppsFlyer_4.8.19", "attribute: " + attrName + " = " + conversionData.get(attrName));
						}
					}

					@Override
					public void onAttributionFailure(String errorMessage) {

						Log.d("AppsFlyer_4.8.19", "error onAttributionFailure : " +
								errorMessage);
					}
				};


		// init must come before startTracking, and both use the same dev key resource.
		AppsFlyerLib.getInstance().init(getResources().getString(R.string.appsflyer_dev_key), conversionDataListener,getApplicationContext());

		AppsFlyerLib.getInstance().startTracking(this.getApplication(), getResources().getString(R.string.appsflyer_dev_key));
		Log.d("AppsFlyer_4.8.19", "Appsflyer dev key configured");


	}

	@Override
	public void onResume()
	{
		// Delegates to onResume(true), so super.onResume runs once and the application is notified
		// of the resume.
		onResume(true);

		InputMethodHelper.updateTouchModeStatus(this);

		// Remarketing
		if (getResources().getBoolean(R.bool.remarketing_ping))
			RemarketingTool.doRemarketing(getApplicationContext(), getClass().getSimpleName());

        // When a journey is being tracked in detail, the persistent notification is restored. It
        // reuses the title and message of the last stored tracking notification when that id is
        // above 0 and the record loads; otherwise it uses default text.
        oJourney currentlyTrackedJourney = JourneyTracking.getCurrentlyTrackedJourney();
        if (currentlyTrackedJourney != null && currentlyTrackedJourney.getJourneyDetailedTracked() != null)
        {
            int lastId = G.app.getDB().getIdOfTheLastTrackingNotification();
            if (lastId > 0)
            {
                oTrackingNotification lastTrackingNotification = (oTrackingNotification) G.app.getDB().getTrackingNotification(lastId);
                if (lastTrackingNotification != null)
                {
                    JourneyTracking.enablePersistentNotification(G.app.context, currentlyTrackedJourney.getJourneyDetailedTracked(), true,
                            lastTrackingNotification.getTitle(), lastTrackingNotification.getMessage());
                }
                else
                    JourneyTracking.enablePersistentNotification(G.app.context, currentlyTrackedJourney.getJourneyDetailedTracked(), true);
            }
            else
                JourneyTracking.enablePersistentNotification(G.app.context, currentlyTrackedJourney.getJourneyDetailedTracked(), true);

            // Stopping and then starting restarts the member tracking and GPS services, so each
            // resume leaves exactly one running instance.
            ServiceMain.stopServiceMemberTracking();
            ServiceMain.startServiceMemberTracking();

            ServiceMain.stopServiceGps();
            ServiceMain.startServiceGps();
        }

	}

	/**
	 * Resume hook for child classes; notifies the application only when update is true
	 */
	public void onResume(boolean update) {
		// Each resume path must reach super.onResume, so the overload calls it itself; passing
		// false skips only the application notification.
		super.onResume();
		if (update)
			G.app.activityResume(this);
	}

	@Override
	public void onPause() {
		// Mirrors onResume: the overload calls super.onPause and, when update is true, notifies
		// the application.
		onPause(true);
	}

	/**
	 * Pause hook for child classes; notifies the application only when update is true
	 */
	public void onPause(boolean update) {
		super.onPause();
		if (update)
			G.app.activityPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The application is notified after the framework has torn the activity down.
		G.app.activityDestroy(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics start is reported on every onStart, paired with the stop report in onStop.
		getGAHelper().reportActivityStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The application is notified before analytics records the stop.
		G.app.activityStop(this);

		getGAHelper().reportActivityStop();
	}



	/**
	 * Returns null, so no dialog is built through this hook.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Mark the activity as created after a short delay
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the flag is set on that same thread half a
		// second after creation finishes.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				bActivityCreated = true;
			}
		}, 500);

		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Static so any Activity can apply the same styling; it does nothing without an action bar. It
	 * hides the title and, when the home icon has a parent view, gives the parent a background
	 * drawable and gives the icon wrap-content params with 20 px side margins.
	 */
	public static void setActionBarHomeBackground(Activity activity)
	{
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
		{
			// unable title
			actionBar.setDisplayShowTitleEnabled(false);

			ImageView iv = (ImageView) activity.findViewById(android.R.id.home);
			if (iv != null && iv.getParent() != null)
			{
				((View) iv.getParent()).setBackgroundResource(R.drawable.actionbar_home_background);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 20, 0);
				iv.setLayoutParams(params);
			}
		}
	}

    /**
     * Returns true only when the database object exists, reports that it exists, and its cities
     * query returns at least one row. If that query throws a NullPointerException, it deletes the
     * database file, clearing all application data when the delete returns false, and returns
     * false.
     */
    protected Boolean checkDataBaseExist()
	{
		SmartmovesDB DB = G.app.getDB();

		Boolean bdd = false;

		if (DB != null)
		{
			if (!DB.isExist())
			{
				bdd = false;
			} else
			{
				try
				{
					Cursor cCities = DB.getAllCities();
					if (cCities != null && cCities.getCount()>0)
					{
						// DB is Ready with mandatory table
						bdd = true;
					}
					// The cursor is closed whether or not it held rows.
					if (cCities != null)
						cCities.close();
				} catch (NullPointerException e)
				{
					Logger.getLogger().i("Boot - cCities NullPointerException "+e.toString());

					// Delete DB
					Logger.getLogger().i("Boot - deleteDatabase");
					// The path is built from the package name and the db_name string resource plus
					// ".db".
					if (!this.deleteDatabase("data/data/" + this.getPackageName() + "/databases/"+getString(R.string.db_name)+".db"))
					{
						G.app.clearApplicationData();

						Logger.getLogger().i("Boot - clearApplicationData");
					}

					Logger.getLogger().i("Boot - restartApp");
				}
			}
		}

		return bdd;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so subclasses can reach the menu items later.
		mainMenu = menu;
		
		int layoutResId = getMenuLayoutResId();
		// The getter is called again for the inflate, so an override must return the same id both
		// times.
		if (layoutResId > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(getMenuLayoutResId(), menu);
		}
		
		// The superclass result decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
		// Removes the entry stored under this class's name, then finishes with the rightward
		// transition; the Up button and the hardware Back key both land here.
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Transfer menu key to popup action bar
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)
		{
			View overflowItem = findViewById(R.id.more_overflow_item);
			if (overflowItem != null)
			{
				overflowItem.callOnClick();
				handled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed here, so the framework's own back handling never runs for the key.
			onBackPressed();
			handled = true;
		}

		if (!handled)
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	// crouton
	private final Map<String, Crouton> croutons = new HashMap<>();

	/**
	 * Returns a random UUID string as the crouton's id; duration goes straight into the crouton
	 * configuration.
	 */
	protected String showLoadingCrouton(int res, final int duration)
	{
		String _id = UUID.randomUUID().toString();
		View crouton_loading_view = getLayoutInflater().inflate(R.layout.crouton_loading, null);
		TextView crouton_loading_tv = (TextView) crouton_loading_view.findViewById(R.id.crouton_loading_tv_text);

		Crouton crouton_loading = Crouton.make(this, crouton_loading_view);
		croutons.put(_id, crouton_loading);

		crouton_loading_tv.setText(getString(res));

		crouton_loading.setConfiguration(new Configuration.Builder().setDuration(duration).build());

		crouton_loading.show();

		return _id;
	}

	protected void hideCrouton(String croutonId)
	{
		// Unknown or already hidden ids return null from remove and are ignored.
		Crouton c = croutons.remove(croutonId);
		if (c != null)
			Crouton.hide(c);
	}

	/**
	 * Finish the application with verification
	 **/
	public void finishApp() {
		// Defaults to asking the user before quitting.
		finishApp(true);
	}

	/**
	 * Finish the application with verification
	 **/
	public void finishApp(final boolean withAlertDialog) {


		// With withAlertDialog, asks for confirmation through DialogYesNo or a standard alert,
		// chosen by a boolean resource. On Yes, or with no dialog at all, it sends
		// "app_state_background" with 1L to the service and finishes the application; the No
		// button only closes the alert.
		final AppActivity activity = this;
		final Runnable endActivityRunnable = new Runnable() {
			@Override
			public void run() {
				if (withAlertDialog) {
					if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
						final DialogYesNo d = new DialogYesNo(activity);
						d.setActionYes(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d.getDialog().dismiss();

								G.app.svc.launch("app_state_background", 1L);

								// App Finish
								G.app.applicationFinish();
							}
						});
						d.show();
					} else {
						new AlertDialog.Builder(AppActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.quit)
								.setMessage(R.string.really_quit)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										if (dialog != null)
											dialog.dismiss();

										// Service state
										G.app.svc.launch("app_state_background", 1L);

										// App Finish
										G.app.applicationFinish();
									}

								})
								.setNegativeButton(R.string.no, null)
								.show();
					}
				} else {
					// Service state
					G.app.svc.launch("app_state_background", 1L);

					// App Finish
					G.app.applicationFinish();
				}
			}
		};

		// The same runnable is passed for both answers, so the exit continues either way; when the
		// call returns false, the runnable is run here directly.
		if (!MemberJourneyTracking.askKeepTrackingEnabled(this, endActivityRunnable, endActivityRunnable))
			endActivityRunnable.run();

	}

	/**
	 * Result codes of areLocationServicesAvailable.
	 */
	public static final int LOCATION_SERVICES_AVAILABLE = 0;
	public static final int GOOGLE_PLAY_SERVICES_UNAVAILABLE = 1;
	public static final int LOCATION_SERVICES_DISABLED = 2;

	/**
	 * Checks Play services first, which may show their error dialog, then searches the
	 * allowed-providers setting for the GPS or network name. For example "gps,network" gives
	 * LOCATION_SERVICES_AVAILABLE and "" gives LOCATION_SERVICES_DISABLED.
	 */
	public int areLocationServicesAvailable() {
		boolean playServicesAvailable = servicesConnected();
		if (playServicesAvailable) {
			// Verify GPS available : If no GPS available, can have error
			String LocationProviders = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (LocationProviders.contains(LocationManager.GPS_PROVIDER)
					|| LocationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
				return LOCATION_SERVICES_AVAILABLE;
			} else {
				return LOCATION_SERVICES_DISABLED;
			}
		}
		else {
			return GOOGLE_PLAY_SERVICES_UNAVAILABLE;
		}
	}

	// HTTP Client
	private HttpAsync httpXml;
	/**
	 * Set when the user declines the update dialog; checkDatabaseUpdate then sends no request for
	 * the rest of that calendar day and resumes the next day.
	 */
	private Date updateRefusedDate = null;

	/**
	 * The screen that started the check; it is finished once a patch or download activity is
	 * launched, and it may be an activity other than this one.
	 */
	private AppActivity appActivity;

	public void checkDatabaseUpdate(AppActivity appActivity) {

		if (updateRefusedDate == null || !Tools.areSameDay(new Date(), updateRefusedDate)) {

			this.appActivity = appActivity;

			// The anonymous HttpAsync passes its own tag, response and exception fields to
			// xmlLoaded or xmlError.
			httpXml = new HttpAsync() {
				@Override
				public void onSuccess() {
					xmlLoaded(tag, response);
				}

				@Override
				public void onError() {
					xmlError(tag, exception);
				}
			};

			Logger.getLogger().i("Verify Database Update");
			httpXml.request(getString(R.string.url_xml_db));
		}
	}

	protected void xmlLoaded(String[] tag, byte[] response) {
		Logger.getLogger().i("Boot - Verify Database Update => success");
		// The bytes are decoded with the platform default charset.
		String xml = new String(response);

		// Populate Template Object
		SimpleParsing sp = new SimpleParsing();

		Document doc;

		try {
			doc = sp.getDomElement(xml);
		} catch (Exception e) {
			Logger.getLogger().i("Boot - Verify Database Update => Exception");
			return;
		}

		if (doc == null) {
			Logger.getLogger().i("Boot - Verify Database Update => Document null");
		} else {

			// get root element & document element
			Element root = doc.getDocumentElement();

			// The first dict element under the root is the base node for the relative XPath
			// queries below.
			NodeList nldictroot = root.getElementsByTagName("dict");
			Node ndictroot = nldictroot.item(0);

			XPath xpath = XPathFactory.newInstance().newXPath();

			// remove empty text nodes
			XPathFactory xpathFactory = XPathFactory.newInstance();

			// XPath to find empty text nodes.
			XPathExpression xpathExp = null;
			try {
				xpathExp = xpathFactory.newXPath().compile(
						"//text()[normalize-space(.) = '']");
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			if (xpathExp != null) {
				NodeList emptyTextNodes = null;
				try {
					emptyTextNodes = (NodeList)
							xpathExp.evaluate(doc, XPathConstants.NODESET);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				if (emptyTextNodes != null) {
					// Remove each empty text node from document.
					for (int i = 0; i < emptyTextNodes.getLength(); i++) {
						Node emptyTextNode = emptyTextNodes.item(i);
						emptyTextNode.getParentNode().removeChild(emptyTextNode);
					}
				}
			}

			// Network infos are key / value pairs inside array/dict
			try {
				Node nm1 = (Node) xpath.evaluate("array/dict/array/string", ndictroot, XPathConstants.NODE);
				Node nm2 = (Node) xpath.evaluate("array/dict/integer", ndictroot, XPathConstants.NODE);
				String NetworkId = null;
				String NetworkFormat = null;
                String NetworkVersion = null;

				// The first array/dict under the root dict holds the alternating key and value
				// elements.
				Node nArray = (Node) xpath.evaluate("array/dict", ndictroot, XPathConstants.NODE);
				NodeList nDictChildren = nArray.getChildNodes();

				// Each child is Key / Value
				for (int i=0; i<nDictChildren.getLength(); i++)
				{
					Node nCurrentNode = nDictChildren.item(i);
					if (nCurrentNode.getNodeName().equals("key"))
					{
						String textContent = nCurrentNode.getTextContent();
						if ("NetworkID".equals(textContent))
						{
							NetworkId = nCurrentNode.getNextSibling().getTextContent();
						}
						else if ("NetworkFormat".equals(textContent))
						{
							NetworkFormat = nCurrentNode.getNextSibling().getTextContent();
						}
						else if ("NetworkVersion".equals(textContent))
						{
							NetworkVersion = nCurrentNode.getNextSibling().getTextContent();
						}
					}
				}

				// All three values and a database are required; format and version are compared as
				// strings, so any textual difference triggers an update.
				if (NetworkId != null && NetworkFormat != null && NetworkVersion != null && G.app.getDB() != null) {

					final oDb oDbInfos = (oDb) G.app.getDB().getDbInfo();
					if (oDbInfos != null) {
						if (oDbInfos.getFormat().compareTo(NetworkFormat) != 0
								|| oDbInfos.getVersion().compareTo(NetworkVersion) != 0) {

							// On the boot screen, update without asking
							if (appActivity instanceof BootSplashActivity) {
								updateDatabase(NetworkFormat, NetworkVersion, oDbInfos);
							} else {

								// Launch update
                                final String networkFormat = NetworkFormat;
                                final String networkVersion = NetworkVersion;
								final DialogYesNo dialogYesNo = new DialogYesNo(appActivity,
										R.string.dialog_popup_update_database_title,
										R.string.dialog_popup_update_database_desc,
										R.string.dialog_cancel_button,
										R.string.dialog_ok_button);
								dialogYesNo.setActionYes(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (dialogYesNo.getDialog() != null)
											dialogYesNo.getDialog().dismiss();
										updateDatabase(networkFormat,
												networkVersion, oDbInfos);
									}
								});
								dialogYesNo.setActionNo(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (dialogYesNo.getDialog() != null)
											dialogYesNo.getDialog().dismiss();
										updateRefusedDate = new Date();
									}
								});
								// Touching outside does not cancel the dialog, so only its buttons
								// close it.
								dialogYesNo.getDialog()
										.setCanceledOnTouchOutside(false);
								dialogYesNo.show();
							}
						}
					}
				}
				else
				{
					// When values are missing but a database exists, nothing happens.
					if (G.app.getDB() == null)
					{
						// no previous db, download
						Logger.getLogger().i("Boot - No Previous Database");
						launchDataBaseDownload();
					}
				}

			} catch (XPathExpressionException e) {

				Logger.getLogger().i("Boot - Verify Database Update => XPathExpressionException " + e.toString());

				e.printStackTrace();
			}

		}
	}

	protected void xmlError(String[] tag, Exception exception) {
		// Request errors are only logged, so a failed check leaves the current database in place.
		Logger.getLogger().i("Boot - Verify Database Update => Error");
        // nothing to do here
	}

	/**
	 * Set by updateDatabase and passed to the patch activity as intent extras by patchLoaded.
	 */
	private String newNetworkFormat = null;
	private String newNetworkVersion = null;
	/**
	 * Decompresses the response with Gzip.scanZIP and converts it to a string. The old patch file
	 * "patch_<db_name>.txt" is replaced and the patch activity is started with the new version and
	 * format. If decompression or conversion fails, it launches the full download instead.
	 */
	public void patchLoaded(String[] tag, byte[] response) {

		Logger.getLogger().i("Boot - Patch Loaded => Success");

		byte[] unzipData = null;

		try {
			unzipData = Gzip.scanZIP(response);
		} catch (DataFormatException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		}

		if (unzipData != null) {
			try {
				patchData = TypeTools.byteArrayToString(unzipData);
			} catch (UnsupportedEncodingException e) {
			}
			if (patchData != null) {
				Logger.getLogger().i("Boot - Patch Loaded => Data OK");
				G.app.context.deleteFile("patch_"+G.app.context.getString(R.string.db_name)+".txt");
				FileTool.writeToFile(G.app.context, "patch_"+G.app.context.getString(R.string.db_name)+".txt", patchData);

				// Call patch
				isPatchingDataBase = true;
				Intent intent = Tools.createIntentByPackage(this,DataBasePatchActivity.class);
				intent.putExtra(NETWORK_VERSION, newNetworkVersion);
				intent.putExtra(NETWORK_FORMAT, newNetworkFormat);
				G.set("new_intent", null);
				startActivity(intent);
				AnimationTool.leftTransitionAnimation(this);
				// The entry under appActivity's class name is removed only if present, and then
				// that screen is finished.
				if (appActivity != null && G.get(appActivity.getClass()
						.getName()) != null)
					G.del(appActivity.getClass().getName());
				if (appActivity != null)
					appActivity.finish();

			} else {
				Logger.getLogger().i("Boot - Patch Loaded => Launch Complete Download");
				launchDataBaseDownload();
			}
		} else {
			Logger.getLogger().i("Boot - Patch Loaded => Launch Complete Download");
			launchDataBaseDownload();
		}

	}

	/**
	 * Any patch request error falls back to the full download.
	 */
	public void patchError(String[] tag, Exception e) {
		Logger.getLogger().i("Boot - Patch Error => Launch Complete Download");
		// Launch complete database download...
		launchDataBaseDownload();
	}

	private boolean isPatchingDataBase = false;
	public boolean isPatchingDataBase() {
		return isPatchingDataBase;
	}

	private String patchData = null;

	/**
	 * The patch key joins the stored and network versions with "-", with dots turned into
	 * underscores. For example, stored "1.2" and network "1.3" give "1_2-1_3".
	 */
	private void updateDatabase(String networkFormat,
								String networkVersion, oDb oDbInfos) {
		Logger.getLogger().i("Boot - Verify Database Update => Update to do");

		// Storage informations
		newNetworkFormat = networkFormat;
		newNetworkVersion = networkVersion;

		// Call Web Service
		HttpAsync httpPatch = new HttpAsync() {
			@Override
			public void onSuccess() {
				patchLoaded(tag, response);
			}

			@Override
			public void onError() {

				patchError(tag, exception);
			}
		};

		Logger.getLogger().i("Boot - Verify Database Update => Launch Patch");

		httpPatch.request(WsUrl.getPatchDbUrlString(
				oDbInfos.getVersion().replace('.', '_') + "-" + networkVersion.replace('.', '_')));
	}

	/**
	 * Call the database download process activity
	 */
	protected void launchDataBaseDownload() {
		// Starts the download activity with the leftward transition, then removes appActivity's
		// entry and finishes it; when appActivity is null, only the new activity starts.
		Logger.getLogger().i("Boot - launchDataBaseDownload");
		Intent intent = Tools.createIntentByPackage(this,DataBaseDownloadActivity.class);
		G.set("new_intent", null);
		startActivity(intent);
        AnimationTool.leftTransitionAnimation(this);
		if (appActivity != null && G.get(appActivity.getClass().getName()) != null)
			G.del(appActivity.getClass().getName());
		if (appActivity != null)
			appActivity.finish();
	}

	/**
	 * When Play services are unavailable it shows the error dialog the library returns, if any,
	 * and returns false.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// In debug mode, log the status
			Logger.getLogger().d("Location Updates", "Google Play services is available.");
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			// Display an error dialog
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			if (dialog != null) {
				dialog.show();
			}
			return false;
		}
	}

	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Each call builds a fresh Permission wrapper around this activity, and so do the two checks
	 * below.
	 */
	public void requestPermission(int permissionRequest){

		Permission permission = new Permission(this);
		permission.requestPermission(permissionRequest);

	}

	public boolean canAccessLocation() {
		Permission permission = new Permission(this);
		return permission.canAccessLocation();
	}

	public boolean canAccessStorage() {
		Permission permission = new Permission(this);
		return permission.canAccessStorage();
	}

	/**
	 * Static, so the summary and counter persist for the whole process across activities.
	 */
	public static String InstallConversionData="";
	public static int sessionCount=0;
	// Stores a summary of the AppsFlyer install conversion data, only once
	public static void setInstallData(Map<String, String> conversionData) {
		if(sessionCount==0){
			String install_type = "Install Type: " + conversionData.get("af_status") + "\n";
			String media_source = "Media Source: " + conversionData.get("media_source") + "\n";
			String install_time = "Install Time(GMT): " + conversionData.get("install_time") + "\n";
			String click_time = "Click Time(GMT): " + conversionData.get("click_time") + "\n";
			String is_first_launch = "Is First Launch: " + conversionData.get("is_first_launch") + "\n";

			InstallConversionData += install_type + media_source + install_time + click_time + is_first_launch;

			sessionCount++;
		}
	}
}
