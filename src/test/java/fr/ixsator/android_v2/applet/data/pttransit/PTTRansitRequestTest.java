/*
 * Feeds raw JSON bodies straight into PTTRansitRequest.jsonLoaded for two stop, line and direction
 * signatures, and checks what the delegate receives. The answer helper stores either the hours map
 * or the failure in a field, then polls the main looper, because the result reaches the delegate
 * later. One test writes hours relative to the app's current minute and traces which entries
 * survive. The other covers a null Data and a body that is not JSON.
 */
package fr.ixsator.android_v2.applet.data.pttransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.ixsator.android_v2.object.oStopHour;
import fr.ixsator.android_v2.tool.Tools;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** How an answer of the next-departures service (hour API 2) becomes the hours of each stop, line and direction asked. */
@RunWith(RobolectricTestRunner.class)
public class PTTRansitRequestTest
{
	private static final PTTransitSignature TOWARDS_1 = new PTTransitSignature(1001, 2, 1);
	private static final PTTransitSignature TOWARDS_2 = new PTTransitSignature(1002, 1, 2);

	private Map<PTTransitSignature, List<oStopHour>> hours;
	private Exception failure;

	private void answer(String json) throws Exception
	{
		new PTTRansitRequest(Arrays.asList(TOWARDS_1, TOWARDS_2), new PTTRansitRequest.Delegate()
		{
			public void onHoursAvailable(PTTRansitRequest rq, Map<PTTransitSignature, List<oStopHour>> stopHours)
			{
				hours = stopHours;
			}

			public void onHoursFetchFailure(PTTRansitRequest rq, Collection<PTTransitSignature> signatures, Exception e)
			{
				failure = e;
			}
		}).jsonLoaded(null, json.getBytes("UTF-8"));
		// Waits for up to 500 rounds of a 5 ms sleep plus a main-looper idle, about 2.5 s, and
		// stops as soon as either field is set. Between answers a test must clear hours, because a
		// leftover value ends the wait at once.
		for (int i = 0; i < 500 && hours == null && failure == null; i++)
		{
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Builds one Hours entry. kind is the JSON key of the time (RealDepartureTime or
	 * AimedDepartureTime), and minute counts minutes since midnight.
	 */
	private static String hour(int stopId, int lineId, int journeyId, String kind, int minute)
	{
		return "{\"StopId\":" + stopId + ",\"LineId\":" + lineId + ",\"VehicleJourneyId\":" + journeyId + ",\"" + kind + "\":" + minute + "}";
	}

	@Test
	public void hoursGoToTheirJourneysDirectionSkippingPastAndCancelledOnes() throws Exception
	{
		Calendar now = Calendar.getInstance();
		now.setTime(Tools.getNowDateWithDelta());
		// The app's clock, with its delta, as minutes since midnight. For example, 14:20 gives
		// 860. Hours are written relative to this value so the expected minute counts hold
		// whenever the test runs.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		answer("{\"Data\":{\"VehicleJourneys\":["
				+ "{\"Id\":10,\"JourneyDirection\":1,\"JourneyDestination\":\"Universités\",\"VehicleJourneyAttributes\":[{\"Key\":\"PMR\",\"Value\":\"1\"},{\"Key\":\"BIKEONBOARD\",\"Value\":\"1\"}]},"
				+ "{\"Id\":11,\"JourneyDirection\":2,\"JourneyDestination\":\"Échirolles\"},{\"Id\":12,\"JourneyDirection\":1}],"
				+ "\"CanceledVehicleJourneyList\":[12],\"Lines\":[{\"Id\":1,\"AccessibilityStatus\":{\"WheelChairAccess\":2}}],\"Hours\":["
				+ hour(1001, 2, 10, "RealDepartureTime", minute + 5) + "," + hour(1001, 2, 12, "AimedDepartureTime", minute + 7) + ","
				+ hour(1001, 2, 11, "AimedDepartureTime", minute + 9) + "," + hour(1002, 1, 11, "AimedDepartureTime", minute - 3) + ","
				+ hour(1002, 1, 11, "AimedDepartureTime", minute + 90) + "]}}");
		assertNotNull(hours);

		List<oStopHour> first = hours.get(TOWARDS_1);
		assertEquals(1, first.size());
		// Time type 1 is asserted for the real departure time of journey 10. That journey carries
		// both the PMR and the BIKEONBOARD attributes.
		assertEquals(1, first.get(0).getTimeType());
		assertEquals(5, first.get(0).getDiffMinTime());
		assertEquals("Universités", first.get(0).getDirectionName());
		assertTrue(first.get(0).isWheelChairAccess() && first.get(0).isBikeOnBoard());

		List<oStopHour> second = hours.get(TOWARDS_2);
		assertEquals(1, second.size());
		assertEquals(0, second.get(0).getTimeType());
		// More than an hour ahead: no minute count, the clock time is shown.
		assertEquals(-1, second.get(0).getDiffMinTime());
		assertTrue(second.get(0).isWheelChairAccess() && !second.get(0).isBikeOnBoard());
	}

	@Test
	public void noDataIsAnEmptyAnswerAndAnUnreadableOneAFailure() throws Exception
	{
		// A successful answer whose Data is null still gives a list for each signature asked, and
		// both lists are empty.
		answer("{\"StatusCode\":200,\"Data\":null}");
		assertTrue(hours.get(TOWARDS_1).isEmpty() && hours.get(TOWARDS_2).isEmpty());

		hours = null;
		// A body that is not JSON goes to onHoursFetchFailure instead of giving an empty map.
		answer("<html>Service unavailable</html>");
		assertNotNull(failure);
	}
}
