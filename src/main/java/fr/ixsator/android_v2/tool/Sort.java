package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders lines by transport mode group, keeping a natural-order sort inside each group.
 */
public class Sort {
	
	/**
	 * Return a sorted list of lines for a list of lines (on any network).
	 * @param lines the list to sort
	 * @return the sorted list
	 */
	public static List<oLine> getSortedLines(List<oLine> lines) {
		return getSortedLines(null, lines);
	}
	
	/**
	 * Return a sorted list of lines for a list of lines; the transport is not used.
	 * @param lines the list to sort
	 * @return the sorted list
	 */
	public static List<oLine> getSortedLines (List<oLine> lines, oTransport transport) {
		// The transport argument is ignored; this gives the same result as getSortedLines(lines).
		return getSortedLines(null, lines);
	}
	
	/**
	 * Return a sorted list of lines for a list of lines
	 * @param lines the list to sort
	 * @param network not used
	 * @return the sorted list
	 */
	public static List<oLine> getSortedLines(oNetwork network, List<oLine> lines) {
	
		//get transport modes from database 
		oTransportMode metro = (oTransportMode) G.app.getDB().getTransportModeByName("METRO");
		// All six modes must exist in the database; a missing one is null and its getId() call
		// below throws NullPointerException.
		oTransportMode tram = (oTransportMode) G.app.getDB().getTransportModeByName("TRAM");
		oTransportMode bus = (oTransportMode) G.app.getDB().getTransportModeByName("BUS");
		oTransportMode coach = (oTransportMode) G.app.getDB().getTransportModeByName("CAR");
		oTransportMode school = (oTransportMode) G.app.getDB().getTransportModeByName("SCOLAIRE");
		oTransportMode train = (oTransportMode) G.app.getDB().getTransportModeByName("TRAIN");
		
		// Sorts the caller's list in place; the grouping loops keep this order within each mode.
		Collections.sort(lines, new NaturalOrderComparator(true));
		
		//create list to return sorted 
		List<oLine> sortedLines = new ArrayList<oLine>();
		
		//add first metros, then trams, buses, coaches, school, trains and others
		for(oLine line : lines) {
			if(line.getTransportModeId() == metro.getId()) {
				sortedLines.add(line);
			}
		}
		
		for(oLine line : lines) {
			if(line.getTransportModeId() == tram.getId()) {
				sortedLines.add(line);
			}
		}
		
		for(oLine line : lines) {
			if(line.getTransportModeId() == bus.getId()) {
				sortedLines.add(line);
			}
		}
		
		for(oLine line : lines) {
			if(line.getTransportModeId() == coach.getId()) {
				sortedLines.add(line);
			}
		}
		
		for(oLine line : lines) {
			if(line.getTransportModeId() == school.getId()) {
				sortedLines.add(line);
			}
		}
		
		for(oLine line : lines) {
			if(line.getTransportModeId() == train.getId()) {
				sortedLines.add(line);
			}
		}

		for(oLine line : lines) {
			// Lines whose mode is none of the six go last, in sorted order; this relies on oLine
			// equality through contains.
			if(!sortedLines.contains(line)) {
				sortedLines.add(line);
			}
		}
		
		return sortedLines;
	}

	
	/**
	 * Return a sorted list of lines for a list of lines
	 * @param lines the list to sort
	 * @return the sorted list
	 */
	public static ArrayList<oLine> getSortedLinesDisruptions (List<oLine> lines) {
		
		// sort by number
		Collections.sort(lines, new NaturalOrderComparator(true));
		
		// The caller's list is already sorted in place; the returned list is a new ArrayList
		// holding the same elements.
		ArrayList<oLine> sortedLines = new ArrayList<oLine>();
		sortedLines.addAll(lines);
		
		return sortedLines;
	}
}
