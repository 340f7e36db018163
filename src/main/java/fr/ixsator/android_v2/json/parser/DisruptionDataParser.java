/*
 * Turns the public transport disruptions answer into three flat lists kept on the parser: the
 * disruptions, and their line and stop impacts, each tagged with its disruption id. Call parse
 * first; the getters return the same list objects that each parse call clears and refills, so a
 * list held by the caller changes on the next parse. Parsing is all or nothing: one missing
 * required key, non-object item or unreadable date leaves all three lists empty.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the public transport disruptions answer: a JSON array of disruptions (id, ref, cause,
 * name, description, type, beginValidityDate, endValidityDate as "yyyy-MM-dd'T'HH:mm:ss"), each
 * with its impacted "lines" (lineId, sens, serviceLevelId, serviceLevelName) and "stops" (stopId,
 * serviceLevelId, serviceLevelName).
 */
public class DisruptionDataParser
{
	private static final String TAG = DisruptionDataParser.class.getSimpleName();

	public static final String VALIDITY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final List<oDisruption> disruptions = new ArrayList<oDisruption>();
	private final List<oDisruptionLine> disruptionLines = new ArrayList<oDisruptionLine>();
	private final List<oDisruptionStop> disruptionStops = new ArrayList<oDisruptionStop>();

	/**
	 * Fills the three lists. On an unreadable answer they are left empty and false is returned.
	 */
	public boolean parse(String result)
	{
		// Clearing first means a second call replaces the results of the first instead of adding
		// to them.
		disruptions.clear();
		disruptionLines.clear();
		disruptionStops.clear();

		// Both formats use the device locale and are made per call, not shared between calls; the
		// second gives the text form stored on each disruption.
		SimpleDateFormat dateFormat = new SimpleDateFormat(VALIDITY_DATE_FORMAT, Locale.getDefault());
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
		try
		{
			JSONArray jsonDisruptions = new JSONArray(result);
			for (int i = 0; i < jsonDisruptions.length(); i++)
			{
				// getJSONObject and getInt throw when an item is not an object or has no id, which
				// ends the whole parse; the optX fields below default to 0 or "" instead.
				JSONObject jsonDisruption = jsonDisruptions.getJSONObject(i);
				int disruptionId = jsonDisruption.getInt("id");

				oDisruption disruption = new oDisruption();
				disruption.setId(disruptionId);
				disruption.setRef(jsonDisruption.optInt("ref"));
				disruption.setCause(jsonDisruption.optInt("cause"));
				disruption.setName(jsonDisruption.optString("name"));
				disruption.setDescription(jsonDisruption.optString("description"));
				disruption.setType(jsonDisruption.optInt("type"));
				// Stored as milliseconds and as text in the app's own format.
				Date begin = dateFormat.parse(jsonDisruption.getString("beginValidityDate"));
				// A missing date throws JSONException and a date not matching VALIDITY_DATE_FORMAT
				// throws ParseException; both end in the catch below.
				Date end = dateFormat.parse(jsonDisruption.getString("endValidityDate"));
				disruption.setBeginValidityDate(storedDateFormat.format(begin));
				disruption.setEndValidityDate(storedDateFormat.format(end));
				disruption.setBeginValidityDateMs(begin.getTime());
				disruption.setEndValidityDateMs(end.getTime());
				disruptions.add(disruption);

				// A missing or non-array "lines" just means no line impacts; it is not a failure.
				JSONArray jsonLines = jsonDisruption.optJSONArray("lines");
				if (jsonLines != null)
				{
					for (int j = 0; j < jsonLines.length(); j++)
					{
						JSONObject jsonLine = jsonLines.getJSONObject(j);
						oDisruptionLine disruptionLine = new oDisruptionLine();
						// The disruption id is the only link from an impact back to its
						// disruption.
						disruptionLine.setDisruptionId(disruptionId);
						disruptionLine.setLineId(jsonLine.getInt("lineId"));
						disruptionLine.setSens(jsonLine.optInt("sens"));
						disruptionLine.setServiceLevelId(jsonLine.optInt("serviceLevelId"));
						disruptionLine.setServiceLevelName(jsonLine.optString("serviceLevelName"));
						disruptionLines.add(disruptionLine);
					}
				}

				JSONArray jsonStops = jsonDisruption.optJSONArray("stops");
				if (jsonStops != null)
				{
					for (int j = 0; j < jsonStops.length(); j++)
					{
						// A stop item that is not an object, or that has no stopId, fails the
						// whole answer, like a bad line item.
						JSONObject jsonStop = jsonStops.getJSONObject(j);
						oDisruptionStop disruptionStop = new oDisruptionStop();
						disruptionStop.setDisruptionId(disruptionId);
						disruptionStop.setStopId(jsonStop.getInt("stopId"));
						disruptionStop.setServiceLevelId(jsonStop.optInt("serviceLevelId"));
						disruptionStop.setServiceLevelName(jsonStop.optString("serviceLevelName"));
						disruptionStops.add(disruptionStop);
					}
				}
			}
			return true;
		}
		catch (JSONException | ParseException e)
		{
			Logger.getLogger().e(TAG, "Unreadable disruptions answer", e);
			// Items read before the failing one are dropped too, so false always comes with three
			// empty lists.
			disruptions.clear();
			disruptionLines.clear();
			disruptionStops.clear();
			return false;
		}
	}

	/**
	 * The list itself, not a copy, so it is emptied by the next parse call.
	 */
	public List<oDisruption> getDisruptions()
	{
		return disruptions;
	}

	public List<oDisruptionLine> getDisruptionLines()
	{
		return disruptionLines;
	}

	public List<oDisruptionStop> getDisruptionStops()
	{
		return disruptionStops;
	}
}
