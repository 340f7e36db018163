/*
 * Robolectric tests of transit disruptions served by the stub server. Opening home starts
 * ServiceDisruption, and running it fills the database. The tests then check the stored rows, the
 * traffic tab's lists, the alerts screen for favourite lines, the detail screen and the severity
 * figures from DisruptionsHelper. Every test begins with home(), so the data is loaded before any
 * screen opens. Screens are compared through the text AppRunner.describe returns.
 */
package fr.ixsator.android_v2.disruptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.ExpandableListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceDisruption;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's disruptions (lines A and C1: works, alert; C1: race, information; 7000: strike, warning). */
@RunWith(RobolectricTestRunner.class)
public class TransitDisruptionsTest
{
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;

	/** Home, then the disruption service it started on resume. */
	private static Activity home() throws Exception
	{
		Activity home = AppRunner.home();
		Intent service;
		// Drains the queue of started services, running only the disruption service; any other
		// service taken from the queue is skipped.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(ServiceDisruption.class.getName()))
				AppRunner.runService(service, 20000);
		return home;
	}

	private static Activity open(Activity from, int viewId) throws Exception
	{
		AppRunner.tap(from.findViewById(viewId));
		// follow waits up to 500 ms for the activity the tap started.
		return AppRunner.follow(from, 500);
	}

	/** The lines list (not grouped by transport) opened, its last line expanded: what it shows. */
	private static String lastLineOfTheLinesList(Activity from) throws Exception
	{
		// The transit list is started by class, resolved to the flavour's activity, instead of
		// through the traffic tab.
		Activity lines = AppRunner.start(Tools.createIntentByPackage(from, DisruptionsTransitActivity.class));
		ExpandableListView elv = lines.findViewById(R.id.disruptions_publictransport_activity_elv_disruptions);
		// Expanding and selecting the last group renders its children, so describe includes them.
		int last = elv.getExpandableListAdapter().getGroupCount() - 1;
		elv.expandGroup(last);
		elv.setSelectedGroup(last);
		AppRunner.pass(200);
		return AppRunner.describe(lines);
	}

	@Test
	public void homeLoadsTheServersDisruptions() throws Exception
	{
		home();
		SmartmovesDB db = G.app.getDB();
		// There are three disruptions; disruption 1 covers two lines and two stops, and no
		// disruption has severity 0.
		assertEquals(3, db.getAllDisruptionsAsList().size());
		assertEquals(2, db.getUniqLinesForDisruptionAsList(1).size());
		assertEquals(2, db.getStopsForDisruptionAsList(1).size());
		assertTrue(db.disruptionsCountHavingSeverity(0) == 0);
	}

