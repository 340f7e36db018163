package fr.ixsator.android_v2.home;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Reaches the home screen's lists and pop-ups the way a finger does. */
final class HomeViews
{
	private HomeViews() {}

	/** The home screen opened as the splash opens it, once the GPS has stored this position. */
	static Activity homeAt(double latitude, double longitude) throws Exception
	{
		Activity first = AppRunner.home();
		storePosition(latitude, longitude);
		Activity home = AppRunner.start(Tools.createIntentByPackage(first, fr.ixsator.android_v2.home.HomeActivity.class));
		AppRunner.pass(1500);
		return home;
	}

	/** A fix stored as the GPS service stores it. */
	static void storePosition(double latitude, double longitude)
	{
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		G.app.savePosition(fix);
	}

	/** The row shown at an adapter position, after scrolling the list to it (null if none). */
	static View row(RecyclerView list, int position)
	{
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	/** The first row whose texts contain the given text, or null. */
	static View rowWith(RecyclerView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
		{
			View row = row(list, i);
			if (row != null && texts(row).contains(text))
				return row;
		}
		return null;
	}

	/** The visible texts of a view and its children, each followed by " | ". */
	static String texts(View v)
	{
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Taps the item of that title in the pop-up menu shown last. */
	static void tapPopupItem(String title)
	{
		Object windows = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
		List<View> views = ReflectionHelpers.getField(windows, "mViews");
		ListView items = find(views.get(views.size() - 1), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (title.equals(String.valueOf(items.getAdapter().getItem(i))))
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		ShadowLooper.idleMainLooper();
	}

	static <V extends View> V find(View v, Class<V> type)
	{
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Short name of what an intent opens: class (or action), then ":flags" and ":showDepartures" when set. */
	static String opened(Intent intent)
	{
		if (intent == null) return "-";
		String name = intent.getComponent() != null ? intent.getComponent().getClassName().replaceAll(".*\\.", "") : intent.getAction();
		if (intent.getFlags() != 0) name += ":" + intent.getFlags();
		for (String key : intent.getExtras() == null ? new java.util.HashSet<String>() : intent.getExtras().keySet())
			if (key.endsWith("showDepartures")) name += ":" + intent.getBooleanExtra(key, false);
		return name;
	}
}
