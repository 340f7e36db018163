package fr.ixsator.android_v2.itinisere.crowdsourcing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingController;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingDisplayCroutonCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Dialog fragment that asks the user to confirm a crowd-sourced traffic report. The caller
 * supplies a title and an event type id as arguments. onCreateDialog turns the id into an event
 * type and builds an alert dialog. The dialog shows only the icon for that type and hides the
 * direction controls. Send closes the dialog, shows an info crouton, and submits the event at the
 * last known position through a controller built for this dialog. The position is read once, when
 * the fragment object is created, so a report carries that position and not the one at the moment
 * Send is tapped. An inner click listener toggles a direction label and image between two states.
 */
public class CrowdSourcingDirectionDialogBox extends DialogFragment
{
    /**
     * Argument key for the dialog title string.
     */
    public static final String CROWD_SOURCING_EVENT_TYPE_TITLE = "CROWD_SOURCING_EVENT_TYPE_TITLE";
    /**
     * Argument key for the int id that CrowdSourcingEventType.fromId turns into the type to
     * submit.
     */
    public static final String CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT = "CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT";
    private CrowdSourcingController crowdSourcingController;
    /**
     * Read in the field initializer, so this is the app's last position at fragment construction;
     * a null value would only fail later, when Send reads its coordinates.
     */
    private final oPosition lastPosition = G.app.getLastPosition();
    private AlertDialog alertDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Submission results go to a callback that shows croutons, so the outcome is reported
        // after the dialog has closed.
        CrowdSourcingCallback callback = new CrowdSourcingDisplayCroutonCallback();
        CrowdSourcingControllerFactory crowdSourcingControllerFactory = new CrowdSourcingControllerFactory(getActivity());
        // A new controller is made each time the dialog is created; the Send listener uses this
        // field, so it must be set before buildCrowdSourcingTypeChoicesDialog runs.
        crowdSourcingController = crowdSourcingControllerFactory.createCrowdSourcingController(callback);
        // getArguments() must be non-null, so the caller has to set arguments holding both keys
        // before showing the fragment.
        String title = getArguments().getString(CROWD_SOURCING_EVENT_TYPE_TITLE);
        // Bundle.getInt returns 0 when the key is absent, so a missing id reaches fromId as 0.
        int eventTypeId = getArguments().getInt(CROWD_SOURCING_EVENT_TYPE_ID_TO_SUBMIT);

        final CrowdSourcingEventType typeToSubmit = CrowdSourcingEventType.fromId(eventTypeId);
        // Kept in a field as well as returned to the framework.
        alertDialog = buildCrowdSourcingTypeChoicesDialog(title, typeToSubmit);

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    private AlertDialog buildCrowdSourcingTypeChoicesDialog(String title, final CrowdSourcingEventType typeToSubmit)
    {
        AlertDialog.Builder builder;
        // The layout is inflated with a null parent because AlertDialog.Builder.setView attaches
        // it later.
        View mainView = getActivity().getLayoutInflater().inflate(R.layout.crowd_sourcing_submit, null);
        CrowdSourcingOnClickListener crowdSourcingOnClickListener = new CrowdSourcingOnClickListener();
        // Only the icon for the chosen type is made visible in the inflated layout.
        displayIconOfTheSelectedEventType(typeToSubmit, mainView);
        LinearLayout buttonDirectionLayout = (LinearLayout) mainView.findViewById(R.id.crowd_sourcing_submit_direction_layout);
        // The direction layout is hidden, so the direction toggle cannot be seen in this dialog.
        buttonDirectionLayout.setVisibility(View.GONE);

        // A project resource flag chooses between the custom dialog theme and the activity's
        // default theme.
        boolean isCustomDialogActivated = getResources().getBoolean(R.bool.specific_project_custom_dialog_activated);
        if (isCustomDialogActivated)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
        } else
        {
            builder = new AlertDialog.Builder(getActivity());
        }

        // setCancelable(true) lets back or an outside tap close the dialog without submitting, the
        // same result as Cancel.
        builder.setTitle(title).setView(mainView).setCancelable(true)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog closes before the send begins; feedback then comes only through
                // croutons.
                dialog.dismiss();

