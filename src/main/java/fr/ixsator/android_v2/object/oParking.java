/*
 * Models a parking as a map, search and trip item. Stored fields come from setters, while its
 * city, favorite status and place category are looked up in the app database through G.app. A
 * non-empty recorded time makes availability known; that drives the status icon, the free-places
 * color and the realtime check. Resource values set the results: the icon-status flag, the
 * low-level percentage, the display window and the realtime interval. Sort keys depend on the
 * order name given to setOrder.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.api.IStatusAble;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.tool.CollectionsTool;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class oParking implements IStatusAble, IMapProximityItem, Serializable, ISortable<String, String>, ITripPoint{

	/**
	 * Fixed serial id; changing it makes objects serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7748392372327732108L;

	private int id;
	private int cityid;
	private String name;
	private String latitude;
	private String longitude;
	private int lpimportid;
	private String status;
	private int freeplaces;
	private int bikecapacity;
	private int carcapacity;
	private int motorbikecapacity;
	private String recordedtime;
    private int distance;
	private String namePhonetic;
	/**
	 * Lazily loaded city cache, filled by getCity and cleared by setCityId.
	 */
	private oCity _city = null;
	/**
	 * Order key given by setOrder; getOrderValue returns null unless it equals NAME_ORDER or
	 * NAME_PHONETIC_ORDER.
	 */
	private String sOrder;
    private boolean visible;

    public static final String NAME_ORDER = "oParking.name";
    public static final String NAME_PHONETIC_ORDER = "oParking.namePhonetic";

    /**
     * The first three icons are used only when the status-icon resource flag is on, and the last
     * two only when it is off.
     */
    public static final int PARKING_UNKNOWN_ICON_RES = R.drawable.parking_0;
    public static final int PARKING_AVAILABLE_ICON_RES = R.drawable.parking_1;
    public static final int PARKING_FULL_ICON_RES = R.drawable.parking_2;
	public static final int PARKING_NO_STATUS_ICON_RES = R.drawable.poi_parking_map;
	public static final int PARK_AND_RIDE_NO_STATUS_ICON_RES = R.drawable.poi_park_and_ride_map;

	public int getId() {
		return id;
	}

    public String getStringId() {
        return "";
    }

	@Override
	public int getType() {
		return 9;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public void setDisplayName(String displayName) {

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

	public int getLpImportId() {
		return lpimportid;
	}

	public String getStatus() {
		return status;
	}

	public int getFreePlaces() {
		return freeplaces;
	}

	public int getBikeCapacity() {
		return bikecapacity;
	}

	public int getCarCapacity() {
		return carcapacity;
	}

	public int getMotorbikeCapacity() {
		return motorbikecapacity;
	}

	public String getRecordedTime() {
		return recordedtime;
	}

    public int getDistance() {
        return distance;
    }

	@Override
	public oCity getCity() {
		// Loads the city once and caches it. A city id of zero or below skips the lookup and
		// returns null.
		if (this._city == null && cityid > 0) {
			this._city = (oCity) G.app.getDB().getCity(cityid);
		}
		return this._city;
	}

	public String getNamePhonetic() {
		return namePhonetic;
	}

	public boolean isAvailabilityKnown() {
		// A null or empty recorded time means availability is unknown. Any other text counts as
		// known, even if it later fails to parse in isRealtime.
		return !(this.recordedtime == null || "".equals(this.recordedtime));
	}

	public boolean doesAvailabilityHasToBeDisplayed(oJourneyDetailedSection section) {
		boolean result = true;
		// The parking is treated as the section's start when its id matches the start id, and the
		// start date is then checked; otherwise the end date is used.
		boolean isStart = section.getStartId() == this.id;
		Date now = new Date();
		Date hour_start = (isStart) ? section.getStartDateAsDate() : section.getEndDateAsDate();
		int delta = G.app.context.getResources().getInteger(R.integer.parking_display_availabilities_display_time);
		// The gap is cut to whole minutes before abs. With a window of 60, a time 90 minutes away
		// in either direction gives 90 > 60 and hides availability, while exactly 60 minutes still
		// shows it.
		if (Math.abs((hour_start.getTime() - now.getTime()) / 1000 / 60) > delta) {
			result = false;
		}
		return result;
	}

    @Override
    public int getStatusIcon() {
		// With the flag on, known availability picks the available icon when free places are above
		// zero and the full icon otherwise, including zero. Unknown availability picks the unknown
		// icon.
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_parking_icon_status_actived)) {
			if (isAvailabilityKnown()) {
				return freeplaces > 0 ? PARKING_AVAILABLE_ICON_RES : PARKING_FULL_ICON_RES;
			} else {
				return PARKING_UNKNOWN_ICON_RES;
			}
		} else {
			return isParkAndRide() ? PARK_AND_RIDE_NO_STATUS_ICON_RES : PARKING_NO_STATUS_ICON_RES;
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityId(int cityId) {
		this.cityid = cityId;
		// Clears the cached city so the next getCity loads the new one.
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

	public void setLpImportId(int lpImportId) {
		this.lpimportid = lpImportId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFreePlaces(int freePlaces) {
		this.freeplaces = freePlaces;
	}

	public void setBikeCapacity(int bikeCapacity) {
		this.bikecapacity = bikeCapacity;
	}

	public void setCarCapacity(int carCapacity) {
		this.carcapacity = carCapacity;
	}

	public void setMotorbikeCapacity(int motorbikeCapacity) {
		this.motorbikecapacity = motorbikeCapacity;
	}

	public void setRecordedTime(String recordedTime) {
		this.recordedtime = recordedTime;
	}

    public void setDistance(int distance) {
        this.distance = distance;
    }

	public void setNamePhonetic (String namePhonetic){
		this.namePhonetic = namePhonetic;
	}

	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.PARKINGS;
	}

	public String getVerboseCapacity(Context context) {
		ArrayList<String> capacities = new ArrayList<String>();
		// Only positive capacities are listed, in car, motorbike, bike order. For example, 300
		// cars and 20 bikes give "300 <cars> - 20 <bikes>" with the localized words.
		if (carcapacity > 0) {
			String cars = context.getString(R.string.favorites_parkings_activity_cars);
			capacities.add(carcapacity + " " + cars);
		}
		if (motorbikecapacity > 0) {
			String motorbikes = context.getString(R.string.favorites_parkings_activity_motorbikes);
			capacities.add(motorbikecapacity + " " + motorbikes);
		}
		if (bikecapacity > 0) {
			String bikes = context.getString(R.string.favorites_parkings_activity_bikes);
			capacities.add(bikecapacity + " " + bikes);
		}
		String capacity = CollectionsTool.collectionToDelimitedString(capacities, " - ");
		// When no capacity is positive, the joined text is empty and the no-availability message
		// is used instead.
		if ("".equals(capacity)) {
			capacity = context.getString(R.string.parking_activity_no_availability_data);
		}
		return capacity;
	}

	public int getStatusColor(Context context) {
		// Alert background when the status reports missing data, transparent otherwise.
		if (status != null && status.contains(context.getString(R.string.status_parking_no_data))) {
			return context.getResources().getColor(R.color.background_status_alert);
		} else {
			return Color.parseColor("#00000000");
		}
	}
	
	public int getFreePlacesLevelColor(Context context) {
		if (!isAvailabilityKnown()) {
			return context.getResources().getColor(R.color.text_grey);
		}
		// The low level is a percentage of car capacity, defaulting to 10 when the resource is not
		// an integer.
		int levelLow = 10;
		try {
		levelLow = Integer.parseInt(context.getString(R.string.level_low_parking));
		} catch (NumberFormatException nfe) {
			G.app.log("Invalid config key: R.string.level_low_parking");
		}
		//Di min de place restante pour que l'on puisse considerer que le parking possede suffisamment de place
		double dPlacesLowLevel = (levelLow * carcapacity)/100.;
		if (freeplaces > dPlacesLowLevel) {
			return context.getResources().getColor(R.color.text_number_green);
		} else {
			return context.getResources().getColor(R.color.text_number_red);
		}
	}
	
	public int getPredictedPlacesColor(Context context) {
		return context.getResources().getColor(R.color.text_hour_predicted);
	}

	public boolean checkIfCarFreePlaces(Context context) {
		if (!isAvailabilityKnown()) {
		}
		// Uses the same low-level threshold as getFreePlacesLevelColor, so the two must stay in
		// step. True means strictly more free places than the threshold.
		int levelLow = 10;
		try {
			levelLow = Integer.parseInt(context.getString(R.string.level_low_parking));
		} catch (NumberFormatException nfe) {
			G.app.log("Invalid config key: R.string.level_low_parking");
		}
		//Di min de place restante pour que l'on puisse considerer que le parking possede suffisamment de place
		double dPlacesLowLevel = (levelLow * carcapacity)/100.;
		if (freeplaces > dPlacesLowLevel) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public int getIcon() {
        return getRawIcon();
    }

    @Override
    public int getRawIcon() {
        int res = -1;
        if (isParkAndRide()) {
            // The icon comes from the place category configured for park-and-ride or for plain
            // parking.
            res = Picture.getPictureByPlaceCategory(G.app.context, G.app.context.getResources().getInteger(R.integer.category_place_parkandride), false);
        } else {
            res = Picture.getPictureByPlaceCategory(G.app.context, G.app.context.getResources().getInteger(R.integer.category_place_parking), false);
        }
        // A lookup result of zero or below falls back to the generic place icon.
        if (res <= 0) res = R.drawable.poi_place;
        return res;
    }

    @Override
    public int getIconDescription() {
        return (isParkAndRide()) ? R.string.mapproximity_activity_map_display_park_and_ride : R.string.mapproximity_activity_map_display_parking;
    }

	private boolean isParkAndRide() {
		// A "P+R" in the name decides without a database lookup. Only otherwise is the place
		// sharing this parking's id fetched to compare its category.
		return (name.contains("P+R") || getCategoryFromParking(id) == G.app.getResources().getInteger(R.integer.category_place_parkandride));
	}

    @Override
    public int getMapIcon() {
        // Favorites get the favorite marker instead of the status icon, which costs one database
        // lookup per call.
        return (this.isFavorite()) ? R.drawable.icon_map_favorite : getStatusIcon();
    }

    @Override
    public int getRawMapIcon() {
        return getStatusIcon();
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
        return (G.app.getDB().getFavoriteParking(this.id) != null);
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
        // A missing city leaves the suffix empty, giving for example "Centre " with a trailing
        // space.
        String cityname = "";
        oCity city = getCity();
        if (city != null) {
            cityname = city.getName();
        }
        // With NAME_ORDER, name "Centre" in city "Nord" yields "Centre Nord"; any other or unset
        // order yields null.
        if (oParking.NAME_PHONETIC_ORDER.equals(this.sOrder)) {
            return this.namePhonetic + " " + cityname;
        } else if (oParking.NAME_ORDER.equals(this.sOrder)) {
            return this.name + " " + cityname;
        }
        return null;
    }

    @Override
    public int getStreetNumber() {
        return 0;
    }

	public String getNoDataAsString(Context context) {
		return context.getResources().getString(R.string.parking_activity_no_availability_data);
	}

	public int getCategoryFromParking (int parkingId){
		int categoryType =  0;
		// Looks up a place by the parking's id; when none exists the category stays 0.
		oPlace placeFromParking = (oPlace) G.app.getDB().getPlace(parkingId);
		if(placeFromParking != null){
			categoryType = placeFromParking.getCategoryType();
		}
		return categoryType;
	}

	//Retourne vrai si la dernière mise à jour date de moins que l'intervalle temps réel accepté, false sinon.
	public boolean isRealtime(Context context){
		boolean result = false;
		// Unknown availability returns false without parsing.
		if (isAvailabilityKnown()) {
			Date now = new Date();
			Date lastRecordedDate = null;
			try {
				// The recorded time must match "dd/MM/yyyy HH:mm". Any other format is caught,
				// leaving the date null so the method returns false.
				lastRecordedDate = new SimpleDateFormat(("dd/MM/yyyy HH:mm")).parse(getRecordedTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (lastRecordedDate == null) {
				return result;
			}
			// The difference is in seconds and is compared in seconds. For example, recorded at
			// 10:00 with now at 10:04 gives 240, which is realtime under a 600-second interval.
			long diff = (now.getTime() - lastRecordedDate.getTime()) / 1000;
			// The interval lookup receives whether the occupancy URL resource contains "preprod.".
			boolean isPreprod = G.app.context.getString(R.string.url_occupancy_parking_availability).contains("preprod.");
			int realtime_interval_accepted = Tools.getParkingRealtimeInterval(context, isPreprod);
			Log.d(context.getClass().getSimpleName() + "_oParking", "now " + now.getHours() + ":" + now.getMinutes()
					+ "  last " + lastRecordedDate.getHours()+":"+lastRecordedDate.getMinutes()
					+ "  time_spent "+(diff/60)+"min  timeout "+String.valueOf(realtime_interval_accepted/60)+"min");
			// A recorded time in the future makes diff negative, which still counts as realtime
			// under any positive interval.
			if (diff < realtime_interval_accepted) {
				result = true;
			}
		} else {
			Logger.getLogger().d(context.getClass().getSimpleName() + "_oParking", "no recordedtime");
		}
		return result;
	}
}
