package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Refreshes the hours of a planned journey without planning it again: for each public transport
 * section, the passing times of its line at its boarding and alighting stops are asked again
 * (line hours web service of the hour API in use) and stored in the section, real time or
 * predicted times first; the journey's departure, arrival and duration follow. A loading crouton
 * shows meanwhile (public, the caller hides it). The caller overrides onSuccess / onError, run on
 * the main thread.
 */
public abstract class RefreshHoursAsync extends AsyncTask<Void, Void, Boolean>
{
	private static final String TAG = RefreshHoursAsync.class.getSimpleName();

	/** Times of the web service: minutes after midnight; these values mean "no time". */
	private static final int NO_TIME = -1;

	protected final Activity activity;
	protected final oJourneyDetailed journeyDetailed;
	public Crouton crouton;

	public RefreshHoursAsync(Activity activity, oJourneyDetailed journeyDetailed)
	{
		this.activity = activity;
		this.journeyDetailed = journeyDetailed;
	}

	public abstract void onSuccess();

	public abstract void onError();

	@Override
	protected void onPreExecute()
	{
		crouton = Crouton.makeText(activity, activity.getString(R.string.journeydetailed_activity_load_in_progress), Style.INFO);
		crouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
		crouton.show();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		SmartmovesDB DB = G.app.getDB();
		SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.datetimeall_format), Locale.getDefault());
		List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId());
		if (sections == null || sections.isEmpty())
		{
			return false;
		}
		boolean ok = true;
		for (oJourneyDetailedSection section : sections)
		{
			if (isCancelled())
			{
				return false;
			}
			if (!Tools.isPublicTransport(section) || section.getLineId() <= 0 || section.getStartId() <= 0 || section.getEndId() <= 0)
			{
				continue;
			}
			Date start = section.getStartDateAsDate();
			if (start == null)
			{
				start = new Date();
			}
			try
			{
				JSONArray hours = requestHours(section, start);
				if (hours == null)
				{
					ok = false;
					continue;
				}
				int[] startTime = findTime(hours, section.getStartId());
				int[] endTime = findTime(hours, section.getEndId());
				if (startTime != null)
				{
					section.setStartDate(format.format(toDate(start, startTime[0])));
					section.setStartDateType(startTime[1]);
				}
				if (endTime != null)
				{
					section.setEndDate(format.format(toDate(start, endTime[0])));
					section.setEndDateType(endTime[1]);
				}
				DB.updateJourneyDetailedSection(section, section.getId());
			}
			catch (Exception e)
			{
				Logger.getLogger().e(TAG, "Hours of section " + section.getId() + " not refreshed", e);
				ok = false;
			}
		}
		oJourneyDetailedSection first = sections.get(0);
		oJourneyDetailedSection last = sections.get(sections.size() - 1);
		journeyDetailed.setDepartureDate(first.getStartDate());
		journeyDetailed.setArrivalDate(last.getEndDate());
		Date departure = first.getStartDateAsDate();
		Date arrival = last.getEndDateAsDate();
		if (departure != null && arrival != null)
		{
			journeyDetailed.setDuration((int) (arrival.getTime() / 60000) - (int) (departure.getTime() / 60000));
		}
		DB.updateJourneyDetailed(journeyDetailed, journeyDetailed.getId());
		return ok;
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

	/**
	 * Hours of the next vehicle of the section's line from its boarding stop: Data.StopPassingTimeList
	 * (hour API 0) or Data.Hours (hour API 2); null when the answer has none.
	 */
	private JSONArray requestHours(oJourneyDetailedSection section, Date start) throws Exception
	{
		String url;
		String arrayName;
		if (G.app.getApiVersionHour() == 2)
		{
			url = WsUrl.getLineHours(section.getLineId(), start, section.getDirection());
			arrayName = "Hours";
		}
		else
		{
			url = WsUrl.getJourneyHourUrlString(section.getLineId(), section.getDirection(), section.getStartId(), start);
			arrayName = "StopPassingTimeList";
		}
		JSONObject answer = new JSONObject(DataTool.getUrlContent(url));
		JSONObject data = answer.optJSONObject("Data");
		return (data != null) ? data.optJSONArray(arrayName) : null;
	}

	/**
	 * Time at the stop and its kind: {minutes after midnight, 1 real / 2 predicted / 0 theoretical},
	 * or null when the stop has no time.
	 */
	private static int[] findTime(JSONArray hours, int stopId)
	{
		for (int i = 0; i < hours.length(); i++)
		{
			JSONObject hour = hours.optJSONObject(i);
			if (hour == null || hour.optInt("StopId") != stopId)
			{
				continue;
			}
			int real = firstTime(hour, "RealTime", "RealArrivalTime", "RealDepartureTime");
			if (real != NO_TIME)
			{
				return new int[] { real, 1 };
			}
			int predicted = firstTime(hour, "ExpectedTime", "PredictedArrivalTime", "PredictedDepartureTime");
			if (predicted != NO_TIME)
			{
				return new int[] { predicted, 2 };
			}
			int theoretical = firstTime(hour, "PassingTime", "AimedArrivalTime", "AimedDepartureTime", "TheoricArrivalTime", "TheoricDepartureTime");
			if (theoretical != NO_TIME)
			{
				return new int[] { theoretical, 0 };
			}
		}
		return null;
	}

	private static int firstTime(JSONObject hour, String... names)
	{
		for (String name : names)
		{
			if (hour.has(name) && !hour.isNull(name))
			{
				int value = hour.optInt(name, NO_TIME);
				if (value >= 0)
				{
					return value;
				}
			}
		}
		return NO_TIME;
	}

	/**
	 * The day of the date at that many minutes after midnight (past 1440 = the next day).
	 */
	private static Date toDate(Date day, int minutes)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(Utils.removeTime(day));
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}
}
