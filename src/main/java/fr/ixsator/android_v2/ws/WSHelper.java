package fr.ixsator.android_v2.ws;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of the JSON web services: {"StatusCode": n, "Data": …}, where the status code
 * equal to R.integer.webservices_success_status_code means success.
 */
public class WSHelper
{
	private static final String TAG = "WSHelper";

	/**
	 * The Data array of a successful answer, or null (failure, no array, unreadable text).
	 */
	public static JSONArray getCheckedArrayData(Context context, String json)
	{
		JSONObject answer = getSuccessfulAnswer(context, json);
		return answer == null ? null : answer.optJSONArray("Data");
	}

	/**
	 * The Data object of a successful answer, or null (failure, no object, unreadable text).
	 */
	public static JSONObject getCheckedData(Context context, String json)
	{
		JSONObject answer = getSuccessfulAnswer(context, json);
		return answer == null ? null : answer.optJSONObject("Data");
	}

	/**
	 * True for a successful answer that carries no data (Data missing, null or an empty array).
	 */
	public static boolean isEmptyAnswer(Context context, String json)
	{
		JSONObject answer = getSuccessfulAnswer(context, json);
		if (answer == null)
			return false;
		if (answer.isNull("Data"))
			return true;
		JSONArray data = answer.optJSONArray("Data");
		return data != null && data.length() == 0;
	}

	private static JSONObject getSuccessfulAnswer(Context context, String json)
	{
		try
		{
			JSONObject answer = new JSONObject(json);
			if (answer.optInt("StatusCode", -1) == context.getResources().getInteger(R.integer.webservices_success_status_code))
				return answer;
			Logger.getLogger().d(TAG, "Web service status " + answer.optInt("StatusCode", -1));
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Unreadable answer", e);
		}
		return null;
	}
}
