/*
 * Builds one oDisruptionEvent per readable item of the road events answer. Unlike the disruptions
 * parser, a bad item is skipped alone: its error is caught inside the loop, and only an answer
 * that is not a JSON array empties the list. Dates are read with R.string.datetime_format in the
 * device locale.
 */
package fr.ixsator.android_v2.json.parser;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruptionEvent;
import fr.ixsator.android_v2.object.oDisruptionEventComment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the road disruption events answer: a JSON array of events (Id, IdRecord, Latitude,
 * Longitude, StartDate and EndDate in R.string.datetime_format, TypeId, Value, Comments of
 * {Comment, Lang}).
 */
public class DisruptionEventDataParser
{
	private static final String TAG = DisruptionEventDataParser.class.getSimpleName();

	/**
	 * Items that cannot be read are skipped; an answer that is not a JSON array gives an empty
	 * list.
	 */
	public List<oDisruptionEvent> parseEventList(String result)
	{
		List<oDisruptionEvent> events = new ArrayList<oDisruptionEvent>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetime_format), Locale.getDefault());
		try
		{
			JSONArray jsonEvents = new JSONArray(result);
			for (int i = 0; i < jsonEvents.length(); i++)
			{
				// Items that are not objects are skipped without a log entry.
				JSONObject jsonEvent = jsonEvents.optJSONObject(i);
				if (jsonEvent == null)
				{
					continue;
				}
				try
				{
					oDisruptionEvent event = new oDisruptionEvent();
					// Id, IdRecord, StartDate and EndDate are required; a missing one skips this
					// event, while the other fields default to 0 or "".
					event.setId(jsonEvent.getInt("Id"));
					event.setIdRecord(jsonEvent.getString("IdRecord"));
					event.setLatitude(jsonEvent.optString("Latitude"));
					event.setLongitude(jsonEvent.optString("Longitude"));
					event.setStartDate(dateFormat.parse(jsonEvent.getString("StartDate")));
					event.setEndDate(dateFormat.parse(jsonEvent.getString("EndDate")));
					event.setDisruptionEventTypeId(jsonEvent.optInt("TypeId"));
					event.setValueSituationAttribut(jsonEvent.optString("Value"));

					ArrayList<oDisruptionEventComment> comments = new ArrayList<oDisruptionEventComment>();
					JSONArray jsonComments = jsonEvent.optJSONArray("Comments");
					if (jsonComments != null)
					{
						for (int j = 0; j < jsonComments.length(); j++)
						{
							// A comment that is not an object throws, skipping the whole event,
							// not only that comment.
							JSONObject jsonComment = jsonComments.getJSONObject(j);
							oDisruptionEventComment comment = new oDisruptionEventComment();
							comment.setComment(jsonComment.optString("Comment"));
							comment.setLang(jsonComment.optString("Lang"));
							comments.add(comment);
						}
					}
					// An event with no comments is left without setComments, keeping whatever the
					// object holds by default.
					if (comments.size() > 0)
					{
						event.setComments(comments);
					}
					events.add(event);
				}
				catch (JSONException | ParseException e)
				{
					Logger.getLogger().e(TAG, "Disruption event skipped", e);
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Disruption events answer is not a JSON array", e);
			events.clear();
		}
		return events;
	}
}
