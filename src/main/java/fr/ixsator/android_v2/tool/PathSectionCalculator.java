/*
 * Keeps an ordered list of Locations that make up a path, filled point by point or from a Geometry
 * route, and picks points along it. computeSection walks the path to the point at a given fraction
 * of its total length, and computeMiddle asks for the fraction 0.5. setGeometry and reset clear
 * the list, so calls made after them see only the new points.
 */
package fr.ixsator.android_v2.tool;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

public class PathSectionCalculator {
	List<Location> steps = new ArrayList<Location>();
	
	public void addStep(Location loc) {
		steps.add(loc);
	}
	
	public void addStep(double lat, double lng) {
		Location newLoc = new Location("");
		newLoc.setLatitude(lat);
		newLoc.setLongitude(lng);
		addStep(newLoc);
	}
	
	public void addGeometry(Geometry geom) {
		for(LatLng loc : geom.getGeometryRoute()) {
			Location newLoc = new Location("");
			newLoc.setLatitude(loc.latitude);
			newLoc.setLongitude(loc.longitude);
			addStep(newLoc);
		}
	}
	
	public void setGeometry(Geometry geom) {
		this.reset();
		this.addGeometry(geom);
	}
	
	public void reset() {
		steps.clear();
	}
	
	/**
	 * Returns the first step whose straight-line distance in metres from the first step exceeds
	 * bestItem/2. Integer division applies, so bestItem 301 gives a threshold of 150. If no step
	 * is far enough, the stored first step itself is returned; an empty path gives null.
	 */
	public Location computeMiddleAboutBestItem(int bestItem) {
		Location aimedLoc = null;
		
		if(steps.isEmpty()) {
			aimedLoc = null;
		}
		else if(steps.size() == 1) {
			aimedLoc = steps.get(0);
		}
		else {
			// Distances are measured from the first step
			Location stepBefore = steps.get(0);
			Location step;
			
			for(int i = 1; i < steps.size(); i++) {
				step = steps.get(i);
				float stepLength = stepBefore.distanceTo(step);
				if(stepLength > bestItem/2) {
					return step;
				}
			}
			aimedLoc = steps.get(0);
		}
		return aimedLoc;
	}
	
	public Location computeMiddle() {
		return computeSection(0.5f);
	}
	
	/**
	 * Returns null for an empty path or a fraction outside 0 to 1, and the stored point for a
	 * one-point path. Otherwise it returns a new Location, interpolated linearly in latitude and
	 * longitude inside the segment that contains the target distance.
	 */
	public Location computeSection(float fraction) {
		Location aimedLoc;
		
		// Invalid callup 
		if(steps.isEmpty() || fraction > 1 || fraction < 0) {
			aimedLoc = null;
		}
		// The unique step is centered point
		else if(steps.size() == 1) {
			aimedLoc = steps.get(0);
		}
		// Computing of the middle
		else {
			float cumulatedDistance, aimedDistance, stepLength, aimedDistanceInStepCenter, aimedDistanceInStepEnd;
			int stepIndex = 0;
			Location stepBefore = steps.get(0);
			Location step = steps.get(0);
			Location aimedLocationOfStep = step;
			Location aimedLocationOfStepAfter = step;
			cumulatedDistance = 0;
			aimedDistance = 0;
			stepLength = 0;
			aimedDistanceInStepCenter = 0;
			aimedDistanceInStepEnd = 0;
			
			// The outer loop sums segment lengths in metres, while the inner loop advances whole
			// segments until their running end covers the target. aimedDistanceInStepCenter then
			// holds the start of that segment. For segments of 100 m and 300 m at fraction 0.5,
			// the target is 200 m and the second segment starts at 100 m. The ratio is
			// (200-100)/300, a third of the way from the second point to the third.
			for(int i = 1; i < steps.size(); i++) {
				step = steps.get(i);
				float newStepLength = stepBefore.distanceTo(step);
				cumulatedDistance += newStepLength;
				aimedDistance = fraction * cumulatedDistance;
				while(aimedDistance > aimedDistanceInStepEnd && stepIndex < steps.size()-1) {
					aimedDistanceInStepCenter = aimedDistanceInStepEnd;
					aimedLocationOfStep = steps.get(stepIndex);
					aimedLocationOfStepAfter = steps.get(stepIndex+1);
					stepLength = aimedLocationOfStep.distanceTo(aimedLocationOfStepAfter);
					aimedDistanceInStepEnd += stepLength;
					stepIndex++;
				}
				stepBefore = step;
			}
			// With a zero-length segment, as at fraction 0, the ratio is 0 and the result lands on
			// the segment's first point.
			double aimedRatioInStep = stepLength > 0 ? (aimedDistance - aimedDistanceInStepCenter)/stepLength : 0;
			double aimedLat = aimedLocationOfStep.getLatitude() + (aimedLocationOfStepAfter.getLatitude() - aimedLocationOfStep.getLatitude()) * aimedRatioInStep;
			double aimedLng = aimedLocationOfStep.getLongitude() + (aimedLocationOfStepAfter.getLongitude() - aimedLocationOfStep.getLongitude()) * aimedRatioInStep;
			aimedLoc = new Location("");
			aimedLoc.setLatitude(aimedLat);
			aimedLoc.setLongitude(aimedLng);
		}
		return aimedLoc;
	}
}
