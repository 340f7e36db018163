/*
 * Shows the favorites home screen, where each favorite category button is enabled or greyed out
 * according to its stored favorite count and project resource flags. onCreate sets up the layout
 * and action bar, takes the database from the global app object and registers the activity in G
 * under its class name. Each onResume calls init, which looks up the views and attaches click
 * listeners through manageFavoriteItem; onPause removes those listeners again. A button opens its
 * category screen with request code 0, and a RESULT_OK answer from it ends the app through
 * finishApp(false).
 */
package fr.ixsator.android_v2.itinisere.favorites;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.AFavoritesActivity;
import fr.ixsator.android_v2.favorites.FavoritesBikeStationsActivity;
import fr.ixsator.android_v2.favorites.FavoritesJourneysActivity;
import fr.ixsator.android_v2.favorites.FavoritesLinesActivity;
import fr.ixsator.android_v2.favorites.FavoritesParkingsActivity;
import fr.ixsator.android_v2.favorites.FavoritesPlacesActivity;
import fr.ixsator.android_v2.favorites.FavoritesStopsActivity;
import fr.ixsator.android_v2.favorites.FavoritesStreetsActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;

public class FavoritesHomeActivity extends fr.ixsator.android_v2.favorites.FavoritesHomeActivity {
    protected Context context;
    private Activity activity;
    private ActionBar actionBar;
    /**
     * Assigned in onCreate and read by initItems, so it is set before the first onResume reaches
     * init.
     */
    protected SmartmovesDB DB = null;

