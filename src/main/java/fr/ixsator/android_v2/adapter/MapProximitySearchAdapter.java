/*
 * Turns a list of IMapProximityItem into rows of the journeyselect_display layout, reusing a
 * recycled row when one is given. getView fills the title from getTitle, the second line from
 * getText and the icon from the item itself, and hides the favourite mark on every row. getText
 * joins the city name and a rounded distance.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;

import java.util.ArrayList;

/**
 * Rows of points (stops, places, streets, bike stations, parkings) as search suggestions or
 * nearby lists: icon, name and city, with the distance when it is known.
 */
public class MapProximitySearchAdapter extends ArrayAdapter<IMapProximityItem>
{
	private final LayoutInflater inflater;
	private final String streetSeparatorNumberName;

	/**
	 * @param resource not used: the rows have their own layout
	 */
	public MapProximitySearchAdapter(Context context, int resource, ArrayList<IMapProximityItem> items)
	{
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
		// Read once here and placed between a street's number and its name in getTitle.
		streetSeparatorNumberName = context.getString(R.string.street_separator_number_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : inflater.inflate(R.layout.journeyselect_display, parent, false);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.journeyselect_display_iv_icon);
		TextView tvTitle = (TextView) view.findViewById(R.id.journeyselect_display_tv_title);
		TextView tvText = (TextView) view.findViewById(R.id.journeyselect_display_tv_text);
		view.findViewById(R.id.journeyselect_display_iv_favorite).setVisibility(View.GONE);

		IMapProximityItem item = getItem(position);
		tvTitle.setText(getTitle(item));
		tvText.setText(getText(item));
		int icon = item.getIcon();
		// Placeholder rows ("searching...", "no result") have no icon.
		if (icon > 0)
		{
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(icon);
			if (item.getIconDescription() > 0)
			{
				ivIcon.setContentDescription(getContext().getString(item.getIconDescription()));
			}
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the icon's space in the layout.
			ivIcon.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private String getTitle(IMapProximityItem item)
	{
		// A stop's logical name wins over its own name when it is not null.
		if (item instanceof oStop && ((oStop) item).getLogicalName() != null)
		{
			return ((oStop) item).getLogicalName();
		}
		if (item instanceof oStreet)
		{
			String number = ((oStreet) item).getNumber();
			// An empty number or "0" counts as no number, so the plain name is shown; number "12"
			// gives "12" + separator + name.
			if (!TextUtils.isEmpty(number) && !"0".equals(number))
			{
				return number + streetSeparatorNumberName + item.getName();
			}
		}
		return item.getName();
	}

	private String getText(IMapProximityItem item)
	{
		String text = "";
		// External trip points carry their city name directly; other items look their city up only
		// when the city id is above 0.
		if (item instanceof oExternalTripPoint)
		{
			text = ((oExternalTripPoint) item).getCityName();
		}
		else if (item.getCityId() > 0)
		{
			oCity city = item.getCity();
			if (city != null)
			{
				text = city.getName();
			}
		}
		int distance = item.getDistance();
		if (distance > 0)
		{
			// Distances of 1000 m or more are shown in km with one decimal: 1530 gives 1.53 and
			// then "1.5km" (the decimal mark follows the default locale); 850 gives "850m". A
			// distance of 0 or less adds nothing.
			String sDistance = distance >= 1000 ? String.format("%.1fkm", distance / 1000.0) : distance + "m";
			// With a city the result reads like "city - 850m"; without one, just the distance.
			text = TextUtils.isEmpty(text) ? sDistance : text + " - " + sDistance;
		}
		return text;
	}
}
