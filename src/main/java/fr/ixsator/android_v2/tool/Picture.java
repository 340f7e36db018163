/*
 * Resolves drawable and string resource IDs for icons by building resource names at runtime and
 * looking them up with Resources.getIdentifier in the app's own package. The names come from
 * transport modes, operators, networks, place categories and disruption types. Lookups by
 * transport mode ID first load the mode from the app database held by G.app. Mode names then go
 * through getTransportModePictureName, which turns them into an icon suffix. Every name-based
 * lookup returns 0 when no resource of that name exists, so callers must check for 0, while
 * getDirectionPicture picks from fixed R.drawable constants.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

public class Picture {

    /**
     * Delegates with whiteMode false, so the plain "mode_<name>" drawable is looked up rather than
     * its "_white" variant.
     */
    public static int getPictureByTransportModeById(final Context context, final int transportModeID) {
        return getPictureByTransportModeById(context, transportModeID, false);
    }

	// Return Picture by Transport Mode ID
    public static int getPictureByTransportModeById(final Context context, final int transportModeID, boolean whiteMode) {

        int transportMode_ResourceID = 0;
        final SmartmovesDB DB = G.app.getDB();

        // The mode row comes from the app-wide database; an ID that matches no mode gives null,
        // and the method then returns 0.
        final oTransportMode oTr = (oTransportMode) DB.getTransportMode(transportModeID);

        if ( oTr != null ) {
            // Builds "mode_" plus the icon suffix, adding "_white" in white mode; for a mode named
            // TRAM this is "mode_tram_white" or "mode_tram".
            if (whiteMode)
                transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(oTr.getName()) + "_white", "drawable", context.getPackageName());
            else
                transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(oTr.getName()), "drawable", context.getPackageName());
        }

        return transportMode_ResourceID;
    }


    /**
     * Name-based counterpart of the ID lookup that skips the database, so any string is accepted.
     */
    public static int getPictureByTransportModeByName(final Context context, final String transportModeName) {
        return getPictureByTransportModeByName(context, transportModeName, false);
    }

    // Return Picture by Transport Mode name
    public static int getPictureByTransportModeByName(final Context context, final String transportModeName, boolean whiteMode) {

        int transportMode_ResourceID;
        // The name goes through getTransportModePictureName first, so an unrecognised name
        // resolves to "mode_bus" rather than to 0.
        if (whiteMode)
            transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(transportModeName) + "_white", "drawable", context.getPackageName());
        else
            transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(transportModeName), "drawable", context.getPackageName());

        return transportMode_ResourceID;
    }

    // Return picture name by Transport Mode name
    public static String getTransportModePictureName (final String transportMode) {

        // Compares case-insensitively against each code in turn and returns the first match, with
        // "bus" as the default. Names are not trimmed, so " BUS" falls through to the default. CAR
        // maps to "coach" while VOITURE maps to "car", SCHOOL and SCOLAIRE share "school", and a
        // null name throws NullPointerException.
        return  transportMode.compareToIgnoreCase("BUS") ==0  ? "bus" :
                transportMode.compareToIgnoreCase("BOAT") ==0  ? "boat" :
                transportMode.compareToIgnoreCase("SCHOOL") ==0  ? "school" :
                transportMode.compareToIgnoreCase("METRO") ==0  ? "metro" :
                transportMode.compareToIgnoreCase("CAR") ==0  ? "coach" :
                transportMode.compareToIgnoreCase("TGV") ==0  ? "tgv" :
                transportMode.compareToIgnoreCase("TER") ==0  ? "ter" :
                transportMode.compareToIgnoreCase("TRAM") ==0  ? "tram" :
                transportMode.compareToIgnoreCase("AVION") ==0  ? "avion" :
                transportMode.compareToIgnoreCase("TRAIN") ==0  ? "train" :
                transportMode.compareToIgnoreCase("TROLLEY") ==0  ? "trolley" :
                transportMode.compareToIgnoreCase("FUNICULAIRE") ==0  ? "funicular" :
                transportMode.compareToIgnoreCase("TAXIBUS") ==0  ? "taxibus" :
                transportMode.compareToIgnoreCase("SCOLAIRE") ==0  ? "school" :
                transportMode.compareToIgnoreCase("MINIBUS") ==0  ? "minibus" :
                transportMode.compareToIgnoreCase("VELO") ==0  ? "bike" :
                transportMode.compareToIgnoreCase("VOITURE") ==0  ? "car" :
                transportMode.compareToIgnoreCase("MARCHE") ==0  ? "walk" :
                transportMode.compareToIgnoreCase("TAD") ==0  ? "tod" :
                transportMode.compareToIgnoreCase("TADPMR") ==0  ? "tod_ufr" :
                transportMode.compareToIgnoreCase("NAVETTE_ELEC") ==0  ? "cable_car" :
                transportMode.compareToIgnoreCase("COVOITURAGE") ==0  ? "car_pool" :
                transportMode.compareToIgnoreCase("VOITURE_PARTAGE") ==0  ? "car_sharing" :
                transportMode.compareToIgnoreCase("VELOV") ==0  ? "bike_station" :
                "bus";

    }

    // Return description label by Transport Mode ID
    public static int getTransportModePictureDescription(final Context context, final int transportModeID) {

        int transportMode_ResourceID = 0;
        final SmartmovesDB DB = G.app.getDB();

        final oTransportMode oTr = (oTransportMode) DB.getTransportMode(transportModeID);

        if ( oTr != null ) {
           // The result is the label resource of the SectionType that fromName picks for the
           // mode's name; it stays 0 when the ID matches no mode.
           transportMode_ResourceID = SectionType.fromName(oTr.getName()).getLabel();
        }

        return transportMode_ResourceID;
    }

	//RETURN PICTURE FROM OPERATOR NAME
	public static int getPictureByStationOperator(final Context context, final String operatorName) {
		//get the ID of the required resource
    	return context.getResources().getIdentifier("station_" + operatorName.toLowerCase(), "drawable", context.getPackageName());
	}

    /**
     * Only lower-cases the operator name into "plane_<name>"; a name containing spaces cannot
     * match any resource name and yields 0.
     */
    public static int getPictureByPlaneOperator(final Context context,final String operatorName) {
        return context.getResources().getIdentifier("plane_" + operatorName.toLowerCase(), "drawable", context.getPackageName());
    }

    // Return Picture by Network Name
    public static int getPictureByNetwork(final Context context, final String networkName)
    {
        // Whitespace is removed first. NFD then splits accented letters into a base letter plus a
        // combining mark, and the regex drops every run of characters that is neither a letter nor
        // a digit, including those marks.
        String formattedName = StringUtils.deleteWhitespace(networkName);
        formattedName = Normalizer.normalize(formattedName, Normalizer.Form.NFD).replaceAll("[^\\p{L}\\p{N}]+", "").toLowerCase();

        // Example: "Réseau Bus" becomes "ReseauBus", then "reseaubus", so the lookup is for
        // "network_reseaubus".
        return context.getResources().getIdentifier("network_" + formattedName, "drawable", context.getPackageName());
    }

    /**
     * The ID-based variant uses the fixed pattern "network_<id>_drawable", e.g.
     * "network_12_drawable" for ID 12.
     */
    public static int getPictureByNetwork(final Context context, final int networkId)
    {
        return context.getResources().getIdentifier("network_" + networkId + "_drawable", "drawable", context.getPackageName());
    }

    /**
     * Map icon for a place category, named "place_category_<n>_drawable"; the list icons below add
     * "_pict" and optionally "_white".
     */
    public static int getMapPictureByPlaceCategory(final Context context, int pCategory){
        return context.getResources().getIdentifier("place_category_" + pCategory + "_drawable", "drawable", context.getPackageName());
    }

	/**
	 * For category 3 this looks up "place_category_3_drawable_pict_white" when isWhite is true,
	 * and "place_category_3_drawable_pict" otherwise.
	 */
	public static int getPictureByPlaceCategory(final Context context, int pCategory, boolean isWhite){
		return context.getResources().getIdentifier("place_category_" + pCategory + (isWhite ? "_drawable_pict_white" : "_drawable_pict"), "drawable", context.getPackageName());
	}

	public static int getStopPicture(final Context context, boolean isWhite){
		return context.getResources().getIdentifier("stop_drawable_pict" + (isWhite ? "_white" : ""), "drawable", context.getPackageName());
	}

	public static int getRoadPicture(final Context context, boolean isWhite){
		return context.getResources().getIdentifier("road_drawable_pict" + (isWhite ? "_white" : ""), "drawable", context.getPackageName());
	}

	/**
	 * Searches the "string" resource type, not "drawable", so the result is a string ID for the
	 * category label.
	 */
	public static int getCategoryPictureDescription(final Context context, int pCategory){
		return context.getResources().getIdentifier("place_category_" + pCategory + "_label", "string", context.getPackageName());
	}


    /**
     * Disruption type IDs map to "disruptionType_<id>_drawable"; a type with no such drawable
     * yields 0.
     */
    public static int getPictureByDisruption(final Context context, int disruptionTypeId){
        return context.getResources().getIdentifier("disruptionType_" + disruptionTypeId + "_drawable", "drawable", context.getPackageName());
    }
	

	/**
	 * Maps a numeric direction code to a fixed arrow drawable. Codes 0, 2 and 5, and any value
	 * outside 0 to 9, leave pictureId at 0, so callers get no icon for them.
	 */
	public static int getDirectionPicture(int pDirection)
	{
		int pictureId = 0;
		switch (pDirection)
		{
		    case 0:
		    {
		        //unknown
		        break;
		    }
		    case 1:
		    {
		        pictureId = R.drawable.direction_hardleft;
		        break;
		    }
		    case 2:
		    {
		        //sharpLeft
		        break;
		    }
		    case 3:
		    {
		        pictureId = R.drawable.direction_hardright;
		        break;
		    }
		    case 4:
		    {
		        //goLeft
		        pictureId = R.drawable.direction_left;
		        break;
		    }
		    case 5:
		    {
		        //unknown
		        break;
		    }
		    case 6:
		    {
		        //goRight
		    	pictureId = R.drawable.direction_right;
		        break;
		    }
		    case 7:
		    {
		        //lightLeft
		    	pictureId = R.drawable.direction_lightleft;
		        break;
		    }
		    case 8:
		    {
		        //continue
		    	pictureId = R.drawable.direction_continue;
		        break;
		    }
		    case 9:
		    {
		        //lightRight
		    	pictureId = R.drawable.direction_lightright;
		        break;
		    }
		}
		
		return pictureId;
	}
}
