// Stand-in for the app's web services (part of the stub server): searches, stop details,
// availabilities, disruptions, road traffic, crowd sourcing, push alerts and the small services
// (server time, fares, contact pages, network maps), computed from the data set.
package fr.ixsator.android_v2.stubserver;

import fr.ixsator.android_v2.stubserver.StubServer.Request;
import fr.ixsator.android_v2.stubserver.StubServer.Response;
import fr.ixsator.android_v2.tool.Phonetic;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Services
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)\\s*(?:bis|ter)?[\\s,]+(.*)$");

	/** One crowd-sourced road report. */
	private static final class CrowdEvent
	{
		final int id;
		final int typeId;
		final double lat;
		final double lon;
		final DataSet.Street street;
		long endValidity;
		int denials;

		CrowdEvent(int id, int typeId, double lat, double lon, DataSet.Street street, long endValidity)
		{
			this.id = id;
			this.typeId = typeId;
			this.lat = lat;
			this.lon = lon;
			this.street = street;
			this.endValidity = endValidity;
		}
	}

	/** Crowd reports last one hour, prolonged by a confirmation; two denials remove them. */
	private static final long CROWD_VALIDITY_MS = 3600000L;
	private static final int CROWD_MAX_DENIALS = 2;

	private final StubServer server;
	private final Map<Integer, CrowdEvent> crowdEvents = new LinkedHashMap<Integer, CrowdEvent>();
	private int nextCrowdId = 1;
	/** Push subscriptions (device id → token) and line alerts (device id → "line:direction"). */
	private final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
	private final Map<String, Set<String>> alerts = new LinkedHashMap<String, Set<String>>();

	Services(StubServer server)
	{
		this.server = server;
		// A report made a few minutes before the server started, on the Cours Jean Jaurès.
		DataSet.Street street = server.getData().streets.get(3001);
		double[] position = street.position(60);
		addCrowdEvent(1, position[0], position[1], System.currentTimeMillis() + CROWD_VALIDITY_MS - 600000L);
	}

	void register()
	{
		server.route("/trippoints", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return tripPoints(r);
			}
		});
		server.route("/trippoint", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return tripPoint(r);
			}
		});
		server.route("/ws/GetTripPoints/json", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return tripPointsAround(r);
			}
		});
		server.route("/stop/details", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return stopDetails(r);
			}
		});
		server.route("/stoppoints/monitored", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return monitoredStopPoints();
			}
		});
		server.route("/airports", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return airports();
			}
		});
		StubServer.Endpoint parkings = new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return availability(r, false);
			}
		};
		server.route("/parking/availability", parkings);
		server.route("/parking/availability/predicted", parkings);
		server.route("/parking/occupancy", parkings);
		StubServer.Endpoint bikes = new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return availability(r, true);
			}
		};
		server.route("/bikestation/availability", bikes);
		server.route("/bikestation/availability/predicted", bikes);
		server.route("/bikestation/occupancy", bikes);
		server.route("/disruptions", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return disruptions(null);
			}
		});
		server.route("/member/favorite/disruptions", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return disruptions(server.getMembers().favoriteLines(r.param("userrequestref")));
			}
		});
		server.route("/disruptions/events", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return disruptionEvents(r);
			}
		});
		server.route("/road/events", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return roadEvents();
			}
		});
		server.route("/road/assets", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return roadAssets();
			}
		});
		server.route("/road/nearest", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return nearestRoad(r);
			}
		});
		server.route("/road/section", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return roadSection(r);
			}
		});
		server.route("/road/links/disruptions", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return roadLinks(r);
			}
		});
		server.route("/road/traffic", new StubServer.Endpoint()
		{
			public Response handle(Request r) throws Exception
			{
				return Response.bytes("image/png", MapImages.traffic(server.getData(), r, false));
			}
		});
		server.route("/road/winter", new StubServer.Endpoint()
		{
			public Response handle(Request r) throws Exception
			{
				return Response.bytes("image/png", MapImages.traffic(server.getData(), r, true));
			}
		});
		server.route("/bike/paths", new StubServer.Endpoint()
		{
			public Response handle(Request r) throws Exception
			{
				return Response.bytes("image/png", MapImages.bikePaths(server.getData(), r));
			}
		});
		server.route("/network/maps", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return networkMaps();
			}
		});
		for (final DataSet.Network network : server.getData().networks.values())
		{
			server.route("/network/maps/" + network.id + ".png", new StubServer.Endpoint()
			{
				public Response handle(Request r) throws Exception
				{
					return Response.bytes("image/png", MapImages.networkMap(server.getData(), network.id));
				}
			});
		}
		server.route("/crowdsourcing/events", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return crowdEvents();
			}
		});
		server.route("/crowdsourcing/submit", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return crowdSubmit(r);
			}
		});
		server.route("/crowdsourcing/confirm", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return crowdVote(r, true);
			}
		});
		server.route("/crowdsourcing/deny", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return crowdVote(r, false);
			}
		});
		server.route("/ws/SubscribeToPush", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return subscribeToPush(r);
			}
		});
		server.route("/ws/AddAlerts", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return changeAlert(r, true);
			}
		});
		server.route("/ws/DeleteFavorite", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return changeAlert(r, false);
			}
		});
		server.route("/ws/GetAlerts", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return getAlerts(r);
			}
		});
		server.route("/time", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return Response.json(Json.answer(200, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date())));
			}
		});
		server.route("/fares/themes", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return fareThemes();
			}
		});
		server.route("/fares", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return fares(r);
			}
		});
		server.route("/contact", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return page("Contact", "<p>Écrivez-nous à <a href=\"mailto:contact@itinisere.test\">contact@itinisere.test</a>.</p>");
			}
		});
		server.route("/feedback", new StubServer.Endpoint()
		{
			public Response handle(Request r)
			{
				return page("Votre avis", "<p>Avis sur le trajet demandé :</p><p><code>" + escape(r.param("url", "")) + "</code></p>"
						+ "<form method=\"post\"><textarea name=\"comment\"></textarea><input type=\"submit\" value=\"Envoyer\"/></form>");
			}
		});
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Trip points                                                                                */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Search by keyword among the point types asked (Boarding_Position = physical stops,
	 * Stop_Place = logical stops, Poi = places of CATEGORYIDS, Address = streets; none = all). A
	 * leading house number ("12 cours Jean Jaurès") places the address at that number. Best
	 * matches first (name starting with the text, then containing it, then sounding alike).
	 */
	private Response tripPoints(Request r)
	{
		DataSet data = server.getData();
		String keyword = r.param("keyword", "").trim();
		int number = 0;
		Matcher m = LEADING_NUMBER.matcher(keyword);
		if (m.matches())
		{
			number = Integer.parseInt(m.group(1));
			keyword = m.group(2);
		}
		Set<String> types = tokens(r.param("pointtypes", ""));
		Set<String> categories = tokens(r.param("categoryids", ""));
		boolean all = types.isEmpty();
		List<Object[]> found = new ArrayList<Object[]>();
		if (all || types.contains("STOP_PLACE"))
			for (DataSet.LogicalStop stop : data.logicalStops.values())
				rank(found, keyword, stop.name, data.cities.get(stop.cityId).name, logicalStopPoint(stop));
		if (types.contains("BOARDING_POSITION"))
			for (DataSet.Stop stop : data.stops.values())
				rank(found, keyword, stop.getName(), data.cities.get(stop.getCityId()).name, physicalStopPoint(stop));
		if (all || types.contains("POI"))
			for (DataSet.Place place : data.places.values())
				if (categories.isEmpty() || categories.contains(String.valueOf(place.category)))
					rank(found, keyword, place.name, data.cities.get(place.cityId).name, placePoint(place));
		if (all || types.contains("ADDRESS"))
			for (DataSet.Street street : data.streets.values())
				rank(found, keyword, street.name, data.cities.get(street.cityId).name, streetPoint(street, number));
		java.util.Collections.sort(found, new java.util.Comparator<Object[]>()
		{
			public int compare(Object[] a, Object[] b)
			{
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		int max = r.intParam("maxitems", 0);
		List<Object> result = Json.list();
		for (Object[] item : found)
		{
			if (max > 0 && result.size() >= max)
				break;
			result.add(item[1]);
		}
		return Response.json(Json.answer(200, result));
	}

	/** Adds the point with its match level (0 best) when the name or "name city" matches. */
	private static void rank(List<Object[]> found, String keyword, String name, String city, Map<String, Object> point)
	{
		String text = Timetables.normalize(keyword);
		String value = Timetables.normalize(name);
		String full = value + " " + Timetables.normalize(city);
		int level;
		if (text.length() == 0)
			level = 4;
		else if (value.startsWith(text))
			level = 0;
		else if (value.contains(" " + text) || value.contains("-" + text))
			level = 1;
		else if (full.contains(text) || containsAllWords(full, text))
			level = 2;
		else if (Phonetic.getPhonetic(name + " " + city).contains(Phonetic.getPhonetic(keyword)))
			level = 3;
		else
			return;
		found.add(new Object[] { level, point });
	}

	private static boolean containsAllWords(String text, String words)
	{
		for (String word : words.split("[\\s'-]+"))
			if (word.length() > 0 && !text.contains(word))
				return false;
		return true;
	}

	/** One trip point by id and type ("Address", "Poi", "Stop_Place", "Boarding_Position"). */
	private Response tripPoint(Request r)
	{
		DataSet data = server.getData();
		int id = r.intParam("id", 0);
		String type = r.param("pointtype", "Address").toUpperCase(Locale.ROOT);
		Map<String, Object> point = null;
		if (type.contains("ADDRESS") && data.streets.containsKey(id))
			point = streetPoint(data.streets.get(id), 0);
		else if (type.contains("POI") && data.places.containsKey(id))
			point = placePoint(data.places.get(id));
		else if (type.contains("STOP_PLACE") && data.logicalStops.containsKey(id))
			point = logicalStopPoint(data.logicalStops.get(id));
		else if (type.contains("BOARDING") && data.stops.containsKey(id))
			point = physicalStopPoint(data.stops.get(id));
		return Response.json(Json.answer(point == null ? 404 : 200, point));
	}

	/**
	 * Retrofit GetTripPoints: points within Perimeter metres (default 500) of a position, nearest
	 * first; PointTypes as in the search (or the app's type numbers 1 2 3 6).
	 */
	private Response tripPointsAround(Request r)
	{
		DataSet data = server.getData();
		double lat = r.doubleParam("Latitude", 0);
		double lon = r.doubleParam("Longitude", 0);
		double perimeter = r.doubleParam("Perimeter", 500);
		Set<String> types = tokens(r.param("PointTypes", ""));
		boolean all = types.isEmpty();
		List<Object[]> found = new ArrayList<Object[]>();
		if (all || types.contains("STOP_PLACE") || types.contains("6"))
			for (DataSet.LogicalStop stop : data.logicalStops.values())
				near(found, lat, lon, perimeter, stop.lat, stop.lon, stop.id, stop.name, "LogicalStop");
		if (types.contains("BOARDING_POSITION") || types.contains("1"))
			for (DataSet.Stop stop : data.stops.values())
				near(found, lat, lon, perimeter, stop.lat, stop.lon, stop.id, stop.getName(), "PhysicalStop");
		if (all || types.contains("POI") || types.contains("2"))
			for (DataSet.Place place : data.places.values())
				near(found, lat, lon, perimeter, place.lat, place.lon, place.id, place.name, "Place");
		if (all || types.contains("ADDRESS") || types.contains("3"))
			for (DataSet.Street street : data.streets.values())
			{
				double[] p = nearestOnStreet(street, lat, lon);
				near(found, lat, lon, perimeter, p[0], p[1], street.id, street.name, "Road");
			}
		java.util.Collections.sort(found, new java.util.Comparator<Object[]>()
		{
			public int compare(Object[] a, Object[] b)
			{
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		List<Object> result = Json.list();
		for (Object[] item : found)
			result.add(item[1]);
		return Response.json(Json.answer(200, result));
	}

	private static void near(List<Object[]> found, double lat, double lon, double perimeter, double pLat, double pLon, int id, String name,
			String type)
	{
		double distance = DataSet.distance(lat, lon, pLat, pLon);
		if (distance <= perimeter)
			found.add(new Object[] { distance, Json.obj("Id", id, "Name", name, "Type", type, "Latitude", pLat, "Longitude", pLon,
					"Distance", (int) Math.round(distance)) });
	}

	private Map<String, Object> locality(int cityId)
	{
		DataSet.City city = server.getData().cities.get(cityId);
		return Json.obj("Id", city.id, "Name", city.name, "InseeCode", city.insee);
	}

	private Map<String, Object> logicalStopPoint(DataSet.LogicalStop stop)
	{
		return Json.obj("Id", stop.id, "__type", "LogicalStop", "Type", "STOP_PLACE", "Name", stop.name, "Latitude", coordinate(stop.lat),
				"Longitude", coordinate(stop.lon), "Locality", locality(stop.cityId), "LocalityId", String.valueOf(stop.cityId));
	}

	private Map<String, Object> physicalStopPoint(DataSet.Stop stop)
	{
		return Json.obj("Id", stop.id, "__type", "PhysicalStop", "Type", "BOARDING_POSITION", "Name", stop.getName(), "LogicalStopId",
				stop.logical.id, "Latitude", coordinate(stop.lat), "Longitude", coordinate(stop.lon), "Locality", locality(stop.getCityId()),
				"LocalityId", String.valueOf(stop.getCityId()));
	}

	private Map<String, Object> placePoint(DataSet.Place place)
	{
		return Json.obj("Id", place.id, "__type", "Place", "Type", "POI", "Name", place.name, "CategoryId", place.category, "Latitude",
				coordinate(place.lat), "Longitude", coordinate(place.lon), "Locality", locality(place.cityId), "LocalityId",
				String.valueOf(place.cityId));
	}

	private Map<String, Object> streetPoint(DataSet.Street street, int number)
	{
		double[] position = street.position(number);
		return Json.obj("Id", street.id, "__type", "Road", "Type", "ADDRESS", "Name", street.name, "Number", String.valueOf(number), "Length",
				street.length(), "StartNumber", street.startNumber, "EndNumber", street.endNumber, "Latitude", coordinate(position[0]),
				"Longitude", coordinate(position[1]), "Locality", locality(street.cityId), "LocalityId", String.valueOf(street.cityId));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Stops, airports                                                                            */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Accessibility (2 accessible, 1 not) and amenities of a stop: tram stops are accessible and
	 * sheltered, bus and coach stops have a shelter when several lines stop there.
	 */
	private Response stopDetails(Request r)
	{
		DataSet data = server.getData();
		DataSet.Stop stop = data.stops.get(r.intParam("stopid", 0));
		if (stop == null)
			return Response.json(Json.answer(404, Json.list()));
		List<int[]> lines = data.linesAtStop(stop.id);
		boolean tram = false;
		for (int[] line : lines)
			tram |= data.lines.get(line[0]).modeId == DataSet.MODE_TRAM;
		int wheelChair = tram ? 2 : 1;
		List<Object> amenities = Json.list();
		amenities.add(Json.obj("Key", "shelter", "Value", tram || lines.size() > 2 ? "1" : "0"));
		amenities.add(Json.obj("Key", "bench", "Value", "1"));
		amenities.add(Json.obj("Key", "bike_rack", "Value", tram ? "1" : "0"));
		amenities.add(Json.obj("Key", "washroom", "Value", stop.logical.id == 100 || stop.logical.id == 160 ? "1" : "0"));
		List<Object> result = Json.list();
		result.add(Json.obj("StopId", stop.id, "Name", stop.getName(), "AccessibilityStatus", Json.obj("BlindAccess", tram ? 1 : 0,
				"DeafAccess", tram ? 1 : 0, "MentalIllnessAccess", 0, "WheelChairAccess", wheelChair), "Amenities", amenities));
		return Response.json(Json.answer(200, result));
	}

	/** Stops whose lines have real-time data (every stop of the data set). */
	private Response monitoredStopPoints()
	{
		List<Object> result = Json.list();
		for (DataSet.Stop stop : server.getData().stops.values())
			result.add(Json.obj("Id", stop.id, "Name", stop.getName(), "LogicalStopId", stop.logical.id));
		return Response.json(Json.answer(200, result));
	}

	private Response airports()
	{
		List<Object> result = Json.list();
		for (DataSet.Airport airport : server.getData().airports)
			result.add(Json.obj("Id", airport.id, "Name", airport.name));
		return Response.json(Json.answer(200, result));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Parking and bike station availability                                                      */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * Availability of parkings (car parks and park-and-rides) or bike stations at the asked time
	 * (datetime), or predictedtime minutes ahead, or now; only placeids / refs when given. Car
	 * parks fill up during working hours; bike stations near the stations empty in the morning.
	 */
	private Response availability(Request r, boolean bikes)
	{
		DataSet data = server.getData();
		Date when = r.param("datetime", "").length() > 0 ? Timetables.dateOf(r, "datetime")
				: new Date(System.currentTimeMillis() + r.intParam("predictedtime", 0) * 60000L);
		Set<String> ids = tokens(r.param("placeids", ""));
		ids.addAll(tokens(r.param(bikes ? "bikestationrefs" : "parkingrefs", "")));
		// Parkings give their time as "dd/MM/yyyy HH:mm", bike stations in the app's datetime_format.
		String time = new SimpleDateFormat(bikes ? "yyyy-MM-dd HH:mm:ss" : "dd/MM/yyyy HH:mm", Locale.FRANCE).format(when);
		double hour = DataSet.minuteOfDay(when) / 60.0;
		List<Object> result = Json.list();
		List<DataSet.Place> places = bikes ? data.placesOfCategory(DataSet.CATEGORY_BIKESTATION)
				: data.placesOfCategory(DataSet.CATEGORY_PARKING, DataSet.CATEGORY_PARKANDRIDE);
		for (DataSet.Place place : places)
		{
			if (!ids.isEmpty() && !ids.contains(String.valueOf(place.id)) && !ids.contains(place.getReference().toUpperCase(Locale.ROOT)))
				continue;
			// Occupancy between 0.1 and 0.95: high from 8 h to 18 h, low at night.
			double occupancy = 0.1 + 0.85 * Math.max(0, Math.sin(Math.PI * (hour - 6) / 14)) * (0.8 + 0.2 * ((place.id % 5) / 4.0));
			if (bikes)
			{
				int docks = place.carCapacity;
				int freeBikes = (int) Math.round(docks * (1 - occupancy));
				result.add(Json.obj("id", place.id, "time", time, "reference", place.id, "status", freeBikes == 0 ? "EMPTY" : "OPEN",
						"freeBikes", freeBikes, "freePlaces", docks - freeBikes, "placeId", place.id));
			}
			else
			{
				int free = (int) Math.round(place.carCapacity * (1 - occupancy));
				result.add(Json.obj("id", place.id, "time", time, "reference", place.id, "status", free == 0 ? "FULL" : "OPEN",
						"freePlaces", free, "carCapacity", place.carCapacity, "motorbikeCapacity", place.motorbikeCapacity,
						"bikeCapacity", place.bikeCapacity, "placeId", place.id));
			}
		}
		return Response.json(Json.write(result));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Public transport disruptions, road events                                                  */
	/* ---------------------------------------------------------------------------------------- */

	/** Disruptions valid now or later, with their lines (both directions) and stops. */
	/** The current disruptions; with lines given, only those on one of these lines. */
	private Response disruptions(Set<Integer> onLines)
	{
		DataSet data = server.getData();
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		List<Object> result = Json.list();
		for (DataSet.Disruption disruption : data.disruptions)
		{
			if (disruption.getEnd(now).before(now) || onLines != null && !onAny(disruption.lines, onLines))
				continue;
			List<Object> lines = Json.list();
			for (int lineId : disruption.lines)
				if (data.lines.containsKey(lineId))
					for (int direction = 1; direction <= 2; direction++)
						lines.add(Json.obj("lineId", lineId, "sens", direction, "serviceLevelId", disruption.serviceLevel, "serviceLevelName",
								disruption.getServiceLevelName()));
			List<Object> stops = Json.list();
			for (int stopId : disruption.stops)
				if (data.stops.containsKey(stopId))
					stops.add(Json.obj("stopId", stopId, "serviceLevelId", disruption.serviceLevel, "serviceLevelName",
							disruption.getServiceLevelName()));
			result.add(Json.obj("id", disruption.id, "ref", disruption.id, "cause", disruption.cause, "name", disruption.name,
					"description", disruption.description, "type", disruption.type, "beginValidityDate", format.format(disruption.getBegin(now)),
					"endValidityDate", format.format(disruption.getEnd(now)), "lines", lines, "stops", stops));
		}
		return Response.json(Json.write(result));
	}

	private static boolean onAny(int[] lines, Set<Integer> among)
	{
		for (int lineId : lines)
			if (among.contains(lineId))
				return true;
		return false;
	}

	/** Road disruption events valid at the asked date ("yyyy-MM-dd_HH-mm", default now). */
	private Response disruptionEvents(Request r)
	{
		Date when = Timetables.dateOf(r, "datetime");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<Object> result = Json.list();
		for (DataSet.RoadEvent event : server.getData().roadEvents)
		{
			Date begin = DataSet.dayStart(when, event.beginDays);
			Date end = new Date(DataSet.dayStart(when, event.endDays + 1).getTime() - 60000L);
			if (when.before(begin) || when.after(end))
				continue;
			List<Object> comments = Json.list();
			comments.add(Json.obj("Comment", event.description, "Lang", "fr"));
			result.add(Json.obj("Id", event.id, "IdRecord", "EVT" + event.id, "Latitude", coordinate(event.lat), "Longitude",
					coordinate(event.lon), "StartDate", format.format(begin), "EndDate", format.format(end), "TypeId", event.typeId, "Value",
					event.name, "Comments", comments));
		}
		return Response.json(Json.write(result));
	}

	/** Road traffic events of today (dates as "/Date(ms+0000)/"). */
	private Response roadEvents()
	{
		Date now = new Date();
		List<Object> result = Json.list();
		for (DataSet.RoadEvent event : server.getData().roadEvents)
		{
			Date begin = DataSet.dayStart(now, event.beginDays);
			Date end = new Date(DataSet.dayStart(now, event.endDays + 1).getTime() - 60000L);
			result.add(Json.obj("id", String.valueOf(event.id), "name", event.name, "latitude", coordinate(event.lat), "longitude",
					coordinate(event.lon), "description", event.description, "startTime", msDate(begin.getTime()), "endTime",
					msDate(end.getTime()), "type", event.type));
		}
		return Response.json(Json.write(result));
	}

	/** Mountain passes and their state, updated this morning. */
	private Response roadAssets()
	{
		long updated = DataSet.at(new Date(), 6 * 60).getTime();
		List<Object> result = Json.list();
		for (DataSet.RoadAsset asset : server.getData().roadAssets)
			result.add(Json.obj("id", String.valueOf(asset.id), "latitude", coordinate(asset.lat), "longitude", coordinate(asset.lon), "state",
					asset.state, "updateDate", msDate(updated), "name", asset.name, "description", asset.description));
		return Response.json(Json.write(result));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Roads                                                                                      */
	/* ---------------------------------------------------------------------------------------- */

	/** The street nearest to a position, and the nearest point of it. */
	private Response nearestRoad(Request r)
	{
		double lat = r.doubleParam("latitude", 0);
		double lon = r.doubleParam("longitude", 0);
		DataSet.Street best = nearestStreet(server.getData(), lat, lon);
		double[] p = nearestOnStreet(best, lat, lon);
		return Response.json(Json.answer(200, Json.obj("Id", best.id, "Name", best.name, "Latitude", p[0], "Longitude", p[1], "Locality",
				locality(best.cityId), "Distance", (int) Math.round(DataSet.distance(lat, lon, p[0], p[1])))));
	}

	/** Position of a house number of a street. */
	private Response roadSection(Request r)
	{
		DataSet.Street street = server.getData().streets.get(r.intParam("road_id", 0));
		if (street == null)
			return Response.json(Json.answer(404, null));
		double[] p = street.position(r.intParam("number", 0));
		return Response.json(Json.answer(200, Json.obj("Id", street.id, "Latitude", p[0], "Longitude", p[1])));
	}

	/** A road event this close to a street (metres) is on it. */
	private static final double ROAD_EVENT_ON_LINK = 200;

	/**
	 * POST {"roadLinkIdDirection":[{"Id","Direction"}...]}: for each road link, its default speed
	 * and the speed now (slower in the rush hours 7–9 h and 17–19 h); link ids are the street ids
	 * of the planner's car steps. The road events of today lying on one of the links (within
	 * ROAD_EVENT_ON_LINK metres of its street) come in Disruption.
	 */
	private Response roadLinks(Request r)
	{
		DataSet data = server.getData();
		List<Object> links = Json.list();
		int minute = DataSet.minuteOfDay(new Date());
		boolean rush = (minute >= 420 && minute < 540) || (minute >= 1020 && minute < 1140);
		try
		{
			Object body = Json.parse(r.body);
			Object items = body instanceof Map ? ((Map<?, ?>) body).get("roadLinkIdDirection") : null;
			if (items instanceof List)
			{
				for (Object item : (List<?>) items)
				{
					int id = Json.integer(item, "Id", 0);
					int direction = Json.integer(item, "Direction", 0);
					DataSet.Street street = data.streets.get(id);
					int defaultSpeed = street == null ? 70 : 50;
					double realTime = rush ? defaultSpeed * (street == null ? 0.6 : 0.4) : defaultSpeed * 0.9;
					links.add(Json.obj("Id", id, "DefaultSpeed", defaultSpeed, "Distance", street == null ? 1000 : street.length(), "Direction",
							Json.obj("DirectionId", direction, "RealTimeSpeed", Math.round(realTime))));
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			return Response.json(Json.answer(400, null));
		}
		Map<String, Object> answer = Json.obj("RoadLinksData", links);
		List<Object> records = roadEventsOnLinks(links);
		if (!records.isEmpty())
			answer.put("Disruption", Json.obj("Disruptions", records.size(), "SituationRecord", records));
		return Response.json(Json.answer(200, answer));
	}

	/** Situation records of the road events of today on the streets of the links. */
	private List<Object> roadEventsOnLinks(List<Object> links)
	{
		DataSet data = server.getData();
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		List<Object> records = Json.list();
		for (DataSet.RoadEvent event : data.roadEvents)
		{
			Date begin = DataSet.dayStart(now, event.beginDays);
			Date end = new Date(DataSet.dayStart(now, event.endDays + 1).getTime() - 60000L);
			if (now.before(begin) || now.after(end))
				continue;
			for (Object link : links)
			{
				DataSet.Street street = data.streets.get(Json.integer(link, "Id", 0));
				if (street == null)
					continue;
				double[] p = nearestOnStreet(street, event.lat, event.lon);
				if (DataSet.distance(event.lat, event.lon, p[0], p[1]) > ROAD_EVENT_ON_LINK)
					continue;
				records.add(Json.obj("Id", event.id, "IdRecord", "EVT" + event.id, "IdSituation", "road_event_" + event.id, "LocationPoints",
						Json.obj("LocationPoint", Json.obj("Coordinates", Json.obj("a:Latitude", coordinate(event.lat), "a:Longitude",
								coordinate(event.lon)), "LocationPointDescriptorList", Json.obj("LocationPointDescriptor", Json.obj(
										"DescriptorKind", event.name, "Value", street.name)))),
						"SituationValidityPeriods", Json.obj("SituationValidityPeriod", Json.obj("StartTime", format.format(begin), "EndTime",
								format.format(end), "Value", "active")),
						"SituationAttributes", Json.obj("SituationAttribut", Json.obj("Id", event.id, "AttributKind", event.type,
								"Qualification", event.type, "SubQualification", "NULL", "Value", event.name)),
						"SituationDescriptions", Json.obj("SituationDescription", Json.obj("Comment", event.description, "Lang", "fr"))));
				break;
			}
		}
		return records;
	}

	static DataSet.Street nearestStreet(DataSet data, double lat, double lon)
	{
		DataSet.Street best = null;
		double bestDistance = Double.MAX_VALUE;
		for (DataSet.Street street : data.streets.values())
		{
			double[] p = nearestOnStreet(street, lat, lon);
			double distance = DataSet.distance(lat, lon, p[0], p[1]);
			if (distance < bestDistance)
			{
				bestDistance = distance;
				best = street;
			}
		}
		return best;
	}

	/** Nearest point of the street segment (flat projection, fine at this scale). */
	static double[] nearestOnStreet(DataSet.Street street, double lat, double lon)
	{
		double k = Math.cos(Math.toRadians(lat));
		double dx = (street.lon2 - street.lon1) * k;
		double dy = street.lat2 - street.lat1;
		double px = (lon - street.lon1) * k;
		double py = lat - street.lat1;
		double t = (dx * px + dy * py) / Math.max(1e-12, dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		return new double[] { street.lat1 + (street.lat2 - street.lat1) * t, street.lon1 + (street.lon2 - street.lon1) * t };
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Crowd sourcing                                                                             */
	/* ---------------------------------------------------------------------------------------- */

	private synchronized CrowdEvent addCrowdEvent(int typeId, double lat, double lon, long endValidity)
	{
		CrowdEvent event = new CrowdEvent(nextCrowdId++, typeId, lat, lon, nearestStreet(server.getData(), lat, lon), endValidity);
		crowdEvents.put(event.id, event);
		return event;
	}

	/** Reports still valid. */
	private synchronized Response crowdEvents()
	{
		long now = System.currentTimeMillis();
		List<Object> result = Json.list();
		for (CrowdEvent event : crowdEvents.values())
		{
			if (event.endValidity < now || event.denials >= CROWD_MAX_DENIALS)
				continue;
			result.add(Json.obj("Id", event.id, "StreetId", event.street.id, "RoadName", event.street.name, "Latitude", coordinate(event.lat),
					"Longitude", coordinate(event.lon), "EndValidityDate", msDate(event.endValidity), "RoadDisruptionTypeId", event.typeId));
		}
		return Response.json(Json.write(result));
	}

	/** POST {"UserId","RoadDisruptionTypeId","Coordinates":{"Latitude","Longitude"}} → Data.Id. */
	private Response crowdSubmit(Request r)
	{
		try
		{
			Object body = Json.parse(r.body);
			int typeId = Json.integer(body, "RoadDisruptionTypeId", 0);
			Object coordinates = ((Map<?, ?>) body).get("Coordinates");
			double lat = Double.parseDouble(Json.str(coordinates, "Latitude"));
			double lon = Double.parseDouble(Json.str(coordinates, "Longitude"));
			if (typeId < 1 || typeId > 3)
				return Response.json(Json.answer(400, null));
			CrowdEvent event = addCrowdEvent(typeId, lat, lon, System.currentTimeMillis() + CROWD_VALIDITY_MS);
			return Response.json(Json.answer(200, Json.obj("Id", event.id)));
		}
		catch (RuntimeException e)
		{
			return Response.json(Json.answer(400, null));
		}
	}

	/** POST {"UserId","RoadDisruptionId","Coordinates"}: a confirmation prolongs, a denial counts. */
	private Response crowdVote(Request r, boolean confirm)
	{
		try
		{
			int id = Json.integer(Json.parse(r.body), "RoadDisruptionId", 0);
			synchronized (this)
			{
				CrowdEvent event = crowdEvents.get(id);
				if (event == null)
					return Response.json(Json.answer(404, null));
				if (confirm)
					event.endValidity = Math.max(event.endValidity, System.currentTimeMillis() + CROWD_VALIDITY_MS);
				else
					event.denials++;
			}
			return Response.json(Json.answer(200, Json.obj("Id", id)));
		}
		catch (IllegalArgumentException e)
		{
			return Response.json(Json.answer(400, null));
		}
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Push notifications and line alerts (XML answers)                                           */
	/* ---------------------------------------------------------------------------------------- */

	private synchronized Response subscribeToPush(Request r)
	{
		Object body = parseOrNull(r.body);
		String device = Json.str(body, "DeviceId");
		boolean ok = device != null && Json.str(body, "PushToken") != null;
		if (ok)
			pushTokens.put(device, Json.str(body, "PushToken"));
		return resultXml(ok);
	}

	private synchronized Response changeAlert(Request r, boolean add)
	{
		Object body = parseOrNull(r.body);
		String device = Json.str(body, "DeviceId");
		int lineId = Json.integer(body, "LineId", 0);
		if (device == null || !server.getData().lines.containsKey(lineId))
			return resultXml(false);
		String key = lineId + ":" + Json.integer(body, "Direction", 0);
		Set<String> set = alerts.get(device);
		if (set == null)
		{
			set = new LinkedHashSet<String>();
			alerts.put(device, set);
		}
		return resultXml(add ? set.add(key) || true : set.remove(key));
	}

	private synchronized Response getAlerts(Request r)
	{
		Set<String> set = alerts.get(Json.str(parseOrNull(r.body), "DeviceId"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response><StatusCode>200</StatusCode><Data>");
		if (set != null)
		{
			for (String key : set)
			{
				String[] parts = key.split(":");
				xml.append("<Alert><LineId>").append(parts[0]).append("</LineId><Direction>").append(parts[1]).append("</Direction></Alert>");
			}
		}
		return Response.xml(xml.append("</Data></Response>").toString());
	}

	private static Response resultXml(boolean result)
	{
		return Response.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response><StatusCode>200</StatusCode><Data><Result>" + result
				+ "</Result></Data></Response>");
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Small services                                                                             */
	/* ---------------------------------------------------------------------------------------- */

	/** One map per network: [{"Name", "Url"}]; the map image is drawn from the lines and stops. */
	private Response networkMaps()
	{
		List<Object> result = Json.list();
		for (DataSet.Network network : server.getData().networks.values())
			result.add(Json.obj("Name", "Plan du réseau " + network.name, "Url", server.getBaseUrl() + "/network/maps/" + network.id + ".png"));
		return Response.json(Json.write(result));
	}

	private static final String[][] USER_TYPES = { { "ADULT", "Adulte", "1" }, { "YOUNG", "Moins de 26 ans", "0.5" },
			{ "SENIOR", "Plus de 65 ans", "0.7" } };
	private static final String[][] FREQUENCIES = { { "SINGLE", "Voyage occasionnel" }, { "MONTHLY", "Abonnement mensuel" },
			{ "YEARLY", "Abonnement annuel" } };

	private Response fareThemes()
	{
		List<Object> userTypes = Json.list();
		for (String[] type : USER_TYPES)
			userTypes.add(Json.obj("Code", type[0], "Label", type[1]));
		List<Object> frequencies = Json.list();
		for (String[] frequency : FREQUENCIES)
			frequencies.add(Json.obj("Code", frequency[0], "Label", frequency[1]));
		return Response.json(Json.write(Json.obj("UserTypes", userTypes, "Frequencies", frequencies)));
	}

	/** Fares of each network for a profile and frequency: base price × profile reduction. */
	private Response fares(Request r)
	{
		double reduction = -1;
		for (String[] type : USER_TYPES)
			if (type[0].equalsIgnoreCase(r.param("usertypethemecode", "")))
				reduction = Double.parseDouble(type[2]);
		String frequency = r.param("frequencythemecode", "").toUpperCase(Locale.ROOT);
		List<Object> result = Json.list();
		if (reduction > 0)
		{
			for (DataSet.Network network : server.getData().networks.values())
			{
				double single = network.id == 1 ? 1.60 : network.id == 2 ? 2.00 : 5.00;
				double base = "MONTHLY".equals(frequency) ? single * 35 : "YEARLY".equals(frequency) ? single * 350 : single;
				String name = network.name + ("MONTHLY".equals(frequency) ? " - abonnement mensuel"
						: "YEARLY".equals(frequency) ? " - abonnement annuel" : " - ticket 1 voyage");
				result.add(Json.obj("Name", name, "Price", String.format(Locale.FRANCE, "%.2f €", base * reduction), "Description",
						"Valable sur le réseau " + network.name));
			}
		}
		return Response.json(Json.write(result));
	}

	private static Response page(String title, String body)
	{
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
		return new Response(200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Helpers                                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	/** Upper-case tokens of a list separated by '|', '$' or ','. */
	private static Set<String> tokens(String list)
	{
		Set<String> set = new LinkedHashSet<String>();
		for (String item : list.split("[|$,]"))
			if (item.trim().length() > 0)
				set.add(item.trim().toUpperCase(Locale.ROOT));
		return set;
	}

	private static Object parseOrNull(String body)
	{
		try
		{
			return Json.parse(body);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	static String coordinate(double value)
	{
		return ReferenceSql.coordinate(value);
	}

	/** "/Date(ms+0000)/" as the road and crowd feeds write dates. */
	private static String msDate(long ms)
	{
		return "/Date(" + ms + "+0000)/";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
