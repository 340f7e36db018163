/*
 * Shows the filter screen for one filter type: a list of provider check boxes built from the
 * database and a fixed set of transport mode check boxes whose setting keys are built from the
 * filter type's prefixes. onCreate needs the filter type name in the launch extras. It picks the
 * layout and title from that type, then runs four set-up steps in order: provider list, mode box
 * binding, defaults, stored values. The mode box fields are shared by the later steps, so binding
 * must come before defaults and values. Which mode boxes are visible follows the mode names read
 * from the database, and the train box also writes the TER and TGV keys while those boxes are
 * hidden.
 */
package fr.ixsator.android_v2.itinisere.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.TransportMode;
import fr.ixsator.android_v2.settings.widget.CheckBoxSetting;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Specialises the shared settings FiltersActivity for this app, building its own provider and mode
 * check boxes on top of it.
 */
public class FiltersActivity extends fr.ixsator.android_v2.settings.FiltersActivity
{
    // Final
    private final static String TAG = FiltersActivity.class.getSimpleName();
    /**
     * Extras key whose string value is passed to FilterType.fromName in onCreate; if the launch
     * intent carries no extras at all, onCreate throws IllegalStateException.
     */
    public final static String FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE = "FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE";
    // Manager
    private Context context;


    // Views
    private LinearLayout ll_providers_list;
    private LinearLayout ll_transportmode_options;
    /**
     * Mode boxes bound in initializeTransportModeLayout. Each box's setting key is the filter
     * type's mode prefix plus a TransportMode name, so two filter types keep separate stored
     * choices for the same mode.
     */
    private CheckBoxSetting cb_transportmode_bus;
    private CheckBoxSetting cb_transportmode_subway;
    private CheckBoxSetting cb_transportmode_tramway;
    private CheckBoxSetting cb_transportmode_velov;
    private CheckBoxSetting cb_transportmode_ter;
    /**
     * Keyed with TransportMode.MODE_VELO, while the velov box above uses MODE_VELOV.
     */
    private CheckBoxSetting cb_transportmode_bike;
    /**
     * Keyed with MODE_CAR but never shown or hidden by initValues; the database mode name "CAR"
     * reveals the coach box instead.
     */
    private CheckBoxSetting cb_transportmode_car;
    private CheckBoxSetting cb_transportmode_tgv;
    private CheckBoxSetting cb_transportmode_boat;
    private CheckBoxSetting cb_transportmode_coach;
    private CheckBoxSetting cb_transportmode_train;
    /**
     * Keyed with MODE_TOD and made visible when the database lists a mode named "TAD".
     */
    private CheckBoxSetting cb_transportmode_tod;
    /**
     * Its key is not among those tested in initDefaults, but it still receives the general default
     * there.
     */
    private CheckBoxSetting cb_transportmode_funicular;

    // Actionbar
    private ActionBar actionBar;

