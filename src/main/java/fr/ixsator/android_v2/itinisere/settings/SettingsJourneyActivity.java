/*
 * Shows the journey settings screen, where each travel-mode and option switch is tied to a stored
 * boolean setting and five option sections can be folded open or shut with an animation. onCreate
 * runs its steps in a fixed order: find the views, wire the fold icons, load each switch's stored
 * state, collapse every section, and only then attach the change listeners. Because the listeners
 * come last, loading the initial states neither saves anything nor unchecks other switches. When a
 * project bool resource is set, the four travel-mode switches act as a single choice with one
 * always kept on. Otherwise, each switch saves its own key independently. Opening a section also
 * scrolls the page so that section sits near the middle of the screen.
 */
package fr.ixsator.android_v2.itinisere.settings;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.listeners.OnSettingsCheckedChangeListener;

public class SettingsJourneyActivity extends fr.ixsator.android_v2.settings.SettingsJourneyActivity {
	
	/**
	 * Each icon is both the tap target that folds its matching options layout and the indicator,
	 * swapping between the expand and collapse drawables.
	 */
	private ImageView hideWalkingIcon;
	private ImageView hideBicycleIcon;
	private ImageView hideCarIcon;
	private ImageView hideNetworkIcon;
	private ImageView hideTransitIcon;

	/**
	 * Option sections shown or hidden by the icons above. Their GONE or visible state is the only
	 * record of whether a section is open.
	 */
	private LinearLayout walkingOptionsLayout;
	private LinearLayout bicycleOptionsLayout;
	private LinearLayout carOptionsLayout;	
	private LinearLayout networkOptionsLayout;	
	private LinearLayout transitOptionsLayout;
	
	/**
	 * Kept so that expand can scroll a newly opened section into view after its animation ends.
	 */
	private ScrollView scrollView;
	
	/**
	 * Typed as CompoundButton so the same code drives either the switch widgets or the checkbox
	 * variants chosen in initUiComponent.
	 */
	private CompoundButton publicTransitSwitch;
	private CompoundButton carSwitch;
	private CompoundButton bikeSwitch;
	private CompoundButton bikePathsSwitch;
	private CompoundButton carSharingSwitch;
	private CompoundButton carPoolingSwitch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because every later step uses the fields it fills.
		initUiComponent();

		hideLayoutEvent();

		// Runs before manageSwitchChangeListener, so these setChecked calls find no listener yet
		// and cause no saves or exclusivity side effects.
		initSwitchChecking();

		initLayoutEvent();

