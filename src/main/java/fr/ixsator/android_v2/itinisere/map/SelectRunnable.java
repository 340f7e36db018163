package fr.ixsator.android_v2.itinisere.map;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;

/**
 * Searches the local database in the background for each requested type and posts each type's
 * result list to the handler as its own Message.
 */
public class SelectRunnable extends StoppableRunnable {

	private final static String TAG = SelectRunnable.class.getSimpleName();
	
	private final String selection;
	private final SelectRunnableCallback selectRunnableCallback;
	private final Handler selectHandler;
	private final int searchType;
	/**
	 * Each list is cut to cursorLimit-1 items, so 150 matches give 99 posted results.
	 */
	private int cursorLimit = 100;
	private String[] categories;
	private final SmartmovesDB database;
	
	public SelectRunnable(final SelectRunnableCallback selectRunnableCallback,
			   				final Handler selectHandler,
							final String selection,
							final int searchType,
							final String[] categories) {
		this.database = G.app.getDB();
		
		this.selectHandler = selectHandler;
		this.searchType = searchType;
		this.selectRunnableCallback = selectRunnableCallback;
		this.categories = categories;
		
		//Préparer la chaine de recherche (mots à ignorer, espaces multiples)
		SearchInputCleaning searchInputCleaning = new SearchInputCleaning();
		// The cleaned selection is used both to extract the street patterns and to rank matches by
		// words.
		this.selection	= searchInputCleaning.cleanBeforeSearch(selection);
	}

