/*
 * Shows three choices, one per report kind, and sends or saves a report at the app's last position
 * when Send is pressed. The chosen kind is kept in selectedType, which is shared by the click
 * handlers, the highlighting of the choices and the Send button state. A tap on a choice updates
 * the highlight and enables Send. submit uses the data connection check to pick between
 * submitEvent and saveEvent, and stops with an alert when no position is known.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingDisplayCroutonCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Lets the user pick the kind of event (closed road, traffic jam, accident) and report it at the
 * last known position. Without a data connection the report is saved on the device to be sent
 * later.
 */
public class CrowdSourcingSubmitDialogBox extends DialogFragment
{
	/**
	 * Opacity of the choices that are not picked once a kind has been chosen. Before any choice is
	 * made, all three stay fully opaque.
	 */
	private static final float UNSELECTED_ALPHA = 0.4f;

	/**
	 * Null until the user taps a choice. Send stays disabled while it is null, so the Send button
	 * can only reach submit with a kind chosen.
	 */
	private CrowdSourcingEventType selectedType = null;
	private View closedRoadLayout;
	private View trafficJamLayout;
	private View accidentLayout;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Context context = getActivity();
		final CrowdSourcingController controller = new CrowdSourcingControllerFactory(context)
				.createCrowdSourcingController(new CrowdSourcingDisplayCroutonCallback());

		View mainView = getActivity().getLayoutInflater().inflate(R.layout.crowd_sourcing_submit, null);
		// No direction is sent with a report.
		mainView.findViewById(R.id.crowd_sourcing_submit_direction_layout).setVisibility(View.GONE);
		closedRoadLayout = mainView.findViewById(R.id.closed_road_layout);
		trafficJamLayout = mainView.findViewById(R.id.traffic_jam_road_layout);
		accidentLayout = mainView.findViewById(R.id.accident_road_layout);
		bindChoice(closedRoadLayout, CrowdSourcingEventType.ROAD);
		bindChoice(trafficJamLayout, CrowdSourcingEventType.TRAFFIC);
		bindChoice(accidentLayout, CrowdSourcingEventType.ACCIDENT);
		// Runs while selectedType is still null, so all three choices start unselected and fully
		// opaque.
		showSelection();

		AlertDialog.Builder builder;
		if (getResources().getBoolean(R.bool.specific_project_custom_dialog_activated))
		{
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
		}
		else
		{
			builder = new AlertDialog.Builder(getActivity());
		}

		builder.setTitle(R.string.crowd_sourcing_submit_title)
				.setView(mainView)
				.setCancelable(true)
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						submit(context, controller);
					}
				});

		return builder.create();
	}

	/**
	 * An AlertDialog's buttons exist only once the dialog is shown, so the Send state is first
	 * applied here rather than in onCreateDialog.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Nothing can be sent before a kind is chosen.
		updateSendButton();
	}

	private void bindChoice(View choice, final CrowdSourcingEventType type)
	{
		// Each bound choice is made visible, whatever visibility the layout gave it.
		choice.setVisibility(View.VISIBLE);
		choice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap replaces any earlier choice, so only one kind is selected at a time.
				selectedType = type;
				showSelection();
				updateSendButton();
			}
		});
	}

	private void showSelection()
	{
		showChoice(closedRoadLayout, selectedType == CrowdSourcingEventType.ROAD);
		showChoice(trafficJamLayout, selectedType == CrowdSourcingEventType.TRAFFIC);
		showChoice(accidentLayout, selectedType == CrowdSourcingEventType.ACCIDENT);
	}

	private void showChoice(View choice, boolean selected)
	{
		choice.setSelected(selected);
		// For example, with TRAFFIC chosen the traffic jam choice gets alpha 1 and the other two
		// get 0.4. With nothing chosen, all three get 1.
		choice.setAlpha(selected || selectedType == null ? 1f : UNSELECTED_ALPHA);
	}

	private void updateSendButton()
	{
		AlertDialog dialog = (AlertDialog) getDialog();
		// Both null checks cover calls made before the dialog or its buttons exist.
		if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selectedType != null);
		}
	}

	private void submit(Context context, CrowdSourcingController controller)
	{
		oPosition position = G.app.getLastPosition();
		if (position == null)
		{
			Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_no_position, Style.ALERT, 2000);
			return;
		}
		// Sending and saving both take the position as a LatLng.
		LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
		// With a connection, a sending notice is shown and the report goes to submitEvent. Without
		// one, saveEvent stores it and no sending notice is shown.
		if (DataTool.checkDataConnectionState(context))
		{
			Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_sending_event, Style.INFO, 1000);
			controller.submitEvent(selectedType, latLng);
		}
		else
		{
			controller.saveEvent(selectedType, latLng);
		}
	}
}
