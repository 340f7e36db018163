/*
 * Answers synchronously: fetchData resolves each signature's string resource and calls the
 * delegate before returning, whatever the fetch mode, which is only passed back.
 */
package fr.ixsator.android_v2.applet.data.header;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.BaseDataProvider;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletData;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.ISignature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Section titles: the text of each title resource, answered at once.
 */
public class HeaderDataProvider extends BaseDataProvider {

	public HeaderDataProvider(IAppletDataProvider.Delegate delegate) {
		super(delegate);
	}

	@Override
	public IApplet.Type targetAppletType() {
		return IApplet.Type.HEADER;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
		super.fetchData(signatures, fetchMode);
		List<IAppletData> datas = new ArrayList<IAppletData>();
		for (ISignature signature : signatures) {
			HeaderSignature headerSignature = (HeaderSignature) signature;
			// Every signature yields one data, and all of them carry the request time set by
			// super.fetchData above. An empty collection still reaches the delegate as an empty
			// list.
			datas.add(new HeaderData(headerSignature, getRequestTimestamp(), G.app.getResources().getString(headerSignature.getTitleResId())));
		}
		getDelegate().onDataReady(targetAppletType(), datas, fetchMode);
	}
}
