/*
 * Builds one origin/destination card from the stored sections of a journey detail each time the
 * view is created. The page argument picks the data: page 1 or less uses the start of the first
 * section, and page p up to n+1 uses section p-2 for both rows plus its mode label. Any later page
 * uses the end of the last section. Taps reach the host only through Container and are dropped
 * when the host does not implement it.
 */
package fr.ixsator.android_v2.journey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One page of the journey map pager about an origin and/or a destination: the journey departure
 * (page 1), one section (pages 2 to n+1, its start and end) or the journey arrival (last page).
 * Page numbers are the section numbers of JourneyMapSectionManager. Tapping the departure or the
 * arrival tells the hosting activity, which must implement Container.
 */
public class JourneyMapODFragment extends Fragment {

	private static final String TAG = JourneyMapODFragment.class.getSimpleName();

	/**
	 * Keys of the arguments bundle, filled by newInstance and read back in onCreateView.
	 */
	public static final String ARG_JOURNEYDETAILED_ID = "journeydetailed_id";
	public static final String ARG_PAGE = "page";

	/**
	 * Activity hosting the pages.
	 */
	public interface Container {
		void onDepartureSelected();

		void onArrivalSelected();
	}

	/**
	 * Arguments set here are kept by the framework when the fragment is re-created, unlike
	 * constructor parameters.
	 */
	public static JourneyMapODFragment newInstance(int journeyDetailedId, int page) {
		JourneyMapODFragment fragment = new JourneyMapODFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_JOURNEYDETAILED_ID, journeyDetailedId);
		args.putInt(ARG_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.journeymap_od_fragment, container, false);
		View departureRow = root.findViewById(R.id.journeymap_od_fragment_ll_departure);
		View arrivalRow = root.findViewById(R.id.journeymap_od_fragment_ll_arrival);
		TextView tvMode = (TextView) root.findViewById(R.id.journeymap_od_fragment_tv_mode);
		TextView tvDepartureName = (TextView) root.findViewById(R.id.journeymap_od_fragment_tv_departure_name);
		TextView tvDepartureTime = (TextView) root.findViewById(R.id.journeymap_od_fragment_tv_departure_time);
		TextView tvArrivalName = (TextView) root.findViewById(R.id.journeymap_od_fragment_tv_arrival_name);
		TextView tvArrivalTime = (TextView) root.findViewById(R.id.journeymap_od_fragment_tv_arrival_time);

		Bundle args = getArguments();
		// Without arguments the card falls back to detail id 0 and page 1, the departure page.
		int journeyDetailedId = args != null ? args.getInt(ARG_JOURNEYDETAILED_ID) : 0;
		int page = args != null ? args.getInt(ARG_PAGE) : 1;
		List<oJourneyDetailedSection> sections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);

		boolean showDeparture = true;
		boolean showArrival = true;
		oJourneyDetailedSection first = null;
		oJourneyDetailedSection last = null;
		// With no sections, first and last stay null, so both rows and the mode label are hidden.
		if (sections != null && !sections.isEmpty()) {
			if (page <= 1) {
				// Journey departure: start of the first section.
				first = sections.get(0);
				showArrival = false;
			} else if (page - 2 < sections.size()) {
				// Example: page 3 gives index 1, the second section, shown as both departure and
				// arrival; with 3 sections, page 5 is the last such page and page 6 falls to the
				// arrival branch.
				first = last = sections.get(page - 2);
			} else {
				// Journey arrival: end of the last section.
				last = sections.get(sections.size() - 1);
				showDeparture = false;
			}
		}

		// Only a single-section page has first equal to last; on the departure and arrival pages
		// one of them is null, so no mode is shown.
		if (first != null && last == first) {
			SectionType type = SectionType.fromName(first.getTransportMode());
			String mode = getString(type.getLabel());
			// The line number is skipped when it is null, empty or the text "null".
			if (first.getLineNumber() != null && first.getLineNumber().length() > 0 && !"null".equals(first.getLineNumber())) {
				mode += " " + first.getLineNumber();
			}
			tvMode.setText(mode);
			tvMode.setVisibility(View.VISIBLE);
		} else {
			tvMode.setVisibility(View.GONE);
		}

		if (showDeparture && first != null) {
			tvDepartureName.setText(first.getStartName());
			tvDepartureTime.setText(formatTime(first.getStartDate(), first.getStartDateAsDate()));
			departureRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getActivity is null once the fragment is detached, so the instanceof test
					// also drops taps then.
					if (getActivity() instanceof Container) {
						((Container) getActivity()).onDepartureSelected();
					}
				}
			});
		} else {
			departureRow.setVisibility(View.GONE);
		}

		if (showArrival && last != null) {
			tvArrivalName.setText(last.getEndName());
			tvArrivalTime.setText(formatTime(last.getEndDate(), last.getEndDateAsDate()));
			arrivalRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof Container) {
						((Container) getActivity()).onArrivalSelected();
					}
				}
			});
		} else {
			arrivalRow.setVisibility(View.GONE);
		}
		return root;
	}

	/**
	 * Time of day of a section end, empty when the section has no time ("null").
	 */
	private String formatTime(String rawDate, Date date) {
		if (rawDate == null || "null".equals(rawDate) || date == null) {
			return "";
		}
		try {
			// The pattern comes from a string resource; an invalid pattern throws
			// IllegalArgumentException, and the raw date text is shown instead.
			return new SimpleDateFormat(getString(R.string.time_format), Locale.getDefault()).format(date);
		} catch (IllegalArgumentException e) {
			Logger.getLogger().d(TAG, "Bad time format for " + rawDate);
			return rawDate;
		}
	}
}
