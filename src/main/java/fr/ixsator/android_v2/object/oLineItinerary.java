package fr.ixsator.android_v2.object;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn path of one vehicle journey (or journey pattern) of a line: the points of its route and
 * the stops it serves, in order.
 */
public class oLineItinerary
{
	private int id;
	private int lineid;
	private List<LatLng> route = new ArrayList<LatLng>();
	private List<oStop> stops = new ArrayList<oStop>();

	public oLineItinerary()
	{
	}

	public int getId()
	{
		return id;
	}

	public int getLineid()
	{
		return lineid;
	}

	public List<LatLng> getRoute()
	{
		return route;
	}

	public List<oStop> getStops()
	{
		return stops;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLineid(int lineid)
	{
		this.lineid = lineid;
	}

	public void setRoute(List<LatLng> route)
	{
		this.route = route;
	}

	public void setStops(List<oStop> stops)
	{
		this.stops = stops;
	}
}
