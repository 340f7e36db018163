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

	/**
	 * Home's "+" button, "add a favourite stop", the stop searched by name, then its star on the
	 * next departures screen, answering no to pinning it; returns the screen shown after (home).
	 */
	public static Activity addStopFromHome(Activity home, String stopName) throws Exception
	{
		home.findViewById(R.id.fab).performClick();
		AppRunner.pass(100);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Activity search = AppRunner.follow(home, 500);
		((EditText) search.findViewById(R.id.hourstopline_et_stop)).setText(stopName);
		AppRunner.pass(1000);
		((ListView) search.findViewById(R.id.hourstopline_lv_stop)).performItemClick(null, 0, 0);
		Activity next = AppRunner.follow(search, 1000);
		next.findViewById(R.id.hourstopnext_activity_imgbtn_iconfav).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return AppRunner.follow(next, 500);
	}
}