    // Dynamics data
    private List<oTransportMode> listTransportMode;


	
    /**
     * Reads the mode list first, then requires the filter type in the extras before any layout
     * exists, because the layout, the title and every setting key depend on that type.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);
		// Kept for the Tools lookups in the provider layout builders.
		context = this;
		
		// Setup Actionbar
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
        // Registers this instance in G under its runtime class name.
        G.set(getClass().getName(),this);

        // Loaded before the layout is built; initValues later uses these mode names to decide
        // which mode boxes are shown.
        listTransportMode = G.app.getDB().getAllTransportModesByLinesAsList();

        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            // Without extras there is no filter type, and therefore no layout or key prefixes to
            // work with.
            throw new IllegalStateException("Filters Activity has to be initialized with at least one bundle argument : FilterType in FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE");
        }
        else
        {
            String value = extras.getString(FILTER_ORIGIN_ACTIVITY_FILTERS_TYPE);
            // The extras string goes to FilterType.fromName unchanged, so a missing key reaches
            // fromName as null.
            FilterType filterType = FilterType.fromName(value);
            // The filter type chooses the layout, so the ids looked up next must exist in each
            // type's layout. initializeTransportersLayout tests for its id first; the mode binding
            // does not.
            setContentView(filterType.getFiltersLayout());
            setTitle(filterType.getTitle());

            // Transporters configuration
            initializeTransportersLayout(filterType);
            // Transport mode configuration
            initializeTransportModeLayout(filterType);
            // Initiliaze default values
            initDefaults(filterType);
            // Initialize values
            initValues(filterType);

        }
    }

    /**
     * Builds one check box per transport, leaving out hidden ids and sorting by name, inside the
     * providers list when the layout has one.
     */
    private void initializeTransportersLayout(FilterType filterType)
    {
        // Resource name tested with Tools.testForId before findViewById, so a layout without a
        // providers list skips this step instead of looking up an absent id.
        final String langId = "filters_activity_ll_providers_list";

        if(Tools.testForId(context,langId)){
            ll_providers_list = (LinearLayout)findViewById(R.id.filters_activity_ll_providers_list);
            if(ll_providers_list!= null){

                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Every transport from the database; the hidden filter and the sort below work on
                // a separate list.
                List<oTransport> fullTransporters = G.app.getDB().getAllTransportsAsList();

                List<oTransport> transporters = new ArrayList<oTransport>();
                List<oTransport> eventTransporters = new ArrayList<oTransport>();
                // Copies every entry so the removals below leave the list returned by the database
                // call untouched.
                for(oTransport oTransport : fullTransporters) {
                    transporters.add(oTransport);
                }

                Collection<Integer> hiddenTransportsIds = Tools.getHiddenTransportsIds(context);
                // Iterates over a copy because removing from transporters while iterating it
                // directly would throw ConcurrentModificationException.
                for(oTransport oTransport : new ArrayList<oTransport>(transporters)) {
                    if(hiddenTransportsIds.contains(oTransport.getId())){
                        transporters.remove(oTransport);
                        Logger.getLogger().d(TAG, "Filtering transporter: "+oTransport.getId());
                    }
                }

                // Sort with name
                Collections.sort(transporters, new Comparator<oTransport>() {
                    @Override
                    public int compare(oTransport t1, oTransport t2) {
                        // Case-insensitive order, so "bus" and "Bus" compare equal, and names
                        // starting "a" and "B" sort as a, then B.
                        return t1.getName().compareToIgnoreCase(t2.getName());
                    }
                });

                for(oTransport oTransport : transporters) {

                    // Key is the provider prefix followed by the numeric id; a prefix of "pp_" and
                    // id 12 give "pp_12".
                    String pref = filterType.getProviderPrefix() + oTransport.getId();
                    // Inflated with the list as parent but not attached, so it gets layout params
                    // suited to the list; addView attaches it just below.
                    CheckBoxSetting transporterChoice =  (CheckBoxSetting)inflater.inflate(R.layout.settings__journey_activity_provider_item, ll_providers_list, false);;
                    transporterChoice.setText(oTransport.getName());
                    transporterChoice.setSettingKey(pref);

                    ll_providers_list.addView(transporterChoice);

                    // A transport with no stored value starts checked, because the default passed
                    // is true.
                    transporterChoice.setChecked(SettingsManager.getBoolean(this, pref, true));

                }

            }
        }

    }

