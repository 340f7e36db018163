/*
 * Opens the test map screen from home with both location permissions granted, then moves the
 * position a little north half a minute later. It checks that the camera follows the fix: centred
 * on it, tilted to 67.5 degrees, heading roughly north and zoomed to the level set by the app's
 * integer resource.
 */
package fr.ixsator.android_v2.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;

import fr.ixsator.android_v2.AppRunner;
import fr.ixsator.android_v2.itinisere.map.MapTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTestScreenTest
{
	@Test
	public void theTestMapFollowsTheUserTiltedTowardsWhereHeGoes() throws Exception
	{
		Activity home = MapRunner.home();
		// Both permissions are granted before the map screen starts, so its location requests are
		// not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity test = AppRunner.follow(AppRunner.start(new Intent(home, MapTest.class)), 500);

		// Half a minute later (the GPS service's interval), a step north along the street.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		MapRunner.fix(45.1930, 5.7147);
		AppRunner.pass(300);
		CameraPosition camera = MapRunner.map(test).getCameraPosition();
		assertEquals(45.1930, camera.target.latitude, 1e-6);
		assertEquals(67.5f, camera.tilt, 0);
		// The step to the fix is northward, so the bearing must be near 0, within one degree
		// either way.
		assertEquals(0f, camera.bearing, 1f);
		assertEquals(test.getResources().getInteger(fr.ixsator.android_v2.itinisere.R.integer.journey_map_auto_zoom_default_level), camera.zoom, 0);
	}
}
