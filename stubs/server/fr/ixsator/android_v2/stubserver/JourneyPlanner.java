// Stand-in for the app's web services (part of the stub server): the journey planner. Trips are
// computed from the data set: walking, cycling and driving by distance, public transport rides on
// the timetables (direct, or with one change), combined with the access legs each mode asks for.
package fr.ixsator.android_v2.stubserver;

import fr.ixsator.android_v2.stubserver.DataSet.Line;
import fr.ixsator.android_v2.stubserver.DataSet.VehicleJourney;
import fr.ixsator.android_v2.stubserver.StubServer.Request;
import fr.ixsator.android_v2.stubserver.StubServer.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the planner requests as json/Journey reads them: {"Status": {"Code", "comment"},
 * "trips": {"Trip": [...]}} (legacy services), or {"Data": [{"PlanTripType",
 * "PlanTripDifferenceList", "response": {...}}]} (unified service). Times use the app's
 * datetimeall_format ("yyyy-MM-dd HH:mm:ss").
 */
class JourneyPlanner
{
	/* Speeds in metres per minute, and the detour from the straight line to the route. */
	private static final double WALK_SPEED = 75;
	private static final double BIKE_SPEED = 250;
	private static final double CAR_SPEED = 550;
	private static final double CAR_SPEED_OUT_OF_TOWN = 900;
	/** Walks shorter than this (metres) are left out. */
	private static final int NEGLIGIBLE_WALK = 25;
	private static final double DETOUR = 1.25;
	/** Walking alone is offered up to this straight-line distance. */
	private static final double WALK_ONLY_MAX = 1500;
	/** Longest walk to or from a stop, when MaxWalkDist is not given. */
	private static final int DEFAULT_MAX_WALK = 1000;
	private static final int BIKE_ACCESS_MAX = 5000;
	/** Minutes to change between two runs at one logical stop. */
	private static final int CHANGE_MINUTES = 2;
	/** Search window of public transport departures, in minutes. */
	private static final int WINDOW = 180;
	/** Further than this from every stop, an endpoint is out of the covered area. */
	private static final double COVERED_RADIUS = 25000;

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** An endpoint of the request. */
	private static final class Point
	{
		final String id;
		final String type;
		final String name;
		final String city;
		final double lat;
		final double lon;

		Point(String id, String type, String name, String city, double lat, double lon)
		{
			this.id = id;
			this.type = type;
			this.name = name;
			this.city = city;
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** One section of a trip: a leg (walk, bike, car) or a ride on a run. */
	private static final class Section
	{
		final String mode;
		final Point from;
		final Point to;
		final int start;
		final int end;
		final int distance;
		final VehicleJourney run;
		final int boardIndex;
		final int alightIndex;

		Section(String mode, Point from, Point to, int start, int end, int distance, VehicleJourney run, int boardIndex, int alightIndex)
		{
			this.mode = mode;
			this.from = from;
			this.to = to;
			this.start = start;
			this.end = end;
			this.distance = distance;
			this.run = run;
			this.boardIndex = boardIndex;
			this.alightIndex = alightIndex;
		}

		Section shift(int minutes)
		{
			return new Section(mode, from, to, start + minutes, end + minutes, distance, run, boardIndex, alightIndex);
		}
	}

	/** Legs from an endpoint to a stop (access) or from a stop to an endpoint (egress). */
	private static final class Access
	{
		final DataSet.Stop stop;
		/** Legs timed from minute 0. */
		final List<Section> legs;
		final int minutes;

		Access(DataSet.Stop stop, List<Section> legs)
		{
			this.stop = stop;
			this.legs = legs;
			this.minutes = legs.isEmpty() ? 0 : legs.get(legs.size() - 1).end;
		}
	}

	private static final class Trip
	{
		final List<Section> sections = new ArrayList<Section>();
		int rides;

		int departure()
		{
			return sections.get(0).start;
		}

		int arrival()
		{
			return sections.get(sections.size() - 1).end;
		}

		int distance()
		{
			int total = 0;
			for (Section section : sections)
				total += section.distance;
			return total;
		}
	}

	/** What a planner service computes. */
	private enum Kind
	{
		TRANSIT, CAR, BIKE, BIKE_SHARING, CAR_TRANSIT, BIKE_TRANSIT, BIKE_SHARING_TRANSIT, WALK, ON_DEMAND
	}

	private final StubServer server;

	JourneyPlanner(StubServer server)
	{
		this.server = server;
	}

	void register()
	{
		route("/planner/plantrip", Kind.TRANSIT);
		route("/planner/cartrip", Kind.CAR);
		route("/planner/biketrip", Kind.BIKE);
		route("/planner/bikesharingtrip", Kind.BIKE_SHARING);
		route("/planner/plantripwithcar", Kind.CAR_TRANSIT);
		route("/planner/plantripwithbike", Kind.BIKE_TRANSIT);
		route("/planner/plantripwithbikesharing", Kind.BIKE_SHARING_TRANSIT);
		route("/planner/walktrip", Kind.WALK);
		route("/planner/todtrip", Kind.ON_DEMAND);
		route("/planner/plantripwithtod", Kind.ON_DEMAND);
		server.route("/planner/unified", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return unified(r);
			}
		});
	}

