package fr.ixsator.android_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.itinisere.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the home screen (drawer, "+" button) and a screen's result handed back,
 * shared by the favourite, member and settings tests.
 */
public final class UserSteps
{
	private UserSteps() {}

	/** Taps the row of the home screen's drawer that shows the text (the drawer list takes the tap); returns the screen it opens. */
	public static Activity drawer(Activity home, int textRes) throws Exception
	{
		RecyclerView list = (RecyclerView) home.findViewById(R.id.RecyclerView);
		for (int position = 0; position < list.getAdapter().getItemCount(); position++)
		{
			list.scrollToPosition(position);
			AppRunner.pass(50);
			View row = list.getLayoutManager().findViewByPosition(position);
			TextView label = row == null ? null : (TextView) row.findViewById(R.id.rowText);
			if (label != null && label.getText().toString().equals(home.getString(textRes)))
			{
				long now = SystemClock.uptimeMillis();
				list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
				return AppRunner.follow(home, 500);
			}
		}
		throw new AssertionError("No drawer row " + home.getString(textRes));
	}

	/** Hands the result the finished child set to the parent that started it for a result, as Android does. */
	public static void result(Activity parent, Activity child)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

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
