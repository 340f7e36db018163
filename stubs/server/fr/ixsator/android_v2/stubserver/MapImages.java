// Stand-in for the app's web services (part of the stub server): the map images (road traffic and
// winter overlays, bike paths, network maps), drawn from the data set.
package fr.ixsator.android_v2.stubserver;

import fr.ixsator.android_v2.stubserver.StubServer.Request;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Overlays are transparent PNGs of the asked size covering the asked box (minlon, minlat, maxlon,
 * maxlat); network maps are drawn on white around the network's stops.
 */
final class MapImages
{
	private static final int MAX_SIZE = 2048;
	private static final Pattern MINUTES = Pattern.compile("(\\d+)");

	private MapImages()
	{
	}

	/** Maps positions of a box onto an image. */
	private static final class Frame
	{
		final double minLon, minLat, maxLon, maxLat;
		final int width, height;

		Frame(double minLon, double minLat, double maxLon, double maxLat, int width, int height)
		{
			this.minLon = minLon;
			this.minLat = minLat;
			this.maxLon = maxLon == minLon ? minLon + 0.01 : maxLon;
			this.maxLat = maxLat == minLat ? minLat + 0.01 : maxLat;
			this.width = Math.max(1, Math.min(MAX_SIZE, width));
			this.height = Math.max(1, Math.min(MAX_SIZE, height));
		}

		static Frame of(Request r)
		{
			return new Frame(r.doubleParam("minlon", 5.6), r.doubleParam("minlat", 45.1), r.doubleParam("maxlon", 5.8),
					r.doubleParam("maxlat", 45.4), r.intParam("width", 256), r.intParam("height", 256));
		}

		int x(double lon)
		{
			return (int) Math.round((lon - minLon) / (maxLon - minLon) * width);
		}

		int y(double lat)
		{
			return (int) Math.round((maxLat - lat) / (maxLat - minLat) * height);
		}
	}

	/**
	 * Streets coloured by the traffic at the asked time (type "realtime", or a predicted type
	 * ending with the minutes ahead): red in the rush hours, orange around them, green otherwise;
	 * road events as dots. Winter: mountain passes coloured by state.
	 */
	static byte[] traffic(DataSet data, Request r, boolean winter) throws IOException
	{
		Frame frame = Frame.of(r);
		BufferedImage image = new BufferedImage(frame.width, frame.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(image, 5f);
		if (winter)
		{
			for (DataSet.RoadAsset asset : data.roadAssets)
			{
				g.setColor("Closed".equals(asset.state) ? Color.RED : asset.state.startsWith("NeedSpecial") ? Color.ORANGE : Color.GREEN);
				dot(g, frame, asset.lat, asset.lon, 14);
			}
		}
		else
		{
			int ahead = 0;
			Matcher m = MINUTES.matcher(r.param("type", ""));
			if (m.find())
				ahead = Integer.parseInt(m.group(1));
			int minute = (DataSet.minuteOfDay(new Date()) + ahead) % 1440;
			Color color = rush(minute, 0) ? Color.RED : rush(minute, 30) ? Color.ORANGE : new Color(0, 160, 0);
			for (DataSet.Street street : data.streets.values())
			{
				g.setColor(street.id % 3 == 0 ? new Color(0, 160, 0) : color);
				g.drawLine(frame.x(street.lon1), frame.y(street.lat1), frame.x(street.lon2), frame.y(street.lat2));
			}
			g.setColor(Color.BLACK);
			for (DataSet.RoadEvent event : data.roadEvents)
				dot(g, frame, event.lat, event.lon, 10);
		}
		g.dispose();
		return png(image);
	}

	/** Streets of the box drawn as cycle paths. */
	static byte[] bikePaths(DataSet data, Request r) throws IOException
	{
		Frame frame = Frame.of(r);
		BufferedImage image = new BufferedImage(frame.width, frame.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(image, 4f);
		g.setColor(new Color(0, 120, 200));
		for (DataSet.Street street : data.streets.values())
			g.drawLine(frame.x(street.lon1), frame.y(street.lat1), frame.x(street.lon2), frame.y(street.lat2));
		g.dispose();
		return png(image);
	}

	/** The lines of a network between their stops, the stops as dots, on white. */
	static byte[] networkMap(DataSet data, int networkId) throws IOException
	{
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (DataSet.Line line : data.lines.values())
		{
			if (line.networkId != networkId)
				continue;
			for (int logicalId : line.logicalStops)
			{
				DataSet.LogicalStop stop = data.logicalStops.get(logicalId);
				minLat = Math.min(minLat, stop.lat);
				maxLat = Math.max(maxLat, stop.lat);
				minLon = Math.min(minLon, stop.lon);
				maxLon = Math.max(maxLon, stop.lon);
			}
		}
		double margin = 0.01;
		Frame frame = new Frame(minLon - margin, minLat - margin, maxLon + margin, maxLat + margin, 800, 800);
		BufferedImage image = new BufferedImage(frame.width, frame.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(image, 6f);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, frame.width, frame.height);
		Color[] colors = { new Color(0, 102, 204), new Color(204, 0, 51), new Color(0, 153, 51), new Color(255, 153, 0), new Color(102, 0, 153),
				new Color(0, 153, 153), new Color(153, 102, 51) };
		for (DataSet.Line line : data.lines.values())
		{
			if (line.networkId != networkId)
				continue;
			g.setColor(colors[line.id % colors.length]);
			for (int i = 1; i < line.logicalStops.length; i++)
			{
				DataSet.LogicalStop a = data.logicalStops.get(line.logicalStops[i - 1]);
				DataSet.LogicalStop b = data.logicalStops.get(line.logicalStops[i]);
				g.drawLine(frame.x(a.lon), frame.y(a.lat), frame.x(b.lon), frame.y(b.lat));
			}
			g.setColor(Color.BLACK);
			for (int logicalId : line.logicalStops)
			{
				DataSet.LogicalStop stop = data.logicalStops.get(logicalId);
				dot(g, frame, stop.lat, stop.lon, 12);
				g.drawString(stop.name, frame.x(stop.lon) + 8, frame.y(stop.lat) - 8);
			}
		}
		g.dispose();
		return png(image);
	}

	private static boolean rush(int minute, int around)
	{
		return (minute >= 420 - around && minute < 540 + around) || (minute >= 1020 - around && minute < 1140 + around);
	}

	private static Graphics2D graphics(BufferedImage image, float width)
	{
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		return g;
	}

	private static void dot(Graphics2D g, Frame frame, double lat, double lon, int size)
	{
		g.fillOval(frame.x(lon) - size / 2, frame.y(lat) - size / 2, size, size);
	}

	private static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
