/*
 * Static factories that build the favorite click listeners of this package, each passing its
 * arguments straight to a constructor. Callers get the listener behind its interface type, except
 * for the dialog listener, which is returned as its concrete class.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class FavoriteclickListenerFactory {

	public static View.OnClickListener createFavoriteClickListener(Context context, SmartmovesDB db) {
		return new FavoriteOnClickListener(context,db);
	}
	
	public static FavoriteOnDialogClickListener createDialogFavoriteClickListener(Context context, SmartmovesDB db, Object item, View ibFavorite) {
		return new FavoriteOnDialogClickListener(context, db, item, ibFavorite);
	}
	
	/**
	 * T ties the adapter's element type to the unfavorite listener, so it works only on adapters
	 * of oFavorite subclasses.
	 */
	public static <T extends oFavorite> View.OnClickListener createUnfavoriteClickListener(Context context, ArrayAdapter<T> arrayAdapter, View convertView, Button buttonAction) {
		return new UnFavoriteOnClickListener<T>(context, arrayAdapter, convertView, buttonAction);
	}

	/**
	 * stopId, lineId and sensId together name one stop, line and direction; they are passed on
	 * unchanged.
	 */
	public static View.OnClickListener createPtTransitFavoriteClickListener(Context context,
			SmartmovesDB db, int stopId, int lineId, int sensId) {
		return new PtTransitFavoriteClickListener(context, db, stopId, lineId, sensId);
	}
	
}
