/*
 * Follows the app's local copy of the transport network through its lifecycle: the full download
 * on the first start, keeping it on a later start when nothing changed, and patching it when the
 * server's version or format differs, either at once on the splash or after a yes on the home
 * screen's dialog. It also covers falling back to a full download when a patch fails, downloading
 * again after the Db table is damaged, checking the stored account with the server, and upgrading
 * an old SQLite schema. count and version read the database. nextStart and through run the launch
 * screens and hand over the screen each one opens. The local clock is pinned to 10:00 for every
 * test and restored after it.
 */
package fr.ixsator.android_v2.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.member.MemberActivity;
import fr.ixsator.android_v2.object.oDb;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.stubserver.StubServer;
import fr.ixsator.android_v2.tool.FileTool;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class NetworkDatabaseTest
{
	/** The home panel shows the lines' next departures: the tests run at 10:00 local time, when the lines run. */
	@Before
	public void daytime()
	{
		// realZone() in the @After method undoes this, so later test classes run on the real
		// clock.
		Screens.localTime(10, 0);
	}

	@After
	public void realZone()
	{
		Screens.realZone();
	}

	private static int count(String sql)
	{
		// COUNT(*) always returns exactly one row, so moving to the first row and reading column 0
		// never comes up empty.
		Cursor c = G.app.getDB().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static String version()
	{
		return ((oDb) G.app.getDB().getDbInfo()).getVersion();
	}

	/**
	 * The launcher again, with the database of the first start: the first screen it opens. The splash's version
	 * check and patch download run on background threads, given real time while its 2.5 s pass.
	 */
	private static Intent nextStart() throws Exception
	{
		AppRunner.start(AppRunner.launcherIntent());
		// The launcher gets up to 3000 ms of looper time in 50 ms steps, at most 60 rounds. Each
		// round also sleeps 20 ms of real time so the background version check and download can
		// progress, and the loop stops as soon as a start is queued.
		for (int t = 0; t < 3000 && started() == null; t += 50)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// started() only peeks at the queue, so the loop leaves the intent in place; this call
		// removes it.
		return AppRunner.nextStarted();
	}

	private static Intent started()
	{
		return shadowOf(G.app).peekNextStartedActivity();
	}

	/** Starts the activity, waits for the screen it opens when its background work is done, and shows that one. */
	private static Activity through(Intent intent) throws Exception
	{
		AppRunner.start(intent);
		AppRunner.waitFor(() -> started() != null);
		// The queued intent is taken off the queue before it is started, so started() is empty
		// again for the next wait.
		return AppRunner.start(AppRunner.nextStarted());
	}

	@Test
	public void firstStartDownloadsTheNetworkIntoTheDatabase() throws Exception
	{
		StubServer server = AppRunner.server();
		Activity shown = AppRunner.firstStart();

		// A first start without any account ends on the member screen, once the City and Line
		// tables hold exactly the server's rows.
		assertTrue(shown instanceof MemberActivity);
		assertEquals(server.getData().cities.size(), count("SELECT COUNT(*) FROM City"));
		assertEquals(server.getData().lines.size(), count("SELECT COUNT(*) FROM Line"));
		oDb info = (oDb) G.app.getDB().getDbInfo();
		assertEquals("1.0", info.getVersion());
		assertEquals("3", info.getFormat());
		assertNotNull(info.getAppVersion());
	}

	@Test
	public void nextStartWithTheSameVersionKeepsTheDatabase() throws Exception
	{
		AppRunner.firstStart();
		// With the same version, the splash opens the member screen directly and queues nothing
		// after it.
		assertEquals(MemberActivity.class.getName(), nextStart().getComponent().getClassName());
		assertNull(AppRunner.nextStarted());
		assertEquals("1.0", version());
	}

	@Test
	public void newerVersionIsPatchedAtOnceOnTheSplash() throws Exception
	{
		StubServer server = AppRunner.server();
		AppRunner.firstStart();
		// Raising only the server's version after the first start makes the next start find a
		// newer network.
		server.setNetworkVersion("1.1");

		Intent patch = nextStart();
		assertEquals(DataBasePatchActivity.class.getName(), patch.getComponent().getClassName());
		assertEquals("1.1", patch.getStringExtra("Network_Version"));
		Activity shown = through(patch);

		assertTrue(shown instanceof HomeActivity);
		assertEquals("1.1", version());
		assertEquals(server.getData().stops.size(), count("SELECT COUNT(*) FROM Stop"));
		assertEquals(1, count("SELECT COUNT(*) FROM Line WHERE linenumber = '13'"));
	}

	/** The user leaves the home screen and comes back to it. */
	private static void resume(Activity activity) throws Exception
	{
		// Pausing and resuming is what makes the home screen run its version check again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		AppRunner.pass(500);
	}

	/** The dialog the home screen shows when the version check (background thread) finds a newer version. */
	private static Dialog updateDialog() throws Exception
	{
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void elsewhereTheNewerVersionIsPatchedAfterYes() throws Exception
	{
		StubServer server = AppRunner.server();
		Activity home = AppRunner.home();
		server.setNetworkVersion("1.1");
		resume(home);

		Dialog dialog = updateDialog();
		// Nothing may start before the user answers the dialog.
		assertNull(AppRunner.nextStarted());
		AppRunner.tap(dialog.findViewById(R.id.dialog_popup_btn_yes));
		AppRunner.waitFor(() -> started() != null);
		Activity shown = through(AppRunner.nextStarted());

		assertTrue(shown instanceof HomeActivity);
		// The home screen finishes once the patch screen has taken over.
		assertTrue(home.isFinishing());
		assertEquals("1.1", version());
	}

	@Test
	public void noToTheUpdateIsRememberedForTheDay() throws Exception
	{
		StubServer server = AppRunner.server();
		Activity home = AppRunner.home();
		server.setNetworkVersion("1.1");
		resume(home);
		Dialog dialog = updateDialog();
		AppRunner.tap(dialog.findViewById(R.id.dialog_popup_btn_no));
		assertFalse(dialog.isShowing());

		resume(home);
		// Resuming again shows no new dialog, since the latest is still the one dismissed, and the
		// database stays at 1.0.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertNull(AppRunner.nextStarted());
		assertEquals("1.0", version());
	}

	@Test
	public void corruptDatabaseIsDownloadedAgain() throws Exception
	{
		AppRunner.firstStart();
		// Emptying the Db table, and later dropping one of its columns, each make the launcher
		// choose the full download instead of a patch.
		G.app.getDB().execSQL("DELETE FROM Db");
		Intent download = nextStart();
		assertEquals(DataBaseDownloadActivity.class.getName(), download.getComponent().getClassName());
		through(download);

		G.app.getDB().execSQL("ALTER TABLE Db DROP COLUMN dbappversion");
		download = nextStart();
		assertEquals(DataBaseDownloadActivity.class.getName(), download.getComponent().getClassName());
		through(download);
		assertNotNull(((oDb) G.app.getDB().getDbInfo()).getAppVersion());
		// After the new download, the app version is stored again and the next start reaches the
		// member screen.
		assertEquals(MemberActivity.class.getName(), nextStart().getComponent().getClassName());
	}

	@Test
	public void storedAccountIsCheckedWithTheServerAtStart() throws Exception
	{
		AppRunner.firstStart();
		oUser user = new oUser();
		user.setMail("membre@itinisere.test");
		user.setAbnId(1001);
		user.setAdd(1);
		G.app.getDB().insertUser(user);
		// With a stored account, the start leads to the home screen and loads that account.
		assertEquals(HomeActivity.class.getName(), nextStart().getComponent().getClassName());
		assertEquals(1001, G.app.getUser_2().getAbnId());

		user.setMail("ancien@itinisere.test");
		G.app.updateUser(user);
		// The server rejects the changed mail, so the app clears the account in the background,
		// leaving abn id 0 and an empty mail.
		nextStart();
		AppRunner.waitFor(() -> G.app.getUser_2().getAbnId() == 0);
		assertEquals(0, G.app.getUser_2().getAbnId());
		assertEquals("", G.app.getUser_2().getMail());
	}

	/** Local network version and format, as a patch would have left them. */
	private static void setLocal(String version, String format)
	{
		// The Db table holds one row, so this rewrites the only local version and format.
		G.app.getDB().getWritableDatabase().execSQL("UPDATE Db SET dbnetworkversion = ?, dbnetworkformat = ?", new Object[] { version, format });
	}

	@Test
	public void anyDifferenceOfVersionOrFormatFetchesThePatchBetweenThem() throws Exception
	{
		StubServer server = AppRunner.server();
		AppRunner.firstStart();
		setLocal("1.0", "2");
		Intent patch = nextStart();
		assertEquals(DataBasePatchActivity.class.getName(), patch.getComponent().getClassName());
		// Only the format differs (2 locally, 3 on the server), and that alone triggers a patch
		// that targets the server's format.
		assertEquals("3", patch.getStringExtra("NetworkFormat"));

		// an older version on the server: the patch goes back
		server.setNetworkVersion("1.1");
		// The database is patched up to 1.1 and then back down to 1.0 when the server's version
		// drops.
		through(nextStart());
		server.setNetworkVersion("1.0");
		through(nextStart());
		assertEquals("1.0", version());
		assertEquals(0, count("SELECT COUNT(*) FROM Line WHERE linenumber = '13'"));
		assertEquals(server.getData().stops.size(), count("SELECT COUNT(*) FROM Stop"));
	}

	@Test
	public void aPatchThatCannotBeFetchedOrAppliedFallsBackToTheFullDownload() throws Exception
	{
		AppRunner.firstStart();
		setLocal("0.9", "3");
		// From local version 0.9, the start goes to the full download rather than to a patch.
		assertEquals(DataBaseDownloadActivity.class.getName(), nextStart().getComponent().getClassName());

		setLocal("1.0", "3");
		String file = "patch_" + G.app.getString(R.string.db_name) + ".txt";
		// The second statement writes to a table that does not exist, so applying the patch fails
		// after City has been emptied.
		FileTool.writeToFile(G.app, file, "DELETE FROM City;\nINSERT INTO Nowhere VALUES (1);\n");
		Intent intent = new Intent(G.app, DataBasePatchActivity.class);
		intent.putExtra("Network_Version", "1.1");
		intent.putExtra("NetworkFormat", "3");
		AppRunner.start(intent);
		AppRunner.waitFor(() -> started() != null);

		assertEquals(DataBaseDownloadActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		// After the fallback, City again holds the server's rows, the version stays 1.0 and the
		// patch file is deleted.
		assertEquals(AppRunner.server().getData().cities.size(), count("SELECT COUNT(*) FROM City"));
		assertEquals("1.0", version());
		assertFalse(G.app.getFileStreamPath(file).exists());
	}

	@Test
	public void oldDatabaseIsUpgradedToTheLastVersion() throws Exception
	{
		AppRunner.firstStart();
		SQLiteDatabase db = G.app.getDB().getWritableDatabase();
		// back to the schema of version 35
		db.execSQL("ALTER TABLE User DROP COLUMN userservertime");
		db.execSQL("DROP TABLE RoadTrafficAsset");
		db.execSQL("ALTER TABLE JourneyDetailedStep DROP COLUMN journeydetailedstepelevationstart");
		db.execSQL("INSERT INTO pinedfavorite (pinedfavoritetrippointid) VALUES (5)");
		db.execSQL("INSERT INTO DisruptionLine (disruptionlinelineid) VALUES (7)");
		db.setVersion(35);
		// Closing the database makes the restart open it again, which is when the upgrade runs.
		G.app.getDB().close();

		G.app.restartApp();

		SmartmovesDB upgraded = G.app.getDB();
		assertEquals(44, upgraded.getReadableDatabase().getVersion());
		assertTrue(upgraded.existsColumnInTable("User", "userservertime"));
		assertTrue(upgraded.existsColumnInTable("RoadTrafficAsset", "roadtrafficassetstate"));
		assertTrue(upgraded.existsColumnInTable("JourneyDetailedStep", "journeydetailedstepelevationstart"));
		// The upgrade keeps the pinned-favourite row, empties DisruptionLine, and leaves the
		// network data intact.
		assertEquals(1, count("SELECT COUNT(*) FROM pinedfavorite"));
		assertEquals(0, count("SELECT COUNT(*) FROM DisruptionLine"));
		assertEquals(AppRunner.server().getData().cities.size(), count("SELECT COUNT(*) FROM City"));
	}
}
