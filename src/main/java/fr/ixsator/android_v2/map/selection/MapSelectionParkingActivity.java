package fr.ixsator.android_v2.map.selection;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info panel of a parking. The panel itself is the screen of the same name in the application
 * package: this one hands the intent (extras and result) over to it.
 */
public class MapSelectionParkingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FlavourScreenForwarder.forward(this, MapSelectionParkingActivity.class);
	}
}
