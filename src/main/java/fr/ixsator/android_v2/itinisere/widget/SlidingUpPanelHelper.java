/*
 * Wires a sliding-up panel so that tapping its top strip toggles between collapsed and fully open,
 * an arrow icon flips between up and down as the panel passes halfway, and optional callbacks run
 * when it collapses or expands. setupPanel attaches a click listener and a PanelSlideListener to
 * the given layout; both close over its arguments, so no state is kept beyond them. When
 * eventTrasherTargetId is positive, a TouchEventsTrasher on that FrameLayout is enabled while the
 * panel is collapsed and disabled while it is expanded.
 */
package fr.ixsator.android_v2.itinisere.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.tool.TouchEventsTrasher;

public class SlidingUpPanelHelper {
	
	public static void setupPanel(final Context context, final SlidingUpPanelLayout slidingPaneLayout, final Runnable onCollapsedProcess, final Runnable onExpandedProcess, int eventTrasherTargetId){

		//Gestion du clic pour LinearLayout (subtitle + vue principale)
		LinearLayout topSlidingPaneLayout = (LinearLayout)slidingPaneLayout.findViewById(R.id.top_sliding_linear);

		topSlidingPaneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the panel is enabled and touch is allowed on it.
				if (slidingPaneLayout.isEnabled() && slidingPaneLayout.isTouchEnabled()) {
					if (slidingPaneLayout.getPanelState() == PanelState.COLLAPSED) {
						// An anchor point of 1.0 makes the anchored position the fully open one,
						// so a tap from collapsed opens the panel all the way; from any other
						// state, such as anchored or expanded, a tap collapses it.
						slidingPaneLayout.setAnchorPoint(1.0f);
						slidingPaneLayout.setPanelState(PanelState.ANCHORED);
					}
					else {
						slidingPaneLayout.setPanelState(PanelState.COLLAPSED);
					}
				}
			}
		});
		// A zero or negative id means no trasher is created, and every later use checks for null.
		final TouchEventsTrasher trasher = (eventTrasherTargetId > 0)? new TouchEventsTrasher(context, (FrameLayout) slidingPaneLayout.findViewById(eventTrasherTargetId)): null;
		
		PanelSlideListener psl = new PanelSlideListener() {
			
			ImageView arrow_slideup = (ImageView)slidingPaneLayout.findViewById(R.id.iv_slide_up);

			@Override
			public void onPanelSlide(View panel, float progress) {

				// Above half of the slide the arrow shows slide_down, below half slide_up; at
				// exactly 0.5 the icon is left as it is.
				if(  progress > 0.5 && arrow_slideup.getDrawable() != context.getResources().getDrawable(R.drawable.slide_down) ){
					arrow_slideup.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_down));
		        } else if ( progress < 0.5 && arrow_slideup.getDrawable() != context.getResources().getDrawable(R.drawable.slide_up) ){
					arrow_slideup.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_up));
		        }
			}

			@Override
			public void onPanelCollapsed(View panel) {
				arrow_slideup.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_up));
				if (trasher != null) trasher.enable();
				// Both callbacks may be null and are then skipped.
				if (onCollapsedProcess != null) onCollapsedProcess.run();
			}

			@Override
			public void onPanelExpanded(View panel) {
				arrow_slideup.setImageDrawable(context.getResources().getDrawable(R.drawable.slide_down));
				if (trasher != null) trasher.disable();
				if (onExpandedProcess != null) onExpandedProcess.run();
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		};
				
		slidingPaneLayout.setPanelSlideListener(psl);
		// Enabled straight away, as after a collapse, without waiting for a panel event.
		if (trasher != null) trasher.enable();

	}
}
