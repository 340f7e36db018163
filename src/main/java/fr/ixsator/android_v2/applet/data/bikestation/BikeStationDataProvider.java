/*
 * Builds bike station applet data in one of two ways, chosen by the fetch mode. A cold fetch reads
 * each station from the database and answers the delegate inside the fetchData call. A full fetch
 * downloads the availability list on an AsyncTask worker and indexes it by place id. Back on the
 * main thread it builds the data with those figures, or reports failure with database-only data
 * when no answer came. Both paths stamp every data with the time taken when fetchData was called.
 */
package fr.ixsator.android_v2.applet.data.bikestation;

import android.os.AsyncTask;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oBikeStationAvailability;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bike stations from the local database; a full fetch also asks the availability web service and
 * gives each station the availability answered for its place.
 */
public class BikeStationDataProvider extends BaseDataProvider {

	private static final String TAG = BikeStationDataProvider.class.getSimpleName();

	public BikeStationDataProvider(IAppletDataProvider.Delegate delegate) {
		super(delegate);
	}

	@Override
	public IApplet.Type targetAppletType() {
		return IApplet.Type.BIKESTATION;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, final IAppletDataProvider.FetchMode fetchMode) {
		super.fetchData(signatures, fetchMode);
		// Captured here because the next fetchData call overwrites the shared request time, while
		// this call's answer may arrive later. The data must carry the time of its own request.
		final long timestamp = getRequestTimestamp();
		// Copied into a new list so that the later background callback works on the signatures
		// given now.
		final List<BikeStationSignature> _signatures = new ArrayList<BikeStationSignature>();
		for (ISignature signature : signatures)
			_signatures.add((BikeStationSignature) signature);

		// COLD_THEN_ALL_DATA gives database values only, with no network call, and the delegate is
		// called before fetchData returns.
		if (fetchMode != IAppletDataProvider.FetchMode.ALL_DATA) {
			getDelegate().onDataReady(targetAppletType(), buildDatas(_signatures, timestamp, null), fetchMode);
			return;
		}

		new AsyncTask<Void, Void, Map<Integer, oBikeStationAvailability>>() {
			@Override
			protected Map<Integer, oBikeStationAvailability> doInBackground(Void... params) {
				String result = (String) Http.getInformations(WsUrl.getBikeStationAvailibilityUrlString()).get(0);
				if (result == null)
					return null;
				Map<Integer, oBikeStationAvailability> availabilities = new HashMap<Integer, oBikeStationAvailability>();
				// Keyed by place id; if the answer lists a place twice, the later entry wins.
				for (oBikeStationAvailability availability : AvailabilityHelper.parseJsonBikeStationResponse(result))
					availabilities.put(availability.getPlaceId(), availability);
				return availabilities;
			}

			@Override
			protected void onPostExecute(Map<Integer, oBikeStationAvailability> availabilities) {
				if (availabilities == null) {
					// Even on failure, the delegate gets the stations as stored in the database,
					// without fresh availability.
					getDelegate().onFetchFailure(targetAppletType(), buildDatas(_signatures, timestamp, null), new Exception("No bike station availability answer"));
				} else {
					getDelegate().onDataReady(targetAppletType(), buildDatas(_signatures, timestamp, availabilities), fetchMode);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stations unknown to the database are left out.
	 */
	private Collection<IAppletData> buildDatas(List<BikeStationSignature> signatures, long timestamp, Map<Integer, oBikeStationAvailability> availabilities) {
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for (BikeStationSignature signature : signatures) {
			oBikeStation bikeStation = G.app.getDB().getBikeStation(signature.getBikeStationId());
			if (bikeStation == null) {
				Logger.getLogger().d(TAG, "Unknown bike station: " + signature);
				continue;
			}
			// Example: the answer holds place 42 with 3 free bikes, so station 42 gets 3 free
			// bikes. Station 7 is absent from the answer, so it keeps its database values, as
			// every station does in cold mode, where the map is null.
			oBikeStationAvailability availability = availabilities != null ? availabilities.get(bikeStation.getId()) : null;
			if (availability != null) {
				bikeStation.setStatus(availability.getStatus());
				bikeStation.setFreeBikes(availability.getFreeBikes());
				bikeStation.setFreePlaces(availability.getFreePlaces());
				bikeStation.setRecordedTime(availability.getTime());
			}
			datas.add(new BikeStationData(signature, timestamp, bikeStation));
		}
		return datas;
	}

	@Override
	public boolean performsHeavyFetch() {
		return true;
	}
}
