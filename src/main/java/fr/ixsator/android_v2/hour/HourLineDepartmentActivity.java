/*
 * Lists the departments as the distinct two-character prefixes of the cities' INSEE codes, in
 * sorted order. Each prefix is shown through a formatted label. The prefix of the chosen row is
 * passed to HourLineCityActivity, which keeps only the cities whose code starts with it.
 */
package fr.ixsator.android_v2.hour;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import fr.ixsator.android_v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * "Hours by department": the departments of the cities (first two characters of their INSEE
 * code); picking one lists its cities.
 */
public class HourLineDepartmentActivity extends AHourLineChoiceActivity
{
	private final List<String> departments = new ArrayList<String>();

	@Override
	protected int getTitleResId()
	{
		return R.string.hourline_department_activity_title;
	}

	@Override
	protected ListAdapter buildAdapter()
	{
		// The TreeSet removes duplicates and sorts. For example, codes "38185" and "38421" yield a
		// single "38".
		TreeSet<String> codes = new TreeSet<String>();
		Cursor cursor = DB.getAllCities();
		try
		{
			int column = cursor.getColumnIndex("citycodeinsee");
			while (cursor.moveToNext())
			{
				String code = cursor.getString(column);
				// Null codes and codes shorter than two characters are skipped rather than cut.
				if (code != null && code.length() >= 2)
					codes.add(code.substring(0, 2));
			}
		}
		finally
		{
			cursor.close();
		}
		// departments keeps the raw prefixes in the same order as the labels, so a list position
		// indexes both.
		departments.addAll(codes);
		List<String> labels = new ArrayList<String>();
		for (String department : departments)
			labels.add(getString(R.string.hourline_department_label, department));
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
	}

	@Override
	protected void onItemChosen(int position)
	{
		Bundle extras = new Bundle();
		extras.putString(HourLineCityActivity.EXTRA_DEPARTMENT_CODE, departments.get(position));
		openNext(HourLineCityActivity.class, extras);
	}
}
