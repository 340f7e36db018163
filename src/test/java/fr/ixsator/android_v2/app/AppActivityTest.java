/*
 * Robolectric tests, run against the stub server through AppRunner, of what each screen inherits
 * from AppActivity: the options menu, Back, Up and the quit dialog. Three tests open the log-in
 * screen through loginScreen, while the quit test stays on the member screen of a first start.
 */
package fr.ixsator.android_v2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** What every screen inherits from AppActivity: its menu, Up and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	@Test
	public void screensShowTheSimpleMenuWithItsOverflow() throws Exception
	{
		assertNotNull(shadowOf(loginScreen()).getOptionsMenu().findItem(R.id.more_overflow_item));
	}

	@Test
	public void backFinishesTheScreenAndForgetsIt() throws Exception
	{
		Activity login = loginScreen();
		// Registers the screen in G under its class name first, so the null read after Back shows
		// that Back removed it.
		G.set(login.getClass().getName(), login);
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertNull(G.get(login.getClass().getName(), null));
	}

	@Test
	public void upClosesEveryScreenAndOpensHome() throws Exception
	{
		Activity login = loginScreen();
		// android.R.id.home is the id the action bar gives Up. The test only reads the started
		// intent and never follows it, so HomeActivity is not created.
		login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(login.isFinishing());
		assertEquals(fr.ixsator.android_v2.itinisere.home.HomeActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}

	@Test
	public void quitAsksThenClosesEveryScreenAndPutsTheServiceInTheBackground() throws Exception
	{
		Activity member = AppRunner.firstStart();
		// ServiceMain is started and bound with the battery at 80 % so quitting has a running
		// service to move to the background. The onDestroy in finally stops it even when an
		// assertion fails.
		fr.ixsator.android_v2.svc.ServiceMain svc = AppRunner.serviceMain(80);
		try
		{
			member.onBackPressed();
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// On the member screen Back asks first: the dialog is showing and the screen is not
			// yet finishing.
			assertTrue(dialog.isShowing() && !member.isFinishing());

			dialog.findViewById(R.id.dialog_popup_btn_yes).performClick();
			AppRunner.pass(100);
			assertTrue(member.isFinishing());
			assertTrue(!G.app.isForeground);
		}
		finally
		{
			svc.onDestroy();
		}
	}

	/** The log-in screen, opened from the member screen of the first start. */
	private static Activity loginScreen() throws Exception
	{
		Activity member = AppRunner.firstStart();
		AppRunner.tap(member.findViewById(R.id.member_activity_rl_login));
		// nextStarted only reads the intent the member screen recorded, and start builds and sets
		// up that activity.
		return AppRunner.start(AppRunner.nextStarted());
	}
}
