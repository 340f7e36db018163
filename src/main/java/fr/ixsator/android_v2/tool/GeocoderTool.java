package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Addresses from positions and positions of addresses, in the background. Each task hands its
 * result to its listener on the main thread.
 */
public class GeocoderTool
{
	private static final String TAG = GeocoderTool.class.getSimpleName();

	public interface GetAddressAsyncTaskListener<T>
	{
		void onPreExecute();

		void onPostExecute(T result);
	}

	/**
	 * Street at a position: the nearest road of the network (web service url_get_nearest_road,
	 * read by oStreet.getFromNearestRoadJson). The list holds that street, or null when the
	 * position is outside the network. When the service cannot be reached, the device geocoder's
	 * addresses are given instead (streets without id), and an empty list when there are none.
	 */
	public static class GetAddressFromLocationAsyncTask extends AsyncTask<Location, Void, List<oStreet>>
	{
		private final Context context;
		private GetAddressAsyncTaskListener<List<oStreet>> listener;

		public GetAddressFromLocationAsyncTask(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public void setListener(GetAddressAsyncTaskListener<List<oStreet>> listener)
		{
			this.listener = listener;
		}

		@Override
		protected void onPreExecute()
		{
			if (listener != null)
			{
				listener.onPreExecute();
			}
		}

		@Override
		protected List<oStreet> doInBackground(Location... locations)
		{
			Location location = locations[0];
			List<oStreet> streets = new ArrayList<oStreet>();
			try
			{
				String answer = DataTool.getUrlContent(WsUrl.getNearestRoad(location.getLatitude(), location.getLongitude()));
				streets.add(oStreet.getFromNearestRoadJson(context, answer, location));
				return streets;
			}
			catch (Exception e)
			{
				Logger.getLogger().e(TAG, "Nearest road not available", e);
			}
			try
			{
				if (Geocoder.isPresent())
				{
					List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null)
					{
						for (Address address : addresses)
						{
							streets.add(oStreet.fromAddress(address));
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.getLogger().e(TAG, "Geocoder failed", e);
			}
			return streets;
		}

		@Override
		protected void onPostExecute(List<oStreet> streets)
		{
			if (listener != null)
			{
				listener.onPostExecute(streets);
			}
		}
	}

	/**
	 * Position of a street at its house number (web service url_get_road_section, answer
	 * {"StatusCode":…, "Data":{"Latitude":…, "Longitude":…}}). The street given is returned with
	 * the position found, or as it is when the service gives none.
	 */
	public static class GetAddressLocationAsyncTask extends AsyncTask<oStreet, Void, oStreet>
	{
		private final Context context;
		private GetAddressAsyncTaskListener<oStreet> listener;

		public GetAddressLocationAsyncTask(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public void setListener(GetAddressAsyncTaskListener<oStreet> listener)
		{
			this.listener = listener;
		}

		@Override
		protected void onPreExecute()
		{
			if (listener != null)
			{
				listener.onPreExecute();
			}
		}

		@Override
		protected oStreet doInBackground(oStreet... streets)
		{
			oStreet street = streets[0];
			int number = 0;
			try
			{
				if (street.getNumber() != null && street.getNumber().length() > 0)
				{
					number = Integer.parseInt(street.getNumber().replaceAll("[^0-9]", ""));
				}
			}
			catch (NumberFormatException e)
			{
				number = 0;
			}
			try
			{
				JSONObject answer = new JSONObject(DataTool.getUrlContent(WsUrl.getRoadSectionUrl(street.getId(), number)));
				JSONObject data = answer.optJSONObject("Data");
				if (answer.optInt("StatusCode") == context.getResources().getInteger(R.integer.webservices_success_status_code) && data != null)
				{
					double latitude = data.optDouble("Latitude");
					double longitude = data.optDouble("Longitude");
					if (!Double.isNaN(latitude) && !Double.isNaN(longitude))
					{
						street.setLatitude(String.valueOf(latitude));
						street.setLongitude(String.valueOf(longitude));
					}
				}
			}
			catch (Exception e)
			{
				Logger.getLogger().e(TAG, "Road section position not available for street " + street.getId(), e);
			}
			return street;
		}

		@Override
		protected void onPostExecute(oStreet street)
		{
			if (listener != null)
			{
				listener.onPostExecute(street);
			}
		}
	}
}
