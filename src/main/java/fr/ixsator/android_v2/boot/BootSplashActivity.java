/*
 * Shows the splash screen at start-up, records the screen size in portrait terms, and decides
 * whether the local database must be downloaded before moving to the member or home screen.
 * onCreate checks the city table, the dbappversion column, the Db info row and its app version;
 * any failed check sets bLoadDataBase. When the database is usable and a complete stored user
 * exists, it asks the member web service, without waiting, whether that user is still associated.
 * After 2.5 seconds a posted task opens the download, member or home screen and finishes this
 * activity, unless the class-name entry is gone or isPatchingDataBase returns true.
 */
package fr.ixsator.android_v2.boot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonMember;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class BootSplashActivity extends AppActivity 
{
	public static final String TAG = "BootSplashActivity";
	public static final String PATCH_DATA = "Patch_Data";
	
	/**
	 * Settings key that onCreate sets to true on every launch.
	 */
	private static final String SHOW_DIALOG_GPS_DISABLE = "SHOW_DIALOG_GPS_DISABLE";
	
	private ImageView iv_gdlyon;
	private ImageView iv_logo;
	private ImageView iv_voiture;
	private ImageView iv_pieton;
	private ImageView iv_car;
	private ImageView iv_velo;
	private ImageView iv_ixsator;
	private ImageView iv_transdev;
	
	private SmartmovesDB DB;
	private Activity activity;
	/**
	 * True when the database must be downloaded. It is set in onCreate and read by the delayed
	 * task to pick the next screen.
	 */
	private boolean bLoadDataBase = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boot_splash_activity);
		
		activity = this;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        int screen_height ;
        int screen_width;
        
        // Swaps the sides so that height is always the larger one. Example: a 1920x1080 landscape
        // metric stores height 1920 and width 1080.
        if( displaymetrics.heightPixels > displaymetrics.widthPixels)
        {
        	screen_height = displaymetrics.heightPixels;
        	screen_width = displaymetrics.widthPixels;
        }
        else
        {
        	screen_height = displaymetrics.widthPixels;
        	screen_width = displaymetrics.heightPixels;
        }
        
        G.set("screen_width", screen_width);
        G.set("screen_height", screen_height);
        
        SettingsManager.saveBoolean(this, SHOW_DIALOG_GPS_DISABLE, true);
        
        if(iv_gdlyon != null && iv_gdlyon.getDrawable() != null)
			Resizer.resizeImageObject(iv_gdlyon, ((BitmapDrawable)iv_gdlyon.getDrawable()).getBitmap(), 0.6);
        
        if(iv_logo != null && iv_logo.getDrawable() != null)
			Resizer.resizeImageObject(iv_logo, ((BitmapDrawable)iv_logo.getDrawable()).getBitmap(), 0.9);
        
        if(iv_voiture != null && iv_voiture.getDrawable() != null)
			Resizer.resizeImageObject(iv_voiture, ((BitmapDrawable)iv_voiture.getDrawable()).getBitmap(), 0.22);
        
        if(iv_pieton != null && iv_pieton.getDrawable() != null)
			Resizer.resizeImageObject(iv_pieton, ((BitmapDrawable)iv_pieton.getDrawable()).getBitmap(), 0.22);
        
        if(iv_car != null && iv_car.getDrawable() != null)
			Resizer.resizeImageObject(iv_car, ((BitmapDrawable)iv_car.getDrawable()).getBitmap(), 0.14);
		
        if(iv_velo != null && iv_velo.getDrawable() != null)
        	Resizer.resizeImageObject(iv_velo, ((BitmapDrawable)iv_velo.getDrawable()).getBitmap(), 0.22);

		if(iv_ixsator != null && iv_ixsator.getDrawable() != null)
			Resizer.resizeImageObject(iv_ixsator, ((BitmapDrawable)iv_ixsator.getDrawable()).getBitmap(), 0.3);

		if(iv_transdev != null && iv_transdev.getDrawable() != null)
			Resizer.resizeImageObject(iv_transdev, ((BitmapDrawable)iv_transdev.getDrawable()).getBitmap(), 0.3);
		
		G.app.isForeground = true;
		if(G.app.svc != null) G.app.svc.launch("app_state_foreground", 1L);
		
		DB = G.app.getDB();
		Cursor cCities = null;
		
		// The city query runs only when the database exists. A NullPointerException there is
		// treated as a broken database: the file is deleted, or app data is cleared if deletion
		// fails, and the activity finishes and restarts the app. The return keeps the delayed
		// routing from being scheduled.
		if (DB != null && DB.isExist())
		{
			try
			{
				cCities = DB.getAllCities();
			}
			catch (NullPointerException e)
			{
				Logger.getLogger().i("Boot - cCities NullPointerException " + e.toString());
				Logger.getLogger().i("Boot - deleteDatabase");
				
				if (deleteDatabase("data/data/" + getPackageName() + "/databases/" + getString(R.string.db_name) + ".db") == false)
				{
					G.app.clearApplicationData();
					Logger.getLogger().i("Boot - clearApplicationData");
				}
				
				Logger.getLogger().i("Boot - restartApp");
				
				G.del(BootSplashActivity.this.getClass().getName());
				finish();
				G.app.restartApp();
				
				return;
			}
		}
		
		// No cursor, or a cursor with zero rows, means there are no cities, so a download is
		// needed. The cursor is closed once counted.
		if (cCities == null || cCities.getCount() <= 0)
		{
			bLoadDataBase = true;
		}
		else
		{
			bLoadDataBase = false;
		}
		
		if (cCities != null) cCities.close();
		
		// These checks run only when cities exist. A missing dbappversion column, a missing Db
		// info row, or a null app version each forces a download.
		if (bLoadDataBase == false && DB != null)
		{
			if (G.app.existsColumnInTable("Db", "dbappversion") == false)
			{
				bLoadDataBase = true;
			}
			else
			{
				oDb oDBinfos = (oDb)DB.getDbInfo();
			
				if (oDBinfos == null)
				{
					bLoadDataBase = true;
				}
				else
				{
					if (oDBinfos.getAppVersion() == null) bLoadDataBase = true;
					
					oUser user = G.app.getUser_2();
			 		
			 		// Only a user with a non-empty mail, a positive subscription id and a positive
			 		// getAdd value is checked. The request runs asynchronously, and its callbacks
			 		// pass the request's tag and response or exception to the two handlers below.
			 		if(user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0)
			 		{
						JsonMember cMember = new JsonMember();
						cMember.setId(user.getAbnId());
						cMember.setLogin(user.getMail());
						
						HttpsAsyncJson httpCheckUserAssociation = new HttpsAsyncJson() {
							@Override public void onSuccess() { checkUserAssociationSuccess(tag, response); }
							@Override public void onError() { checkUserAssociationError(tag, exception); }
						};
						
						httpCheckUserAssociation.request(WsUrl.getMemberUrlString(activity.getString(R.string.url_member_check_user_association)), 
								28, cMember);
					}
				}
			}
		}

        // The update check runs only when no full download is planned.
        if (bLoadDataBase == false) checkDatabaseUpdate(BootSplashActivity.this);
        
		// Registers this activity under its class name. The delayed task and
		// checkUserAssociationSuccess test this entry to learn whether the splash is still
		// waiting.
		G.set(getClass().getName(), this);
		Handler handler = new Handler();
		Logger.getLogger().i("Boot - launch post delayed");
        
		handler.postDelayed(new Runnable()
		{
			public void run()  
	 		{  
				Logger.getLogger().i("Boot - post delayed start");
				
				// If the class-name entry is gone, nothing is launched and the activity is not
				// finished here.
				if(G.get(BootSplashActivity.this.getClass().getName()) == null)
				{
					Logger.getLogger().i("Boot - post delayed return");
					return;
				}
				
				// When isPatchingDataBase returns true, the task returns before navigating, so the
				// splash stays open and registered.
				if (isPatchingDataBase()) return;
		        
	        	if (bLoadDataBase)
		        {
					Logger.getLogger().i("Boot - post delayed launch database download");
		        	
		        	Intent intent = Tools.createIntentByPackage(activity, DataBaseDownloadActivity.class); 
		        	G.set("new_intent", null);
		        	startActivity(intent); 
					AnimationTool.leftTransitionAnimation(activity);
		        }
	        	
				if (bLoadDataBase == false)
				{
					Intent intent;
					oUser user = G.app.getUser_2();
							
					G.set("new_intent", null);
					 		
			 		// The member screen opens only when login is enabled and the stored user is
			 		// missing or incomplete; otherwise home opens. Example: with login disabled,
			 		// home opens even with no user.
			 		if((user == null || !(user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0)) && G.app.context.getResources().getBoolean(R.bool.specific_project_login_actived))
			 		{
			 			intent = Tools.createIntentByPackage(activity, MemberActivity.class);
			 			Logger.getLogger().i("Boot - post delayed launch member");
			 		}
			 		else
			 		{
			 			intent = Tools.createIntentByPackage(activity, HomeActivity.class);
			 			Logger.getLogger().i("Boot - post delayed launch home");
			 		}
			 		
		        	startActivity(intent);
					AnimationTool.leftTransitionAnimation(activity);
				}

				// The entry is removed before finishing, so a late association result sees it gone
				// and restarts the app itself.
				G.del(BootSplashActivity.this.getClass().getName());
				finish();
				Logger.getLogger().i("Boot - post delayed finish");
	 		}
	 	}, 2500);
		
		Logger.getLogger().i("Boot - on create finish");
	}

	@Override
	public int getMenuLayoutResId() { return 0; }
	
	/**
	 * Back is ignored, so the splash cannot be dismissed before the delayed routing runs.
	 */
	@Override
	public void onBackPressed() { }

	/**
	 * Converts the XML reply to JSON and returns quietly if there is no Response object. On the
	 * success status code, a Result of "false" (any case) removes the stored user. JSON errors are
	 * only logged.
	 */
	private void checkUserAssociationSuccess(String tag[], String response)
	{
		Logger.getLogger().i("Boot - checkUserAssociationSuccess");
		
		try
		{
			JSONObject jResponseXml =  XML.toJSONObject(response);
			
			if (jResponseXml == null) return;
		
 			JSONObject jResponse = jResponseXml.optJSONObject("Response");
 			
 			if (jResponse == null) return;
 			
 			int iStatusCode = jResponse.optInt("StatusCode");
			
			if (iStatusCode == activity.getResources().getInteger(R.integer.webservices_success_status_code))
			{
				String sResult = jResponse.optJSONObject("Data").optString("Result");
				
				if (sResult.compareToIgnoreCase("false") == 0)
				{
					G.app.getDB().removeUser(false);
					
					// A restart is needed only if the splash has already routed and unregistered.
					// While it is still registered, the delayed task reads the user afterwards and
					// sees that it was removed.
					if (G.get(BootSplashActivity.this.getClass().getName()) == null)
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							
							public void run()  { G.app.restartApp(); }
						}, 100);
					}
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().i("Boot - checkUserAssociationSuccess => JSONException : " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Only logs. The stored user is kept and the routing is unchanged.
	 */
	private void checkUserAssociationError(String tag[], Exception e)
	{
		Logger.getLogger().i("Boot - checkUserAssociationError");
	}
}
