package fr.ixsator.android_v2.map.selection;

import android.app.Activity;
import android.content.Intent;

import fr.ixsator.android_v2.tool.Tools;

/**
 * Hands a core screen over to the screen of the same name in the application package: the
 * intent extras go along and the result goes back to the caller of the core screen.
 */
final class FlavourScreenForwarder
{
	private FlavourScreenForwarder()
	{
	}

	static void forward(Activity activity, Class<? extends Activity> coreClass)
	{
		Intent intent = Tools.createIntentByPackage(activity, coreClass);
		// Without a screen of that name in the application package there is nothing to open.
		if (!coreClass.getName().equals(intent.getComponent().getClassName()))
		{
			intent.putExtras(activity.getIntent());
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
