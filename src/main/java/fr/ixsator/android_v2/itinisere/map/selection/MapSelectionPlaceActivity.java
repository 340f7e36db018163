/*
 * Detail screen for a place point, built on MapSelectionBaseActivity. After the base onCreate it
 * adds the start-from, go-to and proximity actions in that order, and getFavorite wraps only the
 * point's id in a place favorite.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.os.Bundle;

import fr.ixsator.android_v2.map.selection.action.GoToAction;
import fr.ixsator.android_v2.map.selection.action.ProximityAction;
import fr.ixsator.android_v2.map.selection.action.StartFromAction;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oFavoritePlace;
import fr.ixsator.android_v2.object.oPlace;

public class MapSelectionPlaceActivity extends MapSelectionBaseActivity<oPlace> {

	public static final String TAG = MapSelectionPlaceActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   initActions();
	}

	@Override
	protected int getPointType() {
		return 2;
	}

	@Override
	protected int getResultCode() {
		return 290;
	}

	@Override
	public oFavorite getFavorite() {
		oFavoritePlace favoritePlace = new oFavoritePlace();
		// getFavorite reads getPoint(), so it needs a loaded point.
		favoritePlace.setId(getPoint().getId());
		return favoritePlace;
	}

	private void initActions() {
		this.addAction(new StartFromAction());
		this.addAction(new GoToAction());
		this.addAction(new ProximityAction());
		
	}
}
