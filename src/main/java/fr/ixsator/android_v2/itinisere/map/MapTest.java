/*
 * Shows a map view and, as the user's location changes, keeps the camera following the user with a
 * heading, a fixed tilt and a zoom based on speed. onCreate loads the layout and the default zoom
 * level, then creates the map view after a 150 ms delay. Once the map view exists it receives the
 * activity's resume, pause and destroy calls, and onMapReady configures the map and installs the
 * location listener. The listener keeps lastAccurateUserPos and lastUserOrientation across fixes,
 * so the heading stays steady when the user stops moving.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.maptool.EventAwareMapView;
import fr.ixsator.android_v2.object.oPosition;

public class MapTest extends AppActivity implements OnMapReadyCallback {
    private EventAwareMapView mapView;
    private GoogleMap googleMap;
    private Activity activity;
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = null;
    /**
     * Default auto-zoom: 18 until onCreate reads the journey_map_auto_zoom_default_level resource.
     * The listener subtracts 1 to 3 from it at higher speeds.
     */
    private int autoZoomDefaultLevel = 18;

    /**
     * Last fix taken while moving faster than 1.5 m/s, null until then; it is the origin for
     * computing the next heading.
     */
    private Location lastAccurateUserPos = null;
    /**
     * Heading in degrees kept from the last moving fix; 0 is treated as unset.
     */
    private float lastUserOrientation = 0.f;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maptest_activity);
        activity = this;

        autoZoomDefaultLevel = G.app.getResources().getInteger(R.integer.journey_map_auto_zoom_default_level);

        // Map setup is delayed slightly
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupMap(savedInstanceState);
            }
        }, 150);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView stays null until the delayed setup runs, so lifecycle calls made before then are
        // skipped.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    private void setupMap(Bundle savedInstanceState) {
        // Gets the MapView from the XML layout and creates it
        mapView = (EventAwareMapView) findViewById(R.id.maptest_activity_mapview);
        // The view is created and resumed right away because the activity's onResume has usually
        // already passed during the 150 ms delay, and it skipped mapView then.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        //Asynch getMap. Automatically calls onMapReady
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        MapsInitializer.initialize(this);
        mapView.init(googleMap);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        //enablign the my location button
        if(canAccessLocation()) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.getUiSettings().setCompassEnabled(true);
        // Zooming
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.setIndoorEnabled(false);

        // Created once and reused if onMapReady runs again.
        if (myLocationChangeListener == null) {
            myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (location != null) {
                        LatLng latlong = new LatLng(location.getLatitude(), location.getLongitude());
                        LatLng secondlatlong = null;
                        // A Location with an empty provider, used only to hold the fallback
                        // point's coordinates for bearingTo.
                        Location secondLocation = new Location("");
                        float orientation;
                        float velocity = location.getSpeed();
                        float bearing = location.getBearing();
                        int zoom = autoZoomDefaultLevel;
                        float tilt = 67.5f;


                        //Calculate secondlatlong to calculate orientation
                        if (lastAccurateUserPos != null) {
                            secondlatlong = new LatLng(lastAccurateUserPos.getLatitude(), lastAccurateUserPos.getLongitude());
                            secondLocation = lastAccurateUserPos;
                        } else if (G.app.getSecondLastPosition() != null) {
                            oPosition userSecondPosition = G.app.getSecondLastPosition();
                            secondlatlong = new LatLng(userSecondPosition.getLatitude(), userSecondPosition.getLongitude());
                            secondLocation.setLatitude(secondlatlong.latitude);
                            secondLocation.setLongitude(secondlatlong.longitude);
                        }

                        if (secondlatlong != null) {
                            //Get orientation
                            orientation = secondLocation.bearingTo(location);

                            // bearingTo gives degrees east of true north from the previous point
                            // to this fix; the first bearing computed seeds lastUserOrientation.
                            if (lastUserOrientation == 0.f) {
                                lastUserOrientation = orientation;
                            }

                            //If the user move, his orientation is accurate
                            //Else he's not moving, so he stopped and the orientation might not be accurate
                            if (velocity > 1.5) {
                                // Above 1.5 m/s (getSpeed is in metres per second) this fix
                                // becomes the new origin and its bearing is kept. At lower speeds
                                // a nonzero saved bearing replaces the new one, which stops the
                                // heading swinging while the user stands still.
                                lastAccurateUserPos = location;
                                lastUserOrientation = orientation;
                            } else if (lastUserOrientation > 0.f || lastUserOrientation < 0.f) {
                                orientation = lastUserOrientation;
                            }

                            //Get zoom
                            if (velocity < 10.f)
                                zoom = autoZoomDefaultLevel;
                            else if (velocity >= 10.f && velocity < 20.f)
                                zoom = autoZoomDefaultLevel - 1;
                            else if (velocity >= 20.f && velocity < 30.f)
                                zoom = autoZoomDefaultLevel - 2;
                            else if (velocity >= 30.f)
                                zoom = autoZoomDefaultLevel - 3;

                            // Zoom steps down with speed: under 10 m/s the default, from 10 to 20
                            // one less, from 20 to 30 two less, and at 30 or more three less. For
                            // example, a default of 18 at 25 m/s gives 16. Tilt stays at 67.5
                            // degrees.
                            animateTo(latlong, zoom, orientation, tilt, 500);

                        }
                    }
                }
            };
        }

        googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
    }

    private void animateTo(LatLng position, float zoom, float orientation, float tilt, int milliseconds) {
        // Does nothing until onMapReady has stored the map.
        if (googleMap == null || activity == null) {
            return;
        } else {
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                    .target(position)
                    .bearing(orientation)
                    .tilt(tilt)
                    .zoom(zoom);

            CameraPosition cameraPosition = cameraPositionBuilder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition((cameraPosition));

            if (activity != null && googleMap != null)
                googleMap.animateCamera(cameraUpdate, 500, null);
        }
    }
}
