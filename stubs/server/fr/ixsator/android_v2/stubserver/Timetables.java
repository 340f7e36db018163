// Stand-in for the app's web services (part of the stub server): timetables, next departures,
// line searches, line shapes and vehicle positions, all computed from the data set's timetable
// rules (DataSet.vehicleJourneys).
package fr.ixsator.android_v2.stubserver;

import fr.ixsator.android_v2.stubserver.DataSet.Line;
import fr.ixsator.android_v2.stubserver.DataSet.VehicleJourney;
import fr.ixsator.android_v2.stubserver.StubServer.Request;
import fr.ixsator.android_v2.stubserver.StubServer.Response;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hour answers use the app's hour API 2 names (Hours with Aimed/Real/Predicted times in minutes
 * after midnight, VehicleJourneys, LineStops) and carry the API 0 lists as well
 * (StopPassingTimeList, JourneyPatternList, VehicleJourneyList), so either setting of
 * api_version_hour reads them. Runs passing in the next 30 minutes of today have a real time (the
 * aimed time plus the run's delay), the next 30 minutes after that a predicted time; cancelled
 * runs have none and are listed in CanceledVehicleJourneyList.
 */
class Timetables
{
	/** Minutes ahead given a real time, then a predicted time. */
	private static final int REALTIME_WINDOW = 30;
	private static final int PREDICTED_WINDOW = 60;
	/** Next departures: how far ahead, how many per line and direction. */
	private static final int NEXT_WINDOW = 240;
	private static final int NEXT_PER_LINE = 4;

	private static final Pattern DATE = Pattern.compile("(?<!\\d)(\\d{4})\\D?(\\d{2})\\D?(\\d{2})(?:\\D+(\\d{1,2})\\D?(\\d{2}))?");
	private static final Pattern DATE_FR = Pattern.compile("(?<!\\d)(\\d{2})\\D(\\d{2})\\D(\\d{4})(?:\\D+(\\d{1,2})\\D?(\\d{2}))?");
	private static final Pattern TIME = Pattern.compile("(\\d{1,2})\\D?(\\d{2})");

	private final StubServer server;

	Timetables(StubServer server)
	{
		this.server = server;
	}

	void register()
	{
		server.route("/stops/hours/realtime", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return nextDepartures(r, r.param("stopids", ""), r.intParam("maxitemsbystop", NEXT_PER_LINE));
			}
		});
		server.route("/stop/hours/realtime", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return nextDepartures(r, stopOf(r), NEXT_PER_LINE);
			}
		});
		server.route("/stop/hours", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return stopHours(r);
			}
		});
		server.route("/line/hours", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return lineHours(r);
			}
		});
		server.route("/stops/next", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return nextDepartures(r, r.param("stopids", ""), r.intParam("maxitemsbystop", NEXT_PER_LINE));
			}
		});
		StubServer.Endpoint lineHours = new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return lineHours(r);
			}
		};
		server.route("/line/hours/vehiclejourney", lineHours);
		server.route("/journey/line/hours", lineHours);
		server.route("/line/itinerary", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return itinerary(r);
			}
		});
		server.route("/journey/hour", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return journeyHours(r);
			}
		});
		server.route("/lines", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return lines(r);
			}
		});
		server.route("/ws/GetLineHours/json", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return vehicleJourneyHours(r, dateOf(r, "DateTime"));
			}
		});
		server.route("/ws/GetMonitoredVehicleJourney/json", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return vehicleJourneyHours(r, new Date());
			}
		});
		server.route("/ws/GetLinesShapes/json", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return shapes(r);
			}
		});
		server.route("/ws/GetVehicleMonitoring", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return vehiclePositions(r);
			}
		});
		server.route("/station/passingtimes", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return stationPassingTimes(r);
			}
		});
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Next departures (url_stop_hour_rt2, url_stop_hour_rt, url_stop_hour_next)                  */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Next runs of every line and direction that leaves from the given stops ("a|b"), from the
	 * requested date (or now) on.
	 */
	private Response nextDepartures(Request r, String stopIds, int perLine)
	{
		DataSet data = server.getData();
		Date when = dateOf(r, "date");
		int now = DataSet.minuteOfDay(when);
		List<Object> hours = Json.list();
		List<Object> passingTimes = Json.list();
		Map<Integer, VehicleJourney> journeys = new LinkedHashMap<Integer, VehicleJourney>();
		Set<Integer> lineIds = new LinkedHashSet<Integer>();
		for (String stopText : stopIds.split("[|,;$]"))
		{
			int stopId = parseInt(stopText);
			for (int[] lineAndDirection : data.linesAtStop(stopId))
			{
				Line line = data.lines.get(lineAndDirection[0]);
				int count = 0;
				for (VehicleJourney journey : data.vehicleJourneys(line, lineAndDirection[1], when))
				{
					int index = journey.indexOf(stopId);
					if (index == journey.stops.length - 1)
						break; // the terminus has no departure
					int time = journey.times[index];
					if (time < now || time > now + NEXT_WINDOW)
						continue;
					hours.add(hour(journey, index, when, true));
					passingTimes.add(passingTime(journey, index, when));
					journeys.put(journey.id, journey);
					lineIds.add(line.id);
					if (++count >= perLine)
						break;
				}
			}
		}
		List<Object> vehicleJourneys = Json.list();
		List<Object> patterns = Json.list();
		for (VehicleJourney journey : journeys.values())
		{
			vehicleJourneys.add(vehicleJourney(journey));
			patterns.add(journeyPattern(journey));
		}
		List<Object> lines = Json.list();
		for (int lineId : lineIds)
			lines.add(lineInfo(data.lines.get(lineId)));
		Map<String, Object> result = Json.obj("VehicleJourneys", vehicleJourneys, "CanceledVehicleJourneyList", cancelled(journeys.values()), "Hours", hours,
				"Lines", lines, "JourneyPatternList", patterns, "StopPassingTimeList", passingTimes);
		return Response.json(Json.answer(200, result));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Next passing times at a train station or an airport                                        */
	/* (url_transport_get_next_station_passing_times)                                             */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Departures (Type 1) and arrivals (Type 2) at stopid from datetime (or now) on, at most
	 * maxitemsbytype of each: stopid is an airport id (the day's flights, the last 30 minutes
	 * included so a flight just gone shows as departed or landed) or a physical stop of a train
	 * line (its runs of the day).
	 */
	private Response stationPassingTimes(Request r)
	{
		DataSet data = server.getData();
		int stopId = r.intParam("stopid", 0);
		int max = r.intParam("maxitemsbytype", 20);
		Date when = dateOf(r, "datetime");
		int from = DataSet.minuteOfDay(when);
		List<Object> departures = Json.list();
		List<Object> arrivals = Json.list();
		for (DataSet.Airport airport : data.airports)
		{
			if (airport.id != stopId)
				continue;
			for (DataSet.Flight flight : data.flights(airport, when))
			{
				List<Object> items = flight.departure ? departures : arrivals;
				if (flight.minutes >= from - 30 && items.size() < max)
					items.add(flightItem(airport, flight, when));
			}
		}
		if (!data.stops.containsKey(stopId))
			return Response.json(Json.answer(200, concat(departures, arrivals)));
		for (int[] lineAndDirection : data.linesAtStop(stopId))
		{
			Line line = data.lines.get(lineAndDirection[0]);
			if (line.modeId != DataSet.MODE_TER && line.modeId != DataSet.MODE_TRAIN)
				continue;
			for (VehicleJourney run : data.vehicleJourneys(line, lineAndDirection[1], when))
			{
				int index = run.indexOf(stopId);
				if (run.times[index] < from)
					continue;
				if (index < run.stops.length - 1 && departures.size() < max)
					departures.add(trainItem(run, index, when, 1));
				if (index > 0 && arrivals.size() < max)
					arrivals.add(trainItem(run, index, when, 2));
			}
		}
		return Response.json(Json.answer(200, concat(departures, arrivals)));
	}

	private static List<Object> concat(List<Object> first, List<Object> second)
	{
		List<Object> all = new ArrayList<Object>(first);
		all.addAll(second);
		return all;
	}

	/** A run at its stop of that index; real or predicted time as the hours give them. */
	private Map<String, Object> trainItem(VehicleJourney run, int index, Date day, int type)
	{
		DataSet data = server.getData();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		int aimed = run.times[index];
		String real = null;
		String predicted = null;
		int now = DataSet.minuteOfDay(new Date());
		if (isToday(day) && !run.cancelled && aimed >= now && aimed <= now + PREDICTED_WINDOW)
		{
			String expected = format.format(DataSet.at(day, aimed + DataSet.delayOf(run.id)));
			if (aimed <= now + REALTIME_WINDOW)
				real = expected;
			else
				predicted = expected;
		}
		String mode = data.modes.get(run.line.modeId).name;
		return Json.obj("StopId", run.stops[index], "AimedTime", format.format(DataSet.at(day, aimed)), "RealTime", real,
				"PredictedTime", predicted, "LineId", run.line.id, "Direction", run.direction, "OriginId", run.stops[0],
				"DestinationId", run.getLastStopId(), "OriginName", data.stops.get(run.stops[0]).getName(),
				"DestinationName", data.stops.get(run.getLastStopId()).getName(), "Type", type,
				"Number", String.valueOf(17000 + run.id % 10000), "VehicleJourneyId", run.id, "TransportMode", mode,
				"VehicleType", mode, "Track", String.valueOf(1 + (index + run.direction) % 3), "Terminal", null,
				"BoardingPoint", null, "Airline", null, "Status", run.cancelled ? 3 : 0);
	}

	/**
	 * A flight; today, from 30 minutes before to an hour after it, it has its real time, and once
	 * that time is past the status departed (6) or landed (7); 3 is cancelled.
	 */
	private Map<String, Object> flightItem(DataSet.Airport airport, DataSet.Flight flight, Date day)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		int now = DataSet.minuteOfDay(new Date());
		int expected = flight.minutes + flight.delay;
		boolean live = isToday(day) && !flight.cancelled && flight.minutes >= now - 30 && flight.minutes <= now + PREDICTED_WINDOW;
		int status = flight.cancelled ? 3 : live && expected <= now ? (flight.departure ? 6 : 7) : 0;
		return Json.obj("StopId", airport.id, "AimedTime", format.format(DataSet.at(day, flight.minutes)),
				"RealTime", live ? format.format(DataSet.at(day, expected)) : null, "PredictedTime", null, "LineId", 0, "Direction", 0,
				"OriginId", 0, "DestinationId", 0, "OriginName", flight.departure ? airport.name : flight.city,
				"DestinationName", flight.departure ? flight.city : airport.name, "Type", flight.departure ? 1 : 2,
				"Number", flight.number, "VehicleJourneyId", 0, "TransportMode", "AVION", "VehicleType", flight.aircraft,
				"Track", null, "Terminal", flight.terminal, "BoardingPoint", flight.boardingPoint, "Airline", flight.airline,
				"Status", status);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Day timetable of a stop for a line and direction (url_stop_hour)                           */
	/* ---------------------------------------------------------------------------------------- */

	private Response stopHours(Request r)
	{
		DataSet data = server.getData();
		Date day = dateOf(r, "date");
		Line line = data.lines.get(r.intParam("lineid", 0));
		int direction = r.intParam("linedirection", r.intParam("direction", 0));
		if (line == null || direction < 1 || direction > 2)
			return Response.json(Json.answer(200, emptyHours()));
		int stopId = stopOf(r).length() > 0 ? parseInt(stopOf(r)) : 0;
		List<Object> hours = Json.list();
		List<Object> passingTimes = Json.list();
		List<Object> vehicleJourneys = Json.list();
		List<Object> vehicleJourneyList = Json.list();
		for (VehicleJourney journey : data.vehicleJourneys(line, direction, day))
		{
			int index = journey.indexOf(stopId);
			if (index < 0 || index == journey.stops.length - 1)
				continue;
			hours.add(hour(journey, index, day, true));
			passingTimes.add(passingTime(journey, index, day));
			vehicleJourneys.add(vehicleJourney(journey));
			vehicleJourneyList.add(Json.obj("Id", journey.id, "Code", line.number + "-" + journey.id, "JourneyPatternId",
					line.journeyPatternId(direction), "OperatorJourneyId", String.valueOf(journey.id), "TransportMode", line.modeId));
		}
		List<Object> patterns = Json.list();
		if (!hours.isEmpty())
			patterns.add(journeyPattern(data.vehicleJourneys(line, direction, day).get(0)));
		Map<String, Object> result = Json.obj("VehicleJourneys", vehicleJourneys, "CanceledVehicleJourneyList",
				cancelled(data.vehicleJourneys(line, direction, day)), "Hours", hours,
				"JourneyPatternList", patterns, "VehicleJourneyList", vehicleJourneyList, "StopPassingTimeList", passingTimes);
		return Response.json(Json.answer(200, result));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* One run of a line (url_line_hours, url_line_hours_specific, url_journey_hour)              */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The times of one run at every stop: the run given by vehicleJourneyId, else the first run
	 * leaving its first stop at or after the requested date and time. No run: Data without Hours.
	 */
	private Response lineHours(Request r)
	{
		DataSet data = server.getData();
		Line line = data.lines.get(r.intParam("lineid", 0));
		int direction = r.intParam("direction", r.intParam("linedirection", 0));
		Date when = dateOf(r, "datetime");
		if (r.param("datetime", "").length() == 0 && r.param("date", "").length() > 0)
			when = withTime(dateOf(r, "date"), r.param("departuretime", ""));
		VehicleJourney run = null;
		int vehicleJourneyId = r.intParam("vehicleJourneyId", r.intParam("courseId", 0));
		if (vehicleJourneyId > 0)
		{
			run = data.vehicleJourney(vehicleJourneyId, when);
			if (run != null)
			{
				line = run.line;
				direction = run.direction;
			}
		}
		if (line == null || direction < 1 || direction > 2)
			return Response.json(Json.answer(300, Json.obj("Hours", null, "TotalVehicleJourneys", 0, "LineStops", Json.list())));
		List<VehicleJourney> runs = data.vehicleJourneys(line, direction, when);
		if (run == null)
		{
			int now = DataSet.minuteOfDay(when);
			for (VehicleJourney candidate : runs)
			{
				if (candidate.times[0] >= now)
				{
					run = candidate;
					break;
				}
			}
		}
		List<Object> lineStops = Json.list();
		int[] stops = line.stops(direction);
		for (int i = 0; i < stops.length; i++)
			lineStops.add(Json.obj("StopId", stops[i], "LineId", line.id, "Order", i + 1, "Direction", direction));
		if (run == null)
			return Response.json(Json.answer(200, Json.obj("Hours", null, "TotalVehicleJourneys", runs.size(), "LineStops", lineStops)));
		List<Object> hours = Json.list();
		List<Object> passingTimes = Json.list();
		// timetabletype=TheoricalTime asks the timetable only, without the real-time feed.
		boolean theoretical = "TheoricalTime".equalsIgnoreCase(r.param("timetabletype", ""));
		for (int i = 0; i < run.stops.length; i++)
		{
			Map<String, Object> hour = hour(run, i, when, false);
			for (String key : new ArrayList<String>(hour.keySet()))
				if (theoretical && (key.startsWith("Real") || key.startsWith("Predicted")))
					hour.remove(key);
			hours.add(hour);
			passingTimes.add(passingTime(run, i, when));
		}
		List<Object> vehicleJourneys = Json.list();
		vehicleJourneys.add(vehicleJourney(run));
		Map<String, Object> result = Json.obj("Hours", hours, "LineStops", lineStops, "TotalVehicleJourneys", runs.size(),
				"VehicleJourneys", vehicleJourneys, "CanceledVehicleJourneyList", cancelled(Collections.singletonList(run)),
				"StopPassingTimeList", passingTimes);
		return Response.json(Json.answer(200, result));
	}

	/**
	 * API 0 variant: the run passing at STOPID at or after DATE TIME, its times at every stop.
	 */
	private Response journeyHours(Request r)
	{
		DataSet data = server.getData();
		Line line = data.lines.get(r.intParam("LINEID", 0));
		int direction = r.intParam("LINEDIRECTION", 0);
		int stopId = r.intParam("STOPID", 0);
		Date when = withTime(dateOf(r, "DATE"), r.param("TIME", ""));
		List<Object> passingTimes = Json.list();
		if (line != null && direction >= 1 && direction <= 2)
		{
			int now = DataSet.minuteOfDay(when);
			for (VehicleJourney run : data.vehicleJourneys(line, direction, when))
			{
				int index = run.indexOf(stopId);
				if (run.times[Math.max(index, 0)] < now)
					continue;
				for (int i = 0; i < run.stops.length; i++)
					passingTimes.add(passingTime(run, i, when));
				break;
			}
		}
		return Response.json(Json.answer(200, Json.obj("StopPassingTimeList", passingTimes)));
	}

	/**
	 * Retrofit GetLineHours / GetMonitoredVehicleJourney: Data.Hours of one run, times as
	 * "yyyy-MM-ddTHH:mm:ss".
	 */
	private Response vehicleJourneyHours(Request r, Date day)
	{
		VehicleJourney run = server.getData().vehicleJourney(r.intParam("VehicleJourneyId", 0), day);
		if (run == null)
			return Response.json(Json.answer(200, Json.obj("Hours", Json.list())));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		boolean today = isToday(day);
		int now = DataSet.minuteOfDay(new Date());
		List<Object> hours = Json.list();
		for (int i = 0; i < run.stops.length; i++)
		{
			int aimed = run.times[i];
			String aimedText = format.format(DataSet.at(day, aimed));
			Map<String, Object> hour = Json.obj("StopId", run.stops[i], "LineId", run.line.id, "Order", i + 1, "VehicleJourneyId", run.id,
					"Restriction", String.valueOf(restriction(run, i)), "AimedArrivalTime", aimedText, "AimedDepartureTime", aimedText);
			if (today && !run.cancelled && aimed >= now && aimed <= now + PREDICTED_WINDOW)
			{
				String real = format.format(DataSet.at(day, aimed + DataSet.delayOf(run.id)));
				hour.put(aimed <= now + REALTIME_WINDOW ? "RealDepartureTime" : "PredictedDepartureTime", real);
				hour.put(aimed <= now + REALTIME_WINDOW ? "RealArrivalTime" : "PredictedArrivalTime", real);
			}
			hours.add(hour);
		}
		return Response.json(Json.answer(200, Json.obj("Hours", hours)));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Lines (url_get_lines), shapes, vehicle positions                                           */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Lines whose number or name holds every word of KEYWORD (words separated by '|' or spaces;
	 * case and accents ignored), among TRANSPORTMODES and NETWORKIDS when given, at most MAXITEMS.
	 */
	private Response lines(Request r)
	{
		DataSet data = server.getData();
		String[] words = normalize(r.param("KEYWORD", "")).split("[|\\s]+");
		Set<String> modes = set(r.param("TRANSPORTMODES", ""));
		Set<String> networks = set(r.param("NETWORKIDS", ""));
		int max = r.intParam("MAXITEMS", 0);
		List<Object> result = Json.list();
		for (Line line : data.lines.values())
		{
			String text = normalize(line.number + " " + line.name);
			boolean match = true;
			for (String word : words)
				if (word.length() > 0 && !text.contains(word))
					match = false;
			if (!modes.isEmpty() && !modes.contains(data.modes.get(line.modeId).name.toUpperCase(Locale.ROOT)))
				match = false;
			if (!networks.isEmpty() && !networks.contains(String.valueOf(line.networkId)))
				match = false;
			if (!match)
				continue;
			result.add(lineInfo(line));
			if (max > 0 && result.size() >= max)
				break;
		}
		return Response.json(Json.answer(200, result));
	}

	/** Retrofit GetLinesShapes: WKT line string through the stops of the line (both directions or one). */
	private Response shapes(Request r)
	{
		DataSet data = server.getData();
		List<Object> result = Json.list();
		for (String id : r.param("LineIds", "").split("[|,]"))
		{
			Line line = data.lines.get(parseInt(id));
			if (line == null)
				continue;
			int asked = r.intParam("Direction", 0);
			for (int direction = 1; direction <= 2; direction++)
			{
				if (asked != 0 && asked != direction)
					continue;
				result.add(Json.obj("LineId", line.id, "Direction", direction, "Geometry", lineString(line, direction)));
			}
		}
		return Response.json(Json.answer(200, result));
	}

	/** url_line_itinerary: the route of a line direction (WKT) and its stops. */
	private Response itinerary(Request r)
	{
		Line line = server.getData().lines.get(r.intParam("lineid", 0));
		int direction = r.intParam("linedirection", 1);
		List<Object> result = Json.list();
		if (line != null && direction >= 1 && direction <= 2)
		{
			List<Object> stops = Json.list();
			for (int stopId : line.stops(direction))
				stops.add(Json.obj("Id", stopId));
			result.add(Json.obj("Id", line.journeyPatternId(direction), "LineId", line.id, "Direction", direction,
					"Geometry", lineString(line, direction), "Stops", stops));
		}
		return Response.json(Json.answer(200, result));
	}

	/** WKT line string through the stops of a line direction ("LINESTRING (lon lat, ...)"). */
	private String lineString(Line line, int direction)
	{
		StringBuilder wkt = new StringBuilder("LINESTRING (");
		int[] stops = line.stops(direction);
		for (int i = 0; i < stops.length; i++)
		{
			DataSet.Stop stop = server.getData().stops.get(stops[i]);
			wkt.append(i > 0 ? ", " : "").append(ReferenceSql.coordinate(stop.lon)).append(' ').append(ReferenceSql.coordinate(stop.lat));
		}
		return wkt.append(')').toString();
	}

	/**
	 * Retrofit GetVehicleMonitoring (XML): the runs of the line and direction on their way now,
	 * placed between the two stops they are travelling between.
	 */
	private Response vehiclePositions(Request r)
	{
		DataSet data = server.getData();
		Line line = data.lines.get(r.intParam("lineID", 0));
		int direction = r.intParam("sens", 1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response><StatusCode>200</StatusCode><Data>");
		if (line != null)
		{
			Date now = new Date();
			double minute = DataSet.minuteOfDay(now) + (now.getTime() / 1000 % 60) / 60.0;
			for (VehicleJourney run : data.vehicleJourneys(line, direction, now))
			{
				int last = run.stops.length - 1;
				if (minute < run.times[0] || minute > run.times[last])
					continue;
				int i = 0;
				while (i < last - 1 && run.times[i + 1] <= minute)
					i++;
				DataSet.Stop from = data.stops.get(run.stops[i]);
				DataSet.Stop to = data.stops.get(run.stops[i + 1]);
				double f = (minute - run.times[i]) / Math.max(1, run.times[i + 1] - run.times[i]);
				double lat = from.lat + (to.lat - from.lat) * f;
				double lon = from.lon + (to.lon - from.lon) * f;
				double bearing = (Math.toDegrees(Math.atan2(to.lon - from.lon, to.lat - from.lat)) + 360) % 360;
				xml.append("<Vehicle><VehicleJourneyId>").append(run.id).append("</VehicleJourneyId><Latitude>")
						.append(ReferenceSql.coordinate(lat)).append("</Latitude><Longitude>").append(ReferenceSql.coordinate(lon))
						.append("</Longitude><Bearing>").append(Math.round(bearing)).append("</Bearing></Vehicle>");
			}
		}
		return Response.xml(xml.append("</Data></Response>").toString());
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Pieces of answers                                                                          */
	/* ---------------------------------------------------------------------------------------- */

	/** API 2 hour of a run at its stop of that index. */
	private Map<String, Object> hour(VehicleJourney run, int index, Date day, boolean departure)
	{
		int aimed = run.times[index];
		Map<String, Object> hour = Json.obj("StopId", run.stops[index], "LineId", run.line.id, "Order", index + 1,
				"VehicleJourneyId", run.id, "JourneyPatternId", run.line.journeyPatternId(run.direction),
				"Restriction", restriction(run, index), "AimedArrivalTime", aimed, "AimedDepartureTime", aimed);
		int now = DataSet.minuteOfDay(new Date());
		if (isToday(day) && !run.cancelled && aimed >= now && aimed <= now + PREDICTED_WINDOW)
		{
			int expected = aimed + DataSet.delayOf(run.id);
			String kind = aimed <= now + REALTIME_WINDOW ? "Real" : "Predicted";
			hour.put(kind + "ArrivalTime", expected);
			hour.put(kind + "DepartureTime", expected);
		}
		return hour;
	}

	/** API 0 passing time of a run at its stop of that index. */
	private Map<String, Object> passingTime(VehicleJourney run, int index, Date day)
	{
		int aimed = run.times[index];
		Map<String, Object> passing = Json.obj("StopId", run.stops[index], "LineId", run.line.id, "JourneyPatternId",
				run.line.journeyPatternId(run.direction), "VehicleJourneyId", run.id, "LastStopId", run.getLastStopId(),
				"PassingTime", aimed, "RealTime", -1);
		int now = DataSet.minuteOfDay(new Date());
		if (isToday(day) && !run.cancelled && aimed >= now && aimed <= now + PREDICTED_WINDOW)
		{
			int expected = aimed + DataSet.delayOf(run.id);
			if (aimed <= now + REALTIME_WINDOW)
				passing.put("RealTime", expected);
			else
				passing.put("PredictedTime", expected);
			passing.put("ExpectedTime", expected);
		}
		return passing;
	}

	/** Ids of the cancelled runs among these. */
	private static List<Object> cancelled(Collection<VehicleJourney> runs)
	{
		List<Object> ids = Json.list();
		for (VehicleJourney run : runs)
			if (run.cancelled)
				ids.add(run.id);
		return ids;
	}

	/** 2 boarding only at the first stop, 1 alighting only at the terminus, else 0. */
	private static int restriction(VehicleJourney run, int index)
	{
		return index == 0 ? 2 : index == run.stops.length - 1 ? 1 : 0;
	}

	private Map<String, Object> vehicleJourney(VehicleJourney run)
	{
		DataSet data = server.getData();
		String destination = data.stops.get(run.getLastStopId()).getName();
		List<Object> attributes = Json.list();
		if (run.line.modeId == DataSet.MODE_TRAM || run.id % 2 == 0)
			attributes.add(Json.obj("Key", "PMR", "Value", "1"));
		if (run.line.modeId == DataSet.MODE_TER)
			attributes.add(Json.obj("Key", "BIKEONBOARD", "Value", "1"));
		return Json.obj("Id", run.id, "JourneyId", run.id, "JourneyPatternId", run.line.journeyPatternId(run.direction),
				"JourneyDestination", destination, "JourneyDirection", run.direction, "LastStopId", run.getLastStopId(),
				"Direction", Json.obj("Destination", destination, "Direction", run.direction), "IsDateExtended", false,
				"TrainNumber", run.line.modeId == DataSet.MODE_TER ? String.valueOf(17000 + run.id % 10000) : "",
				"VehicleJourneyAttributes", attributes);
	}

	/** API 0 journey pattern: one per line and direction. */
	private Map<String, Object> journeyPattern(VehicleJourney run)
	{
		String destination = server.getData().stops.get(run.getLastStopId()).getName();
		return Json.obj("Id", run.line.journeyPatternId(run.direction), "JourneyPatternId", run.line.journeyPatternId(run.direction),
				"Direction", Json.obj("Destination", destination, "Direction", run.direction));
	}

	private Map<String, Object> lineInfo(Line line)
	{
		DataSet data = server.getData();
		return Json.obj("Id", line.id, "Number", line.number, "Name", line.name, "TransportMode", data.modes.get(line.modeId).name,
				"NetworkId", line.networkId, "AccessibilityStatus", Json.obj("WheelChairAccess", line.modeId == DataSet.MODE_TRAM ? 2 : 1));
	}

	private static Map<String, Object> emptyHours()
	{
		return Json.obj("VehicleJourneys", Json.list(), "CanceledVehicleJourneyList", Json.list(), "Hours", Json.list(),
				"JourneyPatternList", Json.list(), "VehicleJourneyList", Json.list(), "StopPassingTimeList", Json.list());
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Request helpers                                                                            */
	/* ---------------------------------------------------------------------------------------- */

	/** Stop id of stop-hour requests: stopid, or the first physical stop of logicalstopid. */
	private String stopOf(Request r)
	{
		if (r.param("stopid", "").length() > 0)
			return r.param("stopid");
		int logicalId = r.intParam("logicalstopid", 0);
		Line line = server.getData().lines.get(r.intParam("lineid", 0));
		int direction = r.intParam("linedirection", 0);
		if (line != null)
			for (int stopId : line.stops(direction))
				if (stopId / 10 == logicalId)
					return String.valueOf(stopId);
		return String.valueOf(logicalId * 10 + direction);
	}

	/**
	 * Date of a parameter in any of the request formats ("yyyy-MM-dd", "yyyy-MM-dd_HH-mm",
	 * "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"...); now when absent or unreadable.
	 */
	static Date dateOf(Request r, String name)
	{
		String text = r.param(name, "");
		Matcher m = DATE_FR.matcher(text);
		int year, month, day;
		if (m.find())
		{
			year = Integer.parseInt(m.group(3));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(1));
		}
		else
		{
			m = DATE.matcher(text);
			if (!m.find())
				return new Date();
			year = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(3));
		}
		Calendar c = Calendar.getInstance();
		boolean hasTime = m.group(4) != null;
		c.set(year, month - 1, day, hasTime ? Integer.parseInt(m.group(4)) : 0, hasTime ? Integer.parseInt(m.group(5)) : 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A day with no time means "from now" when it is today, else from midnight.
		if (!hasTime && isToday(c.getTime()))
			return new Date();
		return c.getTime();
	}

	/** The day of the date at the time "HH:mm" / "HH-mm" / "HHmm" (unchanged when unreadable). */
	static Date withTime(Date day, String time)
	{
		Matcher m = TIME.matcher(time);
		if (!m.find())
			return day;
		return DataSet.at(day, Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)));
	}

	static boolean isToday(Date date)
	{
		return DataSet.dayStart(date, 0).getTime() == DataSet.dayStart(new Date(), 0).getTime();
	}

	static int parseInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static String normalize(String text)
	{
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	/** The items of a list ("a|b"); a template placeholder the app left unfilled ("${NAME}") is no item. */
	private static Set<String> set(String list)
	{
		Set<String> set = new LinkedHashSet<String>();
		for (String item : list.split("[|,]"))
			if (item.trim().length() > 0 && !item.startsWith("${"))
				set.add(item.trim().toUpperCase(Locale.ROOT));
		return set;
	}
}
