/*
 * Adds or removes a favorite when a favorite toggle view is clicked. The view's tag holds the
 * item, and its selected state says whether the item is already a favorite. An unselected view has
 * its item wrapped in the matching favorite object and stored in the database with a toast, and
 * then the view is flipped at once. A selected view opens a removal dialog through DialogBox, and
 * the view is flipped only when that dialog calls back. Nothing happens while the controller
 * reports favorites as unavailable.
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
import fr.ixsator.android_v2.tool.DialogBox;

public class FavoriteOnClickListener implements View.OnClickListener {

	private Context context;
	private SmartmovesDB smartmovesDatabase;
	/**
	 * Holds no state given by the caller; it only answers whether favorites can be used in the
	 * given context.
	 */
	private FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();

	public FavoriteOnClickListener(Context context, SmartmovesDB smartmovesDatabase) {
		this.context = context;
		this.smartmovesDatabase = smartmovesDatabase;
	}

	/**
	 * The selected state is the only record of favorite status here, so the view must start out
	 * selected exactly when its item is already stored.
	 */
	public void onClick(final View v) {
		if (favoriteOnClickController.isFavoriteAvailable(context)) {
			// An item of none of the listed types, or a null tag, inserts nothing, but the view is
			// still flipped further down.
			final Object item = v.getTag();
			// Captured before the dialog opens, so the callback flips from the state seen at click
			// time and not from whatever the view holds later.
			final boolean isSelected = v.isSelected();
			if (isSelected){
				DialogBox.buildAlertRemoveFavorite(context, item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The view changes only when the dialog invokes this listener, so a
						// dismissed dialog leaves the view selected.
						v.setSelected(!isSelected);
						v.setContentDescription(v.isSelected() ? context.getString(R.string.favorites_remove_accessibility) : context.getString(R.string.favorites_add_accessibility));			
					}
				}, null);
			} else {
				// Each branch converts the source object into its favorite type before inserting,
				// so the stored row comes from the object as it is at click time.
				if (item instanceof oJourney) {
					oFavoriteJourney favoriteJourney = new oFavoriteJourney((oJourney) item, oFavoriteJourney.SOURCE.FAVORITE);
					favoriteJourney.insertFavoriteWithToast(context, smartmovesDatabase);
				} else if (item instanceof oLine) {
					oFavoriteLine favoriteLine = new oFavoriteLine((oLine) item);
					favoriteLine.insertFavoriteWithToast(context, smartmovesDatabase);
				} else if (item instanceof oStop) {
					// A stop is copied through setFromStop on an empty favorite instead of through
					// a converting constructor.
					oFavoriteStop favoriteStop = new oFavoriteStop();
					favoriteStop.setFromStop((oStop) item);
					favoriteStop.insertFavoriteWithToast(context, smartmovesDatabase);
				} else if (item instanceof oStreet) {
					oFavoriteStreet favoriteStreet = new oFavoriteStreet((oStreet) item);
					favoriteStreet.insertFavoriteWithToast(context, smartmovesDatabase);
				} else if (item instanceof oBikeStation) {
					oFavoriteBikeStation favoriteBikeStation = new oFavoriteBikeStation((oBikeStation) item);
					favoriteBikeStation.insertFavoriteWithToast(context, smartmovesDatabase);
				}else if (item instanceof oParking) {
					oFavoriteParking favoriteParking = new oFavoriteParking((oParking) item);
					favoriteParking.insertFavoriteWithToast(context, smartmovesDatabase);			
				}else if (item instanceof oPlace) {
					oFavoritePlace favoritePlace = new oFavoritePlace((oPlace) item);
					favoritePlace.insertFavoriteWithToast(context, smartmovesDatabase);			
				} else if (item instanceof oFavoritePtTransit) {
					// A public-transit favorite is already a favorite object, so it is inserted as
					// it is, with no wrapping.
					oFavoritePtTransit favoritePtTransit = (oFavoritePtTransit)item;
					favoritePtTransit.insertFavoriteWithToast(context, smartmovesDatabase);						
				}
				
				// Flipped only after the insert call returns; the content description then names
				// the next action, so a selected view reads as remove and an unselected one as
				// add.
				v.setSelected(!isSelected);
				v.setContentDescription(v.isSelected() ? context.getString(R.string.favorites_remove_accessibility) : context.getString(R.string.favorites_add_accessibility));
				
			}

		}
	}

}
