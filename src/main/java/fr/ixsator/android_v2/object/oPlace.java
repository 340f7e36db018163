/*
 * Models a public place for the map, search and trip lists. Fields come from setters, while its
 * city and favorite status are read from the app database through G.app. Icons and descriptions
 * are chosen from the category type through Picture; each falls back to a generic resource when
 * the lookup gives zero or less, and favorites swap in a favorite icon. Sort keys depend on the
 * order name given to setOrder, and event places get a prefix.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.tool.Picture;

import java.io.Serializable;

public class oPlace implements IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint {

    private static final long serialVersionUID = 3349979346267560119L;

    private int id;
    private int cityid;
    private String name;
    private String latitude;
    private String longitude;
    private int lpimportid;

    private int categorytype;

    private int distance;

    private String namePhonetic;

    /**
     * City cache, filled lazily by getCity and cleared by setCityId.
     */
    private oCity _city = null;
    /**
     * Order key given by setOrder; only NAME_ORDER and NAME_PHONETIC_ORDER produce a sort value.
     */
    private String sOrder;
    private boolean visible;

    public static final String NAME_ORDER = "oStop.name";
    public static final String NAME_PHONETIC_ORDER = "oStop.namePhonetic";

    public int getId() {
        return id;
    }

    public String getStringId() {
        return "";
    }

    public int getType() {
        return 2;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public void setDisplayName(String s) {

    }

    public int getCityId() {
        return cityid;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }

    public int getLpImportId() {
        return lpimportid;
    }

    public int getCategoryType() {
        return categorytype;
    }

    @Override
    public oCity getCity() {
        // Loads and caches the city once. A city id of zero or below skips the lookup and returns
        // null.
        if (this._city == null && cityid > 0) {
            this._city = (oCity) G.app.getDB().getCity(cityid);
        }
        return this._city;
    }

    public String getNamePhonetic() {
        return namePhonetic;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Like oParking.setCityId, this clears any city already loaded by getCity.
     */
    public void setCityId(int cityId) {
        this.cityid = cityId;
        this._city = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLpImportId(int lpImportId) {
        this.lpimportid = lpImportId;
    }

    public void setCategoryType(int categoryType) {
        this.categorytype = categoryType;
    }

    public void setNamePhonetic(String namePhonetic) {
        this.namePhonetic = namePhonetic;
    }

    public ProximityFamily getProximityFamily() {
        return ProximityFamily.PLACES;
    }

    @Override
    public int getIcon() {
        // The favorite check queries the database on each call, and a favorite shows the favorite
        // drawable over its category icon.
        if (this.isFavorite()) return R.drawable.favoris1;
        return getRawIcon();
    }

    @Override
    public int getIconDescription() {
        int res = Picture.getCategoryPictureDescription(G.app.context, categorytype);
        if (res <= 0) res = R.string.mapproximity_activity_map_display_public_places;
        return res;
    }

    @Override
    public int getRawIcon() {
        int res = Picture.getPictureByPlaceCategory(G.app.context, categorytype, false);
        if (res <= 0) res = R.drawable.poi_place;
        return res;
    }

    /**
     * Same lookup as getRawIcon but with the white-variant flag, falling back to the white generic
     * icon.
     */
    public int getRawIconWhite() {
        int res = Picture.getPictureByPlaceCategory(G.app.context, categorytype, true);
        if (res <= 0) res = R.drawable.poi_place_white;
        return res;
    }

    @Override
    public int getMapIcon() {
        int res;
        if (this.isFavorite()) res = R.drawable.icon_map_favorite;
        else res = this.getRawMapIcon();
        return res;
    }

    @Override
    public int getRawMapIcon() {
        // Uses the map-specific category picture, separate from the list icon of getRawIcon.
        int res = Picture.getMapPictureByPlaceCategory(G.app.context, categorytype);
        if (res <= 0) res = R.drawable.poi_place_map;
        return res;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isFavorite() {
        // Checked against the database on every call, not stored in the object.
        return (G.app.getDB().getFavoritePlace(this.id) != null);
    }

    @Override
    public void setOrder(String order) {
        this.sOrder = order;
    }

    @Override
    public String getOrder() {
        return this.sOrder;
    }

    @Override
    public String getOrderValue() {
        String prefix = "";
        // Event places get a "!" prefix. It has a lower character code than letters and digits, so
        // under plain string comparison they sort ahead of other places.
        if (categorytype == ProximityLayerType.EVENT_CATEGORY) {
            prefix = "!";
        }
        String cityname = "";
        oCity city = getCity();
        if (city != null) {
            cityname = city.getName();
        }
        // With NAME_ORDER, an event place "Fair" in city "Nord" yields "!Fair Nord". A missing
        // city leaves a trailing space, and any other order yields null.
        if (oPlace.NAME_PHONETIC_ORDER.equals(this.sOrder)) {
            return prefix + this.namePhonetic + " " + cityname;
        } else if (oPlace.NAME_ORDER.equals(this.sOrder)) {
            return prefix + this.name + " " + cityname;
        }
        return null;
    }

    @Override
    public int getStreetNumber() {
        return 0;
    }
}
