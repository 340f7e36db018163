/*
 * Checks that four information screens each open a dialog whose WebView loads a page bundled in
 * the app's assets, and that this page holds the expected text. The single test walks from the
 * home screen to the legal notice in the settings, the departures legend, the parking map caption
 * and the road traffic legend. After each click that opens a dialog, page inspects the latest
 * dialog, so it must be called before any other dialog opens.
 */
package fr.ixsator.android_v2.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.UserSteps;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.itinisere.R;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LegendPagesTest
{
	/** The dialog just opened loads the app's asset page, which holds the text. */
	private static void page(String name, String text) throws Exception
	{
		// The WebView is looked up in the latest dialog only, so the click just before must be the
		// one that opened it.
		WebView web = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// Under Robolectric the WebView does not render; the shadow only records the URL it was
		// asked to load.
		assertEquals("file:///android_asset/" + name, shadowOf(web).getLastLoadedUrl());
		try (Scanner in = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8"))
		{
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// file as one token; passing html as the message prints the page when the check fails.
			String html = in.useDelimiter("\\A").next();
			assertTrue(html, html.contains(text));
		}
	}

	@Test
	public void legalNoticeAndLegendsShowTheirPages() throws Exception
	{
		Activity home = AppRunner.home();
		Activity settings = UserSteps.drawer(home, R.string.nav_item_general_settings);
		settings.findViewById(R.id.settings2_item_legal_policies).performClick();
		page("settings_legal_policies.html", home.getString(R.string.app_name));

		shadowOf(UserSteps.departures(home, "Gares")).clickMenuItem(R.id.caption);
		page("hour_stop_activity_legend.html", "temps réel");

		shadowOf(UserSteps.drawer(home, R.string.nav_item_car_parking)).clickMenuItem(R.id.caption);
		page("map_caption.html", home.getString(R.string.mapproximity_activity_map_display_bikestation));

		// The car mode view, then the first action tab, lead to the screen whose menu holds the
		// road traffic legend.
		AppRunner.tap(home.findViewById(R.id.mode_car_view_action));
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_1));
		shadowOf(AppRunner.follow(home, 2000)).clickMenuItem(R.id.caption);
		page("map_roadtraffic_activity_legend.html", home.getString(R.string.disruption__roadworks));
	}
}
