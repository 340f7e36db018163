package fr.ixsator.android_v2.journey;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.hour.Screens;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.svc.ServiceMain;

/** The journey screens as a user goes through them, for the journey tests. */
final class Trips
{
	private static ServiceMain services;
	/** The home screen of the last form(). */
	static Activity home;

	private Trips() {}

	/** Home, with the main service the app starts (it follows the data connection), then the plan-trip button: the journey form. */
	static Activity form() throws Exception
	{
		home = AppRunner.home();
		services = AppRunner.serviceMain(80);
		AppRunner.tap(home.findViewById(R.id.home_activity2_journey_search));
		Activity form = AppRunner.follow(home, 1000);
		// a day and an hour with services whenever the test runs: Tuesday 15 January 2030, 10:00
		AppRunner.tap(form.findViewById(R.id.journey_activity_btn_date));
		android.app.AlertDialog date = dialog();
		Screens.find(date.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(2030, 0, 15);
		date.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		time(form, R.id.journey_activity_btn_time, 10, 0);
		return form;
	}

	/** A tap on the start or end field, the text typed in the selection screen, the first point listed picked once it is the one named. */
	static Activity pick(Activity form, int field, String text, final String name) throws Exception
	{
		AppRunner.tap(form.findViewById(field));
		Activity select = AppRunner.follow(form, 1000);
		((EditText) select.findViewById(R.id.journeyselect_activity_et_search)).setText(text);
		final ListView list = (ListView) select.findViewById(R.id.journeyselect_activity_lv_results);
		AppRunner.waitFor(() -> list.getCount() > 0 && name.equals(((IMapProximityItem) list.getItemAtPosition(0)).getName()));
		list.performItemClick(null, 0, 0);
		AppRunner.result(form, select);
		AppRunner.pass(500);
		return select;
	}

	/** Home, form, the two ends picked and searched: the results screen. */
	static Activity results(String from, String to) throws Exception
	{
		Activity form = form();
		pick(form, R.id.journey_activity_et_start, from, from);
		pick(form, R.id.journey_activity_et_end, to, to);
		return search(form);
	}

	/** The first result of the search opened: the detail screen. */
	static Activity detail(String from, String to) throws Exception
	{
		Activity results = results(from, to);
		((ListView) results.findViewById(R.id.journeysynthesis_activity_lv_results)).performItemClick(null, 0, 0);
		return AppRunner.follow(results, 500);
	}

	/** The item of the screen's options menu, selected. */
	static void menu(Activity screen, int id)
	{
		screen.onOptionsItemSelected(org.robolectric.Shadows.shadowOf(screen).getOptionsMenu().findItem(id));
	}

	/** The time dialog of the screen's time button, set to h:m. */
	static void time(Activity screen, int button, int h, int m)
	{
		AppRunner.tap(screen.findViewById(button));
		android.app.AlertDialog time = dialog();
		android.widget.TimePicker picker = Screens.find(time.getWindow().getDecorView(), android.widget.TimePicker.class);
		picker.setHour(h);
		picker.setMinute(m);
		time.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The search button of the form: the results screen once the planner answered. */
	static Activity search(Activity form) throws Exception
	{
		AppRunner.tap(form.findViewById(R.id.journey_activity_btn_search));
		final Activity results = AppRunner.follow(form, 500);
		AppRunner.waitFor(() -> results.findViewById(R.id.journeysynthesis_activity_pb_load).getVisibility() != android.view.View.VISIBLE);
		return results;
	}

	/** The platform dialog shown last. */
	static android.app.AlertDialog dialog()
	{
		return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The stored results of the journey. */
	static java.util.List<oJourneyDetailed> stored(int journeyId)
	{
		java.util.List<oJourneyDetailed> list = new java.util.ArrayList<oJourneyDetailed>();
		android.database.Cursor c = G.app.getDB().getJourneysDetailedByJourneyId(journeyId);
		while (c.moveToNext())
			list.add(G.app.getDB().buildJourneyDetailedFromCursor(c));
		c.close();
		return list;
	}

	/** Stops the main service (its receivers are static). */
	static void stopServices()
	{
		if (services != null)
			services.onDestroy();
		services = null;
	}

	static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(android.view.View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
