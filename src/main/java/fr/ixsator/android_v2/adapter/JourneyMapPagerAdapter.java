/*
 * Supplies the journey map pages of one detailed journey, with the sections read from the DB once
 * in the constructor. The page count and titles follow the numbering in the class comment.
 * Position 0 is an AllSectionsFragment, and every other position is a JourneyMapODFragment given
 * that position. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds all
 * pages, but the section list itself is not read again.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyMapODFragment;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.journey.pages.MapJourneyAllPageView;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the journey map, numbered like the section handlers of JourneyMapSectionManager: 0 is
 * the whole journey summary, 1 the departure, 2 to n+1 the n sections and n+2 the arrival.
 */
public class JourneyMapPagerAdapter extends FragmentStatePagerAdapter {

	private final Context context;
	private final int journeyDetailedId;
	private final List<oJourneyDetailedSection> sections;

	public JourneyMapPagerAdapter(Context context, FragmentManager fragmentManager, int journeyDetailedId) {
		super(fragmentManager);
		this.context = context;
		this.journeyDetailedId = journeyDetailedId;
		List<oJourneyDetailedSection> list = G.app.getDB().getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailedId);
		// A null result from the DB is treated as no sections, which leaves the summary as the
		// only page.
		this.sections = list != null ? list : new ArrayList<oJourneyDetailedSection>();
	}

	@Override
	public int getCount() {
		// Example: 4 sections give 7 pages, with 0 the summary, 1 the departure, 2 to 5 the
		// sections and 6 the arrival; 0 sections give 1 page.
		return sections.isEmpty() ? 1 : sections.size() + 3;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return AllSectionsFragment.newInstance(journeyDetailedId);
		}
		// The pager position is passed as is, so the fragment uses the same numbering as this
		// adapter.
		return JourneyMapODFragment.newInstance(journeyDetailedId, position);
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, since the journey (tracking, hours) may have
	 * changed.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return context.getString(R.string.journeymap_page_all);
		} else if (position == 1) {
			return context.getString(R.string.journeymap_page_departure);
		} else if (position - 2 < sections.size()) {
			oJourneyDetailedSection section = sections.get(position - 2);
			String title = context.getString(SectionType.fromName(section.getTransportMode()).getLabel());
			String number = section.getLineNumber();
			// The line number is appended only when it is non-empty and not the literal text
			// "null", so a mode label alone is shown otherwise.
			if (number != null && number.length() > 0 && !"null".equals(number)) {
				title += " " + number;
			}
			return title;
		}
		return context.getString(R.string.journeymap_page_arrival);
	}

	/**
	 * Summary page of the whole journey (MapJourneyAllPageView).
	 */
	public static class AllSectionsFragment extends Fragment {

		public static AllSectionsFragment newInstance(int journeyDetailedId) {
			AllSectionsFragment fragment = new AllSectionsFragment();
			Bundle args = new Bundle();
			// The id travels in the arguments bundle, so the fragment can be recreated from its
			// saved state by the pager.
			args.putInt("journeydetailed_id", journeyDetailedId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A new MapJourneyAllPageView is built from the activity and the arguments each time
			// the fragment's view is created.
			return new MapJourneyAllPageView(getActivity(), getArguments()).getView();
		}
	}
}
