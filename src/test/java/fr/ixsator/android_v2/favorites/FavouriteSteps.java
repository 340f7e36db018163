package fr.ixsator.android_v2.favorites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes to add a favourite, shared by the favourite and member tests. */
public final class FavouriteSteps
{
	private FavouriteSteps() {}

	/** Home's "+" button, "add a favourite stop", then the stop searched by name: its next departures screen. */
	public static Activity departures(Activity home, String stopName) throws Exception
	{
		home.findViewById(R.id.fab).performClick();
		AppRunner.pass(100);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Activity search = AppRunner.follow(home, 500);
		((EditText) search.findViewById(R.id.hourstopline_et_stop)).setText(stopName);
		AppRunner.pass(1000);
		((ListView) search.findViewById(R.id.hourstopline_lv_stop)).performItemClick(null, 0, 0);
		return AppRunner.follow(search, 1000);
	}

	/** The star of the stop's departures screen, then the pin question's answer; returns the screen shown after. */
	public static Activity star(Activity departures, boolean pin) throws Exception
	{
		departures.findViewById(R.id.hourstopnext_activity_imgbtn_iconfav).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pin ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return AppRunner.follow(departures, 500);
	}

	/** The stop added as favourite from home, not pinned; returns the screen shown after (home). */
	public static Activity addStopFromHome(Activity home, String stopName) throws Exception
	{
		return star(departures(home, stopName), false);
	}
}
