package fr.ixsator.android_v2.member;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.dialog.DialogYesNo;
import fr.ixsator.android_v2.tool.IntentUtils;

/**
 * Small guided steps offered to the user: completing the profile after a registration, turning
 * location on when a screen needs it. Each asks first (custom dialog when
 * specific_project_custom_dialog_activated, else an alert).
 */
public class WizardController
{
	/**
	 * Offers to open the given screen (e.g. the profile settings) with its arguments.
	 */
	public void displaySimpleWizard(final Activity activity, Context context, final Class<?> target, final Bundle arguments)
	{
		ask(context, R.string.member_wizard_profile_title, R.string.member_wizard_profile_message, R.string.dialog_cancel_button, R.string.dialog_ok_button,
				new Runnable()
				{
					@Override
					public void run()
					{
						IntentUtils.callExplicitIntentWithExtraBundle(activity, target, arguments);
					}
				});
	}

	/**
	 * When no location provider is on, offers to open the system location settings.
	 */
	public void displayLocationDialog(final Activity activity, Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			return;
		ask(context, R.string.user_activate_gps_service_title, R.string.user_activate_gps_service_message, R.string.dialog_cancel_button, R.string.dialog_show_gps_settings,
				new Runnable()
				{
					@Override
					public void run()
					{
						activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});
	}

	private void ask(Context context, int titleRes, int messageRes, int noRes, int yesRes, final Runnable onYes)
	{
		if (context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
		{
			final DialogYesNo dialog = new DialogYesNo(context, titleRes, messageRes, noRes, yesRes);
			dialog.setActionYes(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dialog.getDialog() != null)
						dialog.getDialog().dismiss();
					onYes.run();
				}
			});
			dialog.show();
		}
		else
		{
			new AlertDialog.Builder(context)
					.setTitle(titleRes)
					.setMessage(messageRes)
					.setNegativeButton(noRes, null)
					.setPositiveButton(yesRes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onYes.run();
						}
					})
					.show();
		}
	}
}
