// Stand-in for org.codechimp.apprater.AppRater (AppRater library, not served here). A stand-in
// written for this project: only the members the app uses.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. Counts
 * are kept in the "apprater" preferences. The dialog offers: rate (opens the store page, never
 * asks again), later (starts counting again), no thanks (never asks again).
 */
public class AppRater
{
	private static final String TAG = "AppRater";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREFS = "apprater";
	private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";

	private AppRater()
	{
	}

	/** Call at each app launch (from an Activity): counts it and shows the dialog when due. */
	public static void app_launched(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false))
			return;
		long launches = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
		if (firstLaunch == 0)
			firstLaunch = System.currentTimeMillis();
		prefs.edit().putLong(PREF_LAUNCH_COUNT, launches).putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch).apply();

		if (launches >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
			showRateDialog(context, prefs);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs)
	{
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		new AlertDialog.Builder(context)
				.setTitle("Noter " + appName)
				.setMessage("Si vous aimez " + appName + ", prenez un moment pour lui donner une note. Merci de votre soutien !")
				.setPositiveButton("Noter", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
						try
						{
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
						}
						catch (ActivityNotFoundException e)
						{
							Log.w(TAG, "no store app", e);
						}
						dialog.dismiss();
					}
				})
				.setNeutralButton("Plus tard", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putLong(PREF_LAUNCH_COUNT, 0).putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis()).apply();
						dialog.dismiss();
					}
				})
				.setNegativeButton("Non merci", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
						dialog.dismiss();
					}
				})
				.show();
	}
}
