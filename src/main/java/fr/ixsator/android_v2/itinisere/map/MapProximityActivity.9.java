package fr.ixsator.android_v2.itinisere.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import com.google.android.gms.maps.OnMapReadyCallback;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.services.IServiceGpsCallback;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.map.SmartmovesMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;
import fr.ixsator.android_v2.object.oCategoryPlace;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oParking;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.ODSelectionWSHelper;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "DefaultLocale", "HandlerLeak" })
public class MapProximityActivity extends SmartmovesMapActivity implements OnMapReadyCallback, ODSelectionWSHelper.Delegate, ActionBar.OnNavigationListener, SelectRunnableCallback, IServiceGpsCallback
{
	private static final String TAG = MapProximityActivity.class.getSimpleName();

	public static List<ProximityLayerType> enableLayers = new ArrayList<ProximityLayerType>(); 
	
	private Context context;
	
	private List<ProximityLayerType> layers = new ArrayList<ProximityLayerType>();

	// Families whose layers getEnableLayers leaves out.
	private final List<ProximityFamily> disableFamilies = new ArrayList<ProximityFamily>(
			Arrays.asList(ProximityFamily.STOPS, ProximityFamily.DISRUPTIONS));
	
	private SmartmovesDB DB = null;
	
	private int searchType;

	// To select a trip point category of place in local db
	private Pair<Integer, Object> placeForCategory(int id, int category, JSONObject jTripPoint) {
		
		int tpType = 2;
		Object place = null;

		if ((searchType == 0 || searchType == 8) && category == getResources().getInteger(R.integer.category_place_bikestation)) {
			tpType = 8;
			place = DB.getBikeStation(id);

		} else if ((searchType == 0 || searchType == 9) && category == getResources().getInteger(R.integer.category_place_parkandride)) {
			tpType = 9;
			place = DB.getParking(id);

		} else {
			if (!getResources().getBoolean(R.bool.externalTripPlanner)) {
				place = DB.getPlace(id);
	
				// For intersection, add in DB if not found
				if (category == getResources().getInteger(R.integer.category_place_intersection)) {

					if (place == null) {
						// insert intersection into DB
						place = insertIntersection(id, jTripPoint);
					} else {
						Logger.getLogger().d(TAG, "Found intersection: " + id + ", " + ((oPlace) place).getName());
					}
				}

			} else { // externalTripPlanner

				// With the external trip planner, the point is built from the JSON alone, and the
				// local DB is not read.
				oExternalTripPoint externalTripPoint = new oExternalTripPoint();
				JSONObject jTripPointLocality = null;
				try {
					jTripPointLocality = jTripPoint.getJSONObject("Locality");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				externalTripPoint.setId(id);
				externalTripPoint.setType(tpType);
				externalTripPoint.setName(jTripPoint.optString("Name", ""));
				// Falls back to the literal "CityName" when Locality is absent or has no Name.
				externalTripPoint.setCityName(jTripPointLocality != null ? jTripPointLocality.optString("Name", "CityName") : "CityName");
				externalTripPoint.setLatitude(jTripPoint.optString("Latitude", ""));
				externalTripPoint.setLongitude(jTripPoint.optString("Longitude", ""));
				// A missing LocalityId gives 0. A non-numeric value throws NumberFormatException.
				externalTripPoint.setLocalityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));

				place = externalTripPoint;
			}
		}

		if (place == null) {
			Logger.getLogger().e(TAG, "Place not found in db for id: " + id + " category: " + category, null);
		}

