/*
 * View holder for parking applets that adds a transport-mode icon and a type label to the
 * inherited parking row. On each update with parking data, it looks up the parking's place in the
 * app database and compares its category type with the configured park-and-ride category. The
 * result picks both the icon and the label text.
 */
package fr.ixsator.android_v2.itinisere.applet.panel.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oPlace;

public class ParkingViewHolder extends fr.ixsator.android_v2.applet.panel.viewholder.ParkingViewHolder
{
	/**
	 * The park-and-ride category number, read from resources once in initWith so each update
	 * avoids a resource lookup.
	 */
	private int categoryParkRide;
	private ImageView iv_parking_mode;
	
	public ParkingViewHolder(Context context, ViewGroup parent)
	{
		super(context, parent);
	}
	
	@Override
	protected void initWith(Context context)
	{
		// The parent's setup must run first, since itemView and the inherited views are used right
		// after it.
		super.initWith(context);

		iv_parking_mode = (ImageView)itemView.findViewById(R.id.parking_applet_transport_mode);
		categoryParkRide = context.getResources().getInteger(R.integer.category_place_parkandride);
	}
	
	@Override
	public void update(IApplet iapplet)
	{
		super.update(iapplet);
		
		// Data of any other type leaves the icon and the label as the parent's update set them.
		if(iapplet.getData() instanceof ParkingData)
		{
			ParkingData parkingData = (ParkingData)iapplet.getData();
			// getParkingForCategoryType calls isParkRide, and the line below calls it again, so
			// each update does two database lookups for the same parking.
			iv_parking_mode.setImageResource(getParkingForCategoryType(parkingData));
			// parkingType is the type label inherited from the parent view holder.
			parkingType.setText(isParkRide(parkingData) ? R.string.parking_applet_park_and_ride_default_type : R.string.parking_applet_parking_default_type);
		}
	}
	
	/**
	 * Unlike the click processor, which tests the id prefix, this test uses the category type of
	 * the place stored under the parking's id.
	 */
	private boolean isParkRide(ParkingData parkingData)
	{
		oPlace place = (oPlace)G.app.getDB().getPlace(parkingData.getParking().getId());
				
		int categoryType = place.getCategoryType();
		
		return categoryType == categoryParkRide;
	}
	
	private int getParkingForCategoryType(ParkingData parkingData)
	{
		return isParkRide(parkingData) ? R.drawable.park_and_ride_white : R.drawable.menu_parking_white;
	}
}
