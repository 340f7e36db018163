/*
 * Reads each journey from the database synchronously and calls the delegate before fetchData
 * returns, whatever the fetch mode.
 */
package fr.ixsator.android_v2.applet.data.journey;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oJourney;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Saved journeys, read from the local database at once. Journeys no longer stored are left out.
 */
public class JourneyDataProvider extends BaseDataProvider {

	public JourneyDataProvider(IAppletDataProvider.Delegate delegate) {
		super(delegate);
	}

	@Override
	public IApplet.Type targetAppletType() {
		return IApplet.Type.JOURNEY;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
		super.fetchData(signatures, fetchMode);
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for (ISignature signature : signatures) {
			JourneySignature journeySignature = (JourneySignature) signature;
			oJourney journey = (oJourney) G.app.getDB().getJourney(journeySignature.getJourneyId());
			// A missing journey is skipped without any failure, so the list can be shorter than
			// the signatures. For ids 3 and 5 with only 3 stored, one data comes back; with
			// neither stored, an empty list still reaches onDataReady.
			if (journey != null)
				datas.add(new JourneyData(journeySignature, getRequestTimestamp(), journey));
		}
		getDelegate().onDataReady(targetAppletType(), datas, fetchMode);
	}
}
