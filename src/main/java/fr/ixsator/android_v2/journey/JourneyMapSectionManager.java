/*
 * Holds, per journey, the map handlers for each section and their crowd-sourcing counterparts,
 * keyed by section number, and routes info-window requests to the handler that owns the tapped
 * marker. Managers are made only through newManager, which gives each a fresh id and registers it
 * in a static registry so other code can fetch it with managerForId until dropManagerForId removes
 * it. The handlerFor methods pick an implementation from the section's transport mode or line id,
 * call init and store it; the three info-window methods then find the owner through marker-id
 * caches built on their first use.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapDefaultCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapPrivateTransportCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapAllSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapDefaultSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapLegSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapODHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapPTSectionHandler;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.HashMap;
import java.util.Map;

public class JourneyMapSectionManager implements CustomInfoWindowAdapter {

    /**
     * Static registry shared by all callers; an entry stays, with its context and handlers
     * reachable, until dropManagerForId removes it.
     */
    private static Map<Integer, JourneyMapSectionManager> managers = new HashMap<Integer, JourneyMapSectionManager>();

    private int id;
    /**
     * Pre-incremented in newManager, so ids start at 1 and 0 is never handed out.
     */
    private static int nextManagerId = 0;

    /**
     * Registering a second handler under the same section number replaces the first.
     */
    private Map<Integer, JourneyMapSectionHandler> handlers = new HashMap<Integer, JourneyMapSectionHandler>();
    private Map<Integer, JourneyMapCrowdSourcingHandler> csHandlers = new HashMap<Integer, JourneyMapCrowdSourcingHandler>();

    private Context context;
    private BalloonAction[] stopActions;

    // cache marker id <-> section number
    private Map<String, Integer> marker2owningHandler = null;
    /**
     * Both caches stay null until the first marker lookup, are then filled from the handlers
     * present at that moment and are not rebuilt, so all handlers need to be registered before the
     * first info-window call.
     */
    private Map<String, Integer> marker2owningCsHandler = null;

    @Override
    public View getInfoContents(Marker marker) {
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(marker);
        // A marker that no handler owns yields null here and in the two methods below.
        return handler == null ? null : handler.getInfoContents(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(marker);
        return handler == null ? null : handler.getInfoWindow(marker);
    }

    @Override
    public CustomMarker getCustomMarker(Marker marker) {
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(marker);
        return handler == null ? null : handler.getCustomMarker(marker);
    }

    /**
     * Private so that every manager goes through newManager and gets registered.
     */
    private JourneyMapSectionManager(int id, Context context, BalloonAction[] stopActions) {
        this.id = id;
        this.context = context;
        this.stopActions = stopActions;
    }

    public static JourneyMapSectionManager newManager(Context context, BalloonAction[] stopActions) {
        // Example: with nextManagerId at 0, the first call yields id 1 and the next call id 2.
        JourneyMapSectionManager m = new JourneyMapSectionManager(++nextManagerId, context, stopActions);

        managers.put(m.getId(), m);
        return m;
    }

    /**
     * Returns null for an id never issued or already dropped.
     */
    public static JourneyMapSectionManager managerForId(int id) {
        return managers.get(id);
    }

    public static void dropManagerForId(int id) {
        managers.remove(id);
    }

    public int getId() {
        return id;
    }

    private CustomInfoWindowAdapter getHandlerOwningMarker(Marker m) {

        if (marker2owningHandler == null) {
            marker2owningHandler = new HashMap<String, Integer>();
            for (Map.Entry<Integer, JourneyMapSectionHandler> entry : handlers.entrySet()) {
                for (Marker marker : entry.getValue().getMarkers()) {
                    marker2owningHandler.put(marker.getId(), entry.getKey());
                }
            }
        }
        if (marker2owningCsHandler == null) {
            marker2owningCsHandler = new HashMap<String, Integer>();
            for (Map.Entry<Integer, JourneyMapCrowdSourcingHandler> entry : csHandlers.entrySet()) {
                for (Marker marker : entry.getValue().getMarkers()) {
                    marker2owningCsHandler.put(marker.getId(), entry.getKey());
                }
            }
        }

        // Section handlers are checked first and crowd-sourcing handlers only when the marker is
        // not among them, so a marker id present in both caches resolves to the section handler.
        Integer sectionNr = marker2owningHandler.get(m.getId());
        CustomInfoWindowAdapter adapter;
        if (sectionNr == null) {
            sectionNr = marker2owningCsHandler.get(m.getId());
            adapter = sectionNr == null ? null : csHandlers.get(sectionNr);
        } else {
            adapter = handlers.get(sectionNr);
        }

        return adapter;
    }

    public JourneyMapSectionHandler handlerForSection(final oJourneyDetailedSection section, oJourneyDetailedSection previous, oJourneyDetailedSection next,
                                                      int sectionNumber) {
        JourneyMapSectionHandler handler;
        // WALK, BICYCLE, PRIVATE_VEHICLE and TOD get a leg handler; any other mode with a positive
        // line id gets the public-transport handler, and the rest the default one. Example: a
        // non-leg section with line id 12 gets JourneyMapPTSectionHandler, with line id 0
        // JourneyMapDefaultSectionHandler. Modes are compared case-sensitively and the mode must
        // not be null.
        if (section.getTransportMode().equals("WALK") || section.getTransportMode().equals("BICYCLE") || section.getTransportMode().equals("PRIVATE_VEHICLE") || section.getTransportMode().equals(
                "TOD")) {
            handler = new JourneyMapLegSectionHandler(context);
        } else if (section.getLineId() > 0) {
            handler = new JourneyMapPTSectionHandler(context);
        } else {
            handler = new JourneyMapDefaultSectionHandler(context);
        }

        // init runs before the handler is stored, so it is set up by the time a caller or a marker
        // lookup reaches it.
        handler.init(previous, section, next, stopActions);

        handlers.put(sectionNumber, handler);

        return handler;
    }

    /**
     * Creates the handler for the last section of the journey.
     */
    public JourneyMapSectionHandler handlerForODSection(final oJourneyDetailedSection lastSection, oJourneyDetailedSection previous, int sectionNumber) {
        JourneyMapSectionHandler handler;
            handler = new JourneyMapODHandler(context);

        // The next section is null because this handler covers the journey's final section.
        handler.init(previous, lastSection, null, stopActions);

        handlers.put(sectionNumber, handler);

        return handler;
    }

    public JourneyMapSectionHandler handlerForAllSections(int sectionNumber) {
        JourneyMapSectionHandler handler;
        handler = new JourneyMapAllSectionHandler(context);
        // All three sections are null; this handler receives only the stop actions.
        handler.init(null, null, null, stopActions);

        handlers.put(sectionNumber, handler);

        return handler;
    }

    public JourneyMapSectionHandler handlerForSectionNumber(int sectionNumber) {
        return handlers.get(sectionNumber);
    }

    public int getHandlersCount() {
        return handlers.size();
    }

    public Map<Integer, JourneyMapSectionHandler> getHandlers() {
        return handlers;
    }

    //Get the corresponding marker of the station
    public Marker getMarker(int id, int type) {
        // Walks every handler's custom markers and returns the first whose item is in the STOPS
        // family with the given object id, or null. When several sections show the same stop,
        // which marker comes back depends on HashMap iteration order.
        CustomMarker cm;
        MarkerItem mi;

        // Search the stop by parsing the dictionary
        for (Map.Entry<Integer, JourneyMapSectionHandler> entryJMSH : handlers.entrySet()) {
            if (entryJMSH.getValue() != null && entryJMSH.getValue().getCustomMarkers() != null) {
                for (Map.Entry<Marker, CustomMarker> entryCM : entryJMSH.getValue().getCustomMarkers().entrySet()) {
                    if (entryCM.getValue() != null) {
                        cm = entryCM.getValue();
                        mi = cm.getMarkerItem();
                        // Test type and ID of the objects
                        if (mi.getType() == ProximityFamily.STOPS && mi.getObjectId() == id) {
                            return cm.getMarkerObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    public JourneyMapCrowdSourcingHandler crowdSourcingHandlerForSection(final oJourneyDetailedSection section, int sectionNumber) {
        JourneyMapCrowdSourcingHandler handler;

        // Only PRIVATE_VEHICLE, WALK and BICYCLE get the private-transport handler; TOD, which
        // handlerForSection treats as a leg, falls to the default one here.
        if (section.getTransportMode().equals("PRIVATE_VEHICLE") || section.getTransportMode().equals("WALK") || section.getTransportMode().equals("BICYCLE")) {
            handler = new JourneyMapPrivateTransportCrowdSourcingHandler(context);
        }
        else {
            handler = new JourneyMapDefaultCrowdSourcingHandler(context);
        }

        // Kept in a map separate from the section handlers but keyed by the same section numbers,
        // which is how getHandlerOwningMarker ties a crowd-sourcing marker to its section.
        csHandlers.put(sectionNumber, handler);

        return handler;
    }

}
