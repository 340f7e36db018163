package fr.ixsator.android_v2.tool;

import android.os.AsyncTask;

import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tracking.RoadEventsManager;

/**
 * Road events check of a tracked car journey, in the background: RoadEventsManager asks the
 * traffic of the links left in the current section and alerts on delays and disruptions. The
 * caller overrides onSuccess / onError, run on the main thread.
 */
public abstract class CheckRoadEventsAsync extends AsyncTask<Void, Void, Boolean>
{
	private static final String TAG = CheckRoadEventsAsync.class.getSimpleName();

	protected oJourney journeyTracked;

	public CheckRoadEventsAsync(oJourney journeyTracked)
	{
		this.journeyTracked = journeyTracked;
	}

	public abstract void onSuccess();

	public abstract void onError();

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			new RoadEventsManager().startRoadEventsRequester(journeyTracked.getJourneyDetailedTracked());
			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG, "Road events check failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
			onSuccess();
		}
		else
		{
			onError();
		}
	}
}