	@Override
	public void stoppableRun() {
		
		try {
			Logger.getLogger().d(TAG, "Begining background local search");
			ArrayList<Object> ListStops = new ArrayList<Object>();
			ArrayList<Object> ListBikeStations = new ArrayList<Object>();
			ArrayList<Object> ListParkings = new ArrayList<Object>();
			ArrayList<Object> ListPlaces = new ArrayList<Object>();
			ArrayList<Object> ListStreets = new ArrayList<Object>();
			String sStreet = Tools.getStreetNamePattern(selection); //Permet d'obtenir le nom de la rue (chaine de caractère)
			String sStreetNumber = Tools.getStreetNumberPattern(selection); //Permet d'obtenir le numéro de la rue (chaine de caractère)
			
			// The adapter is cleared before any list is posted, so the lists posted next replace
			// earlier results.
			selectRunnableCallback.clearAdapter();

			//Mapping of the search term with the dedicated type of search (each of them is independent)
			if((searchType == 0) || (searchType == 1)) {
				final Cursor cStops = database.getStopsByName(sStreet, -1, true);
				// Each isStopped() return skips endProgress(), since the finally block only logs.
				if (isStopped()) { if (cStops != null) cStops.close(); return; }
				final ArrayList<ISortable<?, String>> stops = new ArrayList<ISortable<?, String>>();
				final ArrayList<ISortable<?, String>> stopsPhonetic = new ArrayList<ISortable<?, String>>();
				addStopsInList(cStops, stops, stopsPhonetic, "oStop.logicalname", selection, this);
				if (isStopped()) return;

				// Phonetic-only matches are appended after the word matches, so they are always
				// ranked last.
				stops.addAll(stopsPhonetic);
				if (isStopped()) return;
				// With no results the previous list for this type is posted again. The stored list
				// is replaced only when the new search found something.
				if (stops.size() == 0) {
					ListStops = selectRunnableCallback.getOldList(PointType.STOP);
				}
				else if (stops.size() > cursorLimit-1) {
					ListStops.addAll(stops.subList(0, cursorLimit-1));
				}else {
					ListStops.addAll(stops);
				}
				if (stops.size() > 0) {
					selectRunnableCallback.setOldList(ListStops, PointType.STOP);
				}
				
				// Every message keeps the default what value, so the handler gets only the list in
				// obj.
				Message msg = Message.obtain();
				msg.obj = ListStops;
				selectHandler.sendMessage(msg);
			}
			
			//Mapping of the search term with the dedicated type of search (each of them is independent)
			if((searchType == 0) || (searchType == 8)) {
				final Cursor cBikestations = database.getBikeStationAvailabilitiesAndPlacesByName(sStreet, -1, true);
				if (isStopped()) { if (cBikestations != null) cBikestations.close(); return; }
				final ArrayList<ISortable<?, String>> bikestations = new ArrayList<ISortable<?, String>>();
				final ArrayList<ISortable<?, String>> bikestationsPhonetic = new ArrayList<ISortable<?, String>>();
				selectRunnableCallback.addBikeStationsInList(cBikestations, bikestations, bikestationsPhonetic, "oBikeStation.name", selection, this);
				if (isStopped()) return;

				// Word matches are cut to 200 before phonetic ones are added. With 250 word
				// matches and 30 phonetic ones, 230 remain and the first 99 posted are all word
				// matches.
				while (bikestations.size() > 200) {
					bikestations.remove((bikestations.size()-1));
				}
				if (isStopped()) return;
				bikestations.addAll(bikestationsPhonetic);
				if (isStopped()) return;
				if (bikestations.size() == 0) {
					ListBikeStations = selectRunnableCallback.getOldList(PointType.BIKE);
				}
				else if (bikestations.size() > cursorLimit-1) {
					ListBikeStations.addAll(bikestations.subList(0, cursorLimit-1));
				}else {
					ListBikeStations.addAll(bikestations);
				}
				if (bikestations.size() > 0) {
					selectRunnableCallback.setOldList(ListBikeStations, PointType.BIKE);
				}
				
				Message msg = Message.obtain();
				msg.obj = ListBikeStations;
				selectHandler.sendMessage(msg);
			}
			
			//Mapping of the search term with the dedicated type of search (each of them is independent)
			if((searchType == 0) || (searchType == 9)) {
				final Cursor cParkings = database.getParkingAvailabilitiesAndPlacesByName(sStreet, -1, true);
				if (isStopped()) { if (cParkings != null) cParkings.close(); return; }
				final ArrayList<ISortable<?, String>> parkings = new ArrayList<ISortable<?, String>>();
				final ArrayList<ISortable<?, String>> parkingsPhonetic = new ArrayList<ISortable<?, String>>();
				selectRunnableCallback.addParkingsInList(cParkings, parkings, parkingsPhonetic, "oParking.name", selection, this);
				if (isStopped()) return;

				while (parkings.size() > 200) {
					parkings.remove((parkings.size()-1));
				}
				if (isStopped()) return;
				parkings.addAll(parkingsPhonetic);
				if (isStopped()) return;
				if (parkings.size() == 0) {
					ListParkings = selectRunnableCallback.getOldList(PointType.PARKING);
				}
				else if (parkings.size() > cursorLimit-1) {
					ListParkings.addAll(parkings.subList(0, cursorLimit-1));
				}else {
					ListParkings.addAll(parkings);
				}
				if (parkings.size() > 0) {
					selectRunnableCallback.setOldList(ListParkings, PointType.PARKING);
				}
				
				Message msg = Message.obtain();
				msg.obj = ListParkings;
				selectHandler.sendMessage(msg);
			}
			
			//Mapping of the search term with the dedicated type of search (each of them is independent)
			if((searchType == 0) || (searchType == 2) || (searchType == 1000)) {
				// The categories passed to the constructor filter the places.
				final Cursor cPlaces = database.getAllPlacesByName(sStreet, -1, true, categories, true);
				if (isStopped()) { if (cPlaces != null) cPlaces.close(); return; }
				final ArrayList<ISortable<?, String>> places = new ArrayList<ISortable<?, String>>();
				final ArrayList<ISortable<?, String>> placesPhonetic = new ArrayList<ISortable<?, String>>();
				selectRunnableCallback.addPlacesInList(cPlaces, places, placesPhonetic, "oStop.name", selection, this);
				if (isStopped()) return;

				while (places.size() > 200) {
					places.remove((places.size()-1));
				}
				if (isStopped()) return;
				places.addAll(placesPhonetic);
				if (isStopped()) return;
				if (places.size() == 0) {
					ListPlaces = selectRunnableCallback.getOldList(PointType.PLACE);
				}
				else if (places.size() > cursorLimit-1) {
					ListPlaces.addAll(places.subList(0, cursorLimit-1));
				}else {
					ListPlaces.addAll(places);
				}
				if (places.size() > 0) {
					selectRunnableCallback.setOldList(ListPlaces, PointType.PLACE);
				}
				
				Message msg = Message.obtain();
				msg.obj = ListPlaces;
				selectHandler.sendMessage(msg);
			}
			
			//Mapping of the search term with the dedicated type of search (each of them is independent)
			if((searchType == 0) || (searchType == 3) || (searchType == 1000)) {
				Cursor cStreets;
				//Si le numéro de rue est rempli
				if(sStreetNumber.length()>0) {
					cStreets = database.getStreetsByNameAndNumber(sStreet, sStreetNumber, -1, true);
				}
				else {
					cStreets = database.getStreetsByName(sStreet, -1, true);
				}
				if (isStopped()) { if (cStreets != null) cStreets.close(); return; }
				final ArrayList<ISortable<?, String>> streets = new ArrayList<ISortable<?, String>>();
				final ArrayList<ISortable<?, String>> streetsPhonetic = new ArrayList<ISortable<?, String>>();
				selectRunnableCallback.addStreetsInList(cStreets, streets, streetsPhonetic, "oStreet.name", selection, this); //Permet d'ajouter les adresses
				if (isStopped()) return;

				while (streets.size() > 200) {
					streets.remove((streets.size()-1));
				}
				if (isStopped()) return;
				streets.addAll(streetsPhonetic);
				if (isStopped()) return;
				if (streets.size() == 0) {
					ListStreets = selectRunnableCallback.getOldList(PointType.STREET);
				}
				else if (streets.size() > cursorLimit-1) {
					ListStreets.addAll(streets.subList(0, cursorLimit-1));
				}else {
					ListStreets.addAll(streets);
				}
				if (streets.size() > 0) {
					selectRunnableCallback.setOldList(ListStreets, PointType.STREET);
				}
				
				Message msg = Message.obtain();
				msg.obj = ListStreets;
				selectHandler.sendMessage(msg);
			}

			// Reached only when every requested type ran without being stopped.
			selectRunnableCallback.endProgress();
			
			Logger.getLogger().d(TAG, "Ending background local search");
		}
		catch(RuntimeException e) {
			// Progress is also ended when a runtime error cuts the search short.
			selectRunnableCallback.endProgress();
			Logger.getLogger().e(TAG, "Error in local background search", e);
		}
		finally
		{
			Logger.getLogger().d(TAG, "Exiting background local search");
		}
	}
	
