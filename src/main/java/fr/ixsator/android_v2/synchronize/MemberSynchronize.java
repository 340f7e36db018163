/*
 * Carries one favourite change for a member and keeps it in a local pending table until the server
 * confirms it. save and removePending branch the same way on the payload class. A JsonPlace with
 * call type 32 or 33 goes to the bike-station table, and any other JsonPlace goes to the place
 * table, parkings included. A payload of any other class is neither stored nor removed.
 * synchronizeToServer posts the change asynchronously. A network error, a refusal or an unreadable
 * answer leaves the pending row, and only StatusCode 200 removes it.
 */
package fr.ixsator.android_v2.synchronize;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.json.JsonJourney;
import fr.ixsator.android_v2.json.JsonLine;
import fr.ixsator.android_v2.json.JsonPlace;
import fr.ixsator.android_v2.json.JsonStop;
import fr.ixsator.android_v2.json.JsonStreet;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One change of a member's favourites (payload JsonStop, JsonLine, JsonPlace, JsonStreet or
 * JsonJourney, add = 1 to add, 0 to remove) sent to the member account. save() keeps it in the
 * Synchronize* table of its kind as pending; synchronizeToServer() posts it
 * ({"MemberId", "CallType", "Favorite"}) and drops the pending row once the server accepted it.
 * Call types: 1/6 stop, 3/8 line, 2/7 place, 30/31 parking, 32/33 bike station, 4/9 street,
 * 14/15 journey (add/remove).
 */
public class MemberSynchronize
{
	private static final String TAG = MemberSynchronize.class.getSimpleName();

	private final Context context;
	private final int abnId;
	private final int callType;
	/**
	 * Posted as the "Favorite" value. Its ids and add flag also pick the pending row.
	 */
	private final Object payload;

	public MemberSynchronize(Context context, int abnId, int callType, Object payload)
	{
		this.context = context;
		this.abnId = abnId;
		this.callType = callType;
		this.payload = payload;
	}

	/**
	 * Stores the change as pending.
	 */
	public void save()
	{
		SmartmovesDB db = G.app.getDB();
		// The bike-station test comes before the general JsonPlace test. For example, a JsonPlace
		// with callType 33 is stored as a bike station, while one with callType 30 is stored as a
		// place.
		if (payload instanceof JsonStop)
			db.insertSynchronizeFavoriteStop(((JsonStop) payload).getStopId(), ((JsonStop) payload).getAdd());
		else if (payload instanceof JsonLine)
			db.insertSynchronizeFavoriteLine(((JsonLine) payload).getLineId(), ((JsonLine) payload).getAdd());
		else if (payload instanceof JsonPlace && (callType == 32 || callType == 33))
			db.insertSynchronizeFavoriteBikeStation(((JsonPlace) payload).getPlaceId(), ((JsonPlace) payload).getAdd());
		else if (payload instanceof JsonPlace)
			db.insertSynchronizeFavoritePlace(((JsonPlace) payload).getPlaceId(), ((JsonPlace) payload).getAdd());
		else if (payload instanceof JsonStreet)
			db.insertSynchronizeFavoriteStreet(((JsonStreet) payload).getRoadId(), ((JsonStreet) payload).getNumber(), ((JsonStreet) payload).getAdd());
		else if (payload instanceof JsonJourney)
			db.insertSynchronizeFavoriteJourney((JsonJourney) payload);
	}

	/**
	 * Sends the change; the pending row is removed when the answer has StatusCode 200.
	 */
	public void synchronizeToServer()
	{
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("MemberId", abnId);
		body.put("CallType", callType);
		body.put("Favorite", payload);
		// The answer text is read from the inherited response field, and both callbacks log the
		// call type.
		HttpsAsyncJson request = new HttpsAsyncJson()
		{
			@Override
			public void onSuccess()
			{
				try
				{
					// optInt gives 0 when StatusCode is missing, so such an answer counts as
					// refused.
					if (new JSONObject(response).optInt("StatusCode") == 200)
						removePending();
					else
						Logger.getLogger().d(TAG, "Change " + callType + " refused, kept pending: " + response);
				}
				catch (Exception e)
				{
					// Catches JSON that cannot be parsed, along with anything removePending
					// throws.
					Logger.getLogger().e(TAG, "Unreadable answer, change " + callType + " kept pending", e);
				}
			}

			@Override
			public void onError()
			{
				Logger.getLogger().d(TAG, "Change " + callType + " not sent, kept pending");
			}
		};
		// The call type is passed to the request as well as placed in the body.
		request.request(WsUrl.getMemberUrlString(context.getString(R.string.url_member_synchronize_favorite)), callType, body);
	}

	private void removePending()
	{
		SmartmovesDB db = G.app.getDB();
		// Mirrors save with the same keys and the add flag. A journey is removed by its journeyId
		// and add flag, whereas save stored the whole object.
		if (payload instanceof JsonStop)
			db.removeSynchronizeFavoriteStop(((JsonStop) payload).getStopId(), ((JsonStop) payload).getAdd());
		else if (payload instanceof JsonLine)
			db.removeSynchronizeFavoriteLine(((JsonLine) payload).getLineId(), ((JsonLine) payload).getAdd());
		else if (payload instanceof JsonPlace && (callType == 32 || callType == 33))
			db.removeSynchronizeFavoriteBikeStation(((JsonPlace) payload).getPlaceId(), ((JsonPlace) payload).getAdd());
		else if (payload instanceof JsonPlace)
			db.removeSynchronizeFavoritePlace(((JsonPlace) payload).getPlaceId(), ((JsonPlace) payload).getAdd());
		else if (payload instanceof JsonStreet)
			db.removeSynchronizeFavoriteStreet(((JsonStreet) payload).getRoadId(), ((JsonStreet) payload).getNumber(), ((JsonStreet) payload).getAdd());
		else if (payload instanceof JsonJourney)
			db.removeSynchronizeFavoriteJourney(((JsonJourney) payload).getJourneyId(), ((JsonJourney) payload).getAdd());
	}
}
