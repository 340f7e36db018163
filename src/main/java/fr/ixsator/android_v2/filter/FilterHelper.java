/*
 * Turns the boolean filter preferences into the lists of network, transport and transport-mode
 * values that pass a given filter. For each network or transport read from the app database, and
 * for each TransportMode constant, it builds a preference key from a FilterType prefix plus the id
 * or mode name, then reads it through SettingsManager. The default is true, so anything never
 * switched off counts as selected. The int[] variants call the matching list method and copy its
 * values in the same order.
 */
package fr.ixsator.android_v2.filter;

import android.content.Context;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.TransportMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for collecting the ids and modes enabled in the filter settings.
 *
 */
public
class FilterHelper {
	
	/**
	 * Tag used for every debug log line of this class.
	 */
	private static final String TAG = FilterHelper.class.getSimpleName();
	//********************************OPERATORS****************************************************//
	//on renvoie une List de Integer contenant les id des Operateurs a filtrer.
	public static ArrayList<Integer> getFilteredProvidersAsList(Context context, FilterType filter) {
		ArrayList<Integer> providerIds = new ArrayList<Integer>();
		
		List<oNetwork> providers = G.app.getDB().getAllNetworksAsList();
		for(oNetwork provider : providers) {
			// The key is the filter's provider prefix followed by the network id, so a prefix P
			// and id 7 give the key P7.
			String prefs_key = filter.getProviderPrefix() + provider.getId();
			// A missing preference defaults to true, so a network nobody has touched is still
			// included.
			if (SettingsManager.getBoolean(context, prefs_key, true)) {
				providerIds.add(provider.getId());
				Logger.getLogger().d(TAG,"provider added to list: "+provider.getId()+" key "+prefs_key);
			} else {
				Logger.getLogger().d(TAG,"provider NOT added to list: "+provider.getId()+" key "+prefs_key);
			}
			
		}
		
		// Ids keep the database order, and the list is empty when the database has no networks.
		return providerIds;
	}
	
	//renvoie d'un tableau d'int contenant les id des Opérateurs a filtrer.
	public static int[] getFilteredProviders(Context context, FilterType filter) {
		
		ArrayList<Integer> pr = getFilteredProvidersAsList(context, filter);
		// Unboxes the list into an array of the same size and order, so an empty list gives an
		// empty array.
		int[] ret = new int[pr.size()];
		for (int i=0; i < pr.size(); i++)
		{
			ret[i] = pr.get(i).intValue();
		}
		return ret;
	}

	//********************************TRANSPORTERS****************************************************//
	//on renvoie une List de Integer contenant les id des Transporters a filtrer.
	public static ArrayList<Integer> getFilteredTransportersAsList(Context context, FilterType filter) {
		ArrayList<Integer> providerIds = new ArrayList<Integer>();
		
		List<oTransport> transporters = G.app.getDB().getAllTransportsAsList();
		for(oTransport transporter : transporters) {
			// Transporter keys are built with getProviderPrefix as well, the same prefix used for
			// networks.
			String prefs_key = filter.getProviderPrefix() + transporter.getId();
			if (SettingsManager.getBoolean(context, prefs_key, true)) {
				providerIds.add(transporter.getId());
				Logger.getLogger().d(TAG,"transporter added to list: "+transporter.getId()+" key "+prefs_key);
			} else {
				Logger.getLogger().d(TAG,"transporter NOT added to list: "+transporter.getId()+" key "+prefs_key);
			}
			
		}
		
		return providerIds;
	}
	
	//renvoie d'un tableau d'int contenant les id des Transporters a filtrer.
		public static int[] getFilteredTransporters(Context context, FilterType filter) {
			
			ArrayList<Integer> pr = getFilteredTransportersAsList(context, filter);
			int[] ret = new int[pr.size()];
			for (int i=0; i < pr.size(); i++)
			{
				ret[i] = pr.get(i).intValue();
			}
			return ret;
		}
	//********************************MODES****************************************************//
	public static ArrayList<String> getFilteredTransportModes(Context context, FilterType filter) {
		ArrayList<String> transportModes = new ArrayList<String>();
		for (TransportMode transportMode : TransportMode.values()) {
			// The key is the filter's mode prefix plus the enum's mode name, and it defaults to
			// true like the id filters.
			if (SettingsManager.getBoolean(context, filter.getModePrefix()+transportMode.getModeName(), true)) {
				transportModes.add(transportMode.getModeName());
			}
		}
		return transportModes;
	}
	
	public static ArrayList<Integer> getFilteredTransportModeIdsAsList(Context context, FilterType filter) {
		ArrayList<Integer> transportModeIds = new ArrayList<Integer>();
		for (TransportMode transportMode : TransportMode.values()) {
			if (SettingsManager.getBoolean(context, filter.getModePrefix()+transportMode.getModeName(), true)) {
				
				// Looks up the database row for this mode name to get its numeric id.
				oTransportMode tm = (oTransportMode)G.app.getDB().getTransportModeByName(transportMode.getModeName());
				// An enabled mode with no matching database row is skipped, so this list can be
				// shorter than the one from getFilteredTransportModes.
				if (null != tm) {
					transportModeIds.add(tm.getId());
				}
			}
		}
		return transportModeIds;
	}
	
	public static int[] getFilteredTransportModeIds(Context context, FilterType filter) {
		
		// Same unboxing copy as the other int[] variants.
		ArrayList<Integer> pr = getFilteredTransportModeIdsAsList(context, filter);
		int[] ret = new int[pr.size()];
		for (int i=0; i < pr.size(); i++)
		{
			ret[i] = pr.get(i).intValue();
		}
		return ret;
	}
}