		return place != null ? new Pair<Integer, Object>(tpType, place) : null;
	}
	
	// Build pointTypes parameter depending on search type
	private String pointTypesParameter()
	{
		final String pointTypesStop = "Stop_Place";
		final String pointTypesStopDeparture = "Boarding_Position";
		final String pointTypesPlace = "Poi";
		final String pointTypesAddress = "Address";
		final String pointTypesAll = "Address|Poi";

		String pointTypes = "";

		switch (searchType) {
			case 0:
				pointTypes = "";
				break;
			case 1:
				pointTypes = pointTypesStopDeparture;
				break;
			case 2:
				pointTypes = pointTypesPlace;
				break;
			case 3:
			case 7:
				pointTypes = pointTypesAddress;
				break;
			case 6:
				pointTypes = pointTypesStop;
				break;
			case 8:
			case 9:
				pointTypes = pointTypesPlace;
				break;
			case 1000:
				pointTypes = pointTypesAll;
				break;
			default:
				break;
		}

		return pointTypes;
	}

	// Add categoryIds parameter if any
	private String categoryIdsParameter() {
		String categoryIds =  "";
		if (searchType == 2) {
			categoryIds = getCategoryIdsFor("place");
		} else if (searchType == 8) {
			categoryIds = getCategoryIdsFor("bikestation");
		} else if (searchType == 9) {
			categoryIds = getCategoryIdsFor("parkandride");
		}
		return categoryIds;
	}

	private String getCategoryIdsFor(String placeType) {
		return Tools.getCategoryIdsFor(context, placeType, "|");
	}

	// Insert intersection into DB
	private oPlace insertIntersection(int id, JSONObject jTripPoint) {

		oPlace place = new oPlace();
		place.setId(id);
		place.setName(jTripPoint.optString("Name", ""));
		place.setCategoryType(getResources().getInteger(R.integer.category_place_intersection));
		place.setLatitude(jTripPoint.optString("Latitude", ""));
		place.setLongitude(jTripPoint.optString("Longitude", ""));
		place.setCityId(Integer.parseInt(jTripPoint.optString("LocalityId", "0")));
		DB.insertPlace(place);

		oCategoryPlace categoryPlace = new oCategoryPlace();
		categoryPlace.setId(id);
		categoryPlace.setType(getResources().getInteger(R.integer.category_place_intersection));
		DB.insertCategoryPlace(categoryPlace);

		Logger.getLogger().d(TAG, "Sucessfully added intersection: " + id + ", " + place.getName());

		return place;
	}

	public void addStreetsInList(Cursor cStreets, ArrayList<ISortable<?, String>> list, String sortOrder, String originalSearch)
	{
		oStreet objStreet;
		oCity objCity;
		
		// In order to select the street which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		int sizePhoneticWords = listPhoneticWords.size();
		int countWordCommon;
		
		if (cStreets != null && cStreets.moveToFirst())
		{
			do
			{
				objStreet = new oStreet();			
				objStreet.setCityId(cStreets.getInt(2));
				objStreet.setNamePhonetic(cStreets.getString(6));
				objCity = objStreet.getCity();
				
				countWordCommon = 0;
				for (String phoneticW: listPhoneticWords)
				{
					if (objStreet.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					
					if (objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				if (countWordCommon >= sizePhoneticWords)
				{
					objStreet = DB.buildStreetFromCursor(cStreets);
					objStreet.setOrder(sortOrder);
					list.add(objStreet);
				}
				
			} while (cStreets.moveToNext());
		}	
		// This method owns the cursor and closes it after the loop, including when it has no rows.
		if (cStreets != null)
			cStreets.close();
	}
	
	@Override
	public void addStreetsInList(
			Cursor cStreets,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oCity objCity;
		oStreet objStreet;
		String name, cityName;
		
		// In order to select the street which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;		
		// The multi-word ranking keeps a head block of the best matches. Example with two search
		// words (sizeWords = 2): A scores 2 and goes to index 0 (position 1, level 2); B scores 2
		// and goes to index 1; C scores 3 and goes to index 0 (position 2, level 3); D scores 2
		// and goes to index 2. The result is C, A, D, B.
		int bestWordsPosition = 0; // List position where the first street with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a street a first one place
		
		// In order to select the street which begins with the searched word
		String s = originalSearch.toLowerCase();
		
		if (cStreets != null && cStreets.moveToFirst())
		{
			do
			{
				// Returns as soon as the runnable is stopped. Items already added stay in both
				// lists.
				if (sr.isStopped())
					return;
				
				objStreet = new oStreet();
				objStreet.setCityId(cStreets.getInt(2));
				objStreet.setNamePhonetic(cStreets.getString(6));
				objCity = objStreet.getCity();

				// Only the city id and phonetic name are read here, so a row is fully built only
				// if at least one phonetic word matches. Columns 2 and 6 must match the street
				// cursor layout.
				countWordCommon = 0;
				for (String phoneticW: listPhoneticWords)
				{
					if (objStreet.getNamePhonetic() != null && objStreet.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				// With no phonetic words the count stays 0, so an empty search adds nothing.
				if (countWordCommon > 0)
				{
					objStreet = DB.buildStreetFromCursor(cStreets);
					objStreet.setOrder(sortOrder);					
					
					name = objStreet.getName().toLowerCase();					
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";
					
					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objStreet);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objStreet);
						}
						else
							listPhonetic.add(objStreet);
					}
					else
					{
						// Each word is counted once for the name and once for the city. A word
						// found in both counts twice, so the score runs up to 2 * sizeWords. One
						// word matching twice can reach the threshold alone.
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;
							
							if (cityName.contains(word))
								++countWordCommon;
						}
						
						// Full matches go into the head block. Partial matches go to the end of
						// list. Rows that matched only phonetically go to listPhonetic.
						if (countWordCommon >= sizeWords)
						{
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objStreet);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objStreet);
						}
						else
							if (countWordCommon > 0)
								list.add(objStreet);
							else
								listPhonetic.add(objStreet);
					}
				}
				
			} while (cStreets.moveToNext());
		}
		if (cStreets != null)
			cStreets.close();
	}
	
	@Override
	public void addPlacesInList(
			Cursor cPlaces,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oCity objCity;
		oPlace objPlace;
		String logicalName, cityName;
		
		// In order to select the place which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first place with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a place a first one place
		
		// In order to select the place which begins with the searched word
		String s = originalSearch.toLowerCase();
		
		if (cPlaces != null && cPlaces.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					return;
				
				// Columns 1 and 7 must match the place cursor layout. The full object is built
				// only after a phonetic hit.
				objPlace = new oPlace();
				objPlace.setCityId(cPlaces.getInt(1));
				objPlace.setNamePhonetic(cPlaces.getString(7));
				objCity = objPlace.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objPlace.getNamePhonetic() != null && objPlace.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}
				
				if (countWordCommon > 0)
				{
					objPlace = DB.buildPlaceFromCursor(cPlaces);
					objPlace.setOrder(sortOrder);	
					
					logicalName = objPlace.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";
					
					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (logicalName.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (logicalName.startsWith(s) || logicalName.startsWith(" " + s))
								list.add(0, objPlace);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objPlace);
						}
						else
							listPhonetic.add(objPlace);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (logicalName.contains(word))
								++countWordCommon;
							
							if (cityName.contains(word))
								++countWordCommon;
						}
						
						if (countWordCommon >= sizeWords)
						{
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objPlace);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objPlace);
						}
						else
							if (countWordCommon > 0)
								list.add(objPlace);
							else
								listPhonetic.add(objPlace);
					}
				}
			} while (cPlaces.moveToNext());
		}
		if (cPlaces != null)
			cPlaces.close();
	}
	
	@Override
	public void addBikeStationsInList(
			Cursor cBikeStations,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oBikeStation objBikeStation;
		String name, cityName;
		oCity objCity;
		
		// In order to select the BikeStation which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first BikeStation with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a BikeStation a first one BikeStation

		// In order to select the BikeStation which begins with the searched word
		String s = originalSearch.toLowerCase();

		if (cBikeStations != null && cBikeStations.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					return;

				// Columns 1 and 10 must match the bike station cursor layout.
				objBikeStation = new oBikeStation();
				objBikeStation.setCityId(cBikeStations.getInt(1));
				objBikeStation.setNamePhonetic(cBikeStations.getString(10));
				objCity = objBikeStation.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objBikeStation.getNamePhonetic() != null && objBikeStation.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}

				if (countWordCommon > 0)
				{
					objBikeStation = DB.buildBikeStationFromCursor(cBikeStations);
					objBikeStation.setOrder(sortOrder);

					name = objBikeStation.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";

					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objBikeStation);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objBikeStation);
						}
						else
							listPhonetic.add(objBikeStation);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;

							if (cityName.contains(word))
								++countWordCommon;
						}

						if (countWordCommon >= sizeWords)
						{
							// find a better matching
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objBikeStation);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objBikeStation);
						}
						else
						{
							if (countWordCommon > 0)
								list.add(objBikeStation);
							else
								listPhonetic.add(objBikeStation);
						}
					}
				}
			} while (cBikeStations.moveToNext());
		}
		if (cBikeStations != null)
			cBikeStations.close();
	}

	@Override
	public void addParkingsInList(
			Cursor cParkings,
			ArrayList<ISortable<?, String>> list,
			ArrayList<ISortable<?, String>> listPhonetic,
			String sortOrder,
			String originalSearch, 
			StoppableRunnable sr)
	{
		oParking objParking;
		String name, cityName;
		oCity objCity;

		// In order to select the parking which has the more occurrence of the searched word
		ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);	
		ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
		int sizePhoneticWords = listPhoneticWords.size();
		int sizeWords = listWords.size();
		int countWordCommon;
		int bestWordsPosition = 0; // List position where the first parking with "bestWordsLevel" number of word(s) or more is added
		int bestWordsLevel = 0; // Level to declare a parking a first one parking

		// In order to select the parking which begins with the searched word
		String s = originalSearch.toLowerCase();

		if (cParkings != null && cParkings.moveToFirst())
		{
			do
			{
				if (sr.isStopped())
					return;

				// Columns 1 and 12 must match the parking cursor layout.
				objParking = new oParking();
				objParking.setCityId(cParkings.getInt(1));
				objParking.setNamePhonetic(cParkings.getString(12));
				objCity = objParking.getCity();
				countWordCommon = 0;

				for (String phoneticW: listPhoneticWords)
				{
					if (objParking.getNamePhonetic() != null && objParking.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
					if (objCity != null && objCity.getNamePhonetic() != null && objCity.getNamePhonetic().contains(phoneticW))
						++countWordCommon;
				}

				if (countWordCommon > 0)
				{
					objParking = DB.buildParkingFromCursor(cParkings);
					objParking.setOrder(sortOrder);

					name = objParking.getName().toLowerCase();
					cityName = (objCity != null && objCity.getName() != null) ? objCity.getName().toLowerCase() : "";

					// If keyword is one word
					if (sizePhoneticWords <= 1)
					{
						if (name.contains(s))
						{
							// if the first word in the name is identical, or begins with the keyword, added first
							if (name.startsWith(s) || name.startsWith(" " + s))
								list.add(0, objParking);
							else
								// if normal phonetic word, added at the end of the list
								list.add(objParking);
						}
						else
							listPhonetic.add(objParking);
					}
					else
					{
						countWordCommon = 0;
						for (String word: listWords)
						{
							if (name.contains(word))
								++countWordCommon;

							if (cityName.contains(word))
								++countWordCommon;
						}

						if (countWordCommon >= sizeWords)
						{
							// find a better matching
							if (countWordCommon > bestWordsLevel)
							{
								list.add(0, objParking);
								++bestWordsPosition;
								bestWordsLevel = countWordCommon;
							}
							else
								list.add(bestWordsPosition, objParking);
						}
						else
						{
							if (countWordCommon > 0)
								list.add(objParking);
							else
								listPhonetic.add(objParking);
						}
					}
				}
			} while (cParkings.moveToNext());
		}
		if (cParkings != null)
			cParkings.close();
	}

	// enableLayers is static, so it is shared by all instances. It is filled once from layers.
	// After that, changes to layers or disableFamilies are not seen. If layers is empty, the list
	// stays empty and this check runs again on every call.
	public List<ProximityLayerType> getEnableLayers() {
		
		if (enableLayers.isEmpty()) {
			for (ProximityLayerType layerType : layers) {
				final ProximityFamily family = layerType.getFamily();
	
				// Layers in the STOPS and DISRUPTIONS families are never enabled.
				if (!disableFamilies.contains(family)) {
					if (layerType.getFamily() == ProximityFamily.PLACES && layerType.getTitle() == R.string.mapproximity_activity_map_display_public_places ) {
						// the public places layer is never enabled
					} else {
						enableLayers.add(layerType);
					}
				}
			}
		}
		return enableLayers;
	}
	
	// Builds a new list on each call. A layer is visible when its own setting, or its default when
	// the setting is unset, is true.
	public List<ProximityLayerType> getVisibleLayers() {
		
		List<ProximityLayerType> visibleLayers = new ArrayList<ProximityLayerType>();
		
		for (ProximityLayerType layerType : getEnableLayers()) {
			if (SettingsManager.getBoolean(context, layerType.getSettingKey(), layerType.getDefaultSetting())) {
				
				visibleLayers.add(layerType);
			}
		}
		return visibleLayers;
	}
	
	// A TimerTask runs on the timer's thread, so the search is posted to the UI thread. The
	// keyword is fixed when the task is created.
	private class WSSearchLaunch extends TimerTask
	{
		private String keyword;

		WSSearchLaunch(String keyword)
		{
			this.keyword = keyword;
		}

		@Override
		public void run()
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					wsSearchLaunch(keyword);
				}
			});
		}
	}
}
