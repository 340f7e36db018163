/*
 * Robolectric tests of favourite stops. UserSteps adds a stop from home; the tests then list it in
 * the favourites hub, remove it from the list or with the departures star, and pin a line and
 * direction for home. They also check the account offer made on the first favourite and the stop
 * menu that leads to the timetable. Assertions read both the described screen text and the counts
 * and rows in SmartmovesDB.
 */
package fr.ixsator.android_v2.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.UserSteps;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.hour.HourStopActivity;
import fr.ixsator.android_v2.itinisere.hour.HourStopNextActivity;
import fr.ixsator.android_v2.member.MemberRegisterActivity;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	/** Home with the stop Chavant (logical 103) added as favourite, then the hub's list of stops. */
	private static Activity stopsList() throws Exception
	{
		// The drawer item opens the favourites hub, and its stops button leads to the list that is
		// returned.
		Activity home = UserSteps.addStopFromHome(AppRunner.home(), "Chavant");
		Activity hub = UserSteps.drawer(home, fr.ixsator.android_v2.itinisere.R.string.nav_item_move_favorites);
		hub.findViewById(R.id.favorites_home_activity_btn_stops).performClick();
		return AppRunner.follow(hub, 250);
	}

	@Test
	public void hubListsTheStopAndOpensItsDepartures() throws Exception
	{
		Activity list = stopsList();
		// The row shows the stop name line followed by its town line, in describe's indented form.
		assertTrue(AppRunner.describe(list).contains("  Chavant\n  Grenoble\n"));
		ListView rows = (ListView) list.findViewById(R.id.favorites_list_lv);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity next = AppRunner.follow(list, 500);
		assertTrue(next instanceof HourStopNextActivity);
		// The departures screen receives the stop's logical id, 103.
		assertEquals(103, next.getIntent().getIntExtra("stop_logical_id", 0));
	}

	@Test
	public void removeButtonOfTheListDeletesTheFavourite() throws Exception
	{
		Activity list = stopsList();
		// Edit mode reveals a remove button on each row.
		list.findViewById(R.id.favorites_list_btn_edit).performClick();
		ListView rows = (ListView) list.findViewById(R.id.favorites_list_lv);
		rows.getChildAt(0).findViewById(R.id.favorites_list_item_btn_remove).performClick();
		AppRunner.pass(1000);
		assertEquals(0, G.app.getDB().getFavoriteStopsCount());
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(AppRunner.describe(list).contains("Aucun favori dans cette catégorie"));
		// Even with an empty list, the edit button label stays on screen.
		assertTrue(AppRunner.describe(list).contains("Modifier"));
		// the removal (code 6) waits for the account
		assertEquals(1, G.app.getDB().removeSynchronizeFavoriteStop(103, 0));
	}

	@Test
	public void starOfTheDeparturesScreenRemovesTheFavourite() throws Exception
	{
		Activity list = stopsList();
		((ListView) list.findViewById(R.id.favorites_list_lv)).performItemClick(null, 0, 0);
		Activity next = AppRunner.follow(list, 500);
		android.view.View star = next.findViewById(fr.ixsator.android_v2.itinisere.R.id.hourstopnext_activity_imgbtn_iconfav);
		star.performClick();
		assertEquals(0, G.app.getDB().getFavoriteStopsCount());
		// Once the favourite is removed, the star's background is the favoris2 drawable.
		assertEquals(R.drawable.favoris2, org.robolectric.Shadows.shadowOf(star.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pinningAStopSavesItsLineAndDirectionForHome() throws Exception
	{
		// Starring Chavant's departures with true leads to its lines list; choosing the first line
		// pins it and returns home.
		Activity lines = UserSteps.star(UserSteps.departures(AppRunner.home(), "Chavant"), true);
		((ListView) lines.findViewById(R.id.hourstopphysical_activity_lv_lines)).performItemClick(null, 0, 0);
		Activity home = AppRunner.follow(lines, 1000);
		assertTrue(home instanceof HomeActivity);
		assertTrue(AppRunner.describe(home).contains("  Mes favoris\n  TAG réseau urbain\n  A\n  Chavant\n"));

		SmartmovesDB db = G.app.getDB();
		oPinedFavorite pin = db.getPinedFavoriteForPTTransit(1031, 1, 1);
		assertNotNull(pin);
		assertEquals(1003, pin.getPinedFavoriteType());
		assertEquals(1, db.getFavoriteStopsCount());
	}

	@Test
	public void onlyTheFirstFavouriteOffersAnAccount() throws Exception
	{
		Activity home = UserSteps.addStopFromHome(AppRunner.home(), "Chavant");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Pressing the popup's no button is followed by the registration screen being started.
		first.findViewById(R.id.dialog_popup_btn_no).performClick();
		Intent register = AppRunner.nextStarted();
		assertEquals(MemberRegisterActivity.class.getName(), register.getComponent().getClassName());

		UserSteps.addStopFromHome(home, "Gares");
		assertEquals(2, G.app.getDB().getFavoriteStopsCount());
		// No new popup appears for the second favourite; the latest dialog is still the first one,
		// now closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFavouriteStopsMenuLeadsToTheStopsTimetable() throws Exception
	{
		Activity next = UserSteps.departures(UserSteps.addStopFromHome(AppRunner.home(), "Chavant"), "Gares");
		// The favourite menu lists the favourite stops in a dialog; its first item is Chavant, the
		// only one added.
		shadowOf(next).clickMenuItem(R.id.hour_stop_favorite);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity lines = AppRunner.follow(next, 500);
		((ListView) lines.findViewById(R.id.hourstopphysical_activity_lv_lines)).performItemClick(null, 0, 0);
		Intent timetable = AppRunner.nextStarted();
		assertEquals(HourStopActivity.class.getName(), timetable.getComponent().getClassName());
		// The timetable receives stop 1031, the same id the pinning test finds its pin under.
		assertEquals(1031, timetable.getIntExtra("stop_id", 0));
	}
}
