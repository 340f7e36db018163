/*
 * Builds and shows a modal caption of the direction colours of a set of journey patterns. Each
 * pattern becomes one row with a square swatch and its direction text, both in the same colour,
 * and the rows stack in a vertical list inside a scroll view, so a long set stays reachable. The
 * dialog has a title and one OK button that only closes it. Rows follow the set's iteration order.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Set;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.hour.pages.HourStopPageView;

/**
 * Caption of the timetable colours: one row per direction (journey pattern) with its colour.
 */
public class DialogDirectionColor
{
	public static void buildDirectionCaption(Activity activity, int titleRes, Set<HourStopPageView.JourneyPatternInfo> journeyPatterns)
	{
		// Swatches are 20 dp square. Half of this padding is also each row's top and bottom
		// padding, and all of it is the gap right of the swatch.
		int padding = Tools.convertDpToPixels(activity, 12);
		int swatchSize = Tools.convertDpToPixels(activity, 20);

		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(padding, padding, padding, padding);

		for (HourStopPageView.JourneyPatternInfo info : journeyPatterns)
		{
			// A pattern without an override colour is drawn black, both swatch and text.
			int color = info.getOverrideColor() ? info.getColor() : Color.BLACK;

			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, padding / 2, 0, padding / 2);

			View swatch = new View(activity);
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
			swatchParams.setMargins(0, 0, padding, 0);
			row.addView(swatch, swatchParams);

			TextView direction = new TextView(activity);
			direction.setText(info.getDirection());
			direction.setTextColor(color);
			row.addView(direction);

			list.addView(row);
		}

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);

		// The null listener on the positive button means OK only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setView(scroll)
				.setPositiveButton(R.string.Ok, null)
				.show();
	}
}
