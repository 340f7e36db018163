package fr.ixsator.android_v2.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

/**
 * One page of a paged screen: subclasses build their view from the bundle given to the
 * constructor.
 */
public abstract class APageView
{
	private final Context context;

	public APageView(Context context, Bundle bundle)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public Resources getResources()
	{
		return context.getResources();
	}

	public abstract View getView();

	public abstract void refreshData();

	public abstract void refreshData(Object obj);

	/**
	 * Title of the page, or null.
	 */
	public abstract String getPageTitle();

	public abstract void destroy();

	public abstract void onResume();
}
