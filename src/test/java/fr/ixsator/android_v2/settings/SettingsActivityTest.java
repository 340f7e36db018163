/*
 * Robolectric tests of the settings screens reached from the home drawer. settings() opens the
 * general settings screen, and item() clicks one of its rows and returns the screen that click
 * started. Each test then acts on a screen's widgets and checks one of three things: the value
 * stored through Settings or SettingsManager, the screen opened next, or the text
 * AppRunner.describe renders. The proximity map layers, hour-list filters, contact mail and
 * network maps are reached in the same way, from the drawer or the settings list.
 */
package fr.ixsator.android_v2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.UserSteps;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.map.MapProximityActivity;
import fr.ixsator.android_v2.itinisere.member.MemberActivity;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.object.oTransport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private static Activity settings() throws Exception
	{
		// UserSteps.drawer picks the drawer entry by its string resource and returns the screen it
		// opens.
		return UserSteps.drawer(AppRunner.home(), R.string.nav_item_general_settings);
	}

	private static Activity item(Activity settings, int itemId, long ms) throws Exception
	{
		settings.findViewById(itemId).performClick();
		// ms is handed to follow together with the screen that started the new one.
		return AppRunner.follow(settings, ms);
	}

	private static int background(View v)
	{
		// Gives the drawable resource id the view's background was created from, so it can be
		// compared with R.drawable constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void itemsAreBuiltFromTheLayoutAndOpenTheirScreens() throws Exception
	{
		Activity settings = settings();
		assertTrue(settings instanceof SettingsActivity);
		// describe prints the section titles one per line, each indented by two spaces.
		assertTrue(AppRunner.describe(settings).contains("  Trajets\n  Informations\n  Notifications\n  Mon compte\n"));
		// the project's post-processor, named in a string resource, shapes the section's ends
		assertEquals(R.drawable.custom_white_top_background_layout, background(settings.findViewById(R.id.settings2_item_journey)));
		View last = settings.findViewById(R.id.settings2_item_legal_policies);
		assertEquals(R.drawable.custom_white_bottom_background_layout, background(last));
		// The last item of the section hides its separator line.
		assertEquals(View.GONE, last.findViewById(R.id.settings_item_separator).getVisibility());

		Activity notifications = item(settings, R.id.settings2_item_notification, 250);
		assertTrue(notifications instanceof SettingsNotificationActivity);
		boolean sound = Settings.areNotificationsSoundsEnabled(notifications);
		notifications.findViewById(R.id.settings_notification_activity_cb_sound).performClick();
		// Clicking the sound checkbox flips the stored value, whatever it was before.
		assertEquals(!sound, Settings.areNotificationsSoundsEnabled(notifications));
	}

	@Test
	public void otherScreensOfTheSettingsSaveWhatIsChosen() throws Exception
	{
		Activity settings = settings();
		Activity information = item(settings, R.id.settings2_item_information, 250);
		((RadioGroup) information.findViewById(R.id.settings_information_activity_rg_history_retain)).check(3);
		assertEquals(90, Settings.getHistoryRetainTimeValue(information));

		Activity price = item(settings, R.id.settings2_item_price, 1000);
		((android.widget.Spinner) price.findViewById(R.id.settings_price_activity_sp_user_type)).setSelection(1);
		// Gives the price screen time to reload its prices after the user type changes, before
		// describe reads it.
		AppRunner.pass(1000);
		// User type 1 shows the single-trip ticket at 0,80 €.
		assertTrue(AppRunner.describe(price), AppRunner.describe(price).contains("TAG réseau urbain - ticket 1 voyage : 0,80 €"));

		Activity profile = item(settings, R.id.settings2_item_myprofile, 250);
		assertTrue(AppRunner.describe(profile).contains("Vous n'êtes pas connecté"));
		profile.findViewById(R.id.settings_user_profile_activity_btn_login).performClick();
		// When no user is logged in, the login button opens MemberActivity.
		assertTrue(AppRunner.follow(profile, 250) instanceof MemberActivity);
	}

	@Test
	public void oldSettingsScreenOpensTheFlavoursJourneySettings() throws Exception
	{
		AppRunner.home();
		Activity old = AppRunner.start(new Intent(G.app.context, SettingsOldActivity.class));
		old.findViewById(R.id.settings_activity_btn_journey).performClick();
		// The journey button opens the SettingsJourneyActivity of the itinisere package, not a
		// class from this settings package.
		assertTrue(AppRunner.follow(old, 250) instanceof fr.ixsator.android_v2.itinisere.settings.SettingsJourneyActivity);
		old.findViewById(R.id.settings_activity_btn_contact).performClick();
		assertTrue(AppRunner.follow(old, 250) instanceof SettingsContactActivity);
	}

	@Test
	public void journeySettingsKeepExactlyOneTripFamily() throws Exception
	{
		Activity journey = item(settings(), R.id.settings2_item_journey, 250);
		CompoundButton transit = (CompoundButton) journey.findViewById(R.id.setting_journey__public_transit_switch);
		CompoundButton bike = (CompoundButton) journey.findViewById(R.id.setting_journey__bike_public_transit_switch);
		assertTrue(transit.isChecked());
		bike.performClick();
		// Turning bike-and-transit on turns plain transit off, so only one trip family is active.
		assertFalse(transit.isChecked());
		assertTrue(SettingsManager.getBoolean(journey, "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY"));
		// The default of true means this false was really stored, not just absent.
		assertFalse(SettingsManager.getBoolean(journey, "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", true));
		bike.performClick();
		// Clicking the only active family again leaves it checked, so the two families are never
		// both off.
		assertTrue(bike.isChecked());
	}

	@Test
	public void mapProximitySettingsSaveTrafficAndLayers() throws Exception
	{
		Activity home = AppRunner.home();
		AppRunner.at(45.1853, 5.7322);
		Activity around = UserSteps.drawer(home, R.string.nav_item_public_transit_proximity);
		((android.app.ActionBar.OnNavigationListener) around).onNavigationItemSelected(1, 1);
		Activity map = AppRunner.follow(around, 1000);
		map.findViewById(R.id.mapproximity_activity_settings).performClick();
		Activity layers = AppRunner.follow(map, 250);

		layers.findViewById(R.id.setting_map_proximity_traffic_switch).performClick();
		assertTrue(SettingsManager.getBoolean(layers, fr.ixsator.android_v2.itinisere.settings.SettingsMapProximityActivity.IS_SETTINGS_TRAFFIC_SWITCH_ON));
		RecyclerView rows = (RecyclerView) layers.findViewById(R.id.RecyclerView);
		// The first row of the list stands for the first entry of
		// MapProximityActivity.enableLayers; clicking its switch stores false under that layer's
		// key.
		rows.getChildAt(0).findViewById(R.id.switchComponent).performClick();
		ProximityLayerType first = MapProximityActivity.enableLayers.get(0);
		assertFalse(SettingsManager.getBoolean(layers, first.getSettingKey(), true));
	}

	@Test
	public void filtersChosenOnTheScreenNarrowTheHourLists() throws Exception
	{
		Activity hours = UserSteps.drawer(AppRunner.home(), R.string.nav_item_public_transit_schedules);
		shadowOf(hours).clickMenuItem(R.id.settings);
		Activity filters = AppRunner.follow(hours, 250);
		ViewGroup providers = (ViewGroup) filters.findViewById(R.id.filters_activity_ll_providers_list);
		// Finds the provider checkbox by its label and clicks it, which drops that provider from
		// the hour-line filter.
		for (int i = 0; i < providers.getChildCount(); i++)
			if ("Transisère".equals(((CompoundButton) providers.getChildAt(i)).getText().toString()))
				providers.getChildAt(i).performClick();
		// Clicking the coach checkbox removes "CAR" from the filtered modes.
		filters.findViewById(R.id.filters_activity_cb_transportmode_coach).performClick();

		List<String> names = new ArrayList<String>();
		// Each filtered transporter id is turned into its name through the database, so the
		// assertions can compare names.
		for (int id : FilterHelper.getFilteredTransporters(filters, FilterType.HOUR_LINE))
			names.add(((oTransport) G.app.getDB().getTransport(id)).getName());
		assertFalse(names.contains("Transisère"));
		// Two providers are left once Transisère is removed.
		assertEquals(2, names.size());
		List<String> modes = FilterHelper.getFilteredTransportModes(filters, FilterType.HOUR_LINE);
		assertFalse(modes.contains("CAR"));
		assertTrue(modes.contains("VOITURE"));
		// first visit: the project's defaults are stored, TGV off
		assertFalse(modes.contains("TGV"));
		assertTrue(modes.contains("BUS"));
	}

	@Test
	public void contactScreenMailsTheTypedMessage() throws Exception
	{
		Activity contact = item(settings(), R.id.settings2_item_contact, 250);
		((EditText) contact.findViewById(R.id.settings_contact_activity_et_message)).setText("Bonjour à tous");
		contact.findViewById(R.id.settings_contact_activity_btn_send).performClick();
		// The mail intent is carried as the EXTRA_INTENT of the intent the send button started.
		Intent mail = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		String uri = mail.getData().toString();
		assertTrue(uri, uri.startsWith("mailto:" + contact.getString(R.string.settings_contact_us_email) + "?subject="));
		// The body is URL-encoded: spaces become %20 and "à" becomes its UTF-8 bytes, %C3%A0.
		assertTrue(uri, uri.endsWith("&body=Bonjour%20%C3%A0%20tous"));
	}

	@Test
	public void networkMapsAreListedByTheServiceAndOpenInTheWebPage() throws Exception
	{
		Activity maps = item(settings(), R.id.settings2_item_maps, 1000);
		assertTrue(AppRunner.describe(maps).contains("  Plan du réseau TAG réseau urbain\n  Plan du réseau Transisère\n"));
		((ListView) maps.findViewById(R.id.settings_maps_activity_lv_maps)).performItemClick(null, 1, 1);
		Activity page = AppRunner.follow(maps, 250);
		assertTrue(page instanceof WebPageActivity);
		// The same URL is passed in the intent extra and is the last one the WebView loaded.
		assertEquals("http://127.0.0.1:8917/network/maps/2.png", page.getIntent().getStringExtra("WebPageActivity.EXTRA_WEB_URL"));
		assertEquals("http://127.0.0.1:8917/network/maps/2.png", shadowOf((android.webkit.WebView) page.findViewById(R.id.webpage_activity_wv_page)).getLastLoadedUrl());
	}
}
