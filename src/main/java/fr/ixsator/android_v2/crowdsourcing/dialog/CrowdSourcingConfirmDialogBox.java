/*
 * Builds a yes/no dialog for one event, passed as a Parcelable under EXTRA_CROWD_SOURCING_EVENT.
 * The event's type supplies the icon and the label in the message, and its road name is included
 * when it has one. Each button closes the dialog and then hands the event to confirmEvent or
 * denyEvent. The controller's crouton callback shows the result.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingDisplayCroutonCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.roadttraffic.RoadTrafficEventType;

/**
 * Asks the user, near a reported event, whether it is still there. Yes confirms the event to the
 * server, no denies it; the outcome is shown with a crouton.
 */
public class CrowdSourcingConfirmDialogBox extends DialogFragment
{
	public static final String EXTRA_CROWD_SOURCING_EVENT = "EXTRA_CROWD_SOURCING_EVENT";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The event must be in the arguments before the dialog is created, and its type id must be
		// known, because the type is read right away below.
		final CrowdSourcingEvent event = getArguments().getParcelable(EXTRA_CROWD_SOURCING_EVENT);
		final CrowdSourcingController controller = new CrowdSourcingControllerFactory(getActivity())
				.createCrowdSourcingController(new CrowdSourcingDisplayCroutonCallback());

		RoadTrafficEventType roadType = event.getEventType().getRoadTrafficEventType();
		String typeLabel = getString(roadType.getNameID());
		// A null or empty road name picks the message without a road, which takes only the type
		// label. Otherwise the road name is passed as the second format argument.
		String message = TextUtils.isEmpty(event.getRoadName())
				? getString(R.string.crowd_sourcing_confirm_message_no_road, typeLabel)
				: getString(R.string.crowd_sourcing_confirm_message, typeLabel, event.getRoadName());

		AlertDialog.Builder builder;
		// The project flag only decides whether the builder gets the custom theme. Both builders
		// receive the same icon, title, message and buttons.
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
		{
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		}
		else
		{
			builder = new AlertDialog.Builder(getActivity());
		}

		builder.setIcon(roadType.getImage())
				.setTitle(R.string.crowd_sourcing_confirm_title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						controller.confirmEvent(event);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						controller.denyEvent(event);
					}
				});

		return builder.create();
	}
}
