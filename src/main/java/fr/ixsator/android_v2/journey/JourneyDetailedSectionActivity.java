package fr.ixsator.android_v2.journey;

/**
 * Keys of the results sent back by the section detail screen to the journey detail screen (result
 * code 170).
 */
public final class JourneyDetailedSectionActivity {

	/**
	 * Boolean extra: the section screen asks its caller to refresh the journey (hours only when
	 * possible).
	 */
	public static final String EXTRA_DELEGATE_REFRESH = "fr.ixsator.android_v2.journey.JourneyDetailedSectionActivity.EXTRA_DELEGATE_REFRESH";

	private JourneyDetailedSectionActivity() {
	}
}
