/*
 * Click processor for bike-station applets: a click opens the parking/bike map with the clicked
 * station selected and the map in bike-station mode.
 */
package fr.ixsator.android_v2.itinisere.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;

public class BikeStationMapOpenerClickProcessor extends ParkingBikeMapOpenerBaseClickProcessor<BikeStationApplet>
{
    public BikeStationMapOpenerClickProcessor()
    {
        super(BikeStationApplet.class);
    }

    @Override
    protected void onClickedApplet(Context context, BikeStationApplet applet)
    {
        // The station id from the applet's signature becomes the selected item, and the
        // BIKESTATION flag picks the map mode.
        openMap(context, oBikeStation.class, applet.getSignature().getBikeStationId(), ParkingBikeMapActivity.Flags.BIKESTATION);
    }
}
