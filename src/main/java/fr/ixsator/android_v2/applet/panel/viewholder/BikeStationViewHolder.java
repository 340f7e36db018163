/*
 * Shows a bike-sharing station in a panel row. The base constructor calls initWith, which looks up
 * the views once, and update fills them from the applet's BikeStationData. When the data is
 * missing or not ready, update falls back to not-available texts.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationData;
import fr.ixsator.android_v2.object.oBikeStation;

/**
 * Bike-sharing station card: icon, name, free bikes and free places.
 */
public class BikeStationViewHolder extends BaseViewHolder {

	/**
	 * These fields have no initialisers because initWith assigns them while the super constructor
	 * runs. An initialiser would run afterwards and reset them to null.
	 */
	private ImageView icon;
	private TextView name;
	private TextView freeBikes;
	private TextView freePlaces;

	public BikeStationViewHolder(Context context, ViewGroup parent) {
		super(context, LayoutInflater.from(context).inflate(R.layout.bikestation_applet, parent, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		icon = (ImageView) itemView.findViewById(R.id.bikestation_applet_icon);
		name = (TextView) itemView.findViewById(R.id.bikestation_applet_name);
		freeBikes = (TextView) itemView.findViewById(R.id.bikestation_applet_free_bikes);
		freePlaces = (TextView) itemView.findViewById(R.id.bikestation_applet_free_places);
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		String na = context.getString(R.string.applet_data_notavailable);
		// The instanceof test is also false for null data. In that case the row shows only the
		// not-available name with empty counts, and the icon is left unchanged.
		if (!(applet.getData() instanceof BikeStationData)) {
			name.setText(na);
			freeBikes.setText(null);
			freePlaces.setText(null);
			return;
		}
		oBikeStation bikeStation = ((BikeStationData) applet.getData()).getBikeStation();
		icon.setImageResource(bikeStation.getIcon());
		name.setText(bikeStation.getName());
		// The counts are shown only when the status is READY and the recorded time is non-empty.
		// For example, a READY station with a null recorded time shows each label followed by the
		// not-available text.
		boolean known = applet.getDataStatus() == IApplet.DataStatus.READY && bikeStation.getRecordedTime() != null && bikeStation.getRecordedTime().length() > 0;
		freeBikes.setText(context.getString(R.string.bikestation_activity_free_bikes) + " " + (known ? String.valueOf(bikeStation.getFreeBikes()) : na));
		freePlaces.setText(context.getString(R.string.bikestation_activity_free_places) + " " + (known ? String.valueOf(bikeStation.getFreePlaces()) : na));
	}
}
