/*
 * Base for stored favorites that adds them to or removes them from the local database, shows a
 * crouton message, and mirrors the change to the member server and related features. Insertion and
 * removal branch on the concrete subclass. Each branch stores or deletes through the database,
 * then passes a numeric sync code to synchronizeFavoriteToServer, which builds a JSON payload and
 * queues it with MemberSynchronize only when favorite sync is enabled and a user is stored.
 * Depending on resource flags, an insert may then ask to pin the favorite, register a line for
 * push alerts, offer sign-up after the first favorite, and return to the home screen through
 * backToHomeIfNeeded. Public transit favorites also add or remove a matching favorite stop, and
 * removal first drops any pinned entry for the same id and type.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.api.IFavoriteRemovable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.member.MemberRegisterActivity;
import fr.ixsator.android_v2.notificationPush.ManageNotificationAlertService;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

public abstract class oFavorite extends oBase{

	/**
	 * Local database id and the id known to the member server; this favorite's own sync requests
	 * send both.
	 */
	public abstract int getId();
	public abstract void setId(int id);
	public abstract int getServerId();
	public abstract void setServerId(int id);
	
	/**
	 * Maps the concrete subclass to the type code used for pinned favorites and the pin dialog,
	 * with -1 for any other subclass. These codes are separate from the sync codes in
	 * synchronizeFavoriteToServer, where 9 means street DELETE rather than parking.
	 */
	public int getType(){
		if(this instanceof oFavoriteBikeStation)
			return	8;
		else if(this instanceof oFavoriteJourney)
			return	1001;
		else if(this instanceof oFavoriteLine)		
			return	1002;
		else if(this instanceof oFavoriteParking)	
			return	9;
		else if(this instanceof oFavoritePlace)		
			return 	2;
		else if(this instanceof oFavoriteStop)		
			return	1;
		else if(this instanceof oFavoriteStreet)	
			return	3;
		else return -1;
	}

	/**
	 * Finds the stored favorite that matches a domain object and removes it. Stops are looked up
	 * by logical id, streets by the whole object and the other types by their id, while favorite
	 * objects are used directly. Returns Integer.MIN_VALUE when the type is not recognised or no
	 * favorite is stored, otherwise the instance method's result.
	 */
	public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, Object obj) {
		oFavorite objFavorite = null;
		
		if(obj instanceof oBikeStation)
			objFavorite = DB.getFavoriteBikeStation(((oBikeStation)obj).getId());
		else if(obj instanceof oJourney)
			objFavorite = DB.getFavoriteJourney(((oJourney)obj).getId());
		else if(obj instanceof oLine)
			objFavorite = (oFavoriteLine) DB.getFavoriteLine(((oLine)obj).getId());
		else if(obj instanceof oParking)
			objFavorite = DB.getFavoriteParking(((oParking)obj).getId());
		else if(obj instanceof oPlace)
			objFavorite = DB.getFavoritePlace(((oPlace)obj).getId());
		else if(obj instanceof oStop)
			objFavorite = DB.getFavoriteStopByLogicalStopId(((oStop)obj).getLogicalId());
		else if(obj instanceof oStreet)
			objFavorite = DB.getFavoriteStreet((oStreet)obj);
		else if(obj instanceof oFavoritePtTransit)
			objFavorite = (oFavoritePtTransit) obj;
		else if(obj instanceof oFavorite)
			objFavorite = (oFavorite)obj;
		
		if(objFavorite != null)
			return objFavorite.removeFavoriteWithToast(context, DB);
		
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Removes the favorite stop with the given logical stop id when obj is a stop.
	 */
	public static int removeFavoriteWithToast(Context context, SmartmovesDB DB, Object obj, int id) {
		oFavorite objFavorite = null;
		
		// Any other obj type leaves objFavorite null, so the call returns Integer.MIN_VALUE
		// without touching the database.
		if(obj instanceof oStop)
			objFavorite = DB.getFavoriteStopByLogicalStopId(id);
		
		if(objFavorite != null)
			return objFavorite.removeFavoriteWithToast(context, DB);
		
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Deletes this favorite locally and reports the outcome with a one-second crouton. Returns the
	 * delete count from removeFavoriteFromDB, or -1 when the journey is being tracked or the
	 * subclass matches no branch. When no branch matches, no crouton is shown either.
	 */
	public int removeFavoriteWithToast(Context context, SmartmovesDB DB) {
		boolean showToast = false;
		int messageId = 0;
		int deletesCount = -1;
		
		boolean addfavoritestopuploadactivated = context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites);
		// The pinned entry is keyed by this favorite's local id and getType code and is removed
		// before anything else. A journey that turns out to be tracked therefore loses its pin
		// even though the favorite stays.
		if(addfavoritestopuploadactivated){
			oPinedFavorite pinedFavorite = DB.getPinedFavoriteByType(this.getId(), this.getType());
			if(pinedFavorite != null){
				DB.removePinedFavorite(pinedFavorite.getPinedFavoriteTrippointid(), pinedFavorite.getPinedFavoriteType());
			}
		}

		// These five types share one path, and the removal sync code comes from each subclass
		// through getRemoveCall instead of being written here.
		if(this instanceof oFavoriteBikeStation || this instanceof oFavoriteParking || this instanceof oFavoritePlace || this instanceof oFavoriteStop || this instanceof oFavoriteStreet){
			showToast = true;
			deletesCount = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
			messageId = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
			
			synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
		} else if(this instanceof oFavoriteJourney){

			showToast = true;
			
			// A journey whose id matches the current tracking is kept. Only the warning message is
			// shown, and deletesCount stays -1.
			boolean isItTrackingId = oJourney.matchTracking(getId());

			if (isItTrackingId) {
				messageId = R.string.favorite_journey_not_removed_because_tracking;
			} else {
				deletesCount = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
				messageId = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
				
				synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
			}
		} else if(this instanceof oFavoriteLine){

			showToast = true;
			deletesCount = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
			messageId = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();
			
			Logger.getLogger().d("REMOVE FAVORITE LINE", "Line favorite id "+this.getServerId());
			
			synchronizeFavoriteToServer(((IFavoriteRemovable) this).getRemoveCall(), this.getId(), this.getServerId());
			
			//Delete in server for notification push 
			deleteAlertForNotificationPush((oFavoriteLine)this);
		} 
		else if(this instanceof oFavoritePtTransit){
			// A public transit favorite is not sent to the server itself. Its id is then passed as
			// the stop id used to find and remove the dependent favorite stop, and that removal is
			// what gets synced.
			showToast = true;
			deletesCount = ((IFavoriteRemovable) this).removeFavoriteFromDB(DB);
			messageId = ((IFavoriteRemovable) this).getFavoriteRemovedMessageResId();

			//Remove favorite stop depending on pt transit
			removeFavoriteStopDependingPtTransit(this.getId(), DB);
		}

		if(showToast){
			Tools.showCroutonInCurrentActivity(messageId, Style.INFO, 1000);
		}
		
		return deletesCount;
	}
	
	
	/**
	 * Stores this favorite, then runs the follow-ups for its type. The returned database id counts
	 * as success only when greater than 0, and it stays Integer.MIN_VALUE when the subclass
	 * matches no branch. The first-favorite dialog check runs after every call, whether or not the
	 * insert succeeded.
	 */
	public long insertFavoriteWithToast(Context context, SmartmovesDB DB) {
		boolean showToast = false;
		int messageId = 0;
		long favoriteId = Integer.MIN_VALUE;
		
		// When this flag is on, bike station, journey and parking favorites go through pinning
		// before the home redirect. Other types skip pinning, except public transit, which pins
		// whatever the flag says.
		boolean addfavoritestopuploadactivated = context.getResources().getBoolean(R.bool.specific_project_add_favorites_to_pined_favourites);
		// Ask in a dialog before pinning the new favorite
		boolean displaypinedfavoritesactivity = true;

		if(this instanceof oFavoriteBikeStation)
		{

			favoriteId = DB.insertFavoriteBikeStation((oFavoriteBikeStation)this);
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_bikestation_added;
				
				// 32 is the bike station ADD code, and it is sent as a JsonPlace payload.
				synchronizeFavoriteToServer(32, this.getId(), this.getServerId());
				
				if(addfavoritestopuploadactivated){
					// The dialog path leaves the home redirect to the dialog's buttons, so it
					// happens after the user answers. The direct path pins and redirects at once.
					if(displaypinedfavoritesactivity){
						startDialogToPinedFavorites(context, (int) favoriteId, getType(), DB);
					}else{
						savePinedFavorites((int) favoriteId, getType(), DB);
						backToHomeIfNeeded(context);
					}
				}else{
					backToHomeIfNeeded(context);
				}
			}
		} else if(this instanceof oFavoriteJourney){

			favoriteId = DB.insertFavoriteJourney((oFavoriteJourney)this);
			
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_journey_added;
				
				synchronizeFavoriteToServer(14, this.getId(), this.getServerId());

				if(addfavoritestopuploadactivated){
					if(displaypinedfavoritesactivity){
						startDialogToPinedFavorites(context, (int) favoriteId, getType(), DB);
					}else{
						savePinedFavorites((int) favoriteId, getType(), DB);
						backToHomeIfNeeded(context);
					}
				}else{
					backToHomeIfNeeded(context);
				}
			}	
		} else if(this instanceof oFavoriteLine){
			favoriteId = DB.insertFavoriteLine((oFavoriteLine)this);
			if(favoriteId > 0){
				showToast = true;
				messageId = R.string.favorite_line_added;

				// Lines are never pinned here. Besides the sync with code 3, they are registered
				// for push alerts.
				synchronizeFavoriteToServer(3, this.getId(), this.getServerId());
				
				// Register the line on the server for push notifications
				addAlertForNotificationPush((oFavoriteLine)this);
				backToHomeIfNeeded(context);
			}
						
		} else if(this instanceof oFavoriteParking){

			favoriteId = DB.insertFavoriteParking((oFavoriteParking)this);
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_parking_added;
				
				synchronizeFavoriteToServer(30, this.getId(), this.getServerId());
				
				if(addfavoritestopuploadactivated){
					if(displaypinedfavoritesactivity){
						startDialogToPinedFavorites(context, (int) favoriteId, getType(), DB);
					}else{
						savePinedFavorites((int) favoriteId, getType(), DB);
						backToHomeIfNeeded(context);
					}
				}else{
					backToHomeIfNeeded(context);
				}				
			}	
		} else if(this instanceof oFavoritePlace){

			favoriteId = DB.insertFavoritePlace((oFavoritePlace)this);
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_place_added;
				
				synchronizeFavoriteToServer(2, this.getId(), this.getServerId());
				
				backToHomeIfNeeded(context);
			}	
		} else if(this instanceof oFavoriteStop ){

			favoriteId = DB.insertFavoriteStop((oFavoriteStop)this);
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_stop_added;
				
				synchronizeFavoriteToServer(1, this.getId(), this.getServerId());
				
				backToHomeIfNeeded(context);				
			}	
		}else if(this instanceof oFavoriteStreet){

			favoriteId = DB.insertFavoriteStreet((oFavoriteStreet)this);
			if(favoriteId > 0)
			{
				showToast = true;
				messageId = R.string.favorite_street_added;
								
				// The street number is a string. Null, empty or non-numeric text such as "12B"
				// gives 0, and the sync then leaves the number out because it only sets values
				// above 0, while "12" is sent as 12.
				String strNumber = ((oFavoriteStreet)this).getNumber();
				int number = 0;
				if(strNumber != null && strNumber.length()>0){
					try{
						number = Integer.parseInt(strNumber);
					}catch(NumberFormatException nfe){
						number = 0;
					}	
				}
				
				// Streets use the six-argument sync, so their coordinates travel with the payload.
				synchronizeFavoriteToServer(4, this.getId(), this.getServerId(), number, ((oFavoriteStreet)this).getLatitude(), ((oFavoriteStreet)this).getLongitude());
				
				backToHomeIfNeeded(context);				
			}	
		}  else if(this instanceof oFavoritePtTransit) {
			favoriteId = DB.insertPublicTransitFavorite((oFavoritePtTransit)this);
			if(favoriteId>0){
				if(displaypinedfavoritesactivity){
					// Pinning uses this object's own id and getType code, not the returned insert
					// id, and no crouton is shown for this type.
					startDialogToPinedFavoritesPtTransit(context, this.getId(), this.getType(), DB,(oFavoritePtTransit)this);
				}else{
					savePinedFavoritesPtTransit(this.getId(), this.getType(), DB,(oFavoritePtTransit)this);
				}
				
				//Insert favorite stop depending on pt transit
				insertFavoritesDependingThisPtTansit((oFavoritePtTransit)this, DB);
				
				// When the pin dialog is shown, its buttons go home after the answer.
				if(!displaypinedfavoritesactivity){
					backToHomeIfNeeded(context);
				}
			}
		}

		if(showToast){
			Tools.showCroutonInCurrentActivity(messageId, Style.INFO, 1000);				
		}
		
		// The flag is read from the application resources rather than from the passed context.
		if (G.app.getResources().getBoolean(R.bool.display_dialog_first_favorite)) {
			displayDialogIfFirstFavourite(context, DB);
		}

		return favoriteId;
	}
	
		
	/**
	 * Saves the public transit favorite as a pinned favorite without asking,
	 * keeping its line and direction.
	 */
	private long savePinedFavoritesPtTransit(int trippointid, int triptype, SmartmovesDB DB, oFavoritePtTransit objFavoritePtTransit) {
		oPinedFavorite objPinedFavorites = new oPinedFavorite();
		objPinedFavorites.setPinedFavoriteTrippointid(trippointid); // id of favorites
		objPinedFavorites.setPinedFavoriteType(triptype); // type of favorites
		// oFavoritePtTransit details the line and sens that is preserve -> workaround
		objPinedFavorites.setPinedFavoriteLineid(objFavoritePtTransit.getLineId());
		objPinedFavorites.setPinedFavoriteSensid(objFavoritePtTransit.getSensId());
		// This second call replaces the trippoint id set from the argument, so the stored pin
		// points at the transit's stop id.
		objPinedFavorites.setPinedFavoriteTrippointid(objFavoritePtTransit.getStopId()); 
		long id = DB.insertPinedFavorite(objPinedFavorites);
		return id;
	}
	
	/**
	 * Saves the favorite as a pinned favorite without asking.
	 */
	private long savePinedFavorites(int trippointid, int triptype, SmartmovesDB DB) {
		oPinedFavorite objPinedFavorites = new oPinedFavorite();
		objPinedFavorites.setPinedFavoriteTrippointid(trippointid); // id of favorites
		objPinedFavorites.setPinedFavoriteType(triptype); // type of favorites
		// Returns the database's insert result without checking it or showing a message.
		long id = DB.insertPinedFavorite(objPinedFavorites);
		return id;
	}
	
	/**
	 * Makes sure the stop behind a public transit favorite is also a favorite stop that carries
	 * the transit's line and direction. A stop that is already a favorite is left untouched, and
	 * nothing is synced for it.
	 */
	private void insertFavoritesDependingThisPtTansit(oFavoritePtTransit objFavPtTransit, SmartmovesDB DB){
		oStop objFavStop = (oStop)DB.getStop(objFavPtTransit.getStopId());
		
		if(!objFavStop.isFavorite()){
			oFavoriteStop objNewFavoriteStop = new oFavoriteStop();
			objNewFavoriteStop.setFromStop(objFavStop);
			objNewFavoriteStop.setLineid(objFavPtTransit.getLineId());
			objNewFavoriteStop.setLinesens(objFavPtTransit.getSensId());
			
			DB.insertFavoriteStop(objNewFavoriteStop);
			
			// Code 1 is stop ADD, sent with whatever ids the new stop object holds once
			// insertFavoriteStop returns.
			synchronizeFavoriteToServer(1, objNewFavoriteStop.getId(), objNewFavoriteStop.getServerId());
		}
	}
	
	/**
	 * Counterpart of the insertion above: removes the favorite stop for the given stop id if that
	 * stop is currently a favorite. It does nothing when the stop is unknown or not a favorite.
	 */
	private void removeFavoriteStopDependingPtTransit(int stopId, SmartmovesDB DB){
		oStop objSTop = (oStop)DB.getStop(stopId);
		
		if(objSTop != null && objSTop.isFavorite()){
			// Read before deleting, because the server id sent with code 6 (stop DELETE) comes
			// from this record.
			oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(objSTop.getLogicalId());
			
			DB.removeFavoriteStop(objSTop.getLogicalId());
			DB.removeSynchronizeFavoriteStop(objSTop.getLogicalId(), 0);
			
			synchronizeFavoriteToServer(6, objSTop.getLogicalId(), objFavoriteStop.getServerId());
		}
	}
	
	/**
	 * Public entry for a sync with no street number and empty coordinates. It goes through the
	 * four-argument overload with 0, which the street case treats as no number.
	 */
	public void synchronizeFavoriteToServer(int typeOfFavorite, int favoriteIdentity,int favoritServerIdentity)
	{
		synchronizeFavoriteToServer(typeOfFavorite, favoriteIdentity,favoritServerIdentity, 0);
	}
	
	/**
	 * Asks ManageNotificationAlertService to create a push alert for the line (AlertHelper 1).
	 * This happens only when push notifications are enabled for the project and isUserLoggedIn
	 * accepts the user.
	 */
	private void addAlertForNotificationPush(oFavoriteLine favoriteLine)
	{
		boolean specific_project_notification_push_activated = G.app.context.getResources().getBoolean(R.bool.specific_project_notification_push_activated);
		// Only for a logged in user
		if(specific_project_notification_push_activated && isUserLoggedIn())
		{
			Intent intentToAddAlert = new Intent(G.app.context, ManageNotificationAlertService.class);
			intentToAddAlert.putExtra("AlertHelper", 1);
			intentToAddAlert.putExtra("intentLineId", favoriteLine.getId());
			G.app.context.startService(intentToAddAlert);
		}
	}	
	
	/**
	 * Sends the same request with AlertHelper 2 to delete the line's alert. Removal calls it after
	 * the local delete and the server sync.
	 */
	private void deleteAlertForNotificationPush(oFavoriteLine favoriteLine)
	{
		boolean specific_project_notification_push_activated = G.app.context.getResources().getBoolean(R.bool.specific_project_notification_push_activated);
		// Only for a logged in user
		if(specific_project_notification_push_activated && isUserLoggedIn())
		{
			Intent intentToDeleteAlert = new Intent(G.app.context, ManageNotificationAlertService.class);
			intentToDeleteAlert.putExtra("AlertHelper", 2);
			intentToDeleteAlert.putExtra("intentLineId", favoriteLine.getId());
			G.app.context.startService(intentToDeleteAlert);
		}
	}
	
	/**
	 * When the favorite-back-home setting is on, opens HomeActivity 100 ms later. The Handler
	 * binds to the calling thread's Looper, so the caller needs a thread that has one, such as the
	 * main thread. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity in
	 * the task instead of stacking a new one.
	 */
	public static void backToHomeIfNeeded(final Context context){
		boolean favoriteBackHome = SettingsManager.getBoolean(context, "SETTINGS_KEY_FAVORITE_BACK_HOME");
		if(favoriteBackHome){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					Intent i = Tools.createIntentByPackage( context, HomeActivity.class );
					i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);	
				}
			}, 100);			
		}
	}

	
	private void synchronizeFavoriteToServer(int typeOfFavorite, int favoriteIdentity,int favoritServerIdentity, int id)
	{
		synchronizeFavoriteToServer(typeOfFavorite,favoriteIdentity,favoritServerIdentity, id, "", "");
	}
	
	private void synchronizeFavoriteToServer(int typeOfFavorite, int favoriteIdentity,int favoritServerIdentity, int id, String latitude, String longitude)
	{

		boolean specific_project_favorites_sync = G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_sync);
		if(specific_project_favorites_sync)
		{
			oUser member = G.app.getUser_2();

			if(member != null)
			{
				Object objToSendToServer = null;
				
					switch (typeOfFavorite)
					{
						case 14:	//journey ADD
							objToSendToServer = new JsonJourney();				
							((JsonJourney)objToSendToServer).setJourneyId(favoriteIdentity);
							((JsonJourney)objToSendToServer).setJourneyServerId(favoritServerIdentity);
							((JsonJourney)objToSendToServer).setAdd(1);
							break;
	
						case 15://journey DELETE
							objToSendToServer = new JsonJourney();				
							((JsonJourney)objToSendToServer).setJourneyId(favoriteIdentity);
							((JsonJourney)objToSendToServer).setJourneyServerId(favoritServerIdentity);
							((JsonJourney)objToSendToServer).setAdd(0);
							break;
						
						case 3://line ADD
							objToSendToServer = new JsonLine();				
							((JsonLine)objToSendToServer).setLineId(favoriteIdentity);
							((JsonLine)objToSendToServer).setLineServerId(favoritServerIdentity);
							((JsonLine)objToSendToServer).setAdd(1);
							break;
						
						case 8://line DELETE
							objToSendToServer = new JsonLine();				
							((JsonLine)objToSendToServer).setLineId(favoriteIdentity);
							((JsonLine)objToSendToServer).setLineServerId(favoritServerIdentity);
							((JsonLine)objToSendToServer).setAdd(0);
							break;
						case 1://stop ADD
							objToSendToServer = new JsonStop();				
							((JsonStop)objToSendToServer).setStopId(favoriteIdentity);
							((JsonStop)objToSendToServer).setStopServerId(favoritServerIdentity);
							((JsonStop)objToSendToServer).setAdd(1);
							break;
	
						case 6://stop DELETE
							objToSendToServer = new JsonStop();				
							((JsonStop)objToSendToServer).setStopId(favoriteIdentity);
							((JsonStop)objToSendToServer).setStopServerId(favoritServerIdentity);
							((JsonStop)objToSendToServer).setAdd(0);
							break;
						case 4://street ADD
							objToSendToServer = new JsonStreet();				
							((JsonStreet)objToSendToServer).setRoadId(favoriteIdentity);
							((JsonStreet)objToSendToServer).setRoadServerId(favoritServerIdentity);
							// A 0 from the shorter overloads or from an unparsable street number
							// leaves the number unset.
							if(id > 0) ((JsonStreet)objToSendToServer).setNumber(id);
							((JsonStreet)objToSendToServer).setLatitude(latitude);
							((JsonStreet)objToSendToServer).setLongitude(longitude);
							((JsonStreet)objToSendToServer).setAdd(1);
							break;
						
						case 9://street DELETE
							objToSendToServer = new JsonStreet();				
							((JsonStreet)objToSendToServer).setRoadId(favoriteIdentity);
							((JsonStreet)objToSendToServer).setRoadServerId(favoritServerIdentity);
							((JsonStreet)objToSendToServer).setAdd(0);
							break;
						case 2://place ADD
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(1);
							break;
	
						case 7://place DELETE
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(0);
							break;
							
						// Parkings and bike stations reuse the JsonPlace payload, and only the
						// sync code passed to MemberSynchronize tells them apart.
						case 30://parking ADD
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(1);
							break;
	
						case 31://parking DELETE
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(0);
							break;
						
						case 32://bike station ADD
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(1);
							break;
	
						case 33://bike station DELETE
							objToSendToServer = new JsonPlace();				
							((JsonPlace)objToSendToServer).setPlaceId(favoriteIdentity);
							((JsonPlace)objToSendToServer).setPlaceServerId(favoritServerIdentity);
							((JsonPlace)objToSendToServer).setAdd(0);		
							
							break;
					}
					
					if(objToSendToServer != null)
					{
						// The change is tied to the member's abnId and the sync code. It is stored
						// with save(), then pushed with synchronizeToServer().
						MemberSynchronize memberSync = new MemberSynchronize(G.app.context, member.getAbnId(), typeOfFavorite, objToSendToServer);
						memberSync.save();
						memberSync.synchronizeToServer();
					}
			}
		}
	}

	/**
	 * Offers sign-up when a guest has exactly one favorite in total across all counted types. The
	 * flag chooses between the project's DialogYesNo and the accessible AlertDialog builder, and
	 * in both the register action starts MemberRegisterActivity.
	 */
	void displayDialogIfFirstFavourite(final Context context, SmartmovesDB DB) {
		
		
		if (!isUserLoggedIn() && getFavoritesCount(DB)==1){
			
			if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {			
				final DialogYesNo d = new DialogYesNo(context, 
						R.string.app_title,
						R.string.first_favorite_message,
						R.string.member_activity_register,
						R.string.dialog_popup_ok);
			
				d.setActionNo(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if(d.getDialog() != null) d.getDialog().dismiss();
						// The application context is used here, so FLAG_ACTIVITY_NEW_TASK is
						// needed to start an activity from outside an Activity.
						final Context context = G.app.context ;
						Intent signUpIntent = new Intent(context, MemberRegisterActivity.class);
						signUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(signUpIntent);						
					}
				});
				
				d.show();		
			}			
			else {
				AlertDialog synchroWarning = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.first_favorite_message)
				.setPositiveButton(R.string.Ok, null )
				.setNegativeButton(R.string.member_activity_register, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null) dialog.dismiss();
						// As in the custom dialog, starting from the application context needs
						// FLAG_ACTIVITY_NEW_TASK.
						final Context context = G.app.context ;
						Intent signUpIntent = new Intent(context, MemberRegisterActivity.class);
						signUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(signUpIntent);	
						
					}
					
				}).createAccessible();
				synchroWarning.show();			
			}
		}
		
	}
	
	/**
	 * Sums the eight per-type counts from the database, including specific favorites, which have
	 * no getType code here.
	 */
	public static int getFavoritesCount(SmartmovesDB DB) {
		return getFavoriteStopsCount(DB) + getFavoriteBikeStationsCount(DB) + getFavoriteParkingsCount(DB) 
				+ getFavoritePlacesCount(DB) + getFavoriteStreetsCount(DB)+ getFavoriteSpecificsCount(DB)
				+ getFavoriteJourneyCount(DB) + getFavoritLinesCount(DB);
	}

	protected static int getFavoriteStopsCount(SmartmovesDB DB) {
		return DB.getFavoriteStopsCount();
	}

	protected static int getFavoriteBikeStationsCount(SmartmovesDB DB) {
		return DB.getFavoriteBikeStationsCount();
	}

	protected static int getFavoriteParkingsCount(SmartmovesDB DB) {
		return DB.getFavoriteParkingsCount();
	}

	protected static int getFavoritePlacesCount(SmartmovesDB DB) {
		return DB.getFavoritePlacesCount();
	}
	
	protected static int getFavoriteStreetsCount(SmartmovesDB DB) {
		return DB.getFavoriteStreetsCount();
	}	
	
	
	protected static int getFavoriteSpecificsCount(SmartmovesDB DB) {
		return DB.getFavoriteSpecificsCount();
	}
	
	protected static int getFavoriteJourneyCount(SmartmovesDB DB) {
		return DB.getFavoriteJourneysCount();
	}
	
	protected static int getFavoritLinesCount(SmartmovesDB DB){
		return DB.getFavoriteLinesCount();
	}

	/**
	 * A user counts as logged in only with a non-empty mail, an abnId above 0 and an add value
	 * above 0.
	 */
	private boolean isUserLoggedIn() {
		oUser user = G.app.getUser_2();
		
		return (user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0);
	}
	
	/**
	 * Asks whether to pin the new favorite, using a per-type string template in which
	 * StrSubstitutor fills ${favpinedname}, or ${favpineddeparturename} and ${favpinedarrivalname}
	 * for journeys. Yes stores a pin with the favorite id and type and shows a crouton when the
	 * insert returns above 0. Both buttons dismiss the dialog and call backToHomeIfNeeded.
	 */
	private void startDialogToPinedFavorites(final Context context,final int favoriteId, final int favoriteType,final SmartmovesDB DB) {
		String message = "";
		String firstpart = "";
		String favoritename = new String();
		String favoritedeparturename = new String();
		String favoritearrivalname = new String();
		
		
		switch (favoriteType) {
			// Code 6 looks the stop up by logical id, while the default branch covers any other
			// code with a plain stop lookup.
			case 6:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_stop);
				favoritename = ((oStop)DB.getStopByLogical(favoriteId)).getName();
				break;
			case 8:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_bikestation);
				oBikeStation bk = DB.getBikeStation(favoriteId);
				if(bk!=null) favoritename = bk.getName();
				break;
			case 9:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_parking);
				oParking pk = DB.getParking(favoriteId);
				if(pk!=null) favoritename = pk.getName();
				break;
			case 1001:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_journey);
				oJourney jy = (oJourney)DB.getJourney(favoriteId);
				// When no journey is found, the template is shown with its placeholders
				// unreplaced.
				if(jy!=null) {
					favoritedeparturename = jy.getStartName();
					favoritearrivalname = jy.getArrivalName();
					HashMap<String, String> valuesMap = new HashMap<String, String>();
					valuesMap.put("favpineddeparturename", favoritedeparturename);
					valuesMap.put("favpinedarrivalname", favoritearrivalname);
					StrSubstitutor sub = new StrSubstitutor(valuesMap);
					firstpart = sub.replace(firstpart);
				}
				break;
			default:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_stop);
				oStop objElement = (oStop)DB.getStop(favoriteId);
				favoritename = objElement.getName();
				break;
		}
		// Journeys were already substituted above; for the other types, a null or empty name shows
		// the raw template.
		if(favoriteType != 1001) {
			if(favoritename != null && !"".equals(favoritename)){
				HashMap<String, String> valuesMap = new HashMap<String, String>();
				valuesMap.put("favpinedname", favoritename);
				StrSubstitutor sub = new StrSubstitutor(valuesMap);
				message = sub.replace(firstpart);
			} else {
				message = firstpart;
			}
		} else {
			message = firstpart;
		}

		DialogBox.buildAlertMessageWithTwoButtons(context,
				context.getString(R.string.favorite_pined),
				message, 
				context.getString(R.string.dialog_popup_yes), 
				context.getString(R.string.dialog_popup_no),
				0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						oPinedFavorite objPinedFavorites = new oPinedFavorite();
						objPinedFavorites.setPinedFavoriteTrippointid(favoriteId); // id of favorites
						objPinedFavorites.setPinedFavoriteType(favoriteType); // type of favorites
						if(DB.insertPinedFavorite(objPinedFavorites)>0){
							Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO,1000);
						}
						dialog.dismiss();
						backToHomeIfNeeded(context);
					}
				},
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backToHomeIfNeeded(context);
					}
				},								
				false
				);
	}
	
	/**
	 * Same dialog for public transit favorites, worded only for bike stations, parkings or stops.
	 * The stored pin carries the line and direction, and its trippoint id ends up as the transit's
	 * stop id.
	 */
	private void startDialogToPinedFavoritesPtTransit(final Context context, final int favoriteId, final int favoriteType,final SmartmovesDB DB, final oFavoritePtTransit objFavoritePtTransit) {
		String message = "";
		String firstpart = "";
		String favoritename = new String();
		
		switch (favoriteType) {
			case 8:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_bikestation);
				favoritename = DB.getBikeStation(favoriteId).getName();
				break;
			case 9:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_parking);
				favoritename = DB.getParking(favoriteId).getName();
				break;
			default:
				firstpart = context.getResources().getString(R.string.favorite_pined_message_type_stop);
				favoritename = ((oStop)DB.getStop(favoriteId)).getName();
				break;					

		}
		if(favoritename != null && !"".equals(favoritename))
		{
			HashMap<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("favpinedname", favoritename);
			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			message = sub.replace(firstpart);
		}
		else
		{message = firstpart;}


		DialogBox.buildAlertMessageWithTwoButtons(context,
				context.getString(R.string.favorite_pined),
				message, 
				context.getString(R.string.dialog_popup_yes), 
				context.getString(R.string.dialog_popup_no),
				0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
							oPinedFavorite objPinedFavorites = new oPinedFavorite();
							objPinedFavorites.setPinedFavoriteTrippointid(favoriteId); // id of favorites
							objPinedFavorites.setPinedFavoriteType(favoriteType); // type of favorites
							// oFavoritePtTransit details the line and sens that is preserve -> workaround
							objPinedFavorites.setPinedFavoriteLineid(objFavoritePtTransit.getLineId());
							objPinedFavorites.setPinedFavoriteSensid(objFavoritePtTransit.getSensId());
							objPinedFavorites.setPinedFavoriteTrippointid(objFavoritePtTransit.getStopId()); 
							if(DB.insertPinedFavorite(objPinedFavorites)>0){
								Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO,1000);
							}
							dialog.dismiss();
							backToHomeIfNeeded(context);
					}
				},
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backToHomeIfNeeded(context);
					}
				},								
				false
		);
	}	
	
	/**
	 * Pins a favorite at once and shows the confirmation crouton when the insert returns above 0.
	 * Unlike the dialog variants, it does not redirect home.
	 */
	private void addImmediatelyToPinedFavorites(final Context context,final int favoriteId, final int favoriteType,final SmartmovesDB DB) {
		oPinedFavorite objPinedFavorites = new oPinedFavorite();
		objPinedFavorites.setPinedFavoriteTrippointid(favoriteId); // id of favorites
		objPinedFavorites.setPinedFavoriteType(favoriteType); // type of favorites
		if(DB.insertPinedFavorite(objPinedFavorites)>0){
			Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO,1000);
		}
	}
}
