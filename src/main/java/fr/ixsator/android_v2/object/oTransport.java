/*
 * Describes a transport network with an id, name, network code and picture, and returns its lines
 * sorted by Tools.getSortedLines. Lines come from G.app.getDB(), keyed on the numeric id. An id of
 * Integer.MIN_VALUE turns every database lookup off. A suffix read from string resources marks a
 * network code as a city-event network.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class oTransport {
	private int id;
	private String name;
	private String idTransport;
	private byte[] picture;

	/** Foreign objects */
	private List<oLine> lines;

	/**
	 * Getters
	 */

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getIdTransport() {
		return idTransport;
	}

	public byte[] getPicture() {
		return picture;
	}
	
	/** Setters */

	public void setId(int _value) {
		this.id = _value;
	}

	public void setName(String _value) {
		this.name = _value;
	}
	
	public void setIdTransport(String _value) {
		this.idTransport = _value;
	}

	public void setPicture(byte[] _value) {
		this.picture = _value;
	}
	
	public boolean isCityEventTransport() {
		// A null code gives false. Otherwise the code must end with the resource suffix exactly,
		// case included.
		return idTransport != null && idTransport.endsWith(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
	}
	
	public String getShortIdTransport() {
		// Strips the suffix only at the very end of the code (\z), along with one underscore just
		// before it if there is one. With a suffix "ce", "bus_ce" and "busce" both give "bus". A
		// code without the suffix comes back unchanged.
		return idTransport == null ? null : idTransport.replaceFirst("_?" + G.app.context.getString(R.string.specific_project_cityevent_network_suffix) + "\\z", "");
	}
	
	public List<oLine> getLines() {
		// The two getters of all lines share the one cached list. The first call fills it, and
		// later calls return that list whatever their city. The disrupted getters query their
		// lines on each call. An id of Integer.MIN_VALUE skips loading, so the result stays null
		// unless setLines was called.
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(G.app.getDB().getAllLinesForTransportAsList(id), this);
		}
		return lines;
	}

	public List<oLine> getLines(int city_id) {
		if (lines == null && id != Integer.MIN_VALUE) {
			lines = Tools.getSortedLines(G.app.getDB().getAllLinesForTransportAsList(id, city_id), this);
		}
		return lines;
	}
	
	/**
	 * With the Integer.MIN_VALUE id the database is skipped and the stored list is returned
	 * instead. That list is null if setLines was never called, and additionnalFilter is not
	 * applied to it.
	 */
	public List<oLine> getDisruptedLines(String additionnalFilter) {
		if (id != Integer.MIN_VALUE) {
			return Tools.getSortedLines(G.app.getDB().getAllDisruptedLinesForTransportAsList(id, additionnalFilter), this);
		}
		return lines;
	}

	public List<oLine> getFavoriteDisruptedLines(String additionnalFilter) {
		if (id != Integer.MIN_VALUE) {
			return Tools.getSortedLines(G.app.getDB().getAllFavoriteDisruptedLinesForTransportAsList(id, additionnalFilter), this);
		}
		return lines;
	}

	public List<oLine> getDisruptedAndFilteredLines(String filter, String additionnalFilter) {
		if (id != Integer.MIN_VALUE) {
			return Tools.getSortedLines(G.app.getDB().getAllDisruptedLinesForTransportAsList(id, filter, additionnalFilter), this);
		}
		return lines;
	}

	public List<oLine> getFavoriteDisruptedAndFilteredLines(String filter, String additionnalFilter) {
		if (id != Integer.MIN_VALUE) {
			return Tools.getSortedLines(G.app.getDB().getAllFavoriteDisruptedLinesForTransportAsList(id, filter, additionnalFilter), this);
		}
		return lines;
	}

	/**
	 * A null argument is ignored, so this setter can't clear the stored list. Any other list is
	 * sorted before it is kept.
	 */
	public void setLines(List<oLine> _value) {
		if (_value != null) {
			lines = Tools.getSortedLines(_value, this);
		}
	}
}