	@Test
	public void trafficTabListsDisruptedLinesByTransportAndOpensALine() throws Exception
	{
		Activity home = home();
		Activity traffic = open(home, R.id.ll_action_tab_3);
		Activity transit = open(traffic, R.id.disruptions_home_activity_btn_transit);
		String list = AppRunner.describe(transit);
		assertTrue(list, list.contains("TAG réseau urbain") && list.contains("Transisère") && list.contains("C1") && list.contains("7000"));

		ExpandableListView elv = transit.findViewById(R.id.disruptions_publictransport_activity_elv_disruptions);
		// Clicks position 2 of the expanded list; the screen it opens must be the one for line C1.
		elv.performItemClick(elv.getChildAt(2), 2, 0);
		Activity line = AppRunner.follow(transit, 500);
		String shown = AppRunner.describe(line);
		assertTrue(shown, shown.contains("ligne C1") && shown.contains("Travaux place Victor Hugo") && shown.contains("Alerte") && shown.contains("Victor Hugo Grenoble"));
		// the race on C1 comes next, below the fold
		assertEquals(2, ((ExpandableListView) line.findViewById(R.id.disruptions_list_activity_elv_disruptions)).getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void myAlertsShowTheDisruptionsOfFavouriteLines() throws Exception
	{
		Activity traffic = open(home(), R.id.ll_action_tab_3);
		assertTrue(AppRunner.describe(open(traffic, R.id.disruptions_home_activity_btn_my_alerts)).contains("Ajoutez des lignes à vos favoris"));

		G.app.getDB().insertFavoriteLine(new oFavoriteLine((oLine) G.app.getDB().getLine(1)));
		Activity alerts = open(traffic, R.id.disruptions_home_activity_btn_my_alerts);
		((ExpandableListView) alerts.findViewById(R.id.disruptions_list_activity_elv_disruptions)).expandGroup(0);
		AppRunner.pass(200);
		String shown = AppRunner.describe(alerts);
		assertTrue(shown, shown.contains("Travaux place Victor Hugo") && shown.contains("Alerte") && shown.contains("Victor Hugo"));
		assertFalse(shown, shown.contains("Course à pied"));
	}

	@Test
	public void theBadgeShowsTheMostSevereLevelAmongTheDisruptionsLines() throws Exception
	{
		Activity traffic = open(home(), R.id.ll_action_tab_3);
		// the strike (warning on 7000) also reaches line A, listed after it, at alert level
		oDisruptionLine onA = new oDisruptionLine();
		onA.setDisruptionId(3);
		onA.setLineId(1);
		onA.setSens(1);
		onA.setServiceLevelId(3);
		onA.setServiceLevelName("Disrupt");
		G.app.getDB().insertDisruptionLine(onA);
		G.app.getDB().insertFavoriteLine(new oFavoriteLine((oLine) G.app.getDB().getLine(5)));

		Activity alerts = open(traffic, R.id.disruptions_home_activity_btn_my_alerts);
		((ExpandableListView) alerts.findViewById(R.id.disruptions_list_activity_elv_disruptions)).expandGroup(0);
		AppRunner.pass(200);
		String shown = AppRunner.describe(alerts);
		assertTrue(shown, shown.contains("Mouvement social Transisère") && shown.contains("Alerte") && !shown.contains("Avertissement"));

		// The lines list must show the same highest level for its last line.
		shown = lastLineOfTheLinesList(traffic);
		assertTrue(shown, shown.contains("7000") && shown.contains("Alerte") && !shown.contains("Avertissement"));
	}

	@Test
	public void theDetailScreenShowsTheRequestedDisruption() throws Exception
	{
		Activity home = home();
		Activity detail = AppRunner.start(Tools.createIntentByPackage(home, DisruptionDetailActivity.class)
				.putExtra(DisruptionDetailActivity.INTENT_EXTRA_DISRUPTION_ID, 2));
		// The description is read from the web view's content description rather than from its
		// rendered page.
		String description = String.valueOf(detail.findViewById(R.id.disruption_detail_wv_description).getContentDescription());
		assertTrue(description, description.contains("Retards possibles sur la ligne C1"));
	}

	@Test
	public void linesListWhenTheProjectDoesNotGroupByTransport() throws Exception
	{
		String shown = lastLineOfTheLinesList(home());
		assertTrue(shown, shown.contains("Voiron - Grenoble - Échirolles") && shown.contains("Avertissement"));
	}

	@Test
	public void severityIsTheHighestServiceLevelAndCountsFollowThePeriod() throws Exception
	{
		home();
		DisruptionsHelper helper = DisruptionsHelper.getSharedHelper();
		// Each disruption's maximum severity (3, 1 and 2) is the highest service level among its
		// lines.
		assertEquals(3, helper.getMaxSeverityForDisruption(1));
		assertEquals(1, helper.getMaxSeverityForDisruption(2));
		assertEquals(2, helper.getMaxSeverityForDisruption(3));

		long now = System.currentTimeMillis();
		Pair<Integer, Integer> today = helper.getMaxSeverityAndCountForLineDisruptionsInPeriod(3, new Date(now), new Date(now));
		Pair<Integer, Integer> later = helper.getMaxSeverityAndCountForLineDisruptionsInPeriod(3, new Date(now + 3 * DAY), new Date(now + 4 * DAY));
		Pair<Integer, Integer> past = helper.getMaxSeverityAndCountForLineDisruptionsInPeriod(3, new Date(now - 9 * DAY), new Date(now - 8 * DAY));
		assertEquals(new Pair<Integer, Integer>(3, 2), today);
		assertEquals(new Pair<Integer, Integer>(3, 1), later);
		assertEquals(new Pair<Integer, Integer>(0, 0), past);
	}
}