	//Private method for the stops
	private void addStopsInList(Cursor cStops, ArrayList<ISortable<?, String>> list, ArrayList<ISortable<?, String>> listPhonetic, String sortOrder, String originalSearch, StoppableRunnable sr) {
		int countWordInCommon_city;
		int countWordInCommon_logicalname;
		
		//Position qui va permettre de placer les suggestions contenant plusieurs fois le mot recherché en premier dans la liste
		//Principe, on ajoute les meilleurs items à l'index de départ, puis les suivants juste après eux (raison de l'incrément par la suite)
		int bestWordsPosition=0;
		
		//Indice de bon mot constaté dans le nom logique qui permet de savoir si on a trouvé un meilleur mot que le précédent (donc faut déplacer autrement en haut)	
		int bestWordsLevel=0;
		
		//On prépare la recherche
    	ArrayList<String> listPhoneticWords = Tools.getListPhoneticWordsPattern(originalSearch);
    	ArrayList<String> listWords = Tools.getListWordsPattern(originalSearch);
    	
    	int sizePhoneticWords = listPhoneticWords.size();
    	int sizeWords = listWords.size();
    	
		String s = originalSearch.toLowerCase();
		
		// moveToFirst() returns false for an empty cursor. The walk then goes from last to first,
		// so the stops inserted at index 0 end up in cursor order.
		if (cStops != null && cStops.moveToFirst()) {
			cStops.moveToLast();
			//Parcours du cursor du dernier au premier élément
			while (!cStops.isBeforeFirst()) {
				
				if (sr.isStopped()) {
					cStops.close();
					return;
				}
				
				// A partial stop built from columns 1 and 9 is enough for the phonetic filter. The
				// full stop is built only for candidates that pass it.
				oStop objStop = new oStop();
				objStop.setCityId(cStops.getInt(1));
				objStop.setLogicalNamePhonetic(cStops.getString(9));
				
				//On prépare l'objet ville qui va permettre d'intercepter le nom phonétique de la ville
				oCity objCity = objStop.getCity();
				
				//Initialisation du(des) compte(s)
				countWordInCommon_city = 0;
				countWordInCommon_logicalname = 0;
				
				//On regarde si le nom phonétique de l'arrêt ou de la ville contient chaque mot phonétique recherché
				for (String phoneticW : listPhoneticWords) {
					if ((objStop.getLogicalNamePhonetic()!=null) && (objStop.getLogicalNamePhonetic().contains(phoneticW))) {
						countWordInCommon_logicalname++;
					}
					
					if ((objCity!=null) && (objCity.getNamePhonetic()!=null) && (objCity.getNamePhonetic().contains(phoneticW))) {
						countWordInCommon_city++;
					}
		       	}
				
				// A stop must share at least one phonetic word with its logical name or its city,
				// otherwise it is dropped entirely.
				int countWordCommonPhonetic = countWordInCommon_logicalname + countWordInCommon_city;
				//On doit avoir au moins 1 mots en commun avec le logical name ou la ville
				if (countWordCommonPhonetic > 0) {
					//On prépare l'objet arrêt complet à partir du cursor
					objStop = database.buildStopFromCursor(cStops);
					objStop.setOrder(sortOrder);
					
					//On mets tout cela en minuscule pour la comparaison afin d'y dénicher beaucoup pour pas avoir à constituer des combinaisons
					String logicalName = "";
					String cityName = "";
					int countWordCommon = 0;
					if(objStop.getLogicalName()!=null) {
						logicalName = objStop.getLogicalName().toLowerCase();
					}
					if(objCity!=null && objCity.getName()!=null) {
						cityName = objCity.getName().toLowerCase();
					}
					
					// A candidate can only get here with at least one phonetic word, so this
					// branch means exactly one. Stops whose name starts with the search go to the
					// front, other name matches go to the end, and city-only matches go to the
					// phonetic list.
					if(sizePhoneticWords<=1) {
						//Si le nom logique contient la recherche, on regarde s'il commence par le mot
						if(logicalName.contains(s)) {
							//Si la chaine commence par le mot recherché
							if((logicalName.startsWith(s) || logicalName.startsWith(" " + s))) {
								list.add(0, objStop);
							}
							else {
								//On bascule
								list.add(objStop);					
							}
						}
						
						//Sinon, cela veut dire qu'on l'a ajouté dans la chaine alternative, sur la ville, donc on balance simplement en bas
						else {								
							listPhonetic.add(objStop);
						}
					}
					else {
						//On va compter le nombre de mots identiques entre les mots recherchés et le nom logique pour avoir des résultats propres
						for (String w : listWords ) {
							if (logicalName.contains(w)) {
								//Ajout d'une valeur pour sentir la pertinence par rapport à la recherche globale
								countWordCommon++;
							}
							
							//On va chercher sur la ville
							if (cityName.contains(w)) {
								//Ajout d'une valeur pour sentir la pertinence par rapport à la recherche globale
								countWordCommon++;
							}
						}
						//On veux savoir si on sature
						if(countWordCommon>=sizeWords) {
							
							//Le top 1 des meilleurs
							if(countWordCommon>bestWordsLevel) {

								list.add(0, objStop);
								
								//On passe en second
								bestWordsPosition++;
	
								//On change le niveau du mieux trouvé
								bestWordsLevel = countWordCommon;
							}
							
							//les moins biens, se placent juste au niveau du champion
							else {								
								list.add(bestWordsPosition, objStop);
							}
						}
						
						//Si l'ajout se fait dans au moins une des 2 chaines, mais qu'il ne contient pas tous les mots, on les place dernières
						//Mais on les garde à l'intérieur!
						else {
							// Partial word matches go to the end of the main list, and candidates
							// matching no word go to the phonetic list.
							if(countWordCommon>0) {					
								//On ajoute dans la même chaine, on attend que l'adapter le déplace si besoin
								list.add(objStop);					
							}
							
							//Mais sinon, cela veut dire qu'on l'a ajouté dans la chaine alternative, sur la ville, donc on balance simplement en bas
							else {								
								listPhonetic.add(objStop);
							}
						}
					}
				}
				
				cStops.moveToPrevious();
			}
		}
		
		//fermeture du cursor après traitement
		if (cStops != null) {
			cStops.close();
		}
	}
}
