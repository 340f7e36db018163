/*
 * Builds parking applet data in one of two ways, chosen by the fetch mode. A cold fetch reads each
 * parking from the database and answers the delegate inside the fetchData call. A full fetch
 * downloads an availability list on an AsyncTask worker and indexes it by place id. Back on the
 * main thread it builds the data with those figures, or reports failure with database-only data if
 * no answer came. Every data of a call carries the request time taken when fetchData starts.
 */
package fr.ixsator.android_v2.applet.data.parking;

import android.os.AsyncTask;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.json.Http;
import fr.ixsator.android_v2.json.parser.AvailabilityHelper;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oParkingAvailability;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parkings from the local database; a full fetch also asks the availability web service and
 * gives each parking the availability answered for its place.
 */
public class ParkingDataProvider extends BaseDataProvider {

	private static final String TAG = ParkingDataProvider.class.getSimpleName();

	public ParkingDataProvider(IAppletDataProvider.Delegate delegate) {
		super(delegate);
	}

	@Override
	public IApplet.Type targetAppletType() {
		return IApplet.Type.PARKING;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, final IAppletDataProvider.FetchMode fetchMode) {
		super.fetchData(signatures, fetchMode);
		// Kept in a local because the next fetchData call overwrites the shared request time, and
		// this answer may arrive after that.
		final long timestamp = getRequestTimestamp();
		// A copy made now, so the background callback does not depend on the caller's collection.
		final List<ParkingSignature> _signatures = new ArrayList<ParkingSignature>();
		for (ISignature signature : signatures)
			_signatures.add((ParkingSignature) signature);

		// Cold mode gives stored values only, delivered before fetchData returns.
		if (fetchMode != IAppletDataProvider.FetchMode.ALL_DATA) {
			getDelegate().onDataReady(targetAppletType(), buildDatas(_signatures, timestamp, null), fetchMode);
			return;
		}

		new AsyncTask<Void, Void, Map<Integer, oParkingAvailability>>() {
			@Override
			protected Map<Integer, oParkingAvailability> doInBackground(Void... params) {
				// A boolean resource picks between the occupancy service and the plain
				// availability service; both answers go through the same parser.
				String url = G.app.getResources().getBoolean(R.bool.specific_project_occupancy_parking_activated)
						? WsUrl.getOccupancyParkingAvailibilityUrlString() : WsUrl.getParkingAvailibilityUrlString();
				String result = (String) Http.getInformations(url).get(0);
				if (result == null)
					return null;
				Map<Integer, oParkingAvailability> availabilities = new HashMap<Integer, oParkingAvailability>();
				// If a place id is listed twice, its later entry is kept.
				for (oParkingAvailability availability : AvailabilityHelper.parseJsonParkingResponse(result))
					availabilities.put(availability.getPlaceId(), availability);
				return availabilities;
			}

			@Override
			protected void onPostExecute(Map<Integer, oParkingAvailability> availabilities) {
				if (availabilities == null) {
					// A missing answer still gives the delegate each known parking with its
					// database values, together with the exception.
					getDelegate().onFetchFailure(targetAppletType(), buildDatas(_signatures, timestamp, null), new Exception("No parking availability answer"));
				} else {
					getDelegate().onDataReady(targetAppletType(), buildDatas(_signatures, timestamp, availabilities), fetchMode);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Parkings unknown to the database are left out.
	 */
	private Collection<IAppletData> buildDatas(List<ParkingSignature> signatures, long timestamp, Map<Integer, oParkingAvailability> availabilities) {
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for (ParkingSignature signature : signatures) {
			oParking parking = G.app.getDB().getParking(signature.getParkingId());
			if (parking == null) {
				Logger.getLogger().d(TAG, "Unknown parking: " + signature);
				continue;
			}
			oParkingAvailability availability = availabilities != null ? availabilities.get(parking.getId()) : null;
			// Example: the answer gives place 15 with 120 free places, so parking 15 takes its
			// status, free places, car, bike and motorbike capacities and recorded time from that
			// entry. A parking absent from the answer keeps every stored value.
			if (availability != null) {
				parking.setStatus(availability.getStatus());
				parking.setFreePlaces(availability.getFreePlaces());
				parking.setCarCapacity(availability.getCarCapacity());
				parking.setBikeCapacity(availability.getBikeCapacity());
				parking.setMotorbikeCapacity(availability.getMotorbikeCapacity());
				parking.setRecordedTime(availability.getTime());
			}
			datas.add(new ParkingData(signature, timestamp, parking));
		}
		return datas;
	}

	@Override
	public boolean performsHeavyFetch() {
		return true;
	}
}
