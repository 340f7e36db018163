package fr.ixsator.android_v2;

import android.app.Activity;

import fr.ixsator.android_v2.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (manifest Application, then the launcher activity) with the stub
 * server running, follows the screens it opens and prints what the last one holds. Run alone with
 * the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		StubServer server = StubServer.start(8917);
		try
		{
			Activity shown = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()), 15000);
			System.out.println("=== Screen shown ===\n" + AppRunner.describe(shown));
		}
		finally
		{
			server.stop();
		}
	}
}
