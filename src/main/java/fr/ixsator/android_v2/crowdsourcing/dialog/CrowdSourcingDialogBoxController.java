/*
 * Shows the crowdsourcing confirm-or-deny dialog and the submit dialog through one
 * FragmentManager, each under its own fixed tag. Before showing, any dialog already registered
 * under the same tag is dismissed, so repeated calls from this class leave only the newest copy of
 * each kind. The confirm path also hands the event to the new dialog as a Parcelable argument, and
 * records the event id in the app database once show has been requested.
 */
package fr.ixsator.android_v2.crowdsourcing.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;

public class CrowdSourcingDialogBoxController {
    // Fragment's tag
    private static final String CROWD_SOURCING_CONFIRM_DIALOG = "CrowdSourcingConfirmDialog";
    private static final String CROWD_SOURCING_SUBMIT_FRAGMENT = "crowdsourcingsubmitfragment";
	private final FragmentManager fragmentManager;
	
	

	public CrowdSourcingDialogBoxController(FragmentManager fragmentManager){
		this.fragmentManager = fragmentManager;
	}
	
	public void createConfirmAndDenyDialog(CrowdSourcingEvent crowdSourcingEvent){
        // create the fragment
        CrowdSourcingConfirmDialogBox dialog = new CrowdSourcingConfirmDialogBox();
        // add the Parcelable object to the arguments passed
        Bundle bundleArguments = new Bundle();
        // The event reaches the dialog only through its arguments Bundle, under this string key.
        bundleArguments.putParcelable("EXTRA_CROWD_SOURCING_EVENT", crowdSourcingEvent);
        dialog.setArguments(bundleArguments);

        // Dismissing the earlier dialog stops repeated calls from stacking copies; the cast
        // expects only this dialog type to be registered under the tag.
        Fragment fragment = fragmentManager.findFragmentByTag(CROWD_SOURCING_CONFIRM_DIALOG);
        if (fragment != null) {
            CrowdSourcingConfirmDialogBox crowdSourcingDialogBox = (CrowdSourcingConfirmDialogBox) fragment;
            crowdSourcingDialogBox.dismiss();
        }

        dialog.setCancelable(true);
        dialog.show(fragmentManager, CROWD_SOURCING_CONFIRM_DIALOG);
        // The id is recorded as soon as the show is requested, whether or not the user answers the
        // dialog.
        G.app.getDB().insertCrowdSourcingAsked(crowdSourcingEvent.getEventId());
    }

	
	public void createSubmitDialog(){
        // create the fragment
        CrowdSourcingSubmitDialogBox dialog = new CrowdSourcingSubmitDialogBox();
        Fragment fragment = fragmentManager.findFragmentByTag(CROWD_SOURCING_SUBMIT_FRAGMENT);
        if (fragment != null) {
            CrowdSourcingSubmitDialogBox crowdSourcingDialogBox = (CrowdSourcingSubmitDialogBox) fragment;
            crowdSourcingDialogBox.dismiss();
        }
        dialog.setCancelable(true);
        dialog.show(fragmentManager, CROWD_SOURCING_SUBMIT_FRAGMENT);
	}
}
