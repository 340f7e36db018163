/*
 * Robolectric tests of the line search screens. They reach the search through the home's second
 * tab and the schedules hub, through the tile home, through the department, city and
 * single-network lists, and through LineSelectionWSHelper called directly. lines() flattens the
 * expandable result list into space-separated line numbers, so each check compares a query with
 * the exact set and order of lines shown. Each test ends with Screens.realZone.
 */
package fr.ixsator.android_v2.hour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.filter.FilterHelper;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivityOld;
import fr.ixsator.android_v2.itinisere.hour.HourLineActivity;
import fr.ixsator.android_v2.itinisere.hour.HourStopLineActivity;
import fr.ixsator.android_v2.line.LineSelectionWSHelper;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.settings.FilterType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HourLineSearchTest
{
	@After
	public void tearDown()
	{
		Screens.realZone();
	}

	/**
	 * Taps the home's second action tab and returns the screen it leads to, the hub from which
	 * both the line search and the stop search branch.
	 */
	private static Activity hub() throws Exception
	{
		Activity home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_2));
		return AppRunner.follow(home, 250);
	}

	private static String lines(ExpandableListView list)
	{
		StringBuilder sb = new StringBuilder();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				sb.append(((oLine) adapter.getChild(g, c)).getNumber()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void theSchedulesTabOpensTheHubWhichLeadsToLineAndStopSearch() throws Exception
	{
		Activity hub = hub();
		AppRunner.tap(hub.findViewById(R.id.selectionlinehours_item_ll_next));
		assertTrue(AppRunner.follow(hub, 250) instanceof HourLineActivity);
		AppRunner.tap(hub.findViewById(R.id.selectionstophours_item_ll_next));
		assertTrue(AppRunner.follow(hub, 250) instanceof HourStopLineActivity);
	}

	@Test
	public void lineSearchFindsLinesKeepsTheLastOnesAndFollowsTheFilters() throws Exception
	{
		Activity hub = hub();
		AppRunner.tap(hub.findViewById(R.id.selectionlinehours_item_ll_next));
		Activity search = AppRunner.follow(hub, 250);
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.hourline_elv_line);
		((EditText) search.findViewById(R.id.hourline_et_line)).setText("1");
		// Typing only triggers the search; the clock is advanced so the list is filled before it
		// is read.
		AppRunner.pass(100);
		// The query "1" matches both lines because each number contains the digit.
		assertEquals("12 C1", lines(list));
		Screens.clickRow(list, 1);
		AppRunner.follow(search, 250);

		((EditText) search.findViewById(R.id.hourline_et_line)).setText("");
		assertEquals("12", lines(list));

		Screens.menu(search, R.id.menu_hourline_filters);
		Activity filters = AppRunner.follow(search, 250);
		// Tapping the bus checkbox flips that mode in the filters; leaving the screen with back
		// returns to the search, which applies the filters to the next query.
		AppRunner.tap(filters.findViewById(R.id.filters_activity_cb_transportmode_bus));
		filters.onBackPressed();
		((EditText) search.findViewById(R.id.hourline_et_line)).setText("1");
		AppRunner.pass(100);
		// The same "1" query that listed "12 C1" now lists nothing, so both lines are excluded by
		// the changed filter.
		assertEquals("", lines(list));
	}

	private static String lineOf(Activity stops)
	{
		return ((TextView) stops.findViewById(R.id.hourlinestops_activity_tv_line_number)).getText() + " "
				+ ((TextView) stops.findViewById(R.id.hourlinestops_activity_tv_sens)).getText();
	}

	@Test
	public void theTileHomeOpensTheLineSearch() throws Exception
	{
		// The home is opened first so the app is set up; the tile home is then started from the
		// application context.
		AppRunner.home();
		Activity tiles = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivityOld.class));
		AppRunner.tap(tiles.findViewById(R.id.home_ll_horaires));
		Activity search = AppRunner.follow(tiles, 250);
		assertTrue(search.getClass().getSimpleName().equals("HourLineActivity"));
		((EditText) search.findViewById(R.id.hourline_et_line)).setText("12");
		AppRunner.pass(100);
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.hourline_elv_line);
		assertEquals("12", lines(list));
		Screens.clickRow(list, 1);
		assertEquals("12 Direction Condillac Universités", lineOf(AppRunner.follow(search, 500)));
	}

	@Test
	public void theDepartmentCityAndSingleNetworkListsLeadToTheLines() throws Exception
	{
		AppRunner.home();
		Activity departments = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HourLineDepartmentActivity.class));
		ListView list = (ListView) departments.findViewById(R.id.hourline_choice_activity_lv);
		assertEquals("Département 38", list.getItemAtPosition(0));
		Screens.clickRow(list, 0);
		Activity cities = AppRunner.follow(departments, 250);
		list = (ListView) cities.findViewById(R.id.hourline_choice_activity_lv);
		// The department row leads to six cities, with Grenoble first.
		assertEquals(6, list.getCount());
		assertEquals("Grenoble", list.getItemAtPosition(0).toString());
		Screens.clickRow(list, 0);
		Activity search = AppRunner.follow(cities, 250);
		((EditText) search.findViewById(R.id.hourline_et_line)).setText("1");
		AppRunner.pass(100);
		// Within Grenoble, "1" lists only C1, whereas the unrestricted search gave "12 C1".
		assertEquals("C1", lines((ExpandableListView) search.findViewById(R.id.hourline_elv_line)));

		Activity single = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HourLineSingleActivity.class));
		Screens.clickRow((ListView) single.findViewById(R.id.hourline_choice_activity_lv), 0);
		// The single-network list leads straight to the stops of line A, with no city step in
		// between.
		assertEquals("A Direction Gares", lineOf(AppRunner.follow(single, 500)));
	}

	@Test
	public void theLineWebServiceSearchKeepsTheChosenTransportsOnly() throws Exception
	{
		AppRunner.home();
		// The activity is started directly and passed as both the first and the third argument of
		// the helper; the result is then read from the activity's own line list.
		final HourLineActivity search = (HourLineActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HourLineActivity.class));
		LineSelectionWSHelper ws = new LineSelectionWSHelper(search, G.app.getDB(), search);
		ws.setTransportModes(FilterHelper.getFilteredTransportModes(search, FilterType.HOUR_LINE));
		// With the filtered modes and the ids {2, 3}, the query "grenoble" must show the single
		// line "TER 7000".
		ws.setTransportIds(new int[] { 2, 3 });
		ws.runNewRequest("grenoble");
		Screens.assertShows("TER 7000", () -> lines((ExpandableListView) search.findViewById(R.id.hourline_elv_line)));
	}
}
