/*
 * Shows one trip point on a detail screen: a header with its name, distance and city, a favorite
 * toggle, a static map with a marker, and a list of actions that subclasses register. onCreate
 * reads the point id, distance, position and action category from the intent extras and loads the
 * point through getPoint. It then builds the header, favorite button and action list, and only
 * afterwards requests the map asynchronously. Subclasses supply the point type, result code and
 * favorite, and call addAction after super.onCreate, once the adapter exists. Picking an action
 * that returns a positive code, or pressing back, ends the screen through finishAndResult, which
 * packs the point id, type, action code and position into the result intent.
 */
package fr.ixsator.android_v2.itinisere.map.selection;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.accessibility.InputMethodHelper;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.selection.MapSelectionActionCategory;
import fr.ixsator.android_v2.map.selection.action.BaseAction;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class MapSelectionBaseActivity<T extends ITripPoint> extends AppActivity implements BaseAction.Delegate {

    public static final String TAG = MapSelectionBaseActivity.class.getSimpleName();

    /**
     * Keys of the extras onCreate reads; the position extra is a LatLng parcelable that takes
     * priority over the point's stored coordinates for the marker, and fills them in when the
     * point has none.
     */
    public static final String INTENT_EXTRA_BACKING_CLASS = "backing_class";
    public static final String INTENT_EXTRA_JOUNEY_ID = "journey_id";
    public static final String INTENT_EXTRA_ACTION_CATEGORY = "action_category";
    public static final String INTENT_EXTRA_POI_ID = "poi_id";
    public static final String INTENT_EXTRA_POI_DISTANCE = "poi_distance";
    public static final String INTENT_EXTRA_POI_POSITION = "poi_position";

    public static final String INTENT_EXTRA_FROM_FAVORITE = "from_favorite";

    /**
     * Keys of the result bundle built by finishAndResult, which also repeats the poi id and
     * position under their request keys.
     */
    public static final String INTENT_RESULT_BACKING_CLASS = "backing_class";
    public static final String INTENT_RESULT_POINT_ID = "point_id";
    public static final String INTENT_RESULT_POINT_TYPE = "point_type";
    public static final String INTENT_RESULT_ACTION = "action";

    public static final String INTENT_RESULT_FAVORITE_STATUS_DID_CHANGE = "favote_status_did_change";

    /**
     * Action codes placed under INTENT_RESULT_ACTION: back sends ACTION_NONE, and a list item
     * sends whatever positive value its run returns.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_STARTFROM = 1;
    public static final int ACTION_ARRIVETO = 2;

    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageButton ibFavorite;
    private ListView lvActions;
    private LinearLayout llInfos;
    private MapView mvMap;

    private T tripPoint;
    private MapSelectionActionCategory actionCategory;
    /**
     * Null while the favorite button is hidden; it is set and read only when the screen was not
     * opened from a favorite.
     */
    private Boolean currentFavoriteStatus;
    private int poiId;
    /**
     * Meters; 0 when the extra is missing, in which case initDistance computes it from the user's
     * last position.
     */
    private int poiDistance;
    public LatLng poiPosition;
    private boolean isExtraFromFavorite;


    /**
     * Actions registered with an id, for lookup through getAction; an action is kept here even
     * when the category filter left it out of the list.
     */
    private Map<String, BaseAction> actions = new HashMap<String, BaseAction>();

    private ActionsListAdapter actionsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.mapselection_activity_title);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The intent must carry extras; with none, b is null and the reads below throw.
        Bundle b = getIntent().getExtras();
        poiId = b.getInt(INTENT_EXTRA_POI_ID);
        poiDistance = b.getInt(INTENT_EXTRA_POI_DISTANCE);
        poiPosition = b.getParcelable(INTENT_EXTRA_POI_POSITION);

        actionCategory = MapSelectionActionCategory.fromId(b.getInt(INTENT_EXTRA_ACTION_CATEGORY));
        isExtraFromFavorite = b.getBoolean(INTENT_EXTRA_FROM_FAVORITE, false);

        // A poi id of 0 means there is no point to show, and a point missing from the database
        // also yields null; either way the activity finishes without a layout, leaving mvMap and
        // the adapter null, hence the null checks in the lifecycle methods.
        tripPoint = (poiId != 0 ? getPoint() : null);

        if (tripPoint == null)
            finish();
        else {
            setContentView(R.layout.mapselection_activity);

            tvTitle = (TextView) findViewById(R.id.mapselection_activity_tv_title);
            tvSubtitle = (TextView) findViewById(R.id.mapselection_activity_tv_subtitle);
            ibFavorite = (ImageButton) findViewById(R.id.mapselection_activity_ib_favorite);
            lvActions = (ListView) findViewById(R.id.mapselection_lv_actions);
            llInfos = (LinearLayout) findViewById(R.id.mapselection_activity_ll_info);

            mvMap = (MapView) findViewById(R.id.mapselection_activity_map);
            // The header and favorite setup both read tripPoint, so they run only after it was
            // loaded above.
            initHeader();
            initFavorite();
            initActionsList();

            // MapView must receive the activity lifecycle calls itself, starting here and
            // continuing in the overrides below; initMap runs later, once the map is ready,
            // possibly after subclasses have filled the action list.
            mvMap.onCreate(savedInstanceState);
            mvMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    initMap(googleMap);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mvMap != null)
            mvMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mvMap != null)
            mvMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mvMap != null)
            mvMap.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mvMap != null)
            mvMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mvMap != null)
            mvMap.onLowMemory();
    }

    private void initHeader() {
        initDistance();
        // Example: a point named Gare at 250 m shows "Gare 250 m"; initDistance must run first so
        // that a missing distance is filled in.
        setMainTitle(tripPoint.getDisplayName() + " " + poiDistance + " m");

        // The subtitle is a space followed by the city name, and stays empty when there is no city
        // or it has no name.
        String subTitle = "";
        oCity city = tripPoint.getCity();
        if (city != null && !TextUtils.isEmpty(city.getName())) {
            subTitle += " " + city.getName();

        }
        setSubtitle(subTitle);
    }

    private void initFavorite() {

        // Opened from a favorite: the button is hidden and currentFavoriteStatus stays null, so
        // refreshFavoriteIcon must not be reached on this path.
        if (isExtraFromFavorite) {
            ibFavorite.setVisibility(View.GONE);
        } else {
            currentFavoriteStatus = getPoint().isFavorite();
            refreshFavoriteIcon();
            final Context activity = this;
            ibFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing asks for confirmation and flips the status only in the dialog's
                    // callback, while adding inserts at once and flips immediately.
                    if (currentFavoriteStatus) {
                        DialogBox.buildAlertRemoveFavorite(activity, ibFavorite, getPoint(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentFavoriteStatus = !currentFavoriteStatus;
                                refreshFavoriteIcon();
                            }
                        }, null);

                    } else {
                        getFavorite().insertFavoriteWithToast(activity, G.app.getDB());
                        ibFavorite.setBackgroundResource(R.drawable.favoris1);
                        currentFavoriteStatus = !currentFavoriteStatus;
                    }
                    // Redraws from the current status; on the remove path the icon stays filled
                    // until the dialog callback flips it.
                    refreshFavoriteIcon();

                }
            });
        }
    }

    /**
     * favoris1 marks a favorite and favoris2 a non-favorite.
     */
    private void refreshFavoriteIcon() {
        if (currentFavoriteStatus) {
            ibFavorite.setBackgroundResource(R.drawable.favoris1);
        } else {
            ibFavorite.setBackgroundResource(R.drawable.favoris2);
        }
    }

    private void initActionsList() {
        actionsListAdapter = new ActionsListAdapter(this, android.R.layout.simple_list_item_1);
        lvActions.setAdapter(actionsListAdapter);
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // run returns 0 or less to keep the screen open; a positive value ends the screen
                // and is sent back as the action code.
                int retCode = ((BaseAction) ((ActionsListAdapter) parent.getAdapter()).getItem(position)).run();

                if (retCode > 0) {
                    finishAndResult(retCode, null);
                }
            }
        });
    }

    private void initMap(GoogleMap map) {

        // The camera first centers on the user's last position, when known, at the default zoom,
        // then animates to the point at zoom 15 when a marker is added.
        oPosition positionUser = G.app.getLastPosition();

        // The zoom is read as a float from a dimension resource; without a known user position the
        // camera keeps the map's own starting view until the marker animation below.
        float zoom = new TypedValueWrapper(this).getFloatValue(R.dimen.default_zoom_for_map);
        if (positionUser != null) {
            CameraPosition pos = new CameraPosition(Tools.getPoint(positionUser.getLatitude(),
                    positionUser.getLongitude()), zoom, 0, 0);

            map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }

        if (poiPosition != null)
            Logger.getLogger().d(TAG, "Initializing map using provided position: " + poiPosition);

        // A marker is drawn only when the point has a raw icon and coordinates come either from
        // the extra or from non-empty stored latitude and longitude; otherwise gestures and
        // toolbar are left as the map set them.
        if (tripPoint != null && tripPoint.getRawIcon() > 0 && (poiPosition != null || (!TextUtils.isEmpty(tripPoint.getLatitude())
                && !TextUtils.isEmpty(tripPoint.getLongitude())))) {
            try {
                LatLng poiPosition;
                // The extra position is used before the stored strings, so they are parsed only
                // when it is absent; a non-numeric stored value throws NumberFormatException,
                // caught below, and no marker is added.
                if (this.poiPosition != null)
                    poiPosition = this.poiPosition;
                else
                    poiPosition = new LatLng(Double.parseDouble(tripPoint.getLatitude()), Double.parseDouble(tripPoint.getLongitude()));
                BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(tripPoint.getRawMapIcon());
                MarkerOptions mo = new MarkerOptions().icon(bd)
                        .position(poiPosition);
                map.addMarker(mo);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(poiPosition, 15), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        // Put focus on list if accessibility enabled and focus already not on list. Because the map often moves at the beginning of the activity this manage the focus when
                        // map animation is finished
                        if (InputMethodHelper.accessibilityIMEisRunning(MapSelectionBaseActivity.this)) {
                            // Selects the first action only when the list is non-empty and either
                            // nothing or the first item is selected, so focus the user already
                            // moved elsewhere is kept.
                            if ((lvActions.getAdapter().getCount() > 0) && (lvActions.getSelectedItem() == null || (lvActions.getSelectedItem() == lvActions.getAdapter()
                                .getItem(0))))
                            {
                                AccessibilityHelper.selectListItem(lvActions, 0,0L);
                                Logger.getLogger().d(TAG, "Focus set on list after end of map animation'''");
                            } else
                                Logger.getLogger().d(TAG, "Focus already set on on another item");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } catch (NumberFormatException e) {
                Logger.getLogger().e(TAG, "Failure parsing lat/lon", e);
            }
            // Turns the map into a static preview with no pan, zoom or toolbar.
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);

            Logger.getLogger().d(TAG, "Init map ok");
        }
    }

    private void initDistance() {
        /*
         * If no distance was provided, compute the distance between the user's last position and the point
         */
        if (poiDistance <= 0) {

            oPosition positionUser = G.app.getLastPosition();

            Location locationUser = new Location("");

            // Only null coordinates are checked here; an empty or non-numeric string fails parsing
            // and leaves poiDistance unchanged.
            if (positionUser != null && tripPoint.getLatitude() != null && tripPoint.getLongitude() != null) {
                locationUser.setLatitude(positionUser.getLatitude());
                locationUser.setLongitude(positionUser.getLongitude());

                Location locationItem = new Location("");
                try {
                    locationItem.setLatitude(Double.parseDouble(tripPoint.getLatitude()));
                    locationItem.setLongitude(Double.parseDouble(tripPoint.getLongitude()));
                } catch (NumberFormatException e) {
                    Logger.getLogger().e(TAG, "Failure parsing lat/lon", e);
                    return;
                }

                // distanceTo gives meters as a float and the cast truncates, so 250.9 becomes 250.
                poiDistance = (int) (locationItem.distanceTo(locationUser));
            }
        }
    }

    /**
     * Type code used for the database lookup in getPoint and returned in the result.
     */
    protected abstract int getPointType();

    protected abstract int getResultCode();

    /**
     * Favorite inserted when the user adds the point from the favorite button.
     */
    protected abstract oFavorite getFavorite();

    protected void setMainTitle(String title) {
        tvTitle.setText(title);
    }

    protected void setSubtitle(String subtitle) {
        tvSubtitle.setText(subtitle);
    }

    /**
     * The action is stored under its id whether or not the category filter let it into the list.
     */
    protected void addAction(String id, BaseAction action) {
        addAction(action);
        actions.put(id, action);
    }

    protected BaseAction getAction(String id) {
        return actions.get(id);
    }

    /**
     * With category NONE every action is shown; otherwise only actions belonging to the requested
     * category are initialised and listed. This needs actionsListAdapter, so call it only after
     * super.onCreate has built the screen.
     */
    protected void addAction(BaseAction action) {
        if (actionCategory == MapSelectionActionCategory.NONE || action.belongsToCategory(actionCategory)) {
            action.init(this, this, getIntent().getExtras());
            actionsListAdapter.add(action);
        }
    }

    protected LinearLayout getInfosLayout() {
        return llInfos;
    }

    /**
     * Returns the cached point; actions read it through the Delegate interface.
     */
    @Override
    public T getPoint() {
        return getPoint(false);
    }

    /**
     * Queries the database when nothing is cached or refresh is true. When both stored coordinates
     * are null, the position extra fills them in as strings so that initMap and initDistance can
     * parse them.
     */
    protected T getPoint(boolean refresh) {
        if (tripPoint == null || refresh) {
            tripPoint = (T) G.app.getDB().getITripPoint(getPointType(), poiId);
            if (tripPoint != null && tripPoint.getLatitude() == null && tripPoint.getLongitude() == null && poiPosition != null) {
                tripPoint.setLatitude(String.valueOf(poiPosition.latitude));
                tripPoint.setLongitude(String.valueOf(poiPosition.longitude));
            }
            Logger.getLogger().d(TAG, "Point fetched: " + (tripPoint != null));

        }
        return tripPoint;
    }

    /**
     * Hook for the refresh menu item; it does nothing here and subclasses override it.
     */
    protected void refresh() {

    }

    @Override
    public void onBackPressed() {
        Tools.verifyHomeExist(this);
        // Back ends the screen with action code ACTION_NONE (0).
        finishAndResult(0, null);
    }

    protected void finishAndResult(int actionCode, Bundle additionalExtras) {
        G.del(this.getClass().getName());

        Intent intent = new Intent();
        // Callers may pass null, in which case a new bundle holds the result extras.
        if (additionalExtras == null)
            additionalExtras = new Bundle();

        additionalExtras.putInt(INTENT_RESULT_ACTION, actionCode);
        additionalExtras.putInt(INTENT_RESULT_POINT_ID, getPoint().getId());
        additionalExtras.putInt(INTENT_RESULT_POINT_TYPE, getPointType());
        additionalExtras.putInt(INTENT_EXTRA_POI_ID, poiId);
        additionalExtras.putParcelable(INTENT_EXTRA_POI_POSITION, poiPosition);
        // Each listed action can add its own extras before the bundle is attached to the intent.
        for (int i = 0; i < actionsListAdapter.getCount(); i++) {
            ((BaseAction) actionsListAdapter.getItem(i)).onFinishing(additionalExtras);
        }
        intent.putExtras(additionalExtras);

        // When the activity is embedded in a parent, the result goes to the parent; otherwise it
        // goes to this activity's caller. Both use the subclass result code.
        if (getParent() == null) {
            setResult(getResultCode(), intent);
        } else {
            getParent().setResult(getResultCode(), intent);
        }

        finish();
        AnimationTool.rightTransitionAnimation(this);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_mapselection_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            // Shares a screenshot of the whole view hierarchy as an image.
            Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));

        } else if (itemId == R.id.refresh) {
            this.refresh();

        } else if (itemId == R.id.settings) {
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);

        } else if (itemId == R.id.welcome_screen) {
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

        } else if (itemId == R.id.menu_exit_application) {
            this.finishApp();

        } else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    /**
     * Actions report title changes here; the adapter redraws so that getView shows the new titles.
     */
    @Override
    public void onActionTitleUpdate(BaseAction action) {
        actionsListAdapter.notifyDataSetChanged();
    }

    /**
     * Lists BaseAction objects, taking each row's text from getTitle; getView inflates its own row
     * layout rather than the resource passed to the super constructor.
     */
    private class ActionsListAdapter extends ArrayAdapter<BaseAction> {

        private LayoutInflater inflator;
        private Context context;

        public ActionsListAdapter(Context context, int resource) {
            super(context, resource);
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new view and ViewHolder are made only when convertView is null,
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {

                convertView = inflator.inflate(R.layout.mapselection_list_default_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.mapselection_list_default_item_tv_text);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(getItem(position).getTitle());
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }

    }
}
