package fr.ixsator.android_v2.itinisere.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.adapter.DisruptionEventCommentsAdapter;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsMyAlertsActivity;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficAsset;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DropDownAnim;
import fr.ixsator.android_v2.tool.GeocoderTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows a single road traffic event or road asset, looked up by the id and type passed in the
 * intent extras, along with its icon, location, dates and description.
 */
public class DisruptionEventActivity extends AppActivity
{
	private Activity activity;
	
	private Context context;
	private SmartmovesDB DB = null;
	
	/**
	 * Intent extra data to get the current transmitted disruption event id
	 */
	public static final String EXTRA_DISRUPTION_EVENT_ID = DisruptionEventActivity.class.getName() + "EXTRA_DISRUPTION_EVENT_ID"; 
	
	/**
	 * Intent extra data to get the current transmitted disruption event type 
	 */
	public static final String EXTRA_DISRUPTION_EVENT_TYPE = DisruptionEventActivity.class.getName() + "EXTRA_DISRUPTION_EVENT_TYPE";
	
	/**
	 * Intent extra data to know if this activity was invoked from mapRoadTrafficActivity
	 */
	public static final String EXTRA_DISRUPTION_EVENT_FROM_MAP = DisruptionEventActivity.class.getName() + "EXTRA_DISRUPTION_EVENT_FROM_MAP";
	
	private RoadTrafficEvent event;
	
	private RoadTrafficAsset asset;
	
	/**
	 * Image view of the road traffic event picto
	 */
	private ImageView iv_picto;
	
	/**
	 * The location label
	 */
	private TextView tv_location;
	
	/**
	 * The comments textview
	 */
	private TextView tv_disruption_event_comments;
	
	/**
	 * The verbose type
	 */
	private TextView tv_verbose_type;
	
	/**
	 * The event type
	 */
	private int type;
	
	/**
	 * The message linearlayout
	 */
	private LinearLayout ll_message;
	
	/**
	 * The message textview
	 */
	private TextView tv_message;
	
	/**
	 * The location linearlayout
	 */
	private LinearLayout ll_location;
	
	/**
	 * If the activity was launched from the road traffic map
	 */
	private boolean doesComeFromMap = false;
	
	private String location;
	private String description;
	private String latitude;
	private String longitude;
	private boolean bMessageDisplayed;
	private int initialMessageHeight;
	private TextView tv_date;
	private String starttime;
	private String endtime;
	private int icon;
	private String state;
	private String title;
	
