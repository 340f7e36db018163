package fr.ixsator.android_v2.applet.data;

import java.util.Collection;

/**
 * Keeps the delegate and stamps the time of each request, which the data built for it carries.
 */
public abstract class BaseDataProvider implements IAppletDataProvider {

	private final IAppletDataProvider.Delegate delegate;
	private long requestTimestamp;

	public BaseDataProvider(IAppletDataProvider.Delegate delegate) {
		this.delegate = delegate;
	}

	public IAppletDataProvider.Delegate getDelegate() {
		return delegate;
	}

	/**
	 * Time of the last fetchData call.
	 */
	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	@Override
	public void fetchData(Collection<ISignature> signatures, IAppletDataProvider.FetchMode fetchMode) {
		requestTimestamp = System.currentTimeMillis();
	}

	@Override
	public boolean performsHeavyFetch() {
		return false;
	}
}