	private void route(String path, final Kind kind)
	{
		server.route(path, new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				Point from = endpoint(r, "Dep", "Departure");
				Point to = endpoint(r, "Arr", "Arrival");
				boolean arrival = r.param("ArrivalTime", "").length() > 0;
				Date day = Timetables.dateOf(r, "Date");
				int minute = minuteOf(r.param(arrival ? "ArrivalTime" : "DepartureTime", ""), DataSet.minuteOfDay(day));
				return Response.json(Json.write(plan(kind, r, from, to, day, minute, arrival)));
			}
		});
	}

	/**
	 * Unified service: Date "yyyy-MM-dd_HH-mm", DateType DEPARTURE | ARRIVAL, TripModes choosing
	 * among public transport (0), walking (1), cycling (2) and driving (3); without TripModes,
	 * public transport and walking.
	 */
	private Response unified(Request r)
	{
		Point from = endpoint(r, "Dep", "Departure");
		Point to = endpoint(r, "Arr", "Arrival");
		Date date = Timetables.dateOf(r, "Date");
		boolean arrival = "ARRIVAL".equalsIgnoreCase(r.param("DateType", ""));
		String modes = r.param("TripModes", "").toUpperCase(Locale.ROOT);
		Kind[] kinds = { Kind.TRANSIT, Kind.WALK, Kind.BIKE, Kind.CAR };
		String[][] words = { { "PT", "PUBLIC", "TRANSIT", "TC" }, { "WALK", "PIETON", "MARCHE" }, { "BIKE", "BICYCLE", "VELO" },
				{ "CAR", "VOITURE", "PRIVATE" } };
		List<Object> data = Json.list();
		for (int type = 0; type < kinds.length; type++)
		{
			boolean asked = modes.length() == 0 ? type <= 1 : false;
			for (String word : words[type])
				asked |= modes.contains(word);
			if (!asked)
				continue;
			data.add(Json.obj("PlanTripType", type, "PlanTripDifferenceList", Json.list(), "response",
					plan(kinds[type], r, from, to, date, DataSet.minuteOfDay(date), arrival)));
		}
		return Response.json(Json.answer(200, data));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Planning                                                                                   */
	/* ---------------------------------------------------------------------------------------- */

	private Map<String, Object> plan(Kind kind, Request r, Point from, Point to, Date day, int minute, boolean arrival)
	{
		if (from == null || to == null)
			return status("NO_SOLUTION_FOR_REQUEST", "Tronçon introuvable : point de départ ou d'arrivée inconnu", null, day);
		if (!covered(from) || !covered(to))
			return status("NO_SOLUTION_FOR_REQUEST", "Tronçon introuvable : position hors du département", null, day);
		int maxTrips = Math.max(1, r.intParam("MaxTrips", 3));
		int maxWalk = r.intParam("MaxWalkDist", r.intParam("MaxWalkDistance", DEFAULT_MAX_WALK));
		List<Trip> trips = new ArrayList<Trip>();
		switch (kind)
		{
			case WALK:
				trips.add(single(leg("WALK", from, to, WALK_SPEED), minute, arrival));
				break;
			case BIKE:
				trips.add(single(leg("BICYCLE", from, to, BIKE_SPEED), minute, arrival));
				break;
			case CAR:
				trips.add(single(leg("PRIVATE_VEHICLE", from, to, CAR_SPEED), minute, arrival));
				break;
			case BIKE_SHARING:
			{
				List<Section> legs = bikeSharing(from, to);
				if (legs != null)
					trips.add(single(legs, minute, arrival));
				break;
			}
			case TRANSIT:
				if (DataSet.distance(from.lat, from.lon, to.lat, to.lon) <= WALK_ONLY_MAX)
					trips.add(single(leg("WALK", from, to, WALK_SPEED), minute, arrival));
				trips.addAll(transit(walkAccess(from, maxWalk, true), walkAccess(to, maxWalk, false), day, minute, arrival, maxTrips));
				break;
			case BIKE_TRANSIT:
				trips.addAll(transit(vehicleAccess(from, "BICYCLE", BIKE_SPEED, BIKE_ACCESS_MAX), walkAccess(to, maxWalk, false), day, minute,
						arrival, maxTrips));
				break;
			case CAR_TRANSIT:
				trips.addAll(transit(parkAndRideAccess(from), walkAccess(to, maxWalk, false), day, minute, arrival, maxTrips));
				break;
			case BIKE_SHARING_TRANSIT:
				if (r.intParam("bikeorder", 1) == 2)
					trips.addAll(transit(walkAccess(from, maxWalk, true), bikeSharingAccess(to, false), day, minute, arrival, maxTrips));
				else
					trips.addAll(transit(bikeSharingAccess(from, true), walkAccess(to, maxWalk, false), day, minute, arrival, maxTrips));
				break;
			case ON_DEMAND:
				return status("NO_SOLUTION_FOR_REQUEST", "Aucun transport à la demande ne dessert ce trajet", null, day);
		}
		trips = select(trips, minute, arrival, maxTrips);
		if (trips.isEmpty())
			return status("NO_SOLUTION_FOR_REQUEST", "Aucune solution pour ce trajet à cette heure", null, day);
		return status("OK", trips.size() + " solution(s)", trips, day);
	}

	/** A trip of legs timed from 0, placed to leave at the minute or to arrive at it. */
	private static Trip single(List<Section> legs, int minute, boolean arrival)
	{
		int duration = legs.get(legs.size() - 1).end;
		int start = arrival ? minute - duration : minute;
		Trip trip = new Trip();
		for (Section section : legs)
			trip.sections.add(section.shift(start));
		return trip;
	}

	/**
	 * Departure: trips leaving at or after the minute, earliest arrival first. Arrival: trips
	 * arriving by the minute, latest departure first. At most maxTrips, one per departure time,
	 * ordered by departure.
	 */
	private static List<Trip> select(List<Trip> trips, final int minute, final boolean arrival, int maxTrips)
	{
		List<Trip> kept = new ArrayList<Trip>();
		for (Trip trip : trips)
			if (arrival ? trip.arrival() <= minute : trip.departure() >= minute)
				kept.add(trip);
		Collections.sort(kept, new Comparator<Trip>()
		{
			public int compare(Trip a, Trip b)
			{
				int c = arrival ? b.departure() - a.departure() : a.arrival() - b.arrival();
				if (c == 0)
					c = a.rides - b.rides;
				if (c == 0)
					c = arrival ? a.arrival() - b.arrival() : b.departure() - a.departure();
				return c;
			}
		});
		List<Trip> result = new ArrayList<Trip>();
		Set<Integer> departures = new LinkedHashSet<Integer>();
		Set<Integer> arrivals = new LinkedHashSet<Integer>();
		for (Trip trip : kept)
		{
			if (result.size() >= maxTrips)
				break;
			if (departures.add(trip.departure()) && arrivals.add(trip.arrival()))
				result.add(trip);
		}
		Collections.sort(result, new Comparator<Trip>()
		{
			public int compare(Trip a, Trip b)
			{
				return a.departure() - b.departure();
			}
		});
		return result;
	}

	/**
	 * Public transport trips from the access stops to the egress stops: one run of a line, or two
	 * runs changing at a logical stop both lines serve, for runs leaving in the search window.
	 */
	private List<Trip> transit(List<Access> accesses, List<Access> egresses, Date day, int minute, boolean arrival, int maxTrips)
	{
		DataSet data = server.getData();
		int windowStart = arrival ? minute - WINDOW - 60 : minute;
		int windowEnd = arrival ? minute : minute + WINDOW;
		List<Trip> trips = new ArrayList<Trip>();
		for (Line line1 : data.lines.values())
		{
			for (int dir1 = 1; dir1 <= 2; dir1++)
			{
				int[] stops1 = line1.stops(dir1);
				List<VehicleJourney> runs1 = data.vehicleJourneys(line1, dir1, day);
				for (Access access : accesses)
				{
					int board = indexOf(stops1, access.stop.id);
					if (board < 0 || board == stops1.length - 1)
						continue;
					for (int alight = board + 1; alight < stops1.length; alight++)
					{
						// Direct ride
						for (Access egress : egresses)
							if (egress.stop.id == stops1[alight])
								for (VehicleJourney run : runs1)
									addTrip(trips, access, run, board, alight, null, 0, 0, egress, windowStart, windowEnd);
						// One change at the logical stop of this alighting stop
						int changeLogical = stops1[alight] / 10;
						for (Line line2 : data.lines.values())
						{
							if (line2.id == line1.id)
								continue;
							for (int dir2 = 1; dir2 <= 2; dir2++)
							{
								int[] stops2 = line2.stops(dir2);
								int board2 = -1;
								for (int i = 0; i < stops2.length - 1; i++)
									if (stops2[i] / 10 == changeLogical)
										board2 = i;
								if (board2 < 0)
									continue;
								for (int alight2 = board2 + 1; alight2 < stops2.length; alight2++)
								{
									for (Access egress : egresses)
									{
										if (egress.stop.id != stops2[alight2])
											continue;
										List<VehicleJourney> runs2 = data.vehicleJourneys(line2, dir2, day);
										for (VehicleJourney run : runs1)
										{
											int leave = run.times[board] - access.minutes;
											if (leave < windowStart || leave > windowEnd)
												continue;
											int ready = run.times[alight] + (stops2[board2] == stops1[alight] ? 1 : CHANGE_MINUTES);
											for (VehicleJourney second : runs2)
											{
												if (second.times[board2] >= ready)
												{
													addTrip(trips, access, run, board, alight, second, board2, alight2, egress, windowStart, windowEnd);
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return trips;
	}

	private void addTrip(List<Trip> trips, Access access, VehicleJourney run, int board, int alight, VehicleJourney second, int board2,
			int alight2, Access egress, int windowStart, int windowEnd)
	{
		int leave = run.times[board] - access.minutes;
		if (leave < windowStart || leave > windowEnd)
			return;
		Trip trip = new Trip();
		for (Section leg : access.legs)
			trip.sections.add(leg.shift(leave));
		trip.sections.add(ride(run, board, alight));
		trip.rides = 1;
		if (second != null)
		{
			DataSet.Stop off = server.getData().stops.get(run.stops[alight]);
			DataSet.Stop on = server.getData().stops.get(second.stops[board2]);
			if (off.id != on.id)
			{
				Section change = legs("WALK", stopPoint(off), stopPoint(on), WALK_SPEED).get(0);
				trip.sections.add(change.shift(run.times[alight]));
			}
			trip.sections.add(ride(second, board2, alight2));
			trip.rides = 2;
		}
		int end = trip.arrival();
		for (Section leg : egress.legs)
			trip.sections.add(leg.shift(end));
		trips.add(trip);
	}

	private Section ride(VehicleJourney run, int board, int alight)
	{
		DataSet data = server.getData();
		DataSet.Stop from = data.stops.get(run.stops[board]);
		DataSet.Stop to = data.stops.get(run.stops[alight]);
		int distance = 0;
		for (int i = board; i < alight; i++)
		{
			DataSet.Stop a = data.stops.get(run.stops[i]);
			DataSet.Stop b = data.stops.get(run.stops[i + 1]);
			distance += (int) Math.round(DataSet.distance(a.lat, a.lon, b.lat, b.lon) * 1.15);
		}
		return new Section(rideMode(run.line.modeId), stopPoint(from), stopPoint(to), run.times[board], run.times[alight], distance, run,
				board, alight);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Access and egress                                                                          */
	/* ---------------------------------------------------------------------------------------- */

	/** Walks between the endpoint and each stop within the distance (or the nearest stop). */
	private List<Access> walkAccess(Point point, int maxWalk, boolean toStop)
	{
		List<Access> result = new ArrayList<Access>();
		DataSet.Stop nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (DataSet.Stop stop : server.getData().stops.values())
		{
			double distance = DataSet.distance(point.lat, point.lon, stop.lat, stop.lon) * DETOUR;
			if (distance <= maxWalk)
				result.add(access(stop, legs("WALK", point, stopPoint(stop), WALK_SPEED), toStop));
			if (distance < nearestDistance)
			{
				nearestDistance = distance;
				nearest = stop;
			}
		}
		if (result.isEmpty() && nearest != null && nearestDistance <= 2 * Math.max(maxWalk, DEFAULT_MAX_WALK))
			result.add(access(nearest, legs("WALK", point, stopPoint(nearest), WALK_SPEED), toStop));
		return result;
	}

	/** Rides (bike) from the endpoint to each stop within the distance. */
	private List<Access> vehicleAccess(Point point, String mode, double speed, int max)
	{
		List<Access> result = new ArrayList<Access>();
		for (DataSet.Stop stop : server.getData().stops.values())
			if (DataSet.distance(point.lat, point.lon, stop.lat, stop.lon) * DETOUR <= max)
				result.add(new Access(stop, legs(mode, point, stopPoint(stop), speed)));
		return result;
	}

	/** Drive to a park-and-ride, then walk to the stops within 400 m of it. */
	private List<Access> parkAndRideAccess(Point point)
	{
		DataSet data = server.getData();
		List<Access> result = new ArrayList<Access>();
		for (DataSet.Place park : data.placesOfCategory(DataSet.CATEGORY_PARKANDRIDE))
		{
			Point parkPoint = placePoint(park);
			for (DataSet.Stop stop : data.stops.values())
			{
				if (DataSet.distance(park.lat, park.lon, stop.lat, stop.lon) > 400)
					continue;
				List<Section> legs = new ArrayList<Section>(legs("PRIVATE_VEHICLE", point, parkPoint, CAR_SPEED));
				Section walk = legs("WALK", parkPoint, stopPoint(stop), WALK_SPEED).get(0);
				legs.add(walk.shift(legs.get(0).end + 3));
				result.add(new Access(stop, legs));
			}
		}
		return result;
	}

	/**
	 * Shared bike between the endpoint and the stops: walk to the station nearest the endpoint,
	 * ride to another station, walk to the stops within 400 m of it (reversed for egress).
	 */
	private List<Access> bikeSharingAccess(Point point, boolean toStop)
	{
		DataSet data = server.getData();
		List<Access> result = new ArrayList<Access>();
		DataSet.Place near = nearestStation(point);
		if (near == null)
			return result;
		for (DataSet.Place other : data.placesOfCategory(DataSet.CATEGORY_BIKESTATION))
		{
			if (other.id == near.id)
				continue;
			for (DataSet.Stop stop : data.stops.values())
			{
				if (DataSet.distance(other.lat, other.lon, stop.lat, stop.lon) > 400)
					continue;
				List<Section> chain = chain(toStop ? new Point[] { point, placePoint(near), placePoint(other), stopPoint(stop) }
						: new Point[] { stopPoint(stop), placePoint(other), placePoint(near), point }, new String[] { "WALK", "BICYCLE", "WALK" });
				result.add(new Access(stop, chain));
			}
		}
		return result;
	}

	/** Walk to the station nearest the start, ride to the station nearest the end, walk. */
	private List<Section> bikeSharing(Point from, Point to)
	{
		DataSet.Place first = nearestStation(from);
		DataSet.Place last = nearestStation(to);
		if (first == null || last == null || first.id == last.id)
			return null;
		return chain(new Point[] { from, placePoint(first), placePoint(last), to }, new String[] { "WALK", "BICYCLE", "WALK" });
	}

	/** Bike station within 1 km of the point, the nearest one. */
	private DataSet.Place nearestStation(Point point)
	{
		DataSet.Place best = null;
		double bestDistance = 1000;
		for (DataSet.Place station : server.getData().placesOfCategory(DataSet.CATEGORY_BIKESTATION))
		{
			double distance = DataSet.distance(point.lat, point.lon, station.lat, station.lon);
			if (distance <= bestDistance)
			{
				bestDistance = distance;
				best = station;
			}
		}
		return best;
	}

	/** Legs between consecutive points, timed one after the other from 0. */
	private List<Section> chain(Point[] points, String[] modes)
	{
		List<Section> result = new ArrayList<Section>();
		int time = 0;
		for (int i = 0; i < modes.length; i++)
		{
			double speed = "BICYCLE".equals(modes[i]) ? BIKE_SPEED : WALK_SPEED;
			Section section = legs(modes[i], points[i], points[i + 1], speed).get(0);
			if ("WALK".equals(modes[i]) && section.distance < NEGLIGIBLE_WALK)
				continue;
			result.add(section.shift(time));
			time = result.get(result.size() - 1).end + ("BICYCLE".equals(modes[i]) || i + 1 < modes.length && "BICYCLE".equals(modes[i + 1]) ? 1 : 0);
		}
		return result;
	}

	private static Access access(DataSet.Stop stop, List<Section> walk, boolean toStop)
	{
		if (walk.get(0).distance < NEGLIGIBLE_WALK)
			return new Access(stop, new ArrayList<Section>());
		if (toStop)
			return new Access(stop, walk);
		// Egress: from the stop to the endpoint.
		Section leg = walk.get(0);
		return new Access(stop, java.util.Arrays.asList(new Section(leg.mode, leg.to, leg.from, 0, leg.end, leg.distance, null, 0, 0)));
	}

	/**
	 * One leg timed from 0 (at least one minute). Cars drive faster out of town (legs over
	 * 10 km).
	 */
	private static List<Section> legs(String mode, Point from, Point to, double speed)
	{
		int distance = (int) Math.round(DataSet.distance(from.lat, from.lon, to.lat, to.lon) * DETOUR);
		if (speed == CAR_SPEED && distance > 10000)
			speed = CAR_SPEED_OUT_OF_TOWN;
		int minutes = Math.max(1, (int) Math.ceil(distance / speed));
		List<Section> result = new ArrayList<Section>();
		result.add(new Section(mode, from, to, 0, minutes, distance, null, 0, 0));
		return result;
	}

	private static List<Section> leg(String mode, Point from, Point to, double speed)
	{
		return legs(mode, from, to, speed);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Endpoints                                                                                  */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The endpoint of the request: legacy DepId[$number] + DepType or DepLat + DepLon (prefix
	 * "Dep"/"Arr"), unified DepartureId, DepartureNumber, DepartureType or DepartureLatitude +
	 * DepartureLongitude. Null when the id is unknown.
	 */
	private Point endpoint(Request r, String shortPrefix, String longPrefix)
	{
		DataSet data = server.getData();
		String id = r.param(shortPrefix + "Id", r.param(longPrefix + "Id", ""));
		String type = r.param(shortPrefix + "Type", r.param(longPrefix + "Type", "")).toUpperCase(Locale.ROOT);
		String number = r.param(longPrefix + "Number", "");
		int dollar = id.indexOf('$');
		if (dollar >= 0)
		{
			number = id.substring(dollar + 1);
			id = id.substring(0, dollar);
		}
		double lat = r.doubleParam(shortPrefix + "Lat", r.doubleParam(longPrefix + "Latitude", Double.NaN));
		double lon = r.doubleParam(shortPrefix + "Lon", r.doubleParam(longPrefix + "Longitude", Double.NaN));
		if (id.length() == 0 || "COORDINATES".equals(type))
		{
			if (Double.isNaN(lat) || Double.isNaN(lon))
				return null;
			DataSet.Street street = Services.nearestStreet(data, lat, lon);
			return new Point("0", "COORDINATES", street.name, data.cities.get(street.cityId).name, lat, lon);
		}
		int key = Timetables.parseInt(id);
		if ("BOARDING_POSITION".equals(type) && data.stops.containsKey(key))
			return stopPoint(data.stops.get(key));
		if ("STOP_PLACE".equals(type) && data.logicalStops.containsKey(key))
		{
			DataSet.LogicalStop stop = data.logicalStops.get(key);
			return new Point(id, "STOP_PLACE", stop.name, data.cities.get(stop.cityId).name, stop.lat, stop.lon);
		}
		if ("POI".equals(type) && data.places.containsKey(key))
			return placePoint(data.places.get(key));
		if ("ADDRESS".equals(type) && data.streets.containsKey(key))
		{
			DataSet.Street street = data.streets.get(key);
			int n = Timetables.parseInt(number);
			double[] p = street.position(n);
			return new Point(id, "ADDRESS", (n > 0 ? n + " " : "") + street.name, data.cities.get(street.cityId).name, p[0], p[1]);
		}
		return null;
	}

	private boolean covered(Point point)
	{
		for (DataSet.Stop stop : server.getData().stops.values())
			if (DataSet.distance(point.lat, point.lon, stop.lat, stop.lon) <= COVERED_RADIUS)
				return true;
		return false;
	}

	private Point stopPoint(DataSet.Stop stop)
	{
		return new Point(String.valueOf(stop.id), "BOARDING_POSITION", stop.getName(), server.getData().cities.get(stop.getCityId()).name,
				stop.lat, stop.lon);
	}

	private Point placePoint(DataSet.Place place)
	{
		return new Point(String.valueOf(place.id), "POI", place.name, server.getData().cities.get(place.cityId).name, place.lat, place.lon);
	}

	/* ---------------------------------------------------------------------------------------- */
	/* JSON                                                                                       */
	/* ---------------------------------------------------------------------------------------- */

	private Map<String, Object> status(String code, String comment, List<Trip> trips, Date day)
	{
		Map<String, Object> answer = Json.obj("Status", Json.obj("Code", code, "comment", comment));
		if (trips != null)
		{
			List<Object> list = Json.list();
			for (Trip trip : trips)
				list.add(trip(trip, day));
			answer.put("trips", Json.obj("Trip", list));
		}
		return answer;
	}

	private Map<String, Object> trip(Trip trip, Date day)
	{
		List<Object> sections = Json.list();
		for (Section section : trip.sections)
			sections.add(section.run == null ? Json.obj("Leg", leg(section, day)) : Json.obj("PTRide", ptRide(section, day)));
		return Json.obj("DepartureTime", time(day, trip.departure()), "ArrivalTime", time(day, trip.arrival()), "Duration",
				duration(trip.arrival() - trip.departure()), "Distance", trip.distance(), "InterchangeNumber", Math.max(0, trip.rides - 1),
				"sections", Json.obj("Section", sections));
	}

	/**
	 * A leg with its path links: one link per part of the way (three for a car leg longer than
	 * 1 km, each on the street nearest to it, with the traffic of that hour).
	 */
	private Map<String, Object> leg(Section leg, Date day)
	{
		DataSet data = server.getData();
		int parts = "PRIVATE_VEHICLE".equals(leg.mode) && leg.distance > 1000 ? 3 : 1;
		List<Object> links = Json.list();
		Point previous = leg.from;
		int previousTime = leg.start;
		for (int i = 1; i <= parts; i++)
		{
			double f = i / (double) parts;
			double midLat = leg.from.lat + (leg.to.lat - leg.from.lat) * (f - 0.5 / parts);
			double midLon = leg.from.lon + (leg.to.lon - leg.from.lon) * (f - 0.5 / parts);
			DataSet.Street street = Services.nearestStreet(data, midLat, midLon);
			Point next = i == parts ? leg.to : new Point(String.valueOf(street.id), "ADDRESS", street.name,
					data.cities.get(street.cityId).name, leg.from.lat + (leg.to.lat - leg.from.lat) * f, leg.from.lon + (leg.to.lon - leg.from.lon) * f);
			int nextTime = i == parts ? leg.end : leg.start + (int) Math.round((leg.end - leg.start) * f);
			Map<String, Object> link = Json.obj("id", street.id, "Distance", leg.distance / parts, "Duration", duration(nextTime - previousTime),
					"Departure", endpointJson("Site", previous, time(day, previousTime)), "Arrival", endpointJson("Site", next, time(day, nextTime)),
					"MagneticDirection", heading(previous, next), "RelativeDirection", i == 1 ? "UNKNOWN" : "CONTINUE", "Geometry",
					lineString(previous, next), "Type", "PRIVATE_VEHICLE".equals(leg.mode) ? "ROAD" : "PATH", "SubType", "");
			if ("PRIVATE_VEHICLE".equals(leg.mode))
				link.put("TrafficState", traffic(previousTime));
			links.add(link);
			previous = next;
			previousTime = nextTime;
		}
		return Json.obj("TransportMode", leg.mode, "Distance", leg.distance, "Duration", duration(leg.end - leg.start), "Departure",
				endpointJson("Site", leg.from, time(day, leg.start)), "Arrival", endpointJson("Site", leg.to, time(day, leg.end)), "TripGeometry",
				lineString(leg.from, leg.to), "pathLinks", Json.obj("PathLink", links));
	}

	/** A ride: line, network, direction, run, and one step per pair of consecutive stops. */
	private Map<String, Object> ptRide(Section ride, Date day)
	{
		DataSet data = server.getData();
		VehicleJourney run = ride.run;
		Line line = run.line;
		List<Object> steps = Json.list();
		StringBuilder geometry = new StringBuilder("LINESTRING (");
		for (int i = ride.boardIndex; i <= ride.alightIndex; i++)
		{
			DataSet.Stop stop = data.stops.get(run.stops[i]);
			geometry.append(i > ride.boardIndex ? ", " : "").append(ReferenceSql.coordinate(stop.lon)).append(' ')
					.append(ReferenceSql.coordinate(stop.lat));
			if (i == ride.alightIndex)
				continue;
			DataSet.Stop next = data.stops.get(run.stops[i + 1]);
			steps.add(Json.obj("Distance", (int) Math.round(DataSet.distance(stop.lat, stop.lon, next.lat, next.lon) * 1.15), "Duration",
					duration(run.times[i + 1] - run.times[i]), "Departure", endpointJson("StopPlace", stopPoint(stop), time(day, run.times[i])),
					"Arrival", endpointJson("StopPlace", stopPoint(next), time(day, run.times[i + 1]))));
		}
		List<VehicleJourney> runs = data.vehicleJourneys(line, run.direction, day);
		boolean last = runs.get(runs.size() - 1).id == run.id;
		String destination = data.stops.get(run.getLastStopId()).getName();
		List<Object> attributes = Json.list();
		if (line.modeId == DataSet.MODE_TRAM)
			attributes.add(Json.obj("Name", "pmr", "Value", "true"));
		if (line.modeId == DataSet.MODE_TER)
			attributes.add(Json.obj("Name", "BikeOnBoard", "Value", "true"));
		return Json.obj("TransportMode", ride.mode, "Line", Json.obj("id", line.id, "Name", line.name, "Number", line.number), "PTNetwork",
				Json.obj("id", line.networkId), "Direction", Json.obj("Id", run.direction, "Name", destination), "vehicleJourneyRef",
				String.valueOf(run.id), "IsLastCourse", last, "LastStopId", run.getLastStopId(), "Destination", destination, "Code",
				line.number + "-" + run.id, "CodeActivity", line.number, "IsDateExtended", false, "Disruption", disrupted(line.id, day),
				"Attribute", attributes, "Distance", ride.distance, "Duration", duration(ride.end - ride.start), "Departure",
				endpointJson("StopPlace", ride.from, time(day, ride.start)), "Arrival", endpointJson("StopPlace", ride.to, time(day, ride.end)),
				"TripGeometry", geometry.append(')').toString(), "steps", Json.obj("Step", steps));
	}

	private static Map<String, Object> endpointJson(String kind, Point point, String time)
	{
		return Json.obj(kind, Json.obj("id", point.id, "Name", point.name, "CityName", point.city, "Type", point.type, "Position",
				Json.obj("Lat", ReferenceSql.coordinate(point.lat), "Long", ReferenceSql.coordinate(point.lon)), "TimeSourceType", "THEORICAL"),
				"Time", time);
	}

	private boolean disrupted(int lineId, Date day)
	{
		for (DataSet.Disruption disruption : server.getData().disruptions)
			for (int id : disruption.lines)
				if (id == lineId && !day.before(disruption.getBegin(day)) && !day.after(disruption.getEnd(day)))
					return true;
		return false;
	}

	private static String rideMode(int modeId)
	{
		switch (modeId)
		{
			case DataSet.MODE_TRAM:
				return "TRAMWAY";
			case DataSet.MODE_CAR:
				return "COACH";
			case DataSet.MODE_TER:
				return "LOCAL_TRAIN";
			case DataSet.MODE_TRAIN:
				return "TRAIN";
			case DataSet.MODE_TAD:
				return "TOD";
			default:
				return "BUS";
		}
	}

	/** Traffic of the car links by hour: congested in the rush hours, heavy around them. */
	private static String traffic(int minute)
	{
		int m = ((minute % 1440) + 1440) % 1440;
		if ((m >= 450 && m < 525) || (m >= 1035 && m < 1125))
			return "Congested";
		if ((m >= 420 && m < 570) || (m >= 1005 && m < 1170))
			return "HeavyTraffic";
		return "FreeFlow";
	}

	private static String heading(Point from, Point to)
	{
		double bearing = (Math.toDegrees(Math.atan2((to.lon - from.lon) * Math.cos(Math.toRadians(from.lat)), to.lat - from.lat)) + 360) % 360;
		String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		return names[(int) Math.round(bearing / 45) % 8];
	}

	private static String lineString(Point from, Point to)
	{
		return "LINESTRING (" + ReferenceSql.coordinate(from.lon) + " " + ReferenceSql.coordinate(from.lat) + ", "
				+ ReferenceSql.coordinate(to.lon) + " " + ReferenceSql.coordinate(to.lat) + ")";
	}

	private static String time(Date day, int minute)
	{
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(DataSet.at(day, minute));
	}

	/** ISO 8601 duration, e.g. "PT1H5M". */
	private static String duration(int minutes)
	{
		minutes = Math.max(0, minutes);
		return "PT" + (minutes >= 60 ? minutes / 60 + "H" : "") + (minutes % 60) + "M";
	}

	/** Minutes after midnight of "HH-mm" (or "HH:mm"); the default when unreadable. */
	private static int minuteOf(String text, int defaultValue)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2})\\D?(\\d{2})").matcher(text);
		return m.find() ? Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) : defaultValue;
	}

	private static int indexOf(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		return -1;
	}
}
