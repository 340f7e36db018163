// Stand-in for the app's web services (part of the stub server): the small made-up network of
// Isère that every answer and the downloaded reference database are computed from.
package fr.ixsator.android_v2.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A few cities, two urban networks and a regional one, their lines (with directions, ordered
 * stops and a timetable rule), physical and logical stops, places (public places, parkings,
 * park-and-rides, bike stations), streets, airports, disruptions, road events and road assets.
 * <p>
 * The data set is versioned like the reference database the app downloads: {@link #forVersion}
 * gives the data of one network version ("1.0", "1.1", "1.2"): 1.1 adds the line 13 and the stop
 * Hôtel de Ville, 1.2 adds a bike station and drops a place. Every other answer uses the data of
 * the server's current version.
 */
public class DataSet
{
	/** Versions the server knows, oldest first. */
	public static final String[] VERSIONS = { "1.0", "1.1", "1.2" };
	public static final String NETWORK_ID = "38";
	public static final String NETWORK_FORMAT = "3";

	/* Place categories (integers category_place_* of the app) */
	public static final int CATEGORY_PLACE = 1;
	public static final int CATEGORY_PARKING = 2;
	public static final int CATEGORY_PARKANDRIDE = 3;
	public static final int CATEGORY_BIKESTATION = 4;
	public static final int CATEGORY_AIRPORT = 5;
	public static final int CATEGORY_INTERSECTION = 6;

	/* Transport mode ids (TransportMode rows; 7 is the on-demand mode shown "(r)" in timetables) */
	public static final int MODE_BUS = 1;
	public static final int MODE_TRAM = 2;
	public static final int MODE_CAR = 3;
	public static final int MODE_TRAIN = 4;
	public static final int MODE_TER = 5;
	public static final int MODE_TAD = 7;

	public static final class City
	{
		public final int id;
		public final String name;
		public final String insee;

		City(int id, String name, String insee)
		{
			this.id = id;
			this.name = name;
			this.insee = insee;
		}
	}

	/** A network; the Transport table holds the same rows (the operator of the lines). */
	public static final class Network
	{
		public final int id;
		public final String name;
		public final String shortId;

		Network(int id, String name, String shortId)
		{
			this.id = id;
			this.name = name;
			this.shortId = shortId;
		}
	}

	public static final class Mode
	{
		public final int id;
		public final String name;
		public final String text;

		Mode(int id, String name, String text)
		{
			this.id = id;
			this.name = name;
			this.text = text;
		}
	}

	/** A logical stop: the stop as travellers name it, grouping one physical stop per direction. */
	public static final class LogicalStop
	{
		public final int id;
		public final String name;
		public final int cityId;
		public final double lat;
		public final double lon;

		LogicalStop(int id, String name, int cityId, double lat, double lon)
		{
			this.id = id;
			this.name = name;
			this.cityId = cityId;
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** A physical stop (one side of the road), id = logical id × 10 + direction. */
	public static final class Stop
	{
		public final int id;
		public final LogicalStop logical;
		public final int direction;
		public final int transportId;
		public final double lat;
		public final double lon;

		Stop(LogicalStop logical, int direction, int transportId)
		{
			this.id = logical.id * 10 + direction;
			this.logical = logical;
			this.direction = direction;
			this.transportId = transportId;
			// The two sides of a road are a few metres apart.
			this.lat = logical.lat + (direction == 1 ? 0.00012 : -0.00012);
			this.lon = logical.lon + (direction == 1 ? 0.00008 : -0.00008);
		}

		public String getName()
		{
			return logical.name;
		}

		public int getCityId()
		{
			return logical.cityId;
		}
	}

	/**
	 * A line: its logical stops in direction 1 (direction 2 runs them backwards), the minutes
	 * between consecutive stops, and the timetable rule (first and last departure in minutes
	 * after midnight, minutes between two departures on weekdays).
	 */
	public static final class Line
	{
		public final int id;
		public final String number;
		public final String name;
		public final int networkId;
		public final int modeId;
		public final int[] logicalStops;
		public final int[] minutes;
		public final int firstDeparture;
		public final int lastDeparture;
		public final int headway;

		Line(int id, String number, String name, int networkId, int modeId, int[] logicalStops, int[] minutes,
				int firstDeparture, int lastDeparture, int headway)
		{
			this.id = id;
			this.number = number;
			this.name = name;
			this.networkId = networkId;
			this.modeId = modeId;
			this.logicalStops = logicalStops;
			this.minutes = minutes;
			this.firstDeparture = firstDeparture;
			this.lastDeparture = lastDeparture;
			this.headway = headway;
		}

		/** Logical stop ids of a direction (1 or 2), in order. */
		public int[] logicalStops(int direction)
		{
			if (direction == 1)
				return logicalStops;
			int[] reversed = new int[logicalStops.length];
			for (int i = 0; i < logicalStops.length; i++)
				reversed[i] = logicalStops[logicalStops.length - 1 - i];
			return reversed;
		}

		/** Physical stop ids of a direction, in order. */
		public int[] stops(int direction)
		{
			int[] logical = logicalStops(direction);
			int[] stops = new int[logical.length];
			for (int i = 0; i < logical.length; i++)
				stops[i] = logical[i] * 10 + direction;
			return stops;
		}

		/** Minutes from the first stop of the direction to each stop of it. */
		public int[] offsets(int direction)
		{
			int[] offsets = new int[logicalStops.length];
			for (int i = 1; i < logicalStops.length; i++)
			{
				int gap = direction == 1 ? minutes[i - 1] : minutes[minutes.length - i];
				offsets[i] = offsets[i - 1] + gap;
			}
			return offsets;
		}

		public int journeyPatternId(int direction)
		{
			return id * 10 + direction;
		}
	}

	/**
	 * One run of a line in one direction on one day: departure at the first stop (minutes after
	 * midnight) and the passing time at each stop.
	 */
	public static final class VehicleJourney
	{
		public final int id;
		public final Line line;
		public final int direction;
		public final int[] stops;
		public final int[] times;
		/** Cancelled that day (see {@link DataSet#vehicleJourneys}). */
		public boolean cancelled;

		VehicleJourney(int id, Line line, int direction, int departure)
		{
			this.id = id;
			this.line = line;
			this.direction = direction;
			this.stops = line.stops(direction);
			int[] offsets = line.offsets(direction);
			this.times = new int[offsets.length];
			for (int i = 0; i < offsets.length; i++)
				times[i] = departure + offsets[i];
		}

		/** Index of the stop in the run, or -1. */
		public int indexOf(int stopId)
		{
			for (int i = 0; i < stops.length; i++)
				if (stops[i] == stopId)
					return i;
			return -1;
		}

		public int getLastStopId()
		{
			return stops[stops.length - 1];
		}
	}

	public static final class Place
	{
		public final int id;
		public final String name;
		public final int cityId;
		public final double lat;
		public final double lon;
		public final int category;
		/** Parkings: car, motorbike and bike places; bike stations: docks in carCapacity. */
		public final int carCapacity;
		public final int motorbikeCapacity;
		public final int bikeCapacity;

		Place(int id, String name, int cityId, double lat, double lon, int category, int carCapacity, int motorbikeCapacity, int bikeCapacity)
		{
			this.id = id;
			this.name = name;
			this.cityId = cityId;
			this.lat = lat;
			this.lon = lon;
			this.category = category;
			this.carCapacity = carCapacity;
			this.motorbikeCapacity = motorbikeCapacity;
			this.bikeCapacity = bikeCapacity;
		}

		/** Reference of the place in the availability feeds. */
		public String getReference()
		{
			return "REF" + id;
		}
	}

	/** A street: numbers from start to end, laid out on a straight segment. */
	public static final class Street
	{
		public final int id;
		public final String name;
		public final int cityId;
		public final int startNumber;
		public final int endNumber;
		public final double lat1;
		public final double lon1;
		public final double lat2;
		public final double lon2;

		Street(int id, String name, int cityId, int startNumber, int endNumber, double lat1, double lon1, double lat2, double lon2)
		{
			this.id = id;
			this.name = name;
			this.cityId = cityId;
			this.startNumber = startNumber;
			this.endNumber = endNumber;
			this.lat1 = lat1;
			this.lon1 = lon1;
			this.lat2 = lat2;
			this.lon2 = lon2;
		}

		/** Position of a number (0 = middle of the street). */
		public double[] position(int number)
		{
			double f = 0.5;
			if (number > 0 && endNumber > startNumber)
				f = Math.max(0, Math.min(1, (number - startNumber) / (double) (endNumber - startNumber)));
			return new double[] { lat1 + (lat2 - lat1) * f, lon1 + (lon2 - lon1) * f };
		}

		/** Length in metres. */
		public int length()
		{
			return (int) Math.round(distance(lat1, lon1, lat2, lon2));
		}
	}

	public static final class Airport
	{
		public final int id;
		public final String name;

		Airport(int id, String name)
		{
			this.id = id;
			this.name = name;
		}
	}

	/** One flight of an airport on one day (see {@link #flights}). */
	public static final class Flight
	{
		public final String number;
		public final String airline;
		public final String aircraft;
		/** The other end of the flight. */
		public final String city;
		public final String terminal;
		public final boolean departure;
		/** Aimed time, minutes after midnight. */
		public final int minutes;
		public final int delay;
		/** "Porte 12 - 5" (gate - check-in desk) for a departure, "none - Tapis.3" (belt) for an arrival. */
		public final String boardingPoint;
		public final boolean cancelled;

		Flight(String number, String airline, String aircraft, String city, String terminal, boolean departure, int minutes,
				int delay, String boardingPoint, boolean cancelled)
		{
			this.number = number;
			this.airline = airline;
			this.aircraft = aircraft;
			this.city = city;
			this.terminal = terminal;
			this.departure = departure;
			this.minutes = minutes;
			this.delay = delay;
			this.boardingPoint = boardingPoint;
			this.cancelled = cancelled;
		}
	}

	/** Routes of each airport: airport id, airline code, airline, aircraft, city, terminal, first departure (minutes). */
	private static final Object[][] ROUTES = {
			{ 1, "U2", "easyJet", "A320", "Londres Gatwick", "1", 420 },
			{ 1, "HV", "Transavia", "B737", "Rotterdam", "1", 610 },
			{ 1, "V7", "Volotea", "A319", "Nantes", "1", 760 },
			{ 2, "AF", "Air France", "A318", "Paris Charles de Gaulle", "2", 380 },
			{ 2, "U2", "easyJet", "A320", "Nice", "1", 450 },
			{ 2, "KL", "KLM", "E190", "Amsterdam", "2", 520 },
			{ 2, "VY", "Vueling", "A320", "Barcelone", "1", 575 },
			{ 2, "BA", "British Airways", "A319", "Londres Heathrow", "1", 650 } };

	/**
	 * A public transport disruption; its validity is given in days around today (computed when
	 * asked).
	 */
	public static final class Disruption
	{
		public final int id;
		public final String name;
		public final String description;
		public final int type;
		public final int cause;
		public final int beginDays;
		public final int endDays;
		/** Impacted line ids (both directions). */
		public final int[] lines;
		/** Impacted physical stop ids. */
		public final int[] stops;
		/** 1 Information, 2 Warning, 3 Disrupt. */
		public final int serviceLevel;

		Disruption(int id, String name, String description, int type, int cause, int beginDays, int endDays, int[] lines, int[] stops, int serviceLevel)
		{
			this.id = id;
			this.name = name;
			this.description = description;
			this.type = type;
			this.cause = cause;
			this.beginDays = beginDays;
			this.endDays = endDays;
			this.lines = lines;
			this.stops = stops;
			this.serviceLevel = serviceLevel;
		}

		public String getServiceLevelName()
		{
			return serviceLevel == 3 ? "Disrupt" : serviceLevel == 2 ? "Warning" : "Information";
		}

		public Date getBegin(Date now)
		{
			return dayStart(now, beginDays);
		}

		public Date getEnd(Date now)
		{
			return new Date(dayStart(now, endDays + 1).getTime() - 60000L);
		}
	}

	/** A road event (RoadTrafficEventType name in type) or a road disruption event (typeId 0..7). */
	public static final class RoadEvent
	{
		public final int id;
		public final String name;
		public final String description;
		public final String type;
		public final int typeId;
		public final double lat;
		public final double lon;
		public final int beginDays;
		public final int endDays;

		RoadEvent(int id, String name, String description, String type, int typeId, double lat, double lon, int beginDays, int endDays)
		{
			this.id = id;
			this.name = name;
			this.description = description;
			this.type = type;
			this.typeId = typeId;
			this.lat = lat;
			this.lon = lon;
			this.beginDays = beginDays;
			this.endDays = endDays;
		}
	}

	/** A road asset: a mountain pass with its state (Opened, Closed, NeedSpecialEquipement). */
	public static final class RoadAsset
	{
		public final int id;
		public final String name;
		public final String description;
		public final String state;
		public final double lat;
		public final double lon;

		RoadAsset(int id, String name, String description, String state, double lat, double lon)
		{
			this.id = id;
			this.name = name;
			this.description = description;
			this.state = state;
			this.lat = lat;
			this.lon = lon;
		}
	}

	/** Row of DisruptionEventType: id, situation, attribute type, qualification. */
	public static final String[][] DISRUPTION_EVENT_TYPES = {
			{ "0", "OTHER", null, "miscellaneous" },
			{ "1", "ACCIDENT", "accidentType", "accident" },
			{ "2", "ROADWORKS", "roadMaintenanceType", "roadworks" },
			{ "3", "ABNORMAL_TRAFFIC", "abnormalTrafficType", "queuingTraffic" },
			{ "4", "NETWORK_MANAGEMENT", "networkManagementType", "roadClosed" },
			{ "5", "NETWORK_MANAGEMENT", "networkManagementType", "carriagewayClosures" },
			{ "6", "VEHICLE_OBSTRUCTION", "vehicleObstructionType", "brokenDownVehicle" },
			{ "7", "PUBLIC_EVENT", "publicEventType", "sportsMeeting" } };

	public final String version;
	public final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
	public final Map<Integer, Network> networks = new LinkedHashMap<Integer, Network>();
	public final Map<Integer, Mode> modes = new LinkedHashMap<Integer, Mode>();
	public final Map<Integer, LogicalStop> logicalStops = new LinkedHashMap<Integer, LogicalStop>();
	public final Map<Integer, Stop> stops = new LinkedHashMap<Integer, Stop>();
	public final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	public final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	public final Map<Integer, Street> streets = new LinkedHashMap<Integer, Street>();
	public final List<Airport> airports = new ArrayList<Airport>();
	public final List<Disruption> disruptions = new ArrayList<Disruption>();
	public final List<RoadEvent> roadEvents = new ArrayList<RoadEvent>();
	public final List<RoadAsset> roadAssets = new ArrayList<RoadAsset>();

	/**
	 * The data of a network version; null for a version the server does not know.
	 */
	public static DataSet forVersion(String version)
	{
		int minor = -1;
		for (int i = 0; i < VERSIONS.length; i++)
			if (VERSIONS[i].equals(version))
				minor = i;
		return minor < 0 ? null : new DataSet(version, minor);
	}

	private DataSet(String version, int minor)
	{
		this.version = version;

		city(1, "Grenoble", "38185");
		city(2, "Échirolles", "38151");
		city(3, "Saint-Martin-d'Hères", "38421");
		city(4, "Voiron", "38563");
		city(5, "Meylan", "38229");
		city(6, "Saint-Égrève", "38382");

		network(1, "TAG réseau urbain", "TAG");
		network(2, "Transisère", "CG38");
		network(3, "SNCF TER Auvergne-Rhône-Alpes", "SNCF");

		mode(MODE_BUS, "BUS", "Bus");
		mode(MODE_TRAM, "TRAM", "Tram");
		mode(MODE_CAR, "CAR", "Car");
		mode(MODE_TRAIN, "TRAIN", "Train");
		mode(MODE_TER, "TER", "TER");
		mode(6, "METRO", "Métro");
		mode(MODE_TAD, "TAD", "Transport à la demande");
		mode(8, "VELOV", "Vélo en libre-service");
		mode(9, "VELO", "Vélo");
		mode(10, "VOITURE", "Voiture");
		mode(11, "TGV", "TGV");
		mode(12, "BOAT", "Bateau");
		mode(13, "FUNICULAIRE", "Funiculaire");
		mode(14, "SCOLAIRE", "Scolaire");
		mode(15, "MARCHE", "Marche");

		logical(100, "Gares", 1, 45.19130, 5.71470);
		logical(101, "Alsace-Lorraine", 1, 45.18970, 5.71900);
		logical(102, "Victor Hugo", 1, 45.18890, 5.72460);
		logical(103, "Chavant", 1, 45.18530, 5.73220);
		logical(104, "Notre-Dame Musée", 1, 45.19340, 5.73180);
		logical(105, "Verdun Préfecture", 1, 45.18780, 5.73370);
		logical(110, "Denis Papin", 2, 45.15800, 5.71800);
		logical(111, "Échirolles Gare", 2, 45.14810, 5.71070);
		logical(112, "Essarts", 2, 45.14400, 5.72800);
		logical(120, "Gabriel Péri", 3, 45.17600, 5.74900);
		logical(121, "Condillac Universités", 3, 45.19200, 5.76200);
		logical(122, "Universités Biologie", 3, 45.19300, 5.77000);
		logical(130, "Maupertuis", 5, 45.21000, 5.77000);
		logical(140, "Voiron Gare Routière", 4, 45.36500, 5.58800);
		logical(141, "Champ de Mars", 4, 45.36400, 5.59000);
		logical(150, "Saint-Égrève Gare Routière", 6, 45.23300, 5.68300);
		logical(151, "Saint-Égrève Saint-Robert", 6, 45.23550, 5.68050);
		logical(160, "Grenoble Gare SNCF", 1, 45.19150, 5.71380);
		logical(161, "Voiron Gare SNCF", 4, 45.36580, 5.58720);
		if (minor >= 1)
			logical(113, "Hôtel de Ville", 2, 45.14360, 5.72030);

		line(1, "A", "Échirolles Gare - Grenoble Gares", 1, MODE_TRAM,
				new int[] { 111, 110, 103, 102, 101, 100 }, new int[] { 4, 6, 3, 2, 2 }, 330, 1410, 8);
		line(2, "B", "Grenoble Gares - Universités Biologie", 1, MODE_TRAM,
				new int[] { 100, 101, 104, 121, 122 }, new int[] { 2, 3, 6, 3 }, 335, 1405, 10);
		line(3, "C1", "Meylan Maupertuis - Grenoble Gares", 1, MODE_BUS,
				new int[] { 130, 105, 102, 100 }, new int[] { 9, 4, 5 }, 360, 1260, 15);
		line(4, "12", minor >= 2 ? "Essarts - Condillac Universités" : "Échirolles Essarts - Condillac", 1, MODE_BUS,
				new int[] { 112, 111, 120, 121 }, new int[] { 5, 7, 5 }, 380, 1230, 20);
		line(5, "7000", "Voiron - Grenoble - Échirolles", 2, MODE_CAR,
				new int[] { 141, 140, 150, 100, 111 }, new int[] { 3, 20, 15, 14 }, 360, 1200, 30);
		line(6, "TER", "Grenoble - Voiron", 3, MODE_TER,
				new int[] { 160, 151, 161 }, new int[] { 8, 14 }, 350, 1320, 30);
		if (minor >= 1)
			line(7, "13", "Échirolles Gare - Gabriel Péri", 1, MODE_BUS,
					new int[] { 111, 113, 112, 120 }, new int[] { 3, 3, 8 }, 390, 1200, 20);

		// Physical stops: one per logical stop and direction served, transport of the first line.
		for (Line line : lines.values())
		{
			for (int direction = 1; direction <= 2; direction++)
			{
				for (int logicalId : line.logicalStops(direction))
				{
					int id = logicalId * 10 + direction;
					if (!stops.containsKey(id))
						stops.put(id, new Stop(logicalStops.get(logicalId), direction, line.networkId));
				}
			}
		}

		place(2001, "Hôtel de Ville de Grenoble", 1, 45.18670, 5.73550, CATEGORY_PLACE, 0, 0, 0);
		place(2002, "Musée de Grenoble", 1, 45.19470, 5.73220, CATEGORY_PLACE, 0, 0, 0);
		place(2003, "Mairie d'Échirolles", 2, 45.14450, 5.71950, CATEGORY_PLACE, 0, 0, 0);
		place(2004, "Bibliothèque universitaire", 3, 45.19250, 5.76600, CATEGORY_PLACE, 0, 0, 0);
		place(2005, "Mairie de Voiron", 4, 45.36400, 5.58900, CATEGORY_PLACE, 0, 0, 0);
		if (minor < 2)
			place(2006, "Palais des Sports", 1, 45.17980, 5.74000, CATEGORY_PLACE, 0, 0, 0);
		place(2101, "Parking Hoche", 1, 45.18570, 5.72500, CATEGORY_PARKING, 800, 20, 40);
		place(2102, "Parking Europole", 1, 45.19250, 5.71300, CATEGORY_PARKING, 1100, 30, 60);
		place(2103, "Parking Centre Voiron", 4, 45.36450, 5.59000, CATEGORY_PARKING, 300, 10, 20);
		place(2201, "P+R Échirolles Gare", 2, 45.14900, 5.71000, CATEGORY_PARKANDRIDE, 250, 0, 30);
		place(2202, "P+R Saint-Égrève Gare", 6, 45.23250, 5.68400, CATEGORY_PARKANDRIDE, 180, 0, 20);
		place(2301, "Métrovélo Gares", 1, 45.19100, 5.71500, CATEGORY_BIKESTATION, 30, 0, 0);
		place(2302, "Métrovélo Victor Hugo", 1, 45.18900, 5.72500, CATEGORY_BIKESTATION, 20, 0, 0);
		place(2303, "Métrovélo Campus", 3, 45.19280, 5.76800, CATEGORY_BIKESTATION, 24, 0, 0);
		if (minor >= 2)
			place(2304, "Métrovélo Échirolles", 2, 45.14800, 5.71150, CATEGORY_BIKESTATION, 16, 0, 0);

		street(3001, "Cours Jean Jaurès", 1, 1, 150, 45.19000, 5.71600, 45.17600, 5.71700);
		street(3002, "Avenue Alsace-Lorraine", 1, 1, 40, 45.19050, 5.71600, 45.18850, 5.72350);
		street(3003, "Boulevard Gambetta", 1, 1, 80, 45.18850, 5.72150, 45.18300, 5.72250);
		street(3004, "Rue Félix Poulat", 1, 1, 20, 45.18870, 5.72550, 45.18800, 5.72900);
		street(3005, "Avenue des États-Généraux", 2, 1, 120, 45.16000, 5.72000, 45.14500, 5.72200);
		street(3006, "Avenue Gabriel Péri", 3, 1, 200, 45.18000, 5.74500, 45.17200, 5.75600);
		street(3007, "Cours Becquart Castelbon", 4, 1, 60, 45.36600, 5.58700, 45.36300, 5.59200);
		street(3008, "Avenue du Granier", 5, 1, 100, 45.20800, 5.76500, 45.21200, 5.77600);
		street(3009, "Rue de la Gare", 6, 1, 30, 45.23200, 5.68200, 45.23400, 5.68500);

		airports.add(new Airport(1, "Grenoble Alpes Isère"));
		airports.add(new Airport(2, "Lyon Saint-Exupéry"));

		disruptions.add(new Disruption(1, "Travaux place Victor Hugo",
				"<p>En raison de travaux, l'arrêt <b>Victor Hugo</b> n'est pas desservi.</p>", 1, 2, -2, 5,
				new int[] { 1, 3 }, new int[] { 1021, 1022 }, 3));
		disruptions.add(new Disruption(2, "Course à pied dans le centre",
				"<p>Retards possibles sur la ligne C1 pendant la course.</p>", 2, 3, 0, 1,
				new int[] { 3 }, new int[] { 1051, 1052 }, 1));
		disruptions.add(new Disruption(3, "Mouvement social Transisère",
				"<p>Une course sur deux est assurée sur la ligne 7000.</p>", 3, 1, -1, 3,
				new int[] { 5 }, new int[0], 2));

		roadEvents.add(new RoadEvent(1, "A480", "Accident sur l'A480 sortie Grenoble Centre, voie de droite neutralisée.",
				"Accident", 1, 45.18300, 5.70400, 0, 0));
		roadEvents.add(new RoadEvent(2, "N87 Rocade Sud", "Travaux de nuit, circulation sur une voie.",
				"Construction", 2, 45.16000, 5.74300, -3, 10));
		roadEvents.add(new RoadEvent(3, "D1075", "Ralentissements à l'entrée de Grenoble.",
				"Congestion", 3, 45.21500, 5.69200, 0, 0));
		roadEvents.add(new RoadEvent(4, "D592 Voiron", "Marché hebdomadaire, route fermée au centre.",
				"PlannedEvent", 7, 45.36420, 5.58950, 0, 1));

		roadAssets.add(new RoadAsset(1, "Col de Porte", "D512 entre Sarcenas et Saint-Pierre-de-Chartreuse", "Opened", 45.29100, 5.76500));
		roadAssets.add(new RoadAsset(2, "Col du Lautaret", "RD1091 vers Briançon", "NeedSpecialEquipement", 45.03500, 6.40300));
		roadAssets.add(new RoadAsset(3, "Col de la Croix de Fer", "D926 Saint-Sorlin-d'Arves", "Closed", 45.22800, 6.20000));
	}

	private void city(int id, String name, String insee)
	{
		cities.put(id, new City(id, name, insee));
	}

	private void network(int id, String name, String shortId)
	{
		networks.put(id, new Network(id, name, shortId));
	}

	private void mode(int id, String name, String text)
	{
		modes.put(id, new Mode(id, name, text));
	}

	private void logical(int id, String name, int cityId, double lat, double lon)
	{
		logicalStops.put(id, new LogicalStop(id, name, cityId, lat, lon));
	}

	private void line(int id, String number, String name, int networkId, int modeId, int[] logicalStops, int[] minutes,
			int first, int last, int headway)
	{
		lines.put(id, new Line(id, number, name, networkId, modeId, logicalStops, minutes, first, last, headway));
	}

	private void place(int id, String name, int cityId, double lat, double lon, int category, int car, int moto, int bike)
	{
		places.put(id, new Place(id, name, cityId, lat, lon, category, car, moto, bike));
	}

	private void street(int id, String name, int cityId, int start, int end, double lat1, double lon1, double lat2, double lon2)
	{
		streets.put(id, new Street(id, name, cityId, start, end, lat1, lon1, lat2, lon2));
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Timetables                                                                                 */
	/* ---------------------------------------------------------------------------------------- */

	/**
	 * The runs of a line in one direction on the day of the date: weekdays every headway minutes
	 * from the first to the last departure, Saturdays one and a half times the headway, Sundays
	 * and 1 January twice the headway from one hour later. Direction 2 starts five minutes after
	 * direction 1. Ids: line × 100000 + direction × 10000 + rank of the run. One run of each line
	 * and direction a day is cancelled, its rank chosen by the day of the year; on 1 May nothing
	 * runs.
	 */
	public List<VehicleJourney> vehicleJourneys(Line line, int direction, Date day)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		boolean holiday = c.get(Calendar.MONTH) == Calendar.JANUARY && c.get(Calendar.DAY_OF_MONTH) == 1;
		int headway = line.headway;
		int first = line.firstDeparture + (direction == 2 ? 5 : 0);
		if (dayOfWeek == Calendar.SUNDAY || holiday)
		{
			headway = line.headway * 2;
			first += 60;
		}
		else if (dayOfWeek == Calendar.SATURDAY)
		{
			headway = line.headway * 3 / 2;
		}
		List<VehicleJourney> journeys = new ArrayList<VehicleJourney>();
		if (c.get(Calendar.MONTH) == Calendar.MAY && c.get(Calendar.DAY_OF_MONTH) == 1)
			return journeys;
		int rank = 0;
		for (int departure = first; departure <= line.lastDeparture; departure += headway)
		{
			journeys.add(new VehicleJourney(line.id * 100000 + direction * 10000 + rank, line, direction, departure));
			rank++;
		}
		if (!journeys.isEmpty())
			journeys.get((c.get(Calendar.DAY_OF_YEAR) * 7 + line.id) % journeys.size()).cancelled = true;
		return journeys;
	}

	/** The run of the given id on the day, or null. */
	public VehicleJourney vehicleJourney(int id, Date day)
	{
		Line line = lines.get(id / 100000);
		int direction = (id / 10000) % 10;
		if (line == null || direction < 1 || direction > 2)
			return null;
		for (VehicleJourney journey : vehicleJourneys(line, direction, day))
			if (journey.id == id)
				return journey;
		return null;
	}

	/** Lines and directions that stop at a physical stop: pairs {lineId, direction}. */
	public List<int[]> linesAtStop(int stopId)
	{
		List<int[]> result = new ArrayList<int[]>();
		for (Line line : lines.values())
			for (int direction = 1; direction <= 2; direction++)
				for (int id : line.stops(direction))
					if (id == stopId)
						result.add(new int[] { line.id, direction });
		return result;
	}

	/**
	 * The made-up flights of an airport on the day of the date, by time: each route twice a day,
	 * a departure at its first time and eight hours later, each one after the arrival of the
	 * plane 50 minutes before. One flight of the day, chosen by the day of the year, is cancelled.
	 */
	public List<Flight> flights(Airport airport, Date day)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		List<Flight> flights = new ArrayList<Flight>();
		int rank = 0;
		for (Object[] route : ROUTES)
		{
			if ((Integer) route[0] != airport.id)
				continue;
			for (int rotation = 0; rotation < 2; rotation++)
			{
				int departure = (Integer) route[6] + rotation * 480;
				int number = 1000 + rank * 10 + rotation * 2;
				int gate = 10 + (rank * 3 + rotation) % 20;
				flights.add(new Flight(route[1] + String.valueOf(number + 1), (String) route[2], (String) route[3], (String) route[4],
						(String) route[5], false, departure - 50, (rank + rotation) % 3 * 5, "none - Tapis." + (1 + rank % 4), false));
				flights.add(new Flight(route[1] + String.valueOf(number), (String) route[2], (String) route[3], (String) route[4],
						(String) route[5], true, departure, (rank + rotation + 1) % 3 * 5, "Porte " + gate + " - " + (1 + gate % 8), false));
			}
			rank++;
		}
		int cancelled = c.get(Calendar.DAY_OF_YEAR) % flights.size();
		Flight f = flights.get(cancelled);
		flights.set(cancelled, new Flight(f.number, f.airline, f.aircraft, f.city, f.terminal, f.departure, f.minutes, 0, f.boardingPoint, true));
		return sorted(flights, new java.util.Comparator<Flight>()
		{
			@Override
			public int compare(Flight lhs, Flight rhs)
			{
				return lhs.minutes - rhs.minutes;
			}
		});
	}

	/**
	 * Minutes of delay the real-time feed gives a run: 0 to 3, from its id (so the same run keeps
	 * the same delay).
	 */
	public static int delayOf(int vehicleJourneyId)
	{
		return (vehicleJourneyId * 7) % 4;
	}

	/* ---------------------------------------------------------------------------------------- */
	/* Helpers                                                                                    */
	/* ---------------------------------------------------------------------------------------- */

	public List<Stop> stopsOfLogical(int logicalId)
	{
		List<Stop> result = new ArrayList<Stop>();
		for (Stop stop : stops.values())
			if (stop.logical.id == logicalId)
				result.add(stop);
		return result;
	}

	public List<Place> placesOfCategory(int... categories)
	{
		List<Place> result = new ArrayList<Place>();
		for (Place place : places.values())
			for (int category : categories)
				if (place.category == category)
					result.add(place);
		return result;
	}

	/** Distance in metres between two positions. */
	public static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Midnight of the day of the date, shifted by a number of days. */
	public static Date dayStart(Date date, int days)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Minutes after midnight of a date. */
	public static int minuteOfDay(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** The date of a day at some minutes after its midnight (beyond 1440 is the next day). */
	public static Date at(Date day, int minutes)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(dayStart(day, 0));
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	public static <T> List<T> sorted(List<T> list, java.util.Comparator<T> comparator)
	{
		List<T> copy = new ArrayList<T>(list);
		Collections.sort(copy, comparator);
		return copy;
	}
}