	private String stype;
	//action bar
	private ActionBar actionBar;
	//adapter
	private DisruptionEventCommentsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.disruption__event_activity);
		
		context = this;
		activity = this;
		
		DB = G.app.getDB();
		
		//set up the actionbar
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	
		//the activity is just started
		G.set(getClass().getName(), this);

		//get extra data if available
		Bundle infoBundle = getIntent().getExtras();
		
		if((infoBundle != null))
		{
			// Rejects both a missing id and an empty one.
			if((infoBundle.getString(EXTRA_DISRUPTION_EVENT_ID) != null) && (infoBundle.getString(EXTRA_DISRUPTION_EVENT_ID, "").length() > 0))
			{
				String stringId = infoBundle.getString(EXTRA_DISRUPTION_EVENT_ID);
				type = infoBundle.getInt(EXTRA_DISRUPTION_EVENT_TYPE, 0);
				
				//Road traffic event
				if(type == 0)
				{
					//get the road traffic event coming from the db
					event = DB.getRoadTrafficEvent(stringId);
				}
				else if(type == 1)
				{
					//get asset coming from db
					asset = DB.getRoadTrafficAsset(stringId);
				}
				
				// The from-map flag is read only when a valid id was passed. Otherwise it stays
				// false, and the map menu opens a new map.
				doesComeFromMap = infoBundle.getBoolean(EXTRA_DISRUPTION_EVENT_FROM_MAP, false);
				
			}	
		}
		
		// Only type 0 (road traffic event) and type 1 (asset) load anything, so a missing or empty
		// id or any other type closes the activity before any view is set up.
		if(event == null && asset == null)
		{
			finish();
		}
		else
		{
			// Reaching this branch means the asset was loaded. Assets have no title and no end
			// time.
			if(event == null)
			{
				title = "";
				if(asset.getRoadName() != null)
				{
					location = asset.getRoadName().isEmpty()? "":asset.getRoadName();
				}
				else
				{
					location = "";
				}
				
				description = asset.getDescription();
				// The update date is stored in milliseconds; it is put in the pattern parsed below.
				starttime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(Long.parseLong(asset.getUpdateDate())));
				latitude = asset.getLatitude();
				longitude = asset.getLongitude();
				
				// The state is upper-cased so casing does not matter. "CLOSED" must match exactly,
				// while "NEEDSPECIAL" only has to appear in it. A null or any other state shows
				// the opened pass icon.
				if(asset.getState() != null && asset.getState().toUpperCase().contentEquals("CLOSED"))
				{
					icon = R.drawable.disruption__mountainpass_closed;
				}else if(asset.getState() != null && asset.getState().toUpperCase().contains("NEEDSPECIAL"))
				{
					icon = R.drawable.disruption__mountainpass_special_equipment;
				}else
				{
					icon = R.drawable.disruption__mountainpass_opened;
				}
			}
			else if(asset == null)
			{
				//current selected road traffic event type
				title = context.getString(RoadTrafficEventType.fromName(event.getType()).getNameID());
				
				if(event.getRoadName() != null)
				{
					location = event.getRoadName().isEmpty()? "":event.getRoadName();
				}
				else
				{
					location = "";
				}
				
				description = event.getDescription();
				starttime = event.getStartTime();
				endtime = event.getEndTime();
				latitude = event.getLatitude();
				longitude = event.getLongitude();
				stype = event.getType();
				
		     	//Set the icon 
		     	icon = RoadTrafficEventType.fromName(stype).getImage();
		     	
		     	SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.datetimecomplete_format), Locale.getDefault());
		     	
		     	Date eventStartDate = null;
		     	Date eventEndDate = null;
		     	
		    	try {
					// The stored times are milliseconds (the parser unwraps "/Date(ms+hhmm)/").
					// Both dates share one try, so if the start fails to parse, the end is never
					// parsed and neither line is shown.
					eventStartDate = new Date(Long.parseLong(event.getStartTime()));
					eventEndDate = new Date(Long.parseLong(event.getEndTime()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

		    	//Switch to the display pattern
		     	dateFormat.applyPattern(context.getString(R.string.datetimeall_format));
		     	
		     	//Initialize the time string
		     	starttime = "";
		     	
		     	//Set start text if it is different of null
		     	if(eventStartDate != null)
		     	{
		     		// Builds "from <start>", then a newline only if both dates exist, then "to
		     		// <end>", so either half can appear on its own.
		     		starttime = context.getString(R.string.event_display_from) + dateFormat.format(eventStartDate);
		     	}
		     	
		     	//check if both time are not null
		     	if((eventStartDate != null) && (eventEndDate != null))
		     	{
		     		starttime = starttime + "\n";
		     	}
		     	
		     	//Set end text if it is different of null
		     	if(eventEndDate != null)
		     	{
		     		starttime = starttime + context.getString(R.string.event_display_to) + dateFormat.format(eventEndDate);
		     	}
			}
			
			// For an asset, starttime still holds the update date and is reformatted here.
			// endtime is set only in the event branch. Whenever parsing fails, the existing string
			// is kept as it is.
			Date dateStart = null;
			Date dateEnd = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			try {
				 if(starttime != null)
				 {
					 dateStart = sdf.parse(starttime);
				 }
				 if(endtime != null)
				 {
					 dateEnd = sdf.parse(endtime);
				 }

			} catch (ParseException e) 
			{
				e.printStackTrace();
			} 
			
			SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
			
			if(dateStart != null)
			{
				starttime = formater.format(dateStart);
			}
			if(dateEnd != null)
			{
				endtime = formater.format(dateEnd);
			}
			
			initComponents();
		}
	}

	/**
	 * Init components
	 */
	private void initComponents()
	{
		//init view
		ll_message = (LinearLayout) findViewById(R.id.disruption_event_activity_ll_message);
		tv_message = (TextView) findViewById(R.id.disruption_event_activity_tv_message);
		
		tv_verbose_type = (TextView) findViewById(R.id.disruption_event_activity_verbose_type);
		
		iv_picto = (ImageView) findViewById(R.id.disruption_event_activity_picto);
		
		tv_disruption_event_comments = (TextView) findViewById(R.id.disruption_event_activity_comments);
		
		//init location display view
		ll_location = (LinearLayout) findViewById(R.id.disruption_event_activity_ll_location);
		tv_location = (TextView) findViewById(R.id.disruption_event_activity_tv_location);

		tv_date = (TextView) findViewById(R.id.disruption_event_activity_tv_date);
		
		iv_picto.setImageResource(icon);
		tv_verbose_type.setText(title);
		
		tv_location.setText(location);
		tv_date.setText(starttime);
		tv_disruption_event_comments.setText(description);
		
		//hide at first
		ll_message.measure(0, 0);       //must call measure!
		initialMessageHeight = ll_message.getMeasuredHeight();
		ll_message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}
	
	public void refreshData()
	{
		G.app.log("refreshData");
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				
			}
		});
	}
	
	/**
	 * Looks up the street address of the event if latitude and longitude are available
	 * and shows it with a slide-down animation
	 */
	private void searchLocation()
	{
		//get latitude and longitude
		String latitudeStr = latitude;
		String longitudeStr = longitude;
		
		//check values
		if((latitudeStr == null) || (longitudeStr == null))
		{
			return;
		}
		
		Double latitude;
		Double longitude;
		
		//check latitude and longitude value
		try
		{
			latitude = Double.parseDouble(latitudeStr);
			longitude = Double.parseDouble(longitudeStr);			
		}
		catch (NumberFormatException e) 
		{
			return;
		}
		
		//initialize and set listener
		GeocoderTool.GetAddressFromLocationAsyncTask getAddressTask = new GeocoderTool.GetAddressFromLocationAsyncTask(this);
		getAddressTask.setListener(new GeocoderTool.GetAddressAsyncTaskListener<List<oStreet>>()
		{
			@Override
			public void onPreExecute()
			{
				//hide location views
				ll_location.setVisibility(View.GONE);
				tv_location.setText("");
			}

			@Override
			public void onPostExecute(List<oStreet> results)
			{
				//check results nullability and empty results
				if(results == null || results.size() <= 0)
				{
					return;
				}
				
				//get street
				oStreet street = results.get(0);
				
				if(street != null)
				{
					//init location string
					String locationStr = getString(R.string.disruption_event_activity_location);
					
					String thoroughfare = street.getName();
					
					oCity city = street.getCity();

					String locality = "";
					if(city!=null)
						locality = city.getName();
					
					// A missing city only leaves the locality empty, so the address is still
					// shown; a null street or city name shows nothing.
					if(thoroughfare == null || locality == null)
						return;
					
					locationStr = locationStr + thoroughfare + ", "+locality;
					
					//set location
					tv_location.setText((locationStr));
					ll_location.measure(0, 0);
					
					//show views
					ll_location.setVisibility(View.VISIBLE);
			        
					// The measured height plus the vertical padding is the target height the
					// drop-down animation expands to.
					int ll_locationHeight = ll_location.getMeasuredHeight() + ll_location.getPaddingTop() + ll_location.getPaddingBottom();
					
					//get animation duration
			        int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_Duration));
			        
			        //clear animation 
					ll_location.clearAnimation();
					
					//create show location animation
					DropDownAnim animVisible = new DropDownAnim(ll_location, ll_locationHeight, true);
					animVisible.setDuration(slideDuration);
					ll_location.startAnimation(animVisible);
				}
			}
		});
		
		//store latitude and longitude into location
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		
		//search street from location
		getAddressTask.execute(location);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		
		//clear the 'new_intent' entry
		G.del("new_intent");
	}
	
	/**
	 * Back button behavior
	 */
	@Override
	public void onBackPressed() 
	{
		// Removes the entry registered under this class name in onCreate, before the activity
		// finishes.
		G.del(getClass().getName());
		finish();
		
		//transition
		AnimationTool.rightTransitionAnimation(activity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//close this activity when the started activity returned OK
		if((requestCode == 0) && (resultCode == RESULT_OK))
		{
			//close this activity
			finish();
		}
	}
	
	@Override
	protected int getMenuLayoutResId() 
	{
		return R.menu.menu_disruption_event_activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled;
		
		switch (item.getItemId()) 
		{
			case R.id.menu_exit_application:
				finishApp();
				
				handled = true;
				break;
			case R.id.menu_roadtraffic_map:
				goToRoadTrafficMap();

				handled = true;	
				break;
				
			case R.id.disrupts_transit:
				
				IntentUtils.callExplicitIntent(this, fr.ixsator.android_v2.disruptions.DisruptionsTransitNetworkActivity.class);
					
				handled = true;	
				break;
				
			case R.id.disrupts_favorites_lines:
				
				IntentUtils.callExplicitIntent(this, DisruptionsMyAlertsActivity.class);
				
				handled = true;	
				break;
				
			case R.id.disrupts_road_events:
			case R.id.disrupts_road_work:
				
				Bundle infoBundle = new Bundle();
				// Exactly one of the two flags is true: road events select "others", and road work
				// selects road works.
				infoBundle.putBoolean(fr.ixsator.android_v2.disruptions.DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_OTHERS, (item.getItemId() == R.id.disrupts_road_events));
				infoBundle.putBoolean(fr.ixsator.android_v2.disruptions.DisruptionEventListActivity.INTENT_EXTRA_DISRUPTION_EVENT_TYPES_ROAD_WORKS, !(item.getItemId() == R.id.disrupts_road_events));
				
				IntentUtils.callExplicitIntentWithExtraBundle(this, fr.ixsator.android_v2.disruptions.DisruptionEventListActivity.class, infoBundle);
				
				handled = true;	
				break;
				
			case R.id.share:
				Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
				
				handled = true;
				break;
				
			case R.id.refresh:
				
				refreshData();
				
				handled = true;	
				break;
				
			case R.id.settings:
				
				IntentUtils.callExplicitIntent(this, SettingsActivity.class);			
				
				handled = true;
				break;
				
			case R.id.welcome_screen:
				// All tracked activities are cleared before the home screen is opened.
				G.app.clearAllActivities();
				IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
				
				handled = true;
				break;
			
			default:
				handled = super.onOptionsItemSelected(item);
				break;	
		}
		
		return handled;
	}
	
	private void goToRoadTrafficMap()
	{
		Class<?> c;
		Activity act;
		
		if(doesComeFromMap)
		{
			act = (Activity)context;
			
			// Removes the registration made in onCreate before finishing, as onBackPressed does.
			G.del(act.getClass().getName());
			
			Intent intent = new Intent();
			
			// When this activity is hosted inside a parent, the result is set on the parent, so
			// whichever activity started the pair receives it.
			if(act.getParent()==null)
				act.setResult(180, intent);
			else
				act.getParent().setResult(180, intent);
			
			act.finish();
			
			//transition
			AnimationTool.rightTransitionAnimation(act);
		}
		else
		{
			c = MapRoadTrafficActivity.class;
			
			Bundle infoBundle = new Bundle();
		
			IntentUtils.callExplicitIntentWithExtraBundle(this, c, infoBundle);
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean handled;
		
		switch(keycode)
		{
			// The back key goes through onBackPressed so the registration removal and the exit
			// transition also run.
			case KeyEvent.KEYCODE_BACK:
			
				onBackPressed();
				handled = true;
			break;
			default:
				handled = super.onKeyDown(keycode, event);
			break;
		}
		
		return handled;
	}
	
}
