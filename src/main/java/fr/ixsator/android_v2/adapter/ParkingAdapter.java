/*
 * Rows of the parking_item layout for a list of oParking that the adapter copies into its own
 * list. The copy means later changes to the caller's list show only after updateDataList. getView
 * takes the icon, name, city, capacity, free places and colours from the parking at each position.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oParking;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the parking list: icon, name, city, capacities and the free places, coloured by how
 * full the parking is (grey when unknown).
 */
public class ParkingAdapter extends BaseAdapter
{
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Own copy, filled by the constructor and refilled by updateDataList; a null list given to
	 * either throws.
	 */
	private final List<oParking> parkings = new ArrayList<oParking>();

	public ParkingAdapter(Context context, List<oParking> parkings)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.parkings.addAll(parkings);
	}

	/** Replaces the rows; call notifyDataSetChanged() afterwards. */
	public void updateDataList(List<oParking> parkings)
	{
		this.parkings.clear();
		this.parkings.addAll(parkings);
	}

	@Override
	public int getCount()
	{
		return parkings.size();
	}

	@Override
	public oParking getItem(int position)
	{
		return parkings.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are the parking ids, so an id follows its parking rather than its position.
		return parkings.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : inflater.inflate(R.layout.parking_item, parent, false);
		oParking parking = getItem(position);

		((ImageView) view.findViewById(R.id.parking_item_iv_icon)).setImageResource(parking.getIcon());
		((TextView) view.findViewById(R.id.parking_item_tv_name)).setText(parking.getName());
		oCity city = parking.getCity();
		((TextView) view.findViewById(R.id.parking_item_tv_city)).setText(city != null ? city.getName() : "");
		((TextView) view.findViewById(R.id.parking_item_tv_capacity)).setText(parking.getVerboseCapacity(context));

		TextView tvPlaces = (TextView) view.findViewById(R.id.parking_item_tv_places);
		// Known availability reads as the free-places label, a space, then the count; otherwise
		// the parking's own no-data text.
		tvPlaces.setText(parking.isAvailabilityKnown()
				? context.getString(R.string.parking_activity_free_places) + " " + parking.getFreePlaces()
				: parking.getNoDataAsString(context));
		// Both colours are set on every bind, so a recycled row never keeps the previous parking's
		// colours.
		tvPlaces.setTextColor(parking.getFreePlacesLevelColor(context));
		view.setBackgroundColor(parking.getStatusColor(context));
		return view;
	}
}
