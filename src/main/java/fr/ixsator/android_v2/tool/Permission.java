package fr.ixsator.android_v2.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of a screen. The request code names what is asked for; the answer comes
 * back to the activity's onRequestPermissionsResult with that code.
 */
public class Permission
{
	/** Position (fine and coarse). */
	public static final int LOCATION_REQUEST = 136;
	/** Storage, for shared pictures. */
	public static final int STORAGE_REQUEST = 137;

	private static final String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	private final Activity activity;

	public Permission(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Asks for the permissions of the request code that are not granted yet (nothing is shown
	 * when all are). An unknown code asks for position and storage together.
	 */
	public void requestPermission(int permissionRequest)
	{
		List<String> wanted = new ArrayList<String>();
		if (permissionRequest != STORAGE_REQUEST)
		{
			addMissing(wanted, LOCATION_PERMISSIONS);
		}
		if (permissionRequest != LOCATION_REQUEST)
		{
			addMissing(wanted, STORAGE_PERMISSIONS);
		}
		if (!wanted.isEmpty())
		{
			ActivityCompat.requestPermissions(activity, wanted.toArray(new String[wanted.size()]), permissionRequest);
		}
	}

	public boolean canAccessLocation()
	{
		return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public boolean canAccessStorage()
	{
		return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void addMissing(List<String> wanted, String[] permissions)
	{
		for (String permission : permissions)
		{
			if (!hasPermission(permission))
			{
				wanted.add(permission);
			}
		}
	}

	private boolean hasPermission(String permission)
	{
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
