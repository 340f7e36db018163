/*
 * Carries one road traffic asset as immutable strings, coordinates included, so it can pass
 * between Android components as a Parcelable. CREATOR rebuilds an instance through the Parcel
 * constructor. That constructor must read the fields in the same order writeToParcel writes them.
 * getDistance parses the stored coordinates and measures to a given position or to G.app's last
 * known position.
 */
package fr.ixsator.android_v2.roadttraffic;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oPosition;

public class RoadTrafficAsset implements Parcelable {

    public static final Parcelable.Creator<RoadTrafficAsset> CREATOR = new Parcelable.Creator<RoadTrafficAsset>() {
        @Override
        public RoadTrafficAsset createFromParcel(Parcel source) {
            return new RoadTrafficAsset(source);
        }

        @Override
        public RoadTrafficAsset[] newArray(int size) {
            return new RoadTrafficAsset[size];
        }
    };
    private final String assetId;
    private final String latitude;
    private final String longitude;
    private final String updateDate;
    private final String roadName;
    private final String state;
    private final String description;

    /**
     * Takes state before roadName, which differs from the field and parcel order, so callers must
     * pass arguments in this order.
     */
    public RoadTrafficAsset(String assetId, String latitude, String longitude, String updateDate, String state, String roadName, String description) {
		super();
		this.assetId = assetId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.updateDate = updateDate;
		this.roadName = roadName;
		this.state = state;
        this.description = description;
	}

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them. Changing one side
     * alone would shift every later field.
     */
    protected RoadTrafficAsset(Parcel in) {
        this.assetId = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.updateDate = in.readString();
        this.roadName = in.readString();
        this.state = in.readString();
        this.description = in.readString();
    }

    public String getState() {
        return state;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getRoadName() {
        return roadName;
    }

    public String getDescription() {
        return description;
    }

    @Override
	public String toString() {
		return "CrowdSourcingEvent [assetId=" + assetId + ", latitude=" + latitude + ", longitude=" + longitude + ", updateDate=" + updateDate + ", roadName=" + roadName + ", state=" + state + "]";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.assetId);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.updateDate);
        dest.writeString(this.roadName);
        dest.writeString(this.state);
        dest.writeString(this.description);
    }

    /**
     * Uses the last position held by G.app. If it is null, the result is Integer.MIN_VALUE.
     */
    public int getDistance() {
        oPosition positionUser = G.app.getLastPosition();
        return getDistance(positionUser);
    }

    /**
     * Returns Integer.MIN_VALUE as a no-distance marker in three cases: a coordinate is null or
     * empty, the position is null, or a coordinate does not parse as a number. Otherwise
     * Location.distanceTo gives metres as a float, and the cast drops the fraction: 152.8 m
     * becomes 152.
     */
    public int getDistance(oPosition position) {
        int i = Integer.MIN_VALUE;
        if (this.latitude != null && this.latitude.length() > 0 && this.longitude != null && this.longitude.length() > 0) {
            // Holds the given position, not the asset's. The empty provider string only labels the
            // Location objects.
            Location selectedItemLocation = new Location("");
            if (position != null) {
                selectedItemLocation.setLatitude(position.getLatitude());
                selectedItemLocation.setLongitude(position.getLongitude());

                Location locationItem = new Location("");
                try {
                    locationItem.setLatitude(Double.parseDouble(this.latitude));
                    locationItem.setLongitude(Double.parseDouble(this.longitude));
                } catch (NumberFormatException e) {
                    return i;
                }

                i = (int) locationItem.distanceTo(selectedItemLocation);
            }
        }
        return i;
    }
}
