/*
 * Fills the rows of the favourite and recent journey dialogs from oFavoriteJourney items. Each row
 * uses R.layout.favoritesjourneys_dialog_display. Its icon depends on the item's source, and its
 * two texts are built by getPointLabel from the journey's start and arrival fields. Views found on
 * first inflation are kept in a ViewHolder tag and reused when the list recycles the row.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;

import java.util.List;

/**
 * Rows of the favourites / recent journeys dialogs: an icon telling a favourite from a history
 * entry, the departure and the arrival of the journey.
 */
public class FavoritesJourneysDialogAdapter extends ArrayAdapter<oFavoriteJourney> {

	private final LayoutInflater inflater;

	/**
	 * The resource id is not used; rows always use R.layout.favoritesjourneys_dialog_display.
	 */
	public FavoritesJourneysDialogAdapter(Context context, int textViewResourceId, List<oFavoriteJourney> favoritesJourneys) {
		super(context, textViewResourceId, favoritesJourneys);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// On inflation the three child views are looked up once and stored as the view's tag;
		// recycled views read them back from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.favoritesjourneys_dialog_display, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.favoritesjourneys_dialog_display_iv_icon);
			holder.departure = (TextView) view.findViewById(R.id.favoritesjourneys_dialog_display_tv_departure);
			holder.arrival = (TextView) view.findViewById(R.id.favoritesjourneys_dialog_display_tv_arrival);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		oFavoriteJourney favoriteJourney = getItem(position);
		oJourney journey = favoriteJourney.getJourney();
		// Only SOURCE.HISTORY gets the clock icon; any other source gets the favourite icon.
		holder.icon.setImageResource(favoriteJourney.getSource() == oFavoriteJourney.SOURCE.HISTORY ? R.drawable.misc_hour2 : R.drawable.favoris1);
		if (journey != null) {
			holder.departure.setText(getPointLabel(journey.getStartNumber(), journey.getStartName(), journey.getStartCityName()));
			holder.arrival.setText(getPointLabel(journey.getArrivalNumber(), journey.getArrivalName(), journey.getArrivalCityName()));
		} else {
			// Both texts are cleared when the item has no journey, because a recycled row would
			// otherwise keep the previous journey's labels.
			holder.departure.setText("");
			holder.arrival.setText("");
		}
		return view;
	}

	/**
	 * "number name (city)", leaving out the empty parts.
	 */
	private static String getPointLabel(String number, String name, String city) {
		// Example: ("12", "Gare", "Lyon") gives "12 Gare (Lyon)"; (null, "Gare", "") gives "Gare";
		// ("12", null, null) gives "12 " with its trailing space.
		StringBuilder label = new StringBuilder();
		if (number != null && number.length() > 0) {
			label.append(number).append(' ');
		}
		if (name != null) {
			label.append(name);
		}
		if (city != null && city.length() > 0) {
			label.append(" (").append(city).append(')');
		}
		return label.toString();
	}

	private static class ViewHolder {
		ImageView icon;
		TextView departure;
		TextView arrival;
	}
}