		manageSwitchChangeListener();
	}
	
    /**
     * Initialise le visibility
	 */
	private void initLayoutEvent() {
		walkingOptionsLayout.setVisibility(LinearLayout.GONE);
		bicycleOptionsLayout.setVisibility(LinearLayout.GONE);
		carOptionsLayout.setVisibility(LinearLayout.GONE);
		networkOptionsLayout.setVisibility(LinearLayout.GONE);
		transitOptionsLayout.setVisibility(LinearLayout.GONE);

		hideWalkingIcon.setImageResource(R.drawable.ic_expand);
		hideBicycleIcon.setImageResource(R.drawable.ic_expand);
		hideCarIcon.setImageResource(R.drawable.ic_expand);
		hideNetworkIcon.setImageResource(R.drawable.ic_expand);
		hideTransitIcon.setImageResource(R.drawable.ic_expand);
	}
	
	/**
	 * Mise à jour du composant
	 */
	private void initSwitchChecking() {
		publicTransitSwitch.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", getResources().getBoolean(
						R.bool.settings_default_itinerary_transport_family_checked)));
		bikeSwitch.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", getResources().getBoolean(
						R.bool.settings_default_itinerary_bike_transport_family_checked)));
		carSwitch.setChecked(SettingsManager.getBoolean(this, 
				"SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", getResources().getBoolean(
						R.bool.settings_default_itinerary_car_transport_family_checked)));
		bikePathsSwitch.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS", getResources().getBoolean(
						R.bool.settings_default_itinerary_biketraffic_bikepaths_checked)));
		carSharingSwitch.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_CAR_SHARING", getResources().getBoolean(
						R.bool.settings_default_itinerary_car_sharing_checked)));
		carPoolingSwitch.setChecked(SettingsManager.getBoolean(this,
				"SETTINGS_KEY_ITINERARY_CAR_POOLING", getResources().getBoolean(
						R.bool.settings_default_itinerary_car_pooling_checked)));
	}
	
    /**
     * Gestion des listener des layou
	 */  
	private void hideLayoutEvent() {
		hideWalkingIcon.setOnClickListener(new HideLayoutSettingsClickListener(walkingOptionsLayout, hideWalkingIcon));
		hideBicycleIcon.setOnClickListener(new HideLayoutSettingsClickListener(bicycleOptionsLayout, hideBicycleIcon));
		hideCarIcon.setOnClickListener(new HideLayoutSettingsClickListener(carOptionsLayout, hideCarIcon));
		hideNetworkIcon.setOnClickListener(new HideLayoutSettingsClickListener(networkOptionsLayout, hideNetworkIcon));
		hideTransitIcon.setOnClickListener(new HideLayoutSettingsClickListener(transitOptionsLayout, hideTransitIcon));
	}

	/**
	 * The bool resource picks one of two behaviours: an exclusive travel-mode choice, or one
	 * independent key per switch.
	 */
	private void manageSwitchChangeListener() {
		if(getResources().getBoolean(R.bool.specific_project_ri_unified_unique_tripmodes)){
			publicTransitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Turning one mode on saves true for it and false for the other three, then
					// unchecks the other switches. Their listeners then fire with false, but they
					// see this switch already on, so they re-check nothing.
					if(isChecked){
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_CAR_POOLING", !isChecked);

						bikeSwitch.setChecked(!isChecked);
						carSwitch.setChecked(!isChecked);
						// Here isChecked is true, so this evaluates to false, the same as the
						// lines above.
						carPoolingSwitch.setChecked(isChecked ? false: true);
					}else if(!bikeSwitch.isChecked() && !carSwitch.isChecked() && !carPoolingSwitch.isChecked()){
						buttonView.setChecked(isChecked ? false: true);
					}
				}
			});

			bikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Same scheme as the transit listener, with bike as the chosen mode.
					if(isChecked){
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_CAR_POOLING", !isChecked);

						publicTransitSwitch.setChecked(!isChecked);
						carSwitch.setChecked(!isChecked);
						carPoolingSwitch.setChecked(isChecked ? false: true);
					}else if(!publicTransitSwitch.isChecked() && !carSwitch.isChecked() && !carPoolingSwitch.isChecked()){
						buttonView.setChecked(isChecked ? false: true);
					}
				}
			});

			carSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Same scheme, with car as the chosen mode.
					if(isChecked){
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_CAR_POOLING", !isChecked);

						bikeSwitch.setChecked(!isChecked);
						publicTransitSwitch.setChecked(!isChecked);
						carPoolingSwitch.setChecked(isChecked ? false: true);
					}else if(!bikeSwitch.isChecked() && !publicTransitSwitch.isChecked() && !carPoolingSwitch.isChecked()){
						buttonView.setChecked(isChecked ? false: true);
					}
				}
			});

			carPoolingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Same scheme, with car pooling as the chosen mode.
					if(isChecked){
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", !isChecked);
						SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_CAR_POOLING", isChecked);

						publicTransitSwitch.setChecked(!isChecked);
						carSwitch.setChecked(!isChecked);
						bikeSwitch.setChecked(isChecked ? false: true);
					}else if(!publicTransitSwitch.isChecked() && !carSwitch.isChecked() && !bikeSwitch.isChecked()){
						buttonView.setChecked(isChecked ? false: true);
					}
				}
			});

			// Options outside the exclusive group just save their own key. The following
			// setChecked passes the value the button already has, and CompoundButton notifies only
			// on a change, so it does not call back here.
			bikePathsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS", isChecked);
					buttonView.setChecked(isChecked);
				}
			});	

			carSharingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					SettingsManager.saveBoolean(buttonView.getContext(), "SETTINGS_KEY_ITINERARY_CAR_SHARING", isChecked);
					buttonView.setChecked(isChecked);
				}
			});
		}else{
			// Each switch is given the same key that initSwitchChecking reads for it.
			publicTransitSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY"));
			bikeSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY"));
			carSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY"));
			bikePathsSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS"));
			carSharingSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ITINERARY_CAR_SHARING"));
			carPoolingSwitch.setOnCheckedChangeListener(new OnSettingsCheckedChangeListener("SETTINGS_KEY_ITINERARY_CAR_POOLING"));
		}
	}
	
	/**
	 * The annotation only quiets the API-level lint check. The SDK_INT test below does the actual
	 * runtime choice.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initUiComponent() {
	    scrollView = (ScrollView) this.findViewById(R.id.settingsjourney_scrollview);
	    // Starts the screen at the top of the scroll content.
	    scrollView.scrollTo(0, 0);
	    
		hideTransitIcon = (ImageView) findViewById(R.id.hide_transit_options);
	    
		hideNetworkIcon = (ImageView) findViewById(R.id.hide_network_options);
        
		hideWalkingIcon = (ImageView) findViewById(R.id.hide_walking_options);
        
		hideBicycleIcon = (ImageView) findViewById(R.id.hide_bycicle_options);
        
		hideCarIcon = (ImageView) findViewById(R.id.hide_car_options);
		
		transitOptionsLayout = (LinearLayout)findViewById(R.id.settingsjourney_activity_ll_transportmode_options);

		networkOptionsLayout = (LinearLayout)findViewById(R.id.settingsjourney_activity_ll_providers_options);

		walkingOptionsLayout = (LinearLayout) findViewById(R.id.settings_activity__walking_options_layout);
		
		bicycleOptionsLayout = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_bicycle_options);
		
		carOptionsLayout = (LinearLayout) findViewById(R.id.settingsjourney_activity_ll_car_options);
		
		// From API 21 the switch widgets are used. Below that, the checkbox widgets are used, made
		// visible, and the switch widgets hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			publicTransitSwitch = (CompoundButton) findViewById(R.id.setting_journey__public_transit_switch);
			bikeSwitch = (CompoundButton) findViewById(R.id.setting_journey__bike_public_transit_switch);
			carSwitch = (CompoundButton) findViewById(R.id.setting_journey__car_public_transit_switch);
			
			bikePathsSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__biketraffic_bikepaths_switch);
			carSharingSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__carsharing_switch);
			carPoolingSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__carpooling_switch);
			
		}else{

			publicTransitSwitch = (CompoundButton) findViewById(R.id.setting_journey__public_transit_checkbox);
			bikeSwitch = (CompoundButton) findViewById(R.id.setting_journey__bike_public_transit_checkbox);
			carSwitch = (CompoundButton) findViewById(R.id.setting_journey__car_public_transit_checkbox);
			
			bikePathsSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__biketraffic_bikepaths_checkbox);
			carSharingSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__carsharing_checkbox);
			carPoolingSwitch = (CompoundButton) findViewById(R.id.settingsjourney_activity__carpooling_checkbox);

			publicTransitSwitch.setVisibility(View.VISIBLE);
			bikeSwitch.setVisibility(View.VISIBLE);
			carSwitch.setVisibility(View.VISIBLE);
			bikePathsSwitch.setVisibility(View.VISIBLE);
			carPoolingSwitch.setVisibility(View.VISIBLE);

			findViewById(R.id.setting_journey__public_transit_switch).setVisibility(View.GONE);
			findViewById(R.id.setting_journey__bike_public_transit_switch).setVisibility(View.GONE);
			findViewById(R.id.setting_journey__car_public_transit_switch).setVisibility(View.GONE);
			
			findViewById(R.id.settingsjourney_activity__biketraffic_bikepaths_switch).setVisibility(View.GONE);
		}
	}

	  /*** 
	   * Calcul la taille de la liste en fonction du nombre d'élément 
	   * @param listView
	   */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int adapterCount = listAdapter.getCount();
        // Passing 0, 0 means both MeasureSpecs are UNSPECIFIED with size 0, so the list reports
        // the height it wants.
        listView.measure(0, 0);
        int totalHeight = listView.getMeasuredHeight() * adapterCount;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	/**
	 * This is an inner class so that expand can reach the activity's scrollView.
	 */
	public class HideLayoutSettingsClickListener implements View.OnClickListener {

		private final LinearLayout settingsLinearLayoutToHide;
		private final ImageView greenTriangle;

		public HideLayoutSettingsClickListener(final LinearLayout settingsLinearLayoutToHide, final ImageView greenTriangle) {
			this.settingsLinearLayoutToHide = settingsLinearLayoutToHide;
			this.greenTriangle = greenTriangle;
		}

		@Override
		public void onClick(View v) {
			// isShown is false for a GONE layout, so a section hidden by initLayoutEvent or by
			// collapse takes the expand path.
			if(this.settingsLinearLayoutToHide.isShown()){
				this.greenTriangle.setImageResource(R.drawable.ic_expand);
				collapse(this.settingsLinearLayoutToHide);
			}else{
				this.greenTriangle.setImageResource(R.drawable.ic_collapse);
				expand(this.settingsLinearLayoutToHide, scrollView);
			}
		}

		/**
		 * Grows the view from almost nothing to its measured content height, then scrolls the page
		 * to it.
		 */
		public void expand(final View v, final ScrollView scrollView) {
			v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// This measured size is both the animation's end point and the basis for its duration
			// and for the later scroll target.
			final int targetHeight = v.getMeasuredHeight();

			// Starting at 1 pixel before making the view visible keeps it from flashing at full
			// size before the first animation frame.
			v.getLayoutParams().height = 1;
			v.setVisibility(View.VISIBLE);
			Animation a = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Height grows linearly, for example 150 px at the halfway point of a 300 px
					// target. On the last frame it becomes WRAP_CONTENT, so the section keeps
					// following its content instead of staying at a fixed pixel size.
					v.getLayoutParams().height = interpolatedTime == 1
							? ViewGroup.LayoutParams.WRAP_CONTENT
									: (int)(targetHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			// 2ms/dp
			a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2 );

			// Only onAnimationEnd does anything, because the scroll must wait until the section
			// has reached its full size.
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Posting the scroll lets the layout pass that applies the final height run
					// first, so getTop and the sizes are current.
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							// Aims to centre the opened section in the viewport: its top, minus
							// half the viewport, plus half its height. For example, top 800,
							// viewport 1000 and height 300 give 800 - 500 + 150 = 450.
							int scrollposition = 0;
							scrollposition+=v.getTop();
							scrollposition-=scrollView.getHeight()/2;
							scrollposition+=targetHeight/2;

							// ObjectAnimator exists only from API 11, so older devices use the
							// ScrollView's own smooth scroll.
							if (Build.VERSION.SDK_INT < 11) {
								scrollView.smoothScrollTo(0, scrollposition);
							} else {
								// The scroll takes half a millisecond per pixel of target
								// position (a panel near the top gives a negative one). For
								// example, 500 gives 250 ms.
								ObjectAnimator.ofInt(scrollView, "scrollY",  scrollposition).setDuration(Math.abs(scrollposition)/2).start();
							}
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			v.startAnimation(a);
		}

		/**
		 * Shrinks the view linearly from its current measured height to zero. On the last frame it
		 * becomes GONE and its height is restored, so the layout params are not left at zero.
		 */
		public void collapse(final View v) {
			// This uses the height from the last layout, which is the section's on-screen size
			// when it is open.
			final int initialHeight = v.getMeasuredHeight();
			Animation a = new Animation()
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if(interpolatedTime == 1){
						v.setVisibility(View.GONE);

						v.getLayoutParams().height = initialHeight;
						v.requestLayout();
					}else{
						// For example, 300 px at 40 % gives 300 - 120 = 180 px.
						v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			// 4ms/dp
			a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 4);
			// At 4 ms per dp, a 300 px section on a density-2 screen (150 dp) closes in 600 ms.
			// That is twice the 300 ms expand takes for the same section.
			v.startAnimation(a);
		}
	}
}
