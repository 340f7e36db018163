/*
 * Activity opened from the notification's stop action to confirm stopping the tracking. No just
 * closes it. Yes cancels the notification, stops the member-tracking and GPS services and disables
 * the tracked journey. It then hands over to Tools.evalAndGo or finishes, and it ends the process
 * when no home screen is registered. The activity registers itself in G under its class name and
 * removes that entry before finishing itself.
 */
package fr.ixsator.android_v2.tracking;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Dialog asking the user whether to stop the journey tracking
 *
 */

public class TrackingDialogActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is set, so it comes before super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.getLogger().d("TrackingDialogActivity", "onCreate");

		// This entry is removed with G.del on each path that finishes the activity here.
		G.set(getClass().getName(), this);
		
		//Layout
        setContentView(R.layout.tracking_dialog_activity);

        findViewById(R.id.tracking_dialog_activity_btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                G.del(TrackingDialogActivity.class.getName());
                TrackingDialogActivity.this.finish();
            }
        });

        findViewById(R.id.tracking_dialog_activity_btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JourneyTracking.disablePersistentNotification(TrackingDialogActivity.this);
                ServiceMain.stopServiceMemberTracking();
                ServiceMain.stopServiceGps();


                final oJourney journeyTracking = JourneyTracking.getCurrentlyTrackedJourney();
                // Read before tracking is disabled, because evalAndGo needs it afterwards.
                oJourneyDetailed jdTracking = journeyTracking != null ? journeyTracking.getJourneyDetailedTracked() : null;

                if (journeyTracking != null) {
                    // Both callbacks stop the same services, so success and failure end in the
                    // same state.
                    journeyTracking.disableTracking(new Runnable() {

                        public void run() {
                            ServiceMain.stopServiceMemberTracking();
                            ServiceMain.stopServiceGps();
                        }
                    }, new Runnable() {
                        public void run() {
                            ServiceMain.stopServiceMemberTracking();
                            ServiceMain.stopServiceGps();
                        }
                    });
                }
                // When the eval-and-go flag is on and a detailed journey was tracked, this
                // activity is not finished or removed from G here.
                if (G.app.context.getResources().getBoolean(R.bool.specific_project_eval_and_go_activated) && jdTracking != null) {
                    Tools.evalAndGo(TrackingDialogActivity.this, 2, jdTracking);
                } else {

                    if (journeyTracking != null) {
                        journeyTracking.disableTracking(null, null);
                    }

                    //Quit
                    G.del(TrackingDialogActivity.class.getName());
                    TrackingDialogActivity.this.finish();
                }

                // Runs after either branch, so the process can be killed even right after
                // evalAndGo is started.
                if (isHomeActivityNotExist()) {
                    killAllTheAppProcesses();
                }
            }
        });
	}

    private boolean isHomeActivityNotExist() {
        // True only when neither name lookup finds a registered HomeActivity.
        return  (G.app.getActivityByName(G.app.context.getPackageName() + Tools.getSubNameAndSimpleNameForClass(HomeActivity.class)) == null)
                && (G.app.getActivityByName(HomeActivity.class.getName()) == null);
    }

    private void killAllTheAppProcesses() {
        int pid = android.os.Process.myPid();
        // Killing its own pid ends the app process at once, so no code after this runs.
        android.os.Process.killProcess(pid);
    }

}
