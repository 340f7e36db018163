/*
 * Hooks a background search uses to fill and cache its results. SelectRunnable clears the adapter
 * first. For each kind, it passes the cursor, a direct-match list, a phonetic-match list and
 * itself (to check for stopping) to an add method. It then caches or restores that kind's list,
 * and calls endProgress at the end or after a RuntimeException.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.database.Cursor;

import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.tool.StoppableRunnable;

import java.util.ArrayList;

public interface SelectRunnableCallback {

	/**
	 * SelectRunnable shows the returned list whenever a new search finds nothing of that kind.
	 */
	public ArrayList<Object> getOldList(PointType pointType);
	
	public void setOldList(ArrayList<Object> list, PointType pointType);
	
	public void addBikeStationsInList(Cursor cBikes, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr);
	
	public void addParkingsInList(Cursor cParkings, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr);

	public void addPlacesInList(Cursor cPlaces, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr);

	public void addStreetsInList(Cursor cStreets, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr);
	
	public void clearAdapter();
	
	public void endProgress();
}
