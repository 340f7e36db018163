/*
 * Favourite journey row. update writes a "name, city" label for the origin and the destination
 * from the applet's JourneyData. When that data is missing, it shows the not-available text with
 * an empty arrival line.
 */
package fr.ixsator.android_v2.applet.panel.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.journey.JourneyData;
import fr.ixsator.android_v2.object.oJourney;

/**
 * Favourite journey card: origin and destination.
 */
public class JourneyViewHolder extends BaseViewHolder {

	/**
	 * Left unset here because initWith fills these fields during the base constructor.
	 */
	private TextView start;
	private TextView arrival;

	public JourneyViewHolder(Context context, ViewGroup parent) {
		super(context, LayoutInflater.from(context).inflate(R.layout.journey_applet, parent, false));
	}

	@Override
	protected void initWith(Context context) {
		super.initWith(context);
		start = (TextView) itemView.findViewById(R.id.journey_applet_start);
		arrival = (TextView) itemView.findViewById(R.id.journey_applet_arrival);
	}

	@Override
	public void update(IApplet applet) {
		super.update(applet);
		// This branch is also taken when the data is null.
		if (!(applet.getData() instanceof JourneyData)) {
			String na = context.getString(R.string.applet_data_notavailable);
			start.setText(na);
			arrival.setText(null);
			return;
		}
		oJourney journey = ((JourneyData) applet.getData()).getJourney();
		start.setText(placeName(journey.getStartName(), journey.getStartCityName()));
		arrival.setText(placeName(journey.getArrivalName(), journey.getArrivalCityName()));
	}

	/**
	 * A null name becomes empty, and the city is appended only when it is non-empty. So ("Gare",
	 * "Lyon") gives "Gare, Lyon", ("Gare", "") gives "Gare" and (null, "Lyon") gives ", Lyon".
	 */
	private static String placeName(String name, String cityName) {
		String text = name != null ? name : "";
		if (cityName != null && cityName.length() > 0)
			text += ", " + cityName;
		return text;
	}
}
