package fr.ixsator.android_v2.applet.data;

import java.util.Collection;

/**
 * Fetches the data of the applets of one type and hands it to its delegate.
 */
public interface IAppletDataProvider {

	interface Delegate {
		void onDataReady(IApplet.Type type, Collection<IAppletData> datas, FetchMode fetchMode);

		void onFetchFailure(IApplet.Type type, Collection<IAppletData> datas, Exception e);
	}

	/**
	 * ALL_DATA: everything, the web services included. COLD_THEN_ALL_DATA: what is at hand at once
	 * (local database), the manager then asks ALL_DATA.
	 */
	enum FetchMode {
		ALL_DATA, COLD_THEN_ALL_DATA
	}

	IApplet.Type targetAppletType();

	void fetchData(Collection<ISignature> signatures, FetchMode fetchMode);

	/**
	 * True when a fetch goes to the network, so that a cold fetch is asked first.
	 */
	boolean performsHeavyFetch();
}
