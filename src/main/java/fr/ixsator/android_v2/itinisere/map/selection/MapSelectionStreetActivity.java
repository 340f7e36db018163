/*
 * Detail screen for a street point, built on MapSelectionBaseActivity. After the base onCreate it
 * adds the start-from, go-to and proximity actions in that order.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.os.Bundle;

import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.ProximityAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoriteStreet;
import fr.ixsator.android_v2.object.oStreet;

public class MapSelectionStreetActivity extends MapSelectionBaseActivity<oStreet> {
	
	public static final String TAG = MapSelectionStreetActivity.class.getSimpleName();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   initActions();
	}

	@Override
	protected int getPointType() {
		return 3;
	}

	@Override
	protected int getResultCode() {
		return 300;
	}

	@Override
	public oFavorite getFavorite() {
		// The street favorite is built from the whole point through its constructor, unlike the
		// place and parking favorites, which carry only an id.
		oFavoriteStreet favoriteStreet = new oFavoriteStreet(getPoint());
		return favoriteStreet;
	}

	private void initActions() {
		addAction(new StartFromAction());
		addAction(new GoToAction());
		addAction(new ProximityAction());
		
	}
}
