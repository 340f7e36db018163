/*
 * Parking row. initWith looks up the views during the base constructor, and update fills the icon,
 * a fixed type label, the name, the capacity and the free places from ParkingData. The free places
 * get their level colour only when the data is READY and availability is known; otherwise they are
 * grey.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingData;
import fr.ixsator.android_v2.object.oParking;

/**
 * Parking card: icon, type, name, capacity and free places.
 */
public class ParkingViewHolder extends BaseViewHolder {

	/**
	 * This field is protected so that subclasses can reach it. update always writes the default
	 * type label into it.
	 */
	protected TextView parkingType;
	private ImageView icon;
	private TextView name;
	private TextView capacity;
	private TextView freePlaces;

	public ParkingViewHolder(Context context, ViewGroup parent) {
		super(context, LayoutInflater.from(context).inflate(R.layout.parking_applet, parent, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		icon = (ImageView) itemView.findViewById(R.id.parking_applet_transport_mode);
		parkingType = (TextView) itemView.findViewById(R.id.parking_applet_type);
		name = (TextView) itemView.findViewById(R.id.parking_applet_name);
		capacity = (TextView) itemView.findViewById(R.id.parking_applet_capacity);
		freePlaces = (TextView) itemView.findViewById(R.id.parking_applet_free_places);
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		String na = context.getString(R.string.applet_data_notavailable);
		// For missing or null data, only the name, capacity and free places are reset; the icon
		// and type keep their previous content.
		if (!(applet.getData() instanceof ParkingData)) {
			name.setText(na);
			capacity.setText(null);
			freePlaces.setText(null);
			return;
		}
		oParking parking = ((ParkingData) applet.getData()).getParking();
		icon.setImageResource(parking.getIcon());
		parkingType.setText(R.string.parking_applet_parking_default_type);
		name.setText(parking.getName());
		capacity.setText(parking.getVerboseCapacity(context));
		// There are three outcomes. READY with known availability shows the count in the level
		// colour. READY without known availability shows the parking's own no-data text, and any
		// other status shows the not-available text; both of these are grey.
		if (applet.getDataStatus() == IApplet.DataStatus.READY && parking.isAvailabilityKnown()) {
			freePlaces.setText(context.getString(R.string.parking_activity_free_places) + " " + parking.getFreePlaces());
			freePlaces.setTextColor(parking.getFreePlacesLevelColor(context));
		} else {
			freePlaces.setText(applet.getDataStatus() == IApplet.DataStatus.READY ? parking.getNoDataAsString(context) : na);
			// The grey is set explicitly because rows are reused, and a level colour set for an
			// earlier parking would otherwise stay.
			freePlaces.setTextColor(context.getResources().getColor(R.color.text_grey));
		}
	}
}
