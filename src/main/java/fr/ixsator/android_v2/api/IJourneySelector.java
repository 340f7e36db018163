package fr.ixsator.android_v2.api;

/**
 * A journey form that the date, time and start/end selection screens come back to. The extra
 * keys are spelled out as text because screens also write them as literals.
 */
public interface IJourneySelector
{
	String EXTRA_JOURNEY_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID";
	String EXTRA_JOURNEYDETAILED_ID = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEYDETAILED_ID";
	String EXTRA_SELECTION_EXTRA_INFOS = "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_SELECTION_EXTRA_INFOS";

	void refreshData();

	void comingFromDateSelector();

	void refreshDataFromDateSelector();

	void comingFromTimeSelector();

	void refreshDataFromTimeSelector();

	void refreshDataFromStartEndSelector();
}
