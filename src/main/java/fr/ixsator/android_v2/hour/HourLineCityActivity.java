package fr.ixsator.android_v2.hour;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oCity;

import java.util.ArrayList;
import java.util.List;

/**
 * "Hours by city": the cities (those of a department when EXTRA_DEPARTMENT_CODE is given, by the
 * start of their INSEE code); picking one opens the line search of that city (extra "city_id").
 */
public class HourLineCityActivity extends AHourLineChoiceActivity
{
	public static final String EXTRA_DEPARTMENT_CODE = "department_code";

	private final List<oCity> cities = new ArrayList<oCity>();

	@Override
	protected int getTitleResId()
	{
		return R.string.hourline_city_activity_title;
	}

	@Override
	protected ListAdapter buildAdapter()
	{
		String department = getIntent().getStringExtra(EXTRA_DEPARTMENT_CODE);
		Cursor cursor = DB.getAllCities();
		try
		{
			while (cursor.moveToNext())
			{
				oCity city = DB.getCity(cursor.getInt(cursor.getColumnIndex("cityid")));
				if (city != null && (department == null || (city.getCode() != null && city.getCode().startsWith(department))))
					cities.add(city);
			}
		}
		finally
		{
			cursor.close();
		}
		return new ArrayAdapter<oCity>(this, android.R.layout.simple_list_item_1, cities);
	}

	@Override
	protected void onItemChosen(int position)
	{
		Bundle extras = new Bundle();
		extras.putInt("city_id", cities.get(position).getId());
		openNext(HourLineActivity.class, extras);
	}
}
