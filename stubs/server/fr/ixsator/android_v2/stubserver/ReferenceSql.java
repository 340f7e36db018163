// Stand-in for the app's web services (part of the stub server): the network reference database
// as SQL statements, whole (first download) or as the difference between two versions (patch).
package fr.ixsator.android_v2.stubserver;

import fr.ixsator.android_v2.tool.Phonetic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Rows of the reference tables of the app's database (City, Stop, Street, Place, CategoryPlace,
 * Line, LineStop, LineSens, TransportMode, Network, Transport, Modes, TripPoint,
 * DisruptionEventType), with the column names of the CREATE statements of sqlite/DBSqlLite. The
 * Db row is not part of the data: the app writes it from the version document. The phonetic
 * columns hold Phonetic.getPhonetic of the name, as the app's searches expect.
 * <p>
 * One statement per line; the app runs them in one transaction after emptying these tables.
 */
public class ReferenceSql
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/* Trip point types (TripPoint.trippointtype, as SmartmovesDB reads them) */
	static final int TRIP_POINT_STOP = 1;
	static final int TRIP_POINT_PLACE = 2;
	static final int TRIP_POINT_STREET = 3;

	/** One row: its table, the columns that identify it, and its INSERT statement. */
	private static final class Row
	{
		final String table;
		final String[] columns;
		final Object[] values;
		final int keyColumns;

		Row(String table, int keyColumns, String[] columns, Object[] values)
		{
			this.table = table;
			this.keyColumns = keyColumns;
			this.columns = columns;
			this.values = values;
		}

		String key()
		{
			StringBuilder sb = new StringBuilder(table);
			for (int i = 0; i < keyColumns; i++)
				sb.append('|').append(literal(values[i]));
			return sb.toString();
		}

		String insert()
		{
			StringBuilder sb = new StringBuilder("INSERT INTO ").append(table).append(" (");
			for (int i = 0; i < columns.length; i++)
				sb.append(i > 0 ? ", " : "").append(columns[i]);
			sb.append(") VALUES (");
			for (int i = 0; i < values.length; i++)
				sb.append(i > 0 ? ", " : "").append(literal(values[i]));
			return sb.append(");").toString();
		}

		String delete()
		{
			StringBuilder sb = new StringBuilder("DELETE FROM ").append(table).append(" WHERE ");
			for (int i = 0; i < keyColumns; i++)
			{
				sb.append(i > 0 ? " AND " : "").append(columns[i]);
				sb.append(values[i] == null ? " IS NULL" : " = " + literal(values[i]));
			}
			return sb.append(";").toString();
		}
	}

	/**
	 * The statements that fill the reference tables with the data set.
	 */
	public static String fullScript(DataSet data)
	{
		StringBuilder sb = new StringBuilder();
		for (Row row : rows(data).values())
			sb.append(row.insert()).append('\n');
		return sb.toString();
	}

	/**
	 * The statements that turn the tables filled from one version into those of another: deletes
	 * of the rows gone or changed, then inserts of the rows new or changed.
	 */
	public static String patchScript(DataSet from, DataSet to)
	{
		Map<String, Row> oldRows = rows(from);
		Map<String, Row> newRows = rows(to);
		StringBuilder deletes = new StringBuilder();
		StringBuilder inserts = new StringBuilder();
		for (Map.Entry<String, Row> e : oldRows.entrySet())
		{
			Row newRow = newRows.get(e.getKey());
			if (newRow == null || !newRow.insert().equals(e.getValue().insert()))
				deletes.append(e.getValue().delete()).append('\n');
		}
		for (Map.Entry<String, Row> e : newRows.entrySet())
		{
			Row oldRow = oldRows.get(e.getKey());
			if (oldRow == null || !oldRow.insert().equals(e.getValue().insert()))
				inserts.append(e.getValue().insert()).append('\n');
		}
		return deletes.toString() + inserts.toString();
	}

	public static byte[] gzip(String text) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes(UTF8));
		gzip.close();
		return out.toByteArray();
	}

	/** Every row of the data set, keyed by table and identifying columns, in insertion order. */
	private static Map<String, Row> rows(DataSet data)
	{
		List<Row> rows = new ArrayList<Row>();

		for (DataSet.Mode mode : data.modes.values())
			rows.add(new Row("TransportMode", 1, new String[] { "transportmodeid", "transportmodename", "transportmodetext" },
					new Object[] { mode.id, mode.name, mode.text }));

		// Mode group 0: the public transport modes of the lines.
		for (DataSet.Mode mode : data.modes.values())
		{
			if (isPublicTransportMode(data, mode.id))
				rows.add(new Row("Modes", 2, new String[] { "modesid", "modestransportmodeid" }, new Object[] { 0, mode.id }));
		}

		for (DataSet.Network network : data.networks.values())
		{
			rows.add(new Row("Network", 1, new String[] { "networkid", "networkname", "networktransportid" },
					new Object[] { network.id, network.name, network.shortId }));
			rows.add(new Row("Transport", 1, new String[] { "transportid", "transportname", "transporttransportid" },
					new Object[] { network.id, network.name, network.shortId }));
		}

		for (DataSet.City city : data.cities.values())
			rows.add(new Row("City", 1, new String[] { "cityid", "cityname", "citycodeinsee", "cityadd", "citynamephonetic" },
					new Object[] { city.id, city.name, city.insee, 0, Phonetic.getPhonetic(city.name) }));

		for (DataSet.Stop stop : data.stops.values())
			rows.add(new Row("Stop", 1, new String[] { "stopid", "stopcityid", "stoplogicalid", "stoptransportid", "stopname", "stoplatitude",
					"stoplongitude", "stoplogicalname", "stopnamephonetic", "stoplogicalnamephonetic", "stopwithinperimeter", "stopvirtual" },
					new Object[] { stop.id, stop.getCityId(), stop.logical.id, stop.transportId, stop.getName(), coordinate(stop.lat),
							coordinate(stop.lon), stop.logical.name, Phonetic.getPhonetic(stop.getName()),
							Phonetic.getPhonetic(stop.logical.name), 1, 0 }));

		for (DataSet.Line line : data.lines.values())
		{
			rows.add(new Row("Line", 1, new String[] { "lineid", "linenetworkid", "linetransportmodeid", "linetransportid", "linename", "linenumber" },
					new Object[] { line.id, line.networkId, line.modeId, line.networkId, line.name, line.number }));
			for (int direction = 1; direction <= 2; direction++)
			{
				int[] logical = line.logicalStops(direction);
				String terminus = data.logicalStops.get(logical[logical.length - 1]).name;
				rows.add(new Row("LineSens", 2, new String[] { "linesenslineid", "linesenssens", "linesensname" },
						new Object[] { line.id, direction, terminus }));
				int[] stops = line.stops(direction);
				for (int i = 0; i < stops.length; i++)
				{
					// first: 1 at the first stop, 2 at the terminus (no departure from it), else 0
					int first = i == 0 ? 1 : i == stops.length - 1 ? 2 : 0;
					rows.add(new Row("LineStop", 4, new String[] { "linestoplineid", "linestopstopid", "linestopdirection", "linestoporder", "linestopfirst" },
							new Object[] { line.id, stops[i], direction, i + 1, first }));
				}
			}
		}

		for (DataSet.Street street : data.streets.values())
			rows.add(new Row("Street", 1, new String[] { "streetid", "streetname", "streetcityid", "streetadd", "streetstartnumber",
					"streetendnumber", "streetnamephonetic" },
					new Object[] { street.id, street.name, street.cityId, 0, street.startNumber, street.endNumber, Phonetic.getPhonetic(street.name) }));

		for (DataSet.Place place : data.places.values())
		{
			rows.add(new Row("Place", 1, new String[] { "placeid", "placecityid", "placename", "placelatitude", "placelongitude",
					"placelpimportid", "placecategorytype", "placenamephonetic" },
					new Object[] { place.id, place.cityId, place.name, coordinate(place.lat), coordinate(place.lon), 0, place.category,
							Phonetic.getPhonetic(place.name) }));
			rows.add(new Row("CategoryPlace", 2, new String[] { "categoryplaceid", "categoryplacetype" }, new Object[] { place.id, place.category }));
		}

		// Trip points: logical stops, places and streets, as the app's searches name them.
		for (DataSet.LogicalStop stop : data.logicalStops.values())
			rows.add(tripPoint(stop.id, TRIP_POINT_STOP, stop.name, stop.cityId, stop.lat, stop.lon, 0, 0, 0, 0));
		for (DataSet.Place place : data.places.values())
			rows.add(tripPoint(place.id, TRIP_POINT_PLACE, place.name, place.cityId, place.lat, place.lon, 0, 0, 0, place.category));
		for (DataSet.Street street : data.streets.values())
		{
			double[] middle = street.position(0);
			rows.add(tripPoint(street.id, TRIP_POINT_STREET, street.name, street.cityId, middle[0], middle[1], street.startNumber,
					street.endNumber, street.length(), 0));
		}

		for (String[] type : DataSet.DISRUPTION_EVENT_TYPES)
			rows.add(new Row("DisruptionEventType", 1, new String[] { "disruptioneventtypeid", "disruptioneventtypeidsituation",
					"disruptioneventtypeattributtype", "disruptioneventtypequalification", "disruptioneventtypeispretrip",
					"disruptioneventtypeislevel1", "disruptioneventtypeislevel2" },
					new Object[] { Integer.valueOf(type[0]), type[1], type[2], type[3], 0, 1, 0 }));

		Map<String, Row> map = new LinkedHashMap<String, Row>();
		for (Row row : rows)
			map.put(row.key(), row);
		return map;
	}

	private static Row tripPoint(int id, int type, String name, int cityId, double lat, double lon, int startNumber, int endNumber,
			int length, int category)
	{
		return new Row("TripPoint", 2, new String[] { "trippointid", "trippointtype", "trippointname", "trippointlocalityid", "trippointphonetic",
				"trippointlongitude", "trippointlatitude", "trippointstartnumroad", "trippointendnumroad", "trippointroadlength",
				"trippointcategorytype", "trippointtypeorder" },
				new Object[] { id, type, name, cityId, Phonetic.getPhonetic(name), coordinate(lon), coordinate(lat), startNumber, endNumber,
						length, category, type });
	}

	private static boolean isPublicTransportMode(DataSet data, int modeId)
	{
		for (DataSet.Line line : data.lines.values())
			if (line.modeId == modeId)
				return true;
		return false;
	}

	/** Coordinates are stored as text with five decimals ("45.19130"). */
	static String coordinate(double value)
	{
		return String.format(Locale.US, "%.5f", value);
	}

	private static String literal(Object value)
	{
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return value.toString();
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
