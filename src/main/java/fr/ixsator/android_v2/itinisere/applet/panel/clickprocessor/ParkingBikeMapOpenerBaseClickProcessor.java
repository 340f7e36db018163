/*
 * Shared base for click processors that open the parking/bike map. Subclasses receive the clicked
 * applet and call openMap with the id to select and a mode. The mode is carried as intent flags
 * and the id as an extra. The map activity is started for a result, and a left transition
 * animation is then played.
 */
package fr.ixsator.android_v2.itinisere.applet.panel.clickprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.BaseAppletClickProcessor;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.tool.AnimationTool;

public abstract class ParkingBikeMapOpenerBaseClickProcessor<A extends IApplet> extends BaseAppletClickProcessor<A>
{
    private static final String TAG = ParkingBikeMapOpenerBaseClickProcessor.class.getSimpleName();

    public ParkingBikeMapOpenerBaseClickProcessor(Class<A> type)
    {
        super(type);
    }

    /**
     * The selectionType argument is used only in the log message; the id and the mode are what the
     * map activity receives.
     */
    protected void openMap(Context context, Class<?> selectionType, int selectionId, ParkingBikeMapActivity.Flags mode)
    {
        Logger.getLogger().d(TAG, "Opening map on " + selectionType.getSimpleName() + "(" + selectionId + ")");

        // The intent targets this app's own ParkingBikeMapActivity subclass; the imported class is
        // used here only for its Flags enum.
        Intent intent = new Intent(context, fr.ixsator.android_v2.itinisere.map.ParkingBikeMapActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(fr.ixsator.android_v2.itinisere.map.ParkingBikeMapActivity.INTENT_EXTRA_SELECTED_ITEM, selectionId);
        intent.putExtras(extras);
        // The mode travels as the ordinal of the Flags constant, added to the intent flags, so the
        // map side must read it back from the flags and not from the extras.
        intent.addFlags(mode.ordinal());
        // The shared "new_intent" value is cleared before launch, the same step
        // BikeStationActivity takes when it opens this map.
        G.set("new_intent", null);
        ((Activity) context).startActivityForResult(intent, 0);
        // The context is cast to Activity here and on the line above, so openMap needs an Activity
        // context.
        AnimationTool.leftTransitionAnimation(((Activity) context));
    }
}
