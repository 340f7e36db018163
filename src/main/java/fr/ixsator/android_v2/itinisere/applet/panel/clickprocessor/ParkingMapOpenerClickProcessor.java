/*
 * Click processor for parking applets: a click opens the parking/bike map with the parking
 * selected, in park-and-ride mode or plain parking mode. Park-and-ride is detected from the
 * decimal form of the parking id.
 */
package fr.ixsator.android_v2.itinisere.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oParking;

public class ParkingMapOpenerClickProcessor extends ParkingBikeMapOpenerBaseClickProcessor<ParkingApplet>
{
    public ParkingMapOpenerClickProcessor()
    {
        super(ParkingApplet.class);
    }

    @Override
    protected void onClickedApplet(Context context, ParkingApplet applet)
    {
        String parkRideIdRadical = String.valueOf(applet.getSignature().getParkingId());
        String parkRideCategory = String.valueOf(context.getResources().getInteger(R.integer.category_place_parkandride));
        // The parking counts as park-and-ride when its id, written in decimal, starts with the
        // configured park-and-ride category number. For example, with category 5, id 512 gives
        // "512", which starts with "5", so the map opens in PARK_AND_RIDE mode; id 312 opens in
        // PARKING mode.
        boolean isPR = parkRideIdRadical.startsWith(parkRideCategory);

        openMap(context, oParking.class, applet.getSignature().getParkingId(), (isPR ? ParkingBikeMapActivity.Flags.PARK_AND_RIDE : ParkingBikeMapActivity.Flags.PARKING));
    }
}