                // The sending notice is shown before submitEvent, so the user sees it whether or
                // not the submission succeeds.
                Tools.showCroutonInCurrentActivity(R.string.crowd_sourcing_sending_event, Style.INFO, 1000);

                // Only latitude and longitude from lastPosition are sent, with the type fixed when
                // the dialog was built.
                crowdSourcingController.submitEvent(typeToSubmit, new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude()));
            }
        });

        return builder.create();
    }

    /**
     * Attaches the given listener to the direction image button found in the inflated layout.
     */
    private void setImageViewsAndClickListeners(View mainView, CrowdSourcingOnClickListener crowdSourcingOnClickListener)
    {
        ImageButton directionButton = (ImageButton) mainView.findViewById(R.id.imageButton_direction);
        directionButton.setOnClickListener(crowdSourcingOnClickListener);
    }

    /**
     * Exactly one of the three icon layouts is made visible for ACCIDENT, ROAD or TRAFFIC. For any
     * other type, including a null result of fromId, no branch runs and the layout keeps its
     * inflated visibility.
     */
    private void displayIconOfTheSelectedEventType(CrowdSourcingEventType typeToSubmit, View mainView)
    {
        // Display the image of the selected item
        if (typeToSubmit == CrowdSourcingEventType.ACCIDENT)
        {
            LinearLayout icon_closed_road = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
            icon_closed_road.setVisibility(View.GONE);
            LinearLayout icon_traffic = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
            icon_traffic.setVisibility(View.GONE);
            LinearLayout icon_accident = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
            icon_accident.setVisibility(View.VISIBLE);
        } else if (typeToSubmit == CrowdSourcingEventType.ROAD)
        {
            LinearLayout icon_closed_road = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
            icon_closed_road.setVisibility(View.VISIBLE);
            LinearLayout icon_traffic = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
            icon_traffic.setVisibility(View.GONE);
            LinearLayout icon_accident = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
            icon_accident.setVisibility(View.GONE);
        } else if (typeToSubmit == CrowdSourcingEventType.TRAFFIC)
        {
            LinearLayout icon_closed_road = (LinearLayout) mainView.findViewById(R.id.closed_road_layout);
            icon_closed_road.setVisibility(View.GONE);
            LinearLayout icon_traffic = (LinearLayout) mainView.findViewById(R.id.traffic_jam_road_layout);
            icon_traffic.setVisibility(View.VISIBLE);
            LinearLayout icon_accident = (LinearLayout) mainView.findViewById(R.id.accident_road_layout);
            icon_accident.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the direction text and image each time the direction button is clicked. Clicks on
     * other views are ignored.
     */
    private class CrowdSourcingOnClickListener implements View.OnClickListener
    {
        /**
         * False before the first click. The first click switches to the "other way" text with
         * direction image 1 and sets this to true. The second click switches to the "my way" text
         * with direction image 2 and sets it back to false.
         */
        private boolean orientation = false;

        @Override
        public void onClick(View clickedView)
        {
            if (clickedView.getId() == R.id.imageButton_direction)
            {
                // Both views are looked up through the button's parent, so the label must be a
                // child of the same ViewGroup as the button; the image found here is the clicked
                // button itself.
                TextView textDirection = (TextView) ((ViewGroup) clickedView.getParent()).findViewById(R.id.textView_direction);
                ImageView imageDirection = (ImageView) ((ViewGroup) clickedView.getParent()).findViewById(R.id.imageButton_direction);
                if (orientation)
                {
                    textDirection.setText(R.string.crowd_sourcing_direction_my_way);
                    imageDirection.setImageResource(R.drawable.crowd_sourcing_direction_2);
                    orientation = false;
                } else
                {
                    textDirection.setText(R.string.crowd_sourcing_direction_other_way);
                    imageDirection.setImageResource(R.drawable.crowd_sourcing_direction_1);
                    orientation = true;
                }
            }
        }
    }
}
