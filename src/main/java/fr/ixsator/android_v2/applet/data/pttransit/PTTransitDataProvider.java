/*
 * Serves data for the PTTRANSIT applet type, one item per stop/line/direction signature. fetchData
 * casts the generic signatures to PTTransitSignature. In ALL_DATA mode it starts a
 * PTTRansitRequest with itself as delegate; in other modes it answers at once with empty hour
 * lists. Each item is built by getData, which looks up the stop, line, direction and network in
 * the local database and drops any signature where a lookup fails. A failed fetch still delivers
 * database-built items, with null hours, through onFetchFailure.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PTTransitDataProvider extends BaseDataProvider implements PTTRansitRequest.Delegate {
	
	private static final String TAG = PTTransitDataProvider.class.getSimpleName();
	
	public PTTransitDataProvider(IAppletDataProvider.Delegate delegate) {
		super(delegate);
	}
	
	@Override public IApplet.Type targetAppletType() { return IApplet.Type.PTTRANSIT; }
	
	@Override
	public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
		super.fetchData(signatures, fetchMode);
		// The cast throws ClassCastException if any signature passed in is not a
		// PTTransitSignature.
		Collection<PTTransitSignature> _signatures = new ArrayList<PTTransitSignature>();
		for(ISignature signature : signatures)
			_signatures.add((PTTransitSignature)signature);
		
		// Only ALL_DATA hits the network; the answer then arrives later through onHoursAvailable
		// or onHoursFetchFailure rather than from this call.
		if (fetchMode == IAppletDataProvider.FetchMode.ALL_DATA) {
			new PTTRansitRequest(_signatures, this).launch();
		}
		else {
			List<IAppletData> datas = new ArrayList<IAppletData>();
			for(PTTransitSignature signature : _signatures) {
				// Non-network modes get an empty list of hours, while the failure path passes
				// null.
				PTTransitData pttData = getData(signature, new ArrayList<oStopHour>());
				if (pttData != null)
					datas.add(pttData);
			}
			getDelegate().onDataReady(targetAppletType(), datas, fetchMode);
		}
	}
	
	/**
	 * Returns null as soon as the signature, database, stop, line, direction or network is
	 * missing, so callers skip that signature rather than sending partial data.
	 */
	PTTransitData getData(PTTransitSignature signature, List<oStopHour> hours) {
		PTTransitData data = null;
		if (signature != null) {
			SmartmovesDB db = G.app.getDB();
			if (db != null) {
				oStop stop = (oStop) db.getStop(signature.getStopId());
				if (stop != null) {
					oLine line = (oLine) db.getLine(signature.getLineId());
					if (line != null) {
						// The direction is looked up by line id plus direction id, matching how
						// the request groups hours by signature.
						oLineSens sens = (oLineSens) db.getLineSensBySens(signature.getLineId(),signature.getDirectionId());
						if (sens != null) {
							oNetwork network = (oNetwork) db.getNetwork(line.getNetworkId());
							if (network != null) {
								data = new PTTransitData(signature, getRequestTimestamp(), stop, line, sens, network, hours);
							}
						}
					}
				}
			}
		}
		return data;
	}

	@Override
	public void onHoursAvailable(PTTRansitRequest rq, Map<PTTransitSignature, List<oStopHour>> stopHours) {
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for(Map.Entry<PTTransitSignature, List<oStopHour>> stopHour : stopHours.entrySet()) {
			PTTransitData pttData = getData(stopHour.getKey(), stopHour.getValue());
			if (pttData != null)
				datas.add(pttData);
		}
		// The delegate receives only signatures that resolved in the database, tagged as ALL_DATA.
		getDelegate().onDataReady(targetAppletType(), datas, IAppletDataProvider.FetchMode.ALL_DATA);
	}

	@Override
	public void onHoursFetchFailure(PTTRansitRequest rq, Collection<PTTransitSignature> signatures, Exception e) {
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for (PTTransitSignature signature : signatures) {
			PTTransitData pttData = getData(signature, null);
			if (pttData != null)
				datas.add(pttData);
		}
		// Items with null hours still go out so the caller keeps stop and line details alongside
		// the exception.
		getDelegate().onFetchFailure(targetAppletType(), datas, e);		
	}
	
	@Override
	public boolean performsHeavyFetch() { return true; }
}