    /**
     * Same flow as initializeTransportersLayout but over networks, with city-event networks merged
     * in only when no regular network shares their transport.
     */
    private void initializeProvidersLayout(FilterType filterType)
    {
        final String langId = "filters_activity_ll_providers_list";

        if(Tools.testForId(context,langId)){
            ll_providers_list = (LinearLayout)findViewById(R.id.filters_activity_ll_providers_list);
            if(ll_providers_list!= null){

                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                List<oNetwork> fullProviders = G.app.getDB().getAllNetworksAsList();

                List<oNetwork> providers = new ArrayList<oNetwork>();
                List<oNetwork> eventProviders = new ArrayList<oNetwork>();
                // Splits networks into regular ones and city-event ones before merging.
                for(oNetwork oNetwork : fullProviders) {

                    if(oNetwork.isCityEventNetwork()){
                        eventProviders.add(oNetwork);
                }else
                    providers.add(oNetwork);
                }

                // An event network is added only when no regular network has the same short
                // transport id. For regular short ids A and B and event short ids A and C, the
                // list ends as regular A, regular B and event C.
                for (oNetwork eventNetwork : eventProviders) {

                    boolean hasTransporter = false;
                    for(oNetwork network : providers) {
                        if(eventNetwork.getShortIdTransport().equals(network.getShortIdTransport())){

                            hasTransporter = true;
                            break;
                        }
                    }

                    if(!hasTransporter){
                        providers.add(eventNetwork);
                    }
                }

                Collection<Integer> hiddenNetworksIds = Tools.getHiddenNetworksIds(context);
                // Iterates a copy so removal from providers is allowed during the pass.
                for(oNetwork oNetwork : new ArrayList<oNetwork>(providers)) {
                    if(hiddenNetworksIds.contains(oNetwork.getId())){
                        providers.remove(oNetwork);
                        Logger.getLogger().d(TAG, "Filtering provider: "+oNetwork.getId());
                    }
                }

                // Sort with name
                Collections.sort(providers, new Comparator<oNetwork>() {
                    @Override
                    public int compare(oNetwork t1, oNetwork t2) {
                        return t1.getName().compareToIgnoreCase(t2.getName());
                    }
                });

                for(oNetwork oNetwork : providers) {

                    // Same key scheme as for transports: provider prefix plus network id, default
                    // true when nothing is stored.
                    String pref = filterType.getProviderPrefix() + oNetwork.getId();
                    CheckBoxSetting providerChoice =  (CheckBoxSetting)inflater.inflate(R.layout.settings__journey_activity_provider_item, ll_providers_list, false);;
                    providerChoice.setText(oNetwork.getName());
                    providerChoice.setSettingKey(pref);

                    ll_providers_list.addView(providerChoice);

                    providerChoice.setChecked(SettingsManager.getBoolean(this, pref, true));

                }

            }
        }

    }

