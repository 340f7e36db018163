/*
 * Robolectric tests of the member account flow: log in, register, skip, form errors, how
 * favourites and their pending changes reach the account, and which line disruptions get notified.
 * send opens the login or register form from the member screen, fills it and sends it. signIn uses
 * send with an account the test server knows, then hands the form's result back to the member
 * screen, which moves on to home. Account state is read from G.app and from the server's member
 * store.
 */
package fr.ixsator.android_v2.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.UserSteps;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.hour.HourLineStopsActivity;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsUserProfileActivity;
import fr.ixsator.android_v2.stubserver.Json;
import fr.ixsator.android_v2.svc.ServiceFavoriteDisruptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest
{
	@org.junit.Before
	public void newProcess()
	{
		// no crouton left queued by an earlier test's screens
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
	}

	/** Opens login (or register) on the member screen, fills the form and sends it. */
	private static Activity send(Activity member, int rowId, String mail, String password, String confirm) throws Exception
	{
		// Tapping the login or register row starts the form, which is the activity followed from
		// the member screen.
		AppRunner.tap(member.findViewById(rowId));
		Activity form = AppRunner.follow(member, 250);
		((EditText) form.findViewById(R.id.member_login_et_mail)).setText(mail);
		((EditText) form.findViewById(R.id.member_login_et_password)).setText(password);
		// Only the register form has the confirmation field, so login callers pass null.
		if (confirm != null)
			((EditText) form.findViewById(R.id.member_register_et_password_confirm)).setText(confirm);
		form.findViewById(R.id.member_login_btn_validate).performClick();
		// The pass lets the server's answer come back before the caller checks the form.
		AppRunner.pass(1000);
		return form;
	}

	private static Activity signIn(Activity member) throws Exception
	{
		// These credentials belong to member 1001 on the test server.
		Activity login = send(member, R.id.member_activity_rl_login, "membre@itinisere.test", "isere", null);
		// The login form's result goes back to the member screen, which then starts home.
		UserSteps.result(member, login);
		return AppRunner.follow(member, 500);
	}

	@Test
	public void logInStoresTheAccountAndOpensHome() throws Exception
	{
		Activity home = signIn(AppRunner.firstStart());
		assertTrue(home instanceof HomeActivity);
		oUser user = G.app.getUser_2();
		assertEquals(1001, user.getAbnId());
		assertEquals("membre@itinisere.test", user.getMail());
		// next start: the server still knows the account, so home comes straight after the splash
		assertTrue(AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()), 3000) instanceof HomeActivity);
		assertEquals(1001, G.app.getUser_2().getAbnId());
	}

	@Test
	public void registerCreatesTheAccountThenTheWizardOpensTheProfile() throws Exception
	{
		Activity member = AppRunner.firstStart();
		Activity register = send(member, R.id.member_activity_rl_register, "nouveau@itinisere.test", "pw", "pw");
		// A successful registration finishes the form.
		assertTrue(register.isFinishing());
		UserSteps.result(member, register);
		Activity home = AppRunner.follow(member, 500);
		assertTrue(home instanceof HomeActivity);
		// New accounts get an id above that of the existing member 1001.
		assertTrue(AppRunner.server().getMembers().findByLogin("nouveau@itinisere.test").id > 1001);

		// the wizard's question, among the dialogs home shows
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && ((android.widget.TextView) d.findViewById(R.id.dialog_popup_desc)).getText().toString().equals(home.getString(R.string.member_wizard_profile_message)))
				d.findViewById(R.id.dialog_popup_btn_yes).performClick();
		// Answering yes to the wizard's question opens the profile settings, which show the new
		// address.
		Activity profile = AppRunner.follow(home, 500);
		assertTrue(profile instanceof SettingsUserProfileActivity);
		assertTrue(AppRunner.describe(profile).contains("Connecté avec nouveau@itinisere.test"));
	}

	@Test
	public void skipKeepsAUserWithoutAccount() throws Exception
	{
		Activity home = AppRunner.home();
		assertTrue(home instanceof HomeActivity);
		// Skipping leaves a user with an empty mail and member id 0.
		assertEquals("", G.app.getUser_2().getMail());
		assertEquals(0, G.app.getUser_2().getAbnId());
	}

	@Test
	public void favouritesAddedBeforeSigningInAreSentToTheAccount() throws Exception
	{
		// A stop favourite added while signed out is queued as a pending change for stop 103.
		UserSteps.addStopFromHome(AppRunner.home(), "Chavant");
		// next start: not signed in, so the member screen shows again
		Activity member = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()), 3000);
		signIn(member);
		AppRunner.pass(500);
		// After signing in, the account's favourites on the server must hold stop 103 with call
		// type 1.
		String sent = Json.write(AppRunner.server().getMembers().get(1001).favorites);
		assertTrue(sent, sent.contains("\"CallType\":1") && sent.contains("\"stopId\":103"));
		// no change left pending (the one queued before signing in went with it)
		assertEquals(0, G.app.getDB().removeSynchronizeFavoriteStop(103, 1));
	}

	@Test
	public void anAcceptedStreetFavouriteLeavesThePendingChangeOfAnotherNumber() throws Exception
	{
		Activity home = signIn(AppRunner.firstStart());
		// number 5 of Cours Jean Jaurès was starred while the server could not be reached
		G.app.getDB().insertSynchronizeFavoriteStreet(3001, 5, 1);
		AppRunner.tap(home.findViewById(R.id.home_activity2_journey_search));
		Activity form = AppRunner.follow(home, 1000);
		AppRunner.tap(form.findViewById(R.id.journey_activity_et_end));
		Activity select = AppRunner.follow(form, 1000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_search)).setText("12 cours jean jaures");
		final ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_results);
		// Waits until the first result is the street, so the star tapped next belongs to it.
		AppRunner.waitFor(() -> list.getCount() > 0 && "Cours Jean Jaurès".equals(((IMapProximityItem) list.getItemAtPosition(0)).getName()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.journeyselect_display_iv_favorite).performClick();
		AppRunner.pass(1000);

		String sent = Json.write(AppRunner.server().getMembers().get(1001).favorites);
		assertTrue(sent, sent.contains("\"CallType\":4"));
		// The return value counts the pending rows removed: none is left for number 12, which the
		// server took, while the one for number 5 is still there.
		assertEquals(0, G.app.getDB().removeSynchronizeFavoriteStreet(3001, 12, 1));
		assertEquals(1, G.app.getDB().removeSynchronizeFavoriteStreet(3001, 5, 1));
	}

	@Test
	public void formErrorsAreShownAndNoAccountIsStored() throws Exception
	{
		Activity member = AppRunner.firstStart();
		// An empty password is refused and the form stays open.
		Activity login = send(member, R.id.member_activity_rl_login, "membre@itinisere.test", "", null);
		assertTrue(AppRunner.describe(login).contains("Renseignez l'adresse e-mail et le mot de passe"));
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.member_login_et_password)).setText("faux");
		// A wrong password gets the incorrect-credentials message.
		login.findViewById(R.id.member_login_btn_validate).performClick();
		AppRunner.pass(1000);
		assertTrue(AppRunner.describe(login).contains("Adresse e-mail ou mot de passe incorrect"));
		// No one is signed in: there is either no user or one with member id 0.
		assertTrue(G.app.getUser_2() == null || G.app.getUser_2().getAbnId() == 0);

		// Two different passwords are refused.
		Activity register = send(member, R.id.member_activity_rl_register, "x@itinisere.test", "a", "b");
		assertTrue(AppRunner.describe(register).contains("Les mots de passe ne correspondent pas"));
		// Registering an address that already has an account shows the register error and keeps
		// the form open.
		Activity taken = send(member, R.id.member_activity_rl_register, "membre@itinisere.test", "a", "a");
		assertTrue(AppRunner.describe(taken).contains(taken.getString(R.string.member_register_error)));
		assertFalse(taken.isFinishing());
	}

	@Test
	public void favouriteLineAlertsAreAboutTheMembersLinesOnly() throws Exception
	{
		Activity home = signIn(AppRunner.firstStart());
		// notification sound turned off on the settings' notifications screen
		Activity settings = UserSteps.drawer(home, R.string.nav_item_general_settings);
		settings.findViewById(R.id.settings2_item_notification).performClick();
		// Clicking the sound checkbox on the notifications screen turns the notification sound
		// off.
		AppRunner.follow(settings, 250).findViewById(R.id.settings_notification_activity_cb_sound).performClick();
		// line C1 starred from its stops
		Activity stops = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HourLineStopsActivity.class).putExtra("line_id", 3).putExtra("sens_id", 1));
		AppRunner.tap(stops.findViewById(R.id.hourlinestops_activity_imgbtn_iconfav));
		AppRunner.pass(1000);
		// Runs the favourite-disruptions service once, with 10000 as its limit.
		AppRunner.runService(new Intent(RuntimeEnvironment.getApplication(), ServiceFavoriteDisruptions.class), 10000);
		// C1's works and race are notified, not the strike on line 7000
		assertTrue(G.app.getDB().existsNotificationDisruptionHistory(1) && G.app.getDB().existsNotificationDisruptionHistory(2));
		// Disruption 3, on a line the member has not starred, is not recorded as notified.
		assertFalse(G.app.getDB().existsNotificationDisruptionHistory(3));
		Notification alert = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// With sound off, the notification has no sound of its own and no default-sound flag.
		assertNull(alert.sound);
		assertEquals(0, alert.defaults & Notification.DEFAULT_SOUND);
	}
}
