/*
 * Records a stop, line and direction triple as a public-transit favorite when a view is clicked,
 * then makes sure the stop itself is a favorite and optionally pins the new favorite. onClick
 * inserts the favorite first; only a positive insert result leads on to anything else. It then
 * either asks the user through a yes/no dialog whether to pin, or pins directly when the dialog is
 * turned off. If the stop was not yet a favorite, it is added locally and a create request is
 * built for the member-synchronization layer.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.synchronize.MemberSynchronize;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

public class PtTransitFavoriteClickListener implements View.OnClickListener {

	private final Context context;
	private final SmartmovesDB db;
	private final int stopId;
	private final int lineId;
	private final int sensId;
    /**
     * When true, pinning waits for the user's answer in a dialog; when false, the favorite is
     * pinned straight away.
     */
    private boolean displayAlertMessageDialog;
	
	/**
	 * Defaults to showing the pin confirmation dialog.
	 */
	public PtTransitFavoriteClickListener(Context context, SmartmovesDB db, int stopId, int lineId, int sensId){
		this(context, db, stopId, lineId, sensId, true);
	}
	
	public PtTransitFavoriteClickListener(Context context, SmartmovesDB db, int stopId, int lineId, int sensId, boolean displayAlertMessageDialog){
		this.context = context;
		this.db = db;
		this.stopId = stopId;
		this.lineId = lineId;
		this.sensId =sensId;
		this.displayAlertMessageDialog = displayAlertMessageDialog;
	}
	
	@Override
	public void onClick(View v) {
		
		// Built from the ids captured at construction, so every click on this listener targets the
		// same stop, line and direction.
		final oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(stopId,lineId,sensId);
		
		// A result of zero or less is taken as a failed or refused insert, and then nothing else
		// happens: no dialog, no favorite stop, no pin.
		if(db.insertPublicTransitFavorite(favoritePtTransit) > 0){
			if(displayAlertMessageDialog){
				final oStop stop = (oStop)db.getStop(stopId);
				final String tmp =  context.getString(R.string.favorite_pined_message_type_stop);
				HashMap<String, String> valuesMap = new HashMap<String, String>();
				// StrSubstitutor replaces the ${favpinedname} placeholder in the resource text
				// with the stop's name, so a template reading "Pin ${favpinedname}?" becomes "Pin
				// Central?" for a stop named Central.
				valuesMap.put("favpinedname", stop.getName());
				final StrSubstitutor sub = new StrSubstitutor(valuesMap);
				final String msg = sub.replace(tmp);
				DialogBox.buildAlertMessageWithTwoButtons(
					context,
					context.getString(R.string.favorite_pined),
					msg,
					context.getString(R.string.dialog_popup_yes),
					context.getString(R.string.dialog_popup_no),
					0, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pinning happens only on the yes answer; both answers dismiss the
							// dialog and call backToHomeIfNeeded.
							pinedFavorites(favoritePtTransit);
							oFavorite.backToHomeIfNeeded(context);
							dialog.dismiss();
						}

					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							oFavorite.backToHomeIfNeeded(context);
						}
					}	// KO callback
					, 
					false
				);
				// This runs as soon as the dialog is built, not after the user answers, so the
				// stop becomes a favorite whether or not the user agrees to pin.
				insertFavoritesDependingThisPtTansit(favoritePtTransit, db);
			}else{
				// Without the dialog the order is: add the favorite stop, pin, then go back home
				// if needed.
				insertFavoritesDependingThisPtTansit(favoritePtTransit, db);
				
				pinedFavorites(favoritePtTransit);
				oFavorite.backToHomeIfNeeded(context);
			}
		}
	}

	/**
	 * Copies the stop, line, direction and type of the transit favorite into a pinned favorite and
	 * shows a one-second info crouton only when the pinned insert returns a positive result.
	 */
	private void pinedFavorites(oFavoritePtTransit favoritePtTransit){
		final oPinedFavorite pinedFavorite = new oPinedFavorite();
		pinedFavorite.setPinedFavoriteTrippointid(favoritePtTransit.getStopId());
		pinedFavorite.setPinedFavoriteLineid(favoritePtTransit.getLineId());
		pinedFavorite.setPinedFavoriteSensid(favoritePtTransit.getSensId());
		pinedFavorite.setPinedFavoriteType(favoritePtTransit.getType());
		if(db.insertPinedFavorite(pinedFavorite) > 0){
			Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
		}		
	}

	private void insertFavoritesDependingThisPtTansit(oFavoritePtTransit favoritePtTransit, SmartmovesDB DB) {
		final oStop stop = (oStop)DB.getStop(favoritePtTransit.getStopId());
			
		// An existing favorite stop is left alone, which avoids a duplicate local row and a second
		// server create request.
		if(!stop.isFavorite()){
			oFavoriteStop favoriteStop = new oFavoriteStop();
			favoriteStop.setFromStop(stop);
			DB.insertFavoriteStop(favoriteStop);
			// 1: add a favorite stop
			synchronizeFavoriteToServer(1, favoriteStop.getId(), favoriteStop.getServerId());
		}
		
	}
	

	/**
	 * Sends no street number: passing 0 means a street request never gets setNumber.
	 */
	private void synchronizeFavoriteToServer(int callType, int id, int serverId) {
		synchronizeFavoriteToServer(callType, id, serverId, 0);
	}

	private void synchronizeFavoriteToServer(int callType, int id, int serverId, int number) {
		// Sync is switched on or off by a boolean resource, and is skipped when no user is signed
		// in.
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_sync)) {
			final oUser user = G.app.getUser_2();
			if (user !=null) {
				Object object = null;
				// setAdd: 1 creates the favorite on the server, 0 deletes it
				switch (callType) {
					case 1:
						JsonStop jStopCreate = new JsonStop();
						jStopCreate.setStopId(id);
						jStopCreate.setStopServerId(serverId);
						jStopCreate.setAdd(1);
						object = jStopCreate;
						break;
					case 2:
						JsonPlace jPlaceCreate = new JsonPlace();
						jPlaceCreate.setPlaceId(id);
						jPlaceCreate.setPlaceServerId(serverId);
						jPlaceCreate.setAdd(1);
						object = jPlaceCreate;
						break;
					case 3:
						JsonLine jLineCreate = new JsonLine();
						jLineCreate.setLineId(id);
						jLineCreate.setLineServerId(serverId);
						jLineCreate.setAdd(1);
						object = jLineCreate;
						break;
					case 4:
						JsonStreet jStreetCreate = new JsonStreet();
						jStreetCreate.setRoadId(id);
						jStreetCreate.setRoadServerId(serverId);
						// The house number is only set when it is positive, so 0 leaves it unset.
						if (number>0) {
							jStreetCreate.setNumber(number);
						}
						jStreetCreate.setAdd(1);
						object = jStreetCreate;
						break;
					case 6:
						JsonStop jStopDelete = new JsonStop();
						jStopDelete.setStopId(id);
						jStopDelete.setStopServerId(serverId);
						jStopDelete.setAdd(0);
						object = jStopDelete;
						break;
					case 7:
						JsonPlace jPlaceDelete = new JsonPlace();
						jPlaceDelete.setPlaceId(id);
						jPlaceDelete.setPlaceServerId(serverId);
						jPlaceDelete.setAdd(0);
						object = jPlaceDelete;
						break;
					case 8:
						JsonLine jLineDelete = new JsonLine();
						jLineDelete.setLineId(id);
						jLineDelete.setLineServerId(serverId);
						jLineDelete.setAdd(0);
						object = jLineDelete;
						break;
					case 9:
						JsonStreet jStreetDelete = new JsonStreet();
						jStreetDelete.setRoadId(id);
						jStreetDelete.setRoadServerId(serverId);
						jStreetDelete.setAdd(0);
						object = jStreetDelete;
						break;
					case 14:
						JsonJourney jJourneyCreate = new JsonJourney();
						jJourneyCreate.setJourneyId(id);
						jJourneyCreate.setJourneyServerId(serverId);
						jJourneyCreate.setAdd(1);
						object = jJourneyCreate;
						break;
						
					case 15:
						JsonJourney jJourneyDelete = new JsonJourney();
						jJourneyDelete.setJourneyId(id);
						jJourneyDelete.setJourneyServerId(serverId);
						jJourneyDelete.setAdd(0);
						object = jJourneyDelete;
						break;
					case 30:
						JsonPlace jParkingCreate = new JsonPlace();
						jParkingCreate.setPlaceId(id);
						jParkingCreate.setPlaceServerId(serverId);
						jParkingCreate.setAdd(1);
						object = jParkingCreate;
						break;
					case 31:
						JsonPlace jParkingDelete = new JsonPlace();
						jParkingDelete.setPlaceId(id);
						jParkingDelete.setPlaceServerId(serverId);
						jParkingDelete.setAdd(0);
						object = jParkingDelete;
						break;
					
					case 32:
						JsonPlace jBikeStationCreate = new JsonPlace();
						jBikeStationCreate.setPlaceId(id);
						jBikeStationCreate.setPlaceServerId(serverId);
						jBikeStationCreate.setAdd(1);
						object = jBikeStationCreate;
						break;
					case 33:
						JsonPlace jBikeStationDelete = new JsonPlace();
						jBikeStationDelete.setPlaceId(id);
						jBikeStationDelete.setPlaceServerId(serverId);
						jBikeStationDelete.setAdd(0);
						object = jBikeStationDelete;
						break;
				}
				
				// An unhandled callType leaves object null, and then no request is created.
				if (object!=null) {
					// The request is saved before synchronizeToServer is called on the same
					// MemberSynchronize object.
					MemberSynchronize membersync = new MemberSynchronize(G.app.context,	user.getAbnId(), callType, object);
					membersync.save();
					membersync.synchronizeToServer();
				}
			}
		}
	}
}