    /**
     * Binds the thirteen mode boxes and assigns their keys. Each id must exist in the layout for
     * this filter type, since every field is dereferenced by setSettingKey.
     */
    private void initializeTransportModeLayout(FilterType filterType)
    {
        ll_transportmode_options = (LinearLayout)findViewById(R.id.filters_activity_ll_transportmode_options);

        cb_transportmode_bus = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_bus);
        cb_transportmode_subway = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_subway);
        cb_transportmode_tramway = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_tramway);
        cb_transportmode_velov = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_velov);
        cb_transportmode_ter = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_ter);
        cb_transportmode_bike= (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_bike);
        cb_transportmode_car = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_car);
        cb_transportmode_tgv = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_tgv);
        cb_transportmode_boat = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_boat);
        cb_transportmode_coach = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_coach);
        cb_transportmode_train = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_train);
        cb_transportmode_tod = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_tod);
        cb_transportmode_funicular = (CheckBoxSetting)findViewById(R.id.filters_activity_cb_transportmode_funicular);

        // Keys are the mode prefix plus the TransportMode name; initDefaults, initValues and the
        // train listener build the same strings, so all four places must change together.
        cb_transportmode_bus.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_BUS.getModeName());
        cb_transportmode_subway.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName());
        cb_transportmode_tramway.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TRAM.getModeName());
        cb_transportmode_velov.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_VELOV.getModeName());
        cb_transportmode_ter.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TER.getModeName());
        cb_transportmode_bike.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_VELO.getModeName());
        cb_transportmode_car.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_CAR.getModeName());
        cb_transportmode_tgv.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName());
        cb_transportmode_boat.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_BOAT.getModeName());
        cb_transportmode_coach.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_COACH.getModeName());
        cb_transportmode_train.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName());
        cb_transportmode_tod.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName());
        cb_transportmode_funicular.setSettingKey(filterType.getModePrefix() + TransportMode.MODE_FUNICULAIRE.getModeName());

    }

    /**
     * Applies resource defaults to the mode boxes on the first visit for a filter type, detected
     * by none of its mode keys being stored.
     */
    private void initDefaults(FilterType filterType)
    {
        Resources res = getResources();

        // Twelve keys are tested. Storing any one of them skips the whole block, so defaults apply
        // only while all twelve are absent.
        if (!SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_BUS.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_TRAM.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_VELOV.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_TER.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_VELO.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_CAR.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_TGV.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_BOAT.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_COACH.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix()  + TransportMode.MODE_TRAIN.getModeName()) &&
                !SettingsManager.contains(this,filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName()))
        {

            // One shared default for every mode except TGV, which has its own resource value.
            boolean isChecked = res.getBoolean(R.bool.filters_default_itinerary_transport_mode_checked);
            boolean isTGVChecked = res.getBoolean(R.bool.filters_default_itinerary_transport_mode_tgv_checked);

            cb_transportmode_bus.setChecked(isChecked);
            cb_transportmode_subway.setChecked(isChecked);
            cb_transportmode_tramway.setChecked(isChecked);
            cb_transportmode_velov.setChecked(isChecked);
            cb_transportmode_ter.setChecked(isChecked);
            cb_transportmode_bike.setChecked(isChecked);
            cb_transportmode_car.setChecked(isChecked);
            cb_transportmode_tgv.setChecked(isTGVChecked);
            cb_transportmode_boat.setChecked(isChecked);
            cb_transportmode_coach.setChecked(isChecked);
            cb_transportmode_train.setChecked(isChecked);
            cb_transportmode_tod.setChecked(isChecked);
            // The funicular box gets the general default, although its key is not part of the test
            // above.
            cb_transportmode_funicular.setChecked(isChecked);
        }

    }

    /**
     * Sets each mode box from its stored value, then shows only the boxes whose mode names appear
     * in the database list, then attaches the train listener.
     */
    private void initValues(final FilterType filterType)
    {
        Resources res = getResources();
        // Each box takes its stored value; what getBoolean returns for a missing key is decided
        // inside SettingsManager.
        cb_transportmode_bus.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix()+ TransportMode.MODE_BUS.getModeName()));
        cb_transportmode_subway.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_METRO.getModeName()));
        cb_transportmode_tramway.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TRAM.getModeName()));
        cb_transportmode_velov.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_VELOV.getModeName()));
        cb_transportmode_ter.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TER.getModeName()));
        cb_transportmode_bike.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_VELO.getModeName()));
        cb_transportmode_car.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_CAR.getModeName()));
        cb_transportmode_tgv.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName()));
        cb_transportmode_boat.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_BOAT.getModeName()));
        cb_transportmode_coach.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_COACH.getModeName()));
        cb_transportmode_train.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName()));
        cb_transportmode_tod.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_TOD.getModeName()));
        cb_transportmode_funicular.setChecked(SettingsManager.getBoolean(this, filterType.getModePrefix() + TransportMode.MODE_FUNICULAIRE.getModeName()));


        // Ten boxes start hidden. Velov, bike and car are not touched here, so they keep the
        // visibility declared in the layout.
        cb_transportmode_bus.setVisibility(View.GONE);
        cb_transportmode_subway.setVisibility(View.GONE);
        cb_transportmode_tramway.setVisibility(View.GONE);
        cb_transportmode_ter.setVisibility(View.GONE);
        cb_transportmode_tgv.setVisibility(View.GONE);
        cb_transportmode_boat.setVisibility(View.GONE);
        cb_transportmode_coach.setVisibility(View.GONE);
        cb_transportmode_train.setVisibility(View.GONE);
        cb_transportmode_tod.setVisibility(View.GONE);
        cb_transportmode_funicular.setVisibility(View.GONE);


        // Each database mode name reveals at most one box. Names ending in continue, or matching
        // no branch, reveal nothing. For BUS, CAR and TROLLEY, the bus and coach boxes appear and
        // the other eight stay hidden; an empty list leaves all ten hidden.
        if (listTransportMode.size() > 0) {
            for (oTransportMode transportMode : listTransportMode) {


                // The match is exact and case-sensitive through compareTo, so "bus" in lower case
                // reveals nothing.
                if (transportMode.getName().compareTo("BUS") == 0)
                    cb_transportmode_bus.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("BOAT") == 0)
                    cb_transportmode_boat.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("METRO") == 0)
                    cb_transportmode_subway.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("CAR") == 0)
                    cb_transportmode_coach.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TGV") == 0)
                    cb_transportmode_tgv.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TER") == 0)
                    cb_transportmode_ter.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TRAM") == 0)
                    cb_transportmode_tramway.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("AVION") == 0)
                    continue;
                else if (transportMode.getName().compareTo("TRAIN") == 0)
                    cb_transportmode_train.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TROLLEY") == 0)
                    continue;
                else if (transportMode.getName().compareTo("FUNICULAIRE") == 0)
                    cb_transportmode_funicular.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TAXIBUS") == 0 || transportMode.getName().compareTo("SCOLAIRE") == 0 || transportMode.getName().compareTo("MINIBUS") == 0)
                    continue;
                else if (transportMode.getName().compareTo("TAD") == 0)
                    cb_transportmode_tod.setVisibility(View.VISIBLE);
                else if (transportMode.getName().compareTo("TADPMR") == 0)
                    continue;
                else if (transportMode.getName().compareTo("NAVETTE_ELEC") == 0)
                    continue;


            }
        }

        // Attached after the setChecked calls above, so those initial values do not fire it. It
        // must also come after the visibility pass, because the listener reads TER and TGV
        // visibility.
        initializeLayoutForTrainCaseWithOnlyOneCheckBox(filterType);

    }

    /**
     * Lets one train box stand for TER and TGV while their own boxes are hidden. If the database
     * lists TRAIN but neither TER nor TGV, unchecking train saves false under the TER, TGV and
     * TRAIN keys. If TER is visible, only the TGV and TRAIN keys are written.
     */
    private void initializeLayoutForTrainCaseWithOnlyOneCheckBox(final FilterType filterType) {

        cb_transportmode_train.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Visibility is checked on every change, not once when the listener is attached.
                if (cb_transportmode_ter.getVisibility() == View.GONE) {
                    SettingsManager.saveBoolean(buttonView.getContext(), filterType.getModePrefix() + TransportMode.MODE_TER.getModeName(), isChecked);
                }
                if (cb_transportmode_tgv.getVisibility() == View.GONE) {
                    SettingsManager.saveBoolean(buttonView.getContext(), filterType.getModePrefix() + TransportMode.MODE_TGV.getModeName(), isChecked);
                }
                // The train key is saved whatever the visibility of the other two boxes.
                SettingsManager.saveBoolean(buttonView.getContext(), filterType.getModePrefix() + TransportMode.MODE_TRAIN.getModeName(), isChecked);
            }
        });
    }

	/**
	 * Routes the back key to onBackPressed and consumes it; every other key goes to the
	 * superclass.
	 */
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {	
        switch(keycode)
        {	
	        case KeyEvent.KEYCODE_BACK:
	            onBackPressed();
	            return true;
        }

        return super.onKeyDown(keycode, e);
    }


	/**
	 * Handles the two app menu entries and passes any other item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_exit_application:
	        	// finishApp is inherited.
	        	finishApp();
	            return true;
            case R.id.welcome_screen:
                // Calls G.app.clearAllActivities before starting HomeActivity, passing true
                // through to IntentUtils.callExplicitIntent.
                G.app.clearAllActivities();
                IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
                return true;
	        default:
	            // Other items, including the up arrow enabled in onCreate, are left to the
	            // superclass.
	            return super.onOptionsItemSelected(item);
	    }
	}
}
