/*
 * Robolectric tests of favourite and recent journeys. starAndListFavourites stars the Chavant to
 * Gares trip from its detail screen, opens the favourite journeys through the drawer and keeps
 * that screen in the list field. The tests then open, edit or remove the favourite, or search
 * again from the form and check what it offers and stores. Trips.stopServices runs after each
 * test.
 */
package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.UserSteps;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.object.oJourneyDetailed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyFavouritesTest
{
	@After
	public void stopServices()
	{
		Trips.stopServices();
	}

	/** The list of favourite journeys, once starAndListFavourites() opened it. */
	private Activity list;

	/** Chavant → Gares starred from its detail, then drawer Mes favoris → journeys; returns the starred journey's id. */
	private int starAndListFavourites() throws Exception
	{
		Activity detail = Trips.detail("Chavant", "Gares");
		// The detail's trip is found by its "journeydetailed_id" extra, and its journey id is what
		// favourites are keyed by.
		int journeyId = ((oJourneyDetailed) G.app.getDB().getJourneyDetailed(detail.getIntent().getIntExtra("journeydetailed_id", 0))).getJourneyId();
		Trips.menu(detail, R.id.menu_journeydetailed_favorite);

		// Trips.home is the home screen the trip steps started from.
		Activity favourites = UserSteps.drawer(Trips.home, R.string.nav_item_move_favorites);
		AppRunner.tap(favourites.findViewById(R.id.favorites_home_activity_btn_journey));
		// list is only set here, so a test must call this method before reading the field.
		list = AppRunner.follow(favourites, 500);
		return journeyId;
	}

	@Test
	public void favouriteJourneysAreListedOpenedAndRemoved() throws Exception
	{
		int journeyId = starAndListFavourites();
		ListView rows = (ListView) list.findViewById(R.id.favorites_list_lv);
		assertEquals(1, rows.getCount());
		assertEquals("Chavant - Gares", Trips.text(list, R.id.favorites_list_item_tv_title));

		// A tap on the first row with no row view; it must start the journey form for that
		// journey.
		rows.performItemClick(null, 0, 0);
		Intent open = AppRunner.nextStarted();
		assertEquals(journeyId, open.getIntExtra("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", 0));
		Activity form = AppRunner.start(open);
		assertEquals("Chavant (Grenoble)", Trips.text(form, R.id.journey_activity_et_start));
		assertEquals("Gares (Grenoble)", Trips.text(form, R.id.journey_activity_et_end));

		// Edit mode shows a remove button on each row. populateItems creates the row views so
		// getChildAt(0) is not null.
		AppRunner.tap(list.findViewById(R.id.favorites_list_btn_edit));
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.favorites_list_item_btn_remove).performClick();
		// Lets the removal finish before the database and the list are checked.
		AppRunner.pass(1000);
		assertNull(G.app.getDB().getFavoriteJourney(journeyId));
		assertEquals(0, rows.getCount());
	}

	@Test
	public void theJourneysAskedBeforeAreOfferedAgainByTheForm() throws Exception
	{
		Activity form = Trips.form();
		Trips.pick(form, R.id.journey_activity_et_start, "Chavant", "Chavant");
		Trips.pick(form, R.id.journey_activity_et_end, "Gares", "Gares");
		Activity results = Trips.search(form);
		results.onBackPressed();
		// Hands the result of the results screen back to the form, as the back press would, before
		// leaving the form.
		AppRunner.result(form, results);
		form.onBackPressed();

		// another time, the form again: the journey asked before is offered
		AppRunner.tap(Trips.home.findViewById(R.id.home_activity2_journey_search));
		form = AppRunner.follow(Trips.home, 1000);

		// The recent journeys menu opens a dialog whose list must hold the single journey searched
		// before.
		Trips.menu(form, R.id.journey_recent);
		android.app.AlertDialog recents = Trips.dialog();
		ListView journeys = Screens.find(recents.getWindow().getDecorView(), ListView.class);
		assertEquals(1, journeys.getCount());
		// Row views are created first so that the click has a real row view.
		shadowOf(journeys).populateItems();
		journeys.performItemClick(journeys.getChildAt(0), 0, 0);
		assertEquals("Gares (Grenoble)", Trips.text(form, R.id.journey_activity_et_end));
	}

	@Test
	public void aFavouriteOpenedAndChangedInTheFormStaysAsItWas() throws Exception
	{
		int journeyId = starAndListFavourites();
		((ListView) list.findViewById(R.id.favorites_list_lv)).performItemClick(null, 0, 0);
		Activity form = AppRunner.start(AppRunner.nextStarted());
		Trips.pick(form, R.id.journey_activity_et_end, "Gabriel Péri", "Gabriel Péri");
		assertEquals("Gabriel Péri (Saint-Martin-d'Hères)", Trips.text(form, R.id.journey_activity_et_end));
		Trips.search(form);

		// The stored favourite keeps its arrival, Gares, even after the form changed and searched.
		assertEquals("Gares", G.app.getDB().getFavoriteJourney(journeyId).getJourney().getArrivalName());
		// both journeys are offered again as recent ones
		assertEquals(2, G.app.getDB().getJourneyHistoryCount(0, 0));
	}
}
