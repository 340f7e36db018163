package fr.ixsator.android_v2.journey;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourneyDetailed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads back the planner request that produced a detailed journey (its stored request URL) to
 * write the body of the diagnostic mail sent to the support.
 */
public class JourneyRequestHelper {

	/** Parameters never copied into a mail. */
	private static final String[] HIDDEN_PARAMETERS = {"user_key"};

	private final Context context;
	private final String requestUrl;
	private String service = "";
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public JourneyRequestHelper(Context context, String requestUrl) {
		this.context = context;
		this.requestUrl = requestUrl;
	}

	/**
	 * Splits the request URL into its service path and its query parameters (decoded).
	 *
	 * @throws IllegalArgumentException when there is no request URL
	 */
	public void parse() throws UnsupportedEncodingException {
		if (requestUrl == null || requestUrl.length() == 0) {
			throw new IllegalArgumentException("No request URL");
		}
		parameters.clear();
		int query = requestUrl.indexOf('?');
		service = query >= 0 ? requestUrl.substring(0, query) : requestUrl;
		if (query >= 0) {
			for (String pair : requestUrl.substring(query + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int equal = pair.indexOf('=');
				String key = equal >= 0 ? pair.substring(0, equal) : pair;
				String value = equal >= 0 ? URLDecoder.decode(pair.substring(equal + 1), "UTF-8") : "";
				parameters.put(key, value);
			}
		}
	}

	/**
	 * Parameters read by parse, in request order.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	/**
	 * Mail body: the journey result (departure, arrival, duration, distance), then the service and
	 * each request parameter on its own line, keys such as the API key left out.
	 */
	public String generateMessageBody(oJourneyDetailed journeyDetailed) {
		StringBuilder body = new StringBuilder();
		body.append(context.getString(R.string.journey_diag_mail_intro)).append("\n\n");
		if (journeyDetailed != null) {
			body.append(context.getString(R.string.rating_dialog_departure_time)).append(" : ").append(journeyDetailed.getDepartureDate()).append('\n');
			body.append(context.getString(R.string.rating_dialog_arrival_time)).append(" : ").append(journeyDetailed.getArrivalDate()).append('\n');
			body.append(context.getString(R.string.journeydetailed_activity_duration)).append(' ').append(journeyDetailed.getDuration()).append('\n');
			body.append(context.getString(R.string.journeydetailed_activity_distance)).append(' ').append(journeyDetailed.getDistance()).append("\n\n");
		}
		body.append(service).append('\n');
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (!isHidden(entry.getKey())) {
				body.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
			}
		}
		return body.toString();
	}

	private static boolean isHidden(String key) {
		for (String hidden : HIDDEN_PARAMETERS) {
			if (hidden.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}
}
