package fr.ixsator.android_v2.applet.data;

import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationSignature;
import fr.ixsator.android_v2.applet.data.journey.JourneyApplet;
import fr.ixsator.android_v2.applet.data.journey.JourneySignature;
import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingSignature;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.object.oPinedFavorite;

/**
 * Goes between pinned favourites (type code + favourite id) and applets. The type codes are the
 * ids of IApplet.Type.
 */
public class AppletTypeFactory {

	/**
	 * The id of the favourite an applet shows: the stop for a stop + line + direction, else the
	 * parking, bike station or journey; -1 for any other type.
	 */
	public static int getFavoriteIdFrom(int type, IApplet applet) {
		IApplet.Type appletType = IApplet.Type.fromId(type);
		if (appletType == null)
			return -1;
		switch (appletType) {
			case PTTRANSIT:
				return ((PTTransitSignature) applet.getSignature()).getStopId();
			case PARKING:
				return ((ParkingSignature) applet.getSignature()).getParkingId();
			case BIKESTATION:
				return ((BikeStationSignature) applet.getSignature()).getBikeStationId();
			case JOURNEY:
				return ((JourneySignature) applet.getSignature()).getJourneyId();
			default:
				return -1;
		}
	}

	/**
	 * The applet of a pinned favourite, null for an unknown type.
	 */
	public static IApplet createAppletFrom(int type, oPinedFavorite pinedFavorite) {
		IApplet.Type appletType = IApplet.Type.fromId(type);
		if (appletType == null)
			return null;
		switch (appletType) {
			case PTTRANSIT:
				return new PTTransitApplet(pinedFavorite.getPinedFavoriteTrippointid(), pinedFavorite.getPinedFavoriteLineid(), pinedFavorite.getPinedFavoriteSensid());
			case PARKING:
				return new ParkingApplet(pinedFavorite.getPinedFavoriteTrippointid());
			case BIKESTATION:
				return new BikeStationApplet(pinedFavorite.getPinedFavoriteTrippointid());
			case JOURNEY:
				return new JourneyApplet(pinedFavorite.getPinedFavoriteTrippointid());
			default:
				return null;
		}
	}
}
