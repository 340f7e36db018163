package fr.ixsator.android_v2.hour;

import android.app.Activity;
import android.widget.ListView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Explore2Test
{
	@Test
	public void explore() throws Exception
	{
		Activity home = AppRunner.home();
		System.err.println("=== " + AppRunner.describe(home));
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_2));
		Activity sel = AppRunner.follow(home, 500);
		AppRunner.tap(sel.findViewById(R.id.selectionstophours_item_ll_next));
		Activity stops = AppRunner.follow(sel, 1000);
		System.err.println("=== " + AppRunner.describe(stops));
		android.widget.EditText et = (android.widget.EditText) stops.findViewById(R.id.hourstopline_et_stop);
		et.setText("Gares");
		AppRunner.pass(1500);
		System.err.println("=== " + AppRunner.describe(stops));
		ListView lv = (ListView) stops.findViewById(R.id.hourstopline_lv_stop);
		System.err.println("rows " + lv.getCount()+" children "+lv.getChildCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity next = AppRunner.follow(stops, 3000);
		System.err.println("=== " + AppRunner.describe(next));
		home = AppRunner.home();
		AppRunner.tap(home.findViewById(R.id.mode_plane_view_action));
		home.findViewById(R.id.mode_plane_view_action).performClick();
		AppRunner.pass(100);
		System.err.println("=== " + AppRunner.describe(home));
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_1));
		Activity air = AppRunner.follow(home, 1500);
		System.err.println("=== " + AppRunner.describe(air));
		android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) air.findViewById(R.id.airport_list);
		System.err.println("rows " + rv.getChildCount());
		AppRunner.tap(rv.getChildAt(0));
		Activity airh = AppRunner.follow(air, 3000);
		System.err.println("=== " + AppRunner.describe(airh));
		home = AppRunner.home();
		home.findViewById(R.id.mode_train_view_action).performClick();
		AppRunner.pass(100);
		AppRunner.tap(home.findViewById(R.id.ll_action_tab_1));
		Activity train = AppRunner.follow(home, 3000);
		System.err.println("=== " + AppRunner.describe(train));
	}
}
