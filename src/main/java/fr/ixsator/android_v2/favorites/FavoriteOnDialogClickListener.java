/*
 * Adds one item, fixed when the listener is built, to favorites when a dialog button is clicked.
 * The item goes through the same type dispatch as the view click listener, and then the optional
 * favorite button's background is set to the favoris1 drawable. It never removes a favorite and
 * ignores which button was pressed.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oFavoriteBikeStation;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oFavoriteParking;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class FavoriteOnDialogClickListener implements
		DialogInterface.OnClickListener {
	final private Context context;
	/**
	 * May be null when no button needs its look updated.
	 */
	private final View ibFavorite;
	final private SmartmovesDB smartmovesDatabase;
	/**
	 * Fixed for the life of the listener, so one instance serves one item only.
	 */
	private final Object item;
	private final FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();

	public FavoriteOnDialogClickListener(Context context,
			SmartmovesDB smartmovesDatabase, Object item, View ibFavorite) {
		this.context = context;
		this.smartmovesDatabase = smartmovesDatabase;
		this.item = item;
		this.ibFavorite = ibFavorite;
	}

	public void onClick(DialogInterface dialog, int which) {
		// When favorites are unavailable, nothing is inserted and the button's background is left
		// as it was.
		if (favoriteOnClickController.isFavoriteAvailable(context)) {
			if (item instanceof oJourney) {
				oFavoriteJourney favoriteJourney = new oFavoriteJourney(
						(oJourney) item, oFavoriteJourney.SOURCE.FAVORITE);
				favoriteJourney.insertFavoriteWithToast(context,
						smartmovesDatabase);
			} else if (item instanceof oLine) {
				oFavoriteLine favoriteLine = new oFavoriteLine((oLine) item);
				favoriteLine.insertFavoriteWithToast(context, smartmovesDatabase);
			} else if (item instanceof oStop) {
				oFavoriteStop favoriteStop = new oFavoriteStop();
				favoriteStop.setFromStop((oStop) item);
				favoriteStop.insertFavoriteWithToast(context, smartmovesDatabase);
			} else if (item instanceof oStreet) {
				oFavoriteStreet favoriteStreet = new oFavoriteStreet(
						(oStreet) item);
				favoriteStreet.insertFavoriteWithToast(context, smartmovesDatabase);
			} else if (item instanceof oBikeStation) {
				oFavoriteBikeStation favoriteBikeStation = new oFavoriteBikeStation(
						(oBikeStation) item);
				favoriteBikeStation.insertFavoriteWithToast(context,
						smartmovesDatabase);
			} else if (item instanceof oParking) {
				oFavoriteParking favoriteParking = new oFavoriteParking(
						(oParking) item);
				favoriteParking.insertFavoriteWithToast(context,
						smartmovesDatabase);
			}else if (item instanceof oPlace) {
				oFavoritePlace favoritePlace = new oFavoritePlace(
						(oPlace) item);
				favoritePlace.insertFavoriteWithToast(context, smartmovesDatabase);			
			}else if (item instanceof oFavoritePtTransit) {
				// Already a favorite object, so it is inserted without conversion.
				oFavoritePtTransit favoritePtTransit = (oFavoritePtTransit)item;
				favoritePtTransit.insertFavoriteWithToast(context, smartmovesDatabase);						
			}
			// The background is set even when the item matched none of the types above and nothing
			// was inserted.
			if(ibFavorite != null){
				ibFavorite.setBackgroundResource(R.drawable.favoris1);
			}
			
			
		}

	}
}
