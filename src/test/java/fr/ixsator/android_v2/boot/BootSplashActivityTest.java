/*
 * Robolectric tests of the launcher path. AppRunner starts the splash from the launcher intent,
 * moves its virtual clock forward and reads which activity was started next, so the timings tested
 * are virtual rather than real. The tests check that G records a portrait size, that the splash
 * hands over to the download with no data and to the member or home screen once data exists, that
 * back is ignored, and how Tools maps core classes to their flavour class.
 */
package fr.ixsator.android_v2.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.launch.DataBaseDownloadActivity;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootSplashActivityTest
{
	@Test
	public void launcherShowsTheSplashThenTheDownloadWhenThereIsNoData() throws Exception
	{
		Activity splash = AppRunner.start(AppRunner.launcherIntent());
		assertTrue(splash instanceof BootSplashActivity);
		assertTrue((Integer) G.get("screen_height") >= (Integer) G.get("screen_width"));

		// Nothing is started after 2000 ms and the download is started after 600 more, so the
		// hand-over falls between 2000 and 2600 ms after launch.
		AppRunner.pass(2000);
		assertNull(AppRunner.nextStarted());
		AppRunner.pass(600);
		Intent next = AppRunner.nextStarted();
		assertEquals(DataBaseDownloadActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withDataTheSplashOpensTheMemberScreenUntilTheAccountIsCompleteThenHome() throws Exception
	{
		// firstStart leaves data in place, so the next launch takes the branch for when data
		// exists.
		AppRunner.firstStart();
		assertEquals(fr.ixsator.android_v2.itinisere.member.MemberActivity.class, secondStart().getClass());

		// The member screen keeps showing until the stored user has a mail, an AbnId and Add set
		// to 1; after updateUser the same launch goes home.
		G.app.insertUserNoLogin();
		oUser user = G.app.getUser_2();
		user.setMail("membre@itinisere.test");
		user.setAbnId(1001);
		user.setAdd(1);
		G.app.updateUser(user);
		assertEquals(fr.ixsator.android_v2.itinisere.home.HomeActivity.class, secondStart().getClass());
	}

	@Test
	public void backIsIgnoredOnTheSplash() throws Exception
	{
		Activity splash = AppRunner.start(AppRunner.launcherIntent());
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
	}

	@Test
	public void coreScreensOpenTheirFlavourClassAndOthersThemselves()
	{
		// createIntentByPackage swaps the base HomeActivity for the itinisere one, but it leaves
		// DataBaseDownloadActivity as it is.
		assertEquals(fr.ixsator.android_v2.itinisere.home.HomeActivity.class.getName(),
				Tools.createIntentByPackage(G.app, fr.ixsator.android_v2.home.HomeActivity.class).getComponent().getClassName());
		assertEquals(DataBaseDownloadActivity.class.getName(),
				Tools.createIntentByPackage(G.app, DataBaseDownloadActivity.class).getComponent().getClassName());
		// The name is given relative to the base package: the sub-package followed by the simple
		// name.
		assertEquals(".home.HomeActivity", Tools.getSubNameAndSimpleNameForClass(fr.ixsator.android_v2.home.HomeActivity.class));
	}

	private static Activity secondStart() throws Exception
	{
		// Launches again and follows the splash for up to 3000 ms, returning the activity it
		// opened.
		return AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()), 3000);
	}
}
