/*
 * Robolectric tests that drive the home screen from AppRunner.home() and check which screen each
 * control starts, through the short names HomeViews.opened gives to the intents
 * AppRunner.nextStarted() hands back. Each test taps a view, lets time or the main looper run,
 * then reads the next started intent. Results are gathered into a list and compared in one
 * assertion, so the order of entries is checked too. Some tests also touch shared state outside
 * the activity, such as a stored setting, the database state row or the crouton queue, before
 * starting a fresh home.
 */
package fr.ixsator.android_v2.home;

import static fr.ixsator.android_v2.home.HomeViews.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivityOld;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	@Test
	public void homeOpensWithItsToolbarDrawerAndPlanTripButton() throws Exception
	{
		Activity home = AppRunner.home();
		// The instance must be the flavour's HomeActivity class, not the core class of the same
		// simple name that later tests restart through Tools.createIntentByPackage.
		assertTrue(home instanceof fr.ixsator.android_v2.itinisere.home.HomeActivity);
		Toolbar toolbar = home.findViewById(R.id.home_activity2_toolbar);
		assertEquals("Itinisère", toolbar.getTitle());

		DrawerLayout drawer = home.findViewById(R.id.home_activity2_drawerlayout);
		// HomeViews.find walks the toolbar depth first and returns the first ImageButton, which is
		// the navigation icon that opens the drawer.
		HomeViews.find(toolbar, ImageButton.class).performClick();
		// The drawer slides rather than snapping, so isDrawerOpen only reports the end state after
		// settle has run its frames.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// With the drawer open, back must close the drawer and leave the activity running, as the
		// next two assertions check.
		home.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(home.isFinishing());

		AppRunner.tap(home.findViewById(R.id.home_activity2_journey_search));
		// A bare "JourneyActivity" means the intent carried no flags and no showDepartures extra,
		// since opened would otherwise add a suffix.
		assertEquals("JourneyActivity", opened(AppRunner.nextStarted()));
	}

	/** Lets the drawer slide to its end, frame by frame. */
	private static void settle(DrawerLayout drawer) throws Exception
	{
		// Twenty steps of 50 ms give the slide a full second; computeScroll is called by hand
		// after each clock advance so the drawer moves on by the elapsed time.
		for (int i = 0; i < 20; i++)
		{
			AppRunner.pass(50);
			drawer.computeScroll();
		}
	}

	@Test
	public void everyDrawerEntryOpensItsScreen() throws Exception
	{
		Activity home = AppRunner.home();
		// Intents already started while the home opened are drained by the loop below, so each
		// nextStarted inside the loop belongs to the row just tapped.
		RecyclerView list = home.findViewById(R.id.RecyclerView);
		while (AppRunner.nextStarted() != null);
		List<String> screens = new ArrayList<String>();
		// Position 0 is skipped; each later row is tapped in turn and its result, "-" when nothing
		// started, is recorded in order.
		for (int i = 1; i < list.getAdapter().getItemCount(); i++)
		{
			View row = HomeViews.row(list, i);
			long now = android.os.SystemClock.uptimeMillis();
			// The tap lands at the row's centre in list coordinates, which are valid because
			// HomeViews.row has just laid the list out at 480 by 800.
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			// A down and an up at the same point 50 ms apart make a tap that the list's touch
			// handling turns into a click.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			// The click is handled through posted work, so the looper must idle before a started
			// intent can be read.
			ShadowLooper.idleMainLooper();
			Intent next = AppRunner.nextStarted();
			screens.add(opened(next));
			// The last entry opens a chooser; the intent it wraps must use the mailto scheme.
			if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction()))
				assertEquals("mailto", ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
		}
		// "-" marks a row that starts nothing. ":1" is a flags value of 1 appended by opened, and
		// ":true" or ":false" comes from a showDepartures extra, so "ParkingBikeMapActivity" and
		// "ParkingBikeMapActivity:1" are the same screen opened two ways.
		assertEquals(Arrays.asList("-", "JourneyActivity", "FavoritesHomeActivity", "-", "MapProximityTrActivity", "SelectionHoursActivity",
				"DisruptionsHomeActivity", "-", "MapRoadTrafficActivity", "ParkingBikeMapActivity", "ParkingBikeMapActivity:1", "-",
				"HourStationActivity", "HourStationActivity:false", "-", "AirportSelectionActivity:true", "AirportSelectionActivity:false", "-",
				"SettingsActivity", Intent.ACTION_CHOOSER), screens);
	}

	@Test
	public void eachModeShowsItsTabsAndEachTabOpensItsScreen() throws Exception
	{
		Activity home = AppRunner.home();
		// modes and selected are parallel arrays: tapping modes[m] must make selected[m] visible
		// and every other selected view not visible.
		int[] modes = { R.id.mode_bus_view_action, R.id.mode_plane_view_action, R.id.mode_train_view_action, R.id.mode_car_view_action };
		int[] selected = { R.id.rl_circle_layout_mode_bus_selected, R.id.rl_circle_layout_mode_plane_selected,
				R.id.rl_circle_layout_mode_train_selected, R.id.rl_circle_layout_mode_car_selected };
		int[] tabs = { R.id.ll_action_tab_1, R.id.ll_action_tab_2, R.id.ll_action_tab_3 };
		List<String> shown = new ArrayList<String>();
		for (int m = 0; m < modes.length; m++)
		{
			AppRunner.tap(home.findViewById(modes[m]));
			for (int s = 0; s < selected.length; s++)
				assertEquals(s == m, home.findViewById(selected[s]).getVisibility() == View.VISIBLE);
			for (int tab : tabs)
			{
				View view = home.findViewById(tab);
				// A mode may lack a tab; the expected list holds three tabs for bus and car and
				// two for plane and train.
				if (view == null) continue;
				AppRunner.tap(view);
				// texts ends each text with " | ", so a label and its screen join as "Horaires |
				// SelectionHoursActivity".
				shown.add(HomeViews.texts(view) + opened(AppRunner.nextStarted()));
			}
		}
		assertEquals(Arrays.asList("Autour de moi | MapProximityTrActivity", "Horaires | SelectionHoursActivity", "Info trafic | DisruptionsHomeActivity",
				"Départs | AirportSelectionActivity:true", "Arrivées | AirportSelectionActivity:false",
				"Départs | HourStationActivity:true", "Arrivées | HourStationActivity:false",
				"Info trafic | MapRoadTrafficActivity", "Parkings relais | ParkingBikeMapActivity:1", "Parkings | ParkingBikeMapActivity"), shown);
	}

	@Test
	public void gpsDisabledDialogShowsOncePerLaunchAndOpensTheLocationSettings() throws Exception
	{
		Activity home = AppRunner.home();
		// The home shows the location dialog while it starts, so the latest dialog is the one
		// under test.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(HomeViews.texts(dialog.getWindow().getDecorView()).startsWith("Localisation désactivée"));
		dialog.findViewById(R.id.dialog_popup_btn_yes).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRunner.nextStarted().getAction());
		assertFalse(dialog.isShowing());

		AppRunner.start(Tools.createIntentByPackage(home, fr.ixsator.android_v2.home.HomeActivity.class));
		AppRunner.pass(1000);
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void addFavouriteMenuSetsTheBackHomeFlagAndOpensEachScreen() throws Exception
	{
		Activity home = AppRunner.home();
		List<String> screens = new ArrayList<String>();
		for (String item : new String[] { "Un arrêt", "Un parking", "Un parking relais", "Un trajet" })
		{
			// The flag is reset before each item so that the true read afterwards comes from this
			// item's tap alone.
			SettingsManager.saveBoolean(home, "SETTINGS_KEY_FAVORITE_BACK_HOME", false);
			AppRunner.tap(home.findViewById(R.id.fab));
			HomeViews.tapPopupItem(item);
			Intent next = AppRunner.nextStarted();
			// ":add" is appended when the started intent carries isCalledByAddFavorite set to
			// true.
			screens.add(opened(next) + (next.getBooleanExtra("isCalledByAddFavorite", false) ? ":add" : ""));
			assertTrue(SettingsManager.getBoolean(home, "SETTINGS_KEY_FAVORITE_BACK_HOME"));
		}
		assertEquals(Arrays.asList("HourStopLineActivity", "ParkingBikeMapActivity", "ParkingBikeMapActivity:1", "JourneyActivity:add"), screens);
	}

	@Test
	public void noDataAlertFollowsTheStoredNetworkState() throws Exception
	{
		// The crouton queue is a process-wide singleton: a new process starts with it empty.
		Crouton.cancelAllCroutons();
		Activity home = AppRunner.home();
		AppRunner.pass(1000);
		assertTrue(AppRunner.describe(home).contains("Aucune connexion aux données"));

		// The state row is read, changed and written back through the database so that the next
		// home reads the new value when it starts; the first home is left as it is.
		oState state = (oState) G.app.getDB().getState();
		state.setData(1);
		G.app.getDB().updateState(state);
		home = AppRunner.start(Tools.createIntentByPackage(home, fr.ixsator.android_v2.home.HomeActivity.class));
		AppRunner.pass(1000);
		assertFalse(AppRunner.describe(home).contains("Aucune connexion aux données"));
	}

	@Test
	public void oldTileHomeOpensTheFlavourScreens() throws Exception
	{
		// The older tile home is started on top of a running home; the intents started so far are
		// drained by the loop below.
		Activity old = AppRunner.start(new Intent(AppRunner.home(), HomeActivityOld.class));
		while (AppRunner.nextStarted() != null);
		List<String> screens = new ArrayList<String>();
		for (int tile : new int[] { R.id.home_ll_trajet, R.id.home_ll_horaires, R.id.home_ll_aProximite, R.id.home_ll_favoris,
				R.id.home_ll_disruptions, R.id.home_ll_network })
		{
			AppRunner.tap(old.findViewById(tile));
			// The full class name is kept here, unlike opened, so that flavour screens can be told
			// apart from core screens with the same simple name.
			screens.add(AppRunner.nextStarted().getComponent().getClassName());
		}
		String flavour = "fr.ixsator.android_v2.itinisere.", core = "fr.ixsator.android_v2.";
		// The first four tiles open flavour classes; disruptions and network open core classes.
		assertEquals(Arrays.asList(flavour + "journey.JourneyActivity", flavour + "hour.HourLineActivity", flavour + "map.MapProximityActivity",
				flavour + "favorites.FavoritesHomeActivity", core + "disruptions.DisruptionsHomeActivity", core + "hour.HourStationActivity"), screens);
	}
}