    // VIEW
    protected Button btn_stops, btn_lines, btn_journey, btn_addresses, btn_public_places, btn_vls_station, btn_parking;
    private LinearLayout ll_addresses, ll_public_places, ll_vls_station, ll_parking;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites__home_activity);
        setTitle(R.string.accessibility_title_favorites_home);
        // Creation contexts
        context = this;
        activity = this;
        DB = G.app.getDB();
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registered under the class name; onBackPressed deletes the same key before finishing.
        G.set(getClass().getName(), this);
    }


    /**
     * Init.
     */
    private void init() {
        initComponents();
    }

    /**
     * initialisation of items.
     */
    protected void initItems(){
        // Counts are reread on every resume, so a favorite removed in a category screen disables
        // its button on return.
        manageFavoriteItem(DB.getFavoriteStopsCount(), btn_stops, FavoritesStopsActivity.class );
        manageFavoriteItem(DB.getFavoriteLinesCount(), btn_lines, FavoritesLinesActivity.class);
        manageFavoriteItem(DB.getFavoriteJourneysCount(), btn_journey, FavoritesJourneysActivity.class);
        // The places button can stand for several categories. With 2 places and 3 streets and only
        // the first flag set, placesCount is 2 + 3 = 5. With only the second flag set, streets,
        // bike stations, parkings and specifics are all added.
        int placesCount = DB.getFavoritePlacesCount();
        if(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_and_addresses)){
            placesCount += DB.getFavoriteStreetsCount();
        }
        if(G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_places_stand_for_places_addresses_bikestations_parkings)) {
            placesCount += DB.getFavoriteStreetsCount();
            placesCount += DB.getFavoriteBikeStationsCount();
            placesCount += DB.getFavoriteParkingsCount();
            placesCount += DB.getFavoriteSpecificsCount();
        }
        manageFavoriteItem(placesCount, btn_public_places, FavoritesPlacesActivity.class);
        // The addresses button still gets its own street count, even when streets are also folded
        // into the places count above.
        manageFavoriteItem(DB.getFavoriteStreetsCount(), btn_addresses, FavoritesStreetsActivity.class);
        manageFavoriteItem(DB.getFavoriteBikeStationsCount(), btn_vls_station, FavoritesBikeStationsActivity.class);
        manageFavoriteItem(DB.getFavoriteParkingsCount(), btn_parking, FavoritesParkingsActivity.class);
    }

    /**
     * initialisation of component of view.
     */
    private void initComponents() {
        // Runs on every resume, so the button fields are non-null before onPause dereferences
        // them.
        btn_stops = (Button) findViewById(R.id.favorites_home_activity_btn_stops);
        btn_lines = (Button) findViewById(R.id.favorites_home_activity_btn_lines);
        btn_journey = (Button) findViewById(R.id.favorites_home_activity_btn_journey);
        btn_vls_station = (Button) findViewById(R.id.favorites_home_activity_btn_vls_station);
        btn_parking = (Button) findViewById(R.id.favorites_home_activity_btn_parkings);
        btn_public_places = (Button) findViewById(R.id.favorites_home_activity_btn_public_places);
        btn_addresses = (Button) findViewById(R.id.favorites_home_activity_btn_addresses);

        ll_vls_station = (LinearLayout) findViewById(R.id.favorites_home_activity_ll_vls_station);
        ll_parking = (LinearLayout) findViewById(R.id.favorites_home_activity_ll_parkings);
        ll_public_places = (LinearLayout) findViewById(R.id.favorites_home_activity_ll_public_places);
        ll_addresses = (LinearLayout) findViewById(R.id.favorites_home_activity_ll_addresses);

        initItems();

        // Applied after initItems, so a value of 1 overrides the enabled state manageFavoriteItem
        // gave the button. A value of 0 hides the whole row, and any other value leaves the row as
        // initItems set it.
        int parkingActived = G.app.context.getResources().getInteger(R.integer.specific_project_parking_actived);
        if (parkingActived == 0) {
            ll_parking.setVisibility(View.GONE);
        } else if (parkingActived == 1) {
            ll_parking.setEnabled(false);
            btn_parking.setEnabled(false);
        }

        int bikestationActived = G.app.context.getResources().getInteger(R.integer.specific_project_bikestation_actived);
        if (bikestationActived == 0) {
            ll_vls_station.setVisibility(View.GONE);
        } else if (bikestationActived == 1) {
            ll_vls_station.setEnabled(false);
            btn_vls_station.setEnabled(false);
        }

        int publicPlacesActived = G.app.context.getResources().getInteger(R.integer.specific_project_publicplace_actived);
        if (publicPlacesActived == 0) {
            ll_public_places.setVisibility(View.GONE);
        } else if (publicPlacesActived == 1) {
            ll_public_places.setEnabled(false);
            btn_public_places.setEnabled(false);
        }

        int addressesActived = G.app.context.getResources().getInteger(R.integer.specific_project_street_actived);
        if (addressesActived == 0) {
            ll_addresses.setVisibility(View.GONE);
        } else if (addressesActived == 1) {
            ll_addresses.setEnabled(false);
            btn_addresses.setEnabled(false);
        }
    }

    /**
     * methode for favorite card item.
     * @param count
     * @param btn
     * @param klazz
     * @param extras
     */
    protected void manageFavoriteItem(int count, final Button btn, final Class<?> klazz, final String... extras) {
        // With count 0 and the show-empty flag false, the button is disabled and greyed and gets
        // no new listener, since onPause already removed the old one.
        if(count>0 || G.app.context.getResources().getBoolean(R.bool.specific_project_favorites_show_empty_categories)) {
            btn.setEnabled(true);
            btn.setTextColor(getResources().getColor(R.color.text));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FavoritesHomeActivity.this, klazz);
                    // Extras are read as key/value pairs, and an unpaired last element is ignored:
                    // {"a","1","b"} puts only a=1.
                    for (int i = 0; i + 1 < extras.length; i += 2)
                        intent.putExtra(extras[i], extras[i + 1]);
                    // Marks that a new screen is being launched; onResume deletes this key on
                    // return.
                    G.set("new_intent", null);
                    // Request code 0 is the one onActivityResult checks to decide whether to end
                    // the app.
                    startActivityForResult(intent, 0);
                    AnimationTool.leftTransitionAnimation(activity);
                }
            });
        }
        else{
            btn.setEnabled(false);
            btn.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }

	@Override
    public void onResume() {
		super.onResume();
        log("onResume");
        G.del("new_intent");
        init();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Listeners are dropped here and rebuilt by init in the next onResume, so only the current
		// counts decide which buttons respond.
		btn_stops.setOnClickListener(null);
        btn_lines.setOnClickListener(null);
        btn_journey.setOnClickListener(null);
        btn_vls_station.setOnClickListener(null);
        btn_parking.setOnClickListener(null);
        btn_public_places.setOnClickListener(null);
        btn_addresses.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
		G.del(getClass().getName());
		finish();
		AnimationTool.rightTransitionAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other request code or result is ignored, and the screen stays open.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finishApp(false);
        }
    }

    @Override
    protected int getMenuLayoutResId() { return R.menu.menu_favorite_activity; }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean bResult = false;

        // The back key is routed to onBackPressed so that the G cleanup and right transition also
        // apply to it.
        if( keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            bResult = true;
        }
        else
            bResult = super.onKeyDown(keycode, event);

        return bResult;
    }

}
