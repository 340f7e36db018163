package fr.ixsator.android_v2.settings;

import fr.ixsator.android_v2.R;

/**
 * Kinds of filter screens. Each has its FiltersActivity layout and title, and its own settings
 * keys: provider prefix + transport or network id, mode prefix + TransportMode name.
 */
public enum FilterType {

	HOUR_LINE("HOUR_LINE", R.layout.filters_hour_line_activity, R.string.filters_activity_hour_line_title);

	private final String name;
	private final int filtersLayout;
	private final int title;

	FilterType(String name, int filtersLayout, int title) {
		this.name = name;
		this.filtersLayout = filtersLayout;
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public int getFiltersLayout() {
		return filtersLayout;
	}

	public int getTitle() {
		return title;
	}

	public String getProviderPrefix() {
		return "FILTER_" + name + "_PROVIDER_";
	}

	public String getModePrefix() {
		return "FILTER_" + name + "_MODE_";
	}

	/**
	 * @throws IllegalArgumentException for an unknown or null name
	 */
	public static FilterType fromName(String name) {
		for (FilterType filterType : values()) {
			if (filterType.name.equals(name)) {
				return filterType;
			}
		}
		throw new IllegalArgumentException("Unknown filter type: " + name);
	}
}
