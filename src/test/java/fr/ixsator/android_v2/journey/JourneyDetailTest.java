/*
 * Robolectric tests of the detail screen of a planned trip, reached through Trips.detail. The
 * stored oJourneyDetailed and its sections are read from the app database by the
 * "journeydetailed_id" extra of the screen's intent. They are then checked against the rows the
 * screen lists, the intents it starts (alarm, feedback page, share, rating mail) and the trips it
 * stores after replanning at another time. The @After hook runs Trips.stopServices after every
 * test, whether it passed or failed.
 */
package fr.ixsator.android_v2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JourneyDetailTest
{
	@After
	public void stopServices()
	{
		Trips.stopServices();
	}

	/** The item of the detail's action menu with that title, tapped. */
	private static void action(Activity detail, int title)
	{
		// The action icon opens a popup; the latest popup window of the application is taken to be
		// that menu.
		AppRunner.tap(detail.findViewById(R.id.journeydetailed_activity_iv_actionmenu));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ArrayList<View> items = new ArrayList<View>();
		// Items are found by a content description equal to the title string. If none matches,
		// get(0) throws and the test fails.
		menu.getContentView().findViewsWithText(items, detail.getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		items.get(0).performClick();
	}

	private static oJourneyDetailed shown(Activity detail)
	{
		// The extra defaults to 0 when it is absent.
		return (oJourneyDetailed) G.app.getDB().getJourneyDetailed(detail.getIntent().getIntExtra("journeydetailed_id", 0));
	}

	@Test
	public void sectionsFavouriteAlarmFeedbackPageAndShare() throws Exception
	{
		Activity detail = Trips.detail("Chavant", "Gares");
		oJourneyDetailed trip = shown(detail);
		ListView list = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		List<oJourneyDetailedSection> sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(trip.getId());
		// getCount includes header views, so they are subtracted to get one row per section.
		assertEquals(sections.size(), list.getCount() - list.getHeaderViewsCount());
		// Each section must appear as characters 11 to 15 of its start date, a newline, two
		// spaces, then its start name with " (Grenoble)".
		String shown = AppRunner.describe(detail);
		for (oJourneyDetailedSection section : sections)
			assertTrue(shown, shown.contains(section.getStartDate().substring(11, 16) + "\n  " + section.getStartName() + " (Grenoble)"));

		// favourite on, then off
		Trips.menu(detail, R.id.menu_journeydetailed_favorite);
		// The same menu item adds the favourite and, tapped again, removes it.
		assertNotNull(G.app.getDB().getFavoriteJourney(trip.getJourneyId()));
		Trips.menu(detail, R.id.menu_journeydetailed_favorite);
		assertNull(G.app.getDB().getFavoriteJourney(trip.getJourneyId()));

		// the clock app is asked for an alarm 5 minutes before the arrival
		action(detail, R.string.journeydetailed_activity_alarm);
		// nextStarted hands back the next intent the app started, here the one for the clock app.
		Intent alarm = AppRunner.nextStarted();
		Calendar ring = Calendar.getInstance();
		ring.setTime(trip.getArrivalDateAsDate());
		// Both hour and minute are checked because subtracting 5 minutes can change the hour:
		// arrival 08:03 gives 07:58.
		ring.add(Calendar.MINUTE, -5);
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals(ring.get(Calendar.HOUR_OF_DAY), alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(ring.get(Calendar.MINUTE), alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));

		// the feedback page of the server is about this trip's request
		action(detail, R.string.journeydetailed_activity_diagnostic_mail);
		// The web page screen gets its address in this extra; its "url" query parameter must equal
		// the trip's stored request URL.
		Uri page = Uri.parse(AppRunner.nextStarted().getStringExtra("WebPageActivity.EXTRA_WEB_URL"));
		assertEquals("/feedback", page.getPath());
		assertEquals(trip.getRequestUrl(), page.getQueryParameter("url"));

		shadowOf(detail).clickMenuItem(R.id.share);
		// Sharing goes through a chooser, so the share intent is the one wrapped in EXTRA_INTENT.
		// Its stream must be a content: URI.
		Intent share = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
	}

	/** The stored results of the journey asked for that time ("HH-mm"). */
	private static List<oJourneyDetailed> replanned(int journeyId, String time)
	{
		// Keeps the stored trips whose request URL contains "_HH-mm&"; for 18:00 that is
		// "_18-00&", as in "Date=..._18-30&" of the planner request.
		List<oJourneyDetailed> list = new ArrayList<oJourneyDetailed>();
		for (oJourneyDetailed trip : Trips.stored(journeyId))
			if (trip.getRequestUrl().contains("_" + time + "&"))
				list.add(trip);
		return list;
	}

	private static int rows(ListView list)
	{
		return list.getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void replanningAtAnotherTimeReplacesTheTripByOneNewTrip() throws Exception
	{
		Activity detail = Trips.detail("Chavant", "Gares");
		oJourneyDetailed before = shown(detail);
		Trips.time(detail, R.id.journeydetailed_activity_btn_time, 18, 0);
		// Waits until a trip for the new time has been stored, because replanning runs in the
		// background.
		AppRunner.waitFor(() -> replanned(before.getJourneyId(), "18-00").size() > 0);
		// The trip shown before replanning must be gone from the database, and exactly one new
		// trip replaces it.
		assertNull(G.app.getDB().getJourneyDetailed(before.getId()));
		List<oJourneyDetailed> replanned = replanned(before.getJourneyId(), "18-00");
		assertEquals(1, replanned.size());
		oJourneyDetailed after = replanned.get(0);
		assertTrue(AppRunner.describe(detail).contains(after.getDepartureDate().substring(11, 16)));
	}

	@Test
	public void theListShowsTheReplannedSectionsAndNoneWithoutSolution() throws Exception
	{
		Activity detail = Trips.detail("Notre-Dame Musée", "Échirolles Gare");
		ListView list = (ListView) detail.findViewById(R.id.journeydetailed_activity_lv_results);
		int journeyId = shown(detail).getJourneyId();
		// This trip has two sections before replanning; the 08:10 one has three, and the list must
		// follow.
		assertEquals(2, rows(list));

		Trips.time(detail, R.id.journeydetailed_activity_btn_time, 8, 10);
		AppRunner.waitFor(() -> replanned(journeyId, "08-10").size() > 0);
		int sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(replanned(journeyId, "08-10").get(0).getId()).size();
		assertEquals(3, sections);
		assertEquals(sections, rows(list));

		// no trip at 00:30: no row left
		Trips.time(detail, R.id.journeydetailed_activity_btn_time, 0, 30);
		// waitFor's result is asserted, so if no empty list appears before it gives up, the test
		// fails.
		assertTrue(AppRunner.waitFor(() -> rows(list) == 0));
	}

	@Test
	public void theRatingMailSaysTheStarsTapped() throws Exception
	{
		Activity detail = Trips.detail("Chavant", "Gares");
		action(detail, R.string.settings_activity_opinion);
		// The four-star button sends the mail at once; the body must end with the rating line.
		Trips.dialog().findViewById(R.id.journeydetailed_activity_rating_four_stars).performClick();
		Intent mail = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Note : 4 étoiles"));
	}
}
