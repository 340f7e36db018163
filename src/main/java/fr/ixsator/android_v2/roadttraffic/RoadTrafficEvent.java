/*
 * Immutable value object of eight strings that travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and CREATOR
 * rebuilds an instance through that constructor. getDistance parses the stored coordinate strings
 * and measures the straight-line distance to the app's last known position using
 * android.location.Location.
 */
package fr.ixsator.android_v2.roadttraffic;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oPosition;

/**
 * Road traffic event passed between components as a Parcelable. Its coordinates are kept as
 * strings, its start and end times as sent by the web service (milliseconds once unwrapped), and
 * its type as a RoadTrafficEventType name.
 */
public class RoadTrafficEvent implements Parcelable {

    /**
     * Android finds this field by its exact name when unmarshalling, so it must stay public,
     * static, final and called CREATOR.
     */
    public static final Parcelable.Creator<RoadTrafficEvent> CREATOR = new Parcelable.Creator<RoadTrafficEvent>() {
        @Override
        public RoadTrafficEvent createFromParcel(Parcel source) {
            return new RoadTrafficEvent(source);
        }

        @Override
        public RoadTrafficEvent[] newArray(int size) {
            return new RoadTrafficEvent[size];
        }
    };
    /**
     * Every field is final and set only in the two constructors, so an instance never changes
     * after it is built. Neither constructor checks its input, so any field may be null.
     */
    private final String eventId;
    private final String latitude;
    private final String longitude;
    private final String startTime;
    private final String endTime;
    private final String type;
    private final String roadName;
    private final String description;

    public RoadTrafficEvent(String eventId, String latitude, String longitude, String startTime, String endTime, String type, String roadName, String description) {
        this.eventId = eventId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.roadName = roadName;
        this.description = description;
    }

    /**
     * Reads must follow the order used in writeToParcel.
     */
    protected RoadTrafficEvent(Parcel in) {
        // To add a field, add a read here and a write at the same position in writeToParcel. A
        // read in the wrong place shifts every later field by one.
        this.eventId = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.type = in.readString();
        this.roadName = in.readString();
        this.description = in.readString();
    }

    public String getEventId() {
        return eventId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getType() {
        return type;
    }

    public String getRoadName() {
        return roadName;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // The description field is not included in this text.
        return "RoadTrafficEvent [eventId=" + eventId + ", latitude=" + latitude + ", longitude=" + longitude + ", startTime=" + startTime + ", endTime=" + endTime + ", type=" + type + ", roadName=" + roadName + "]";
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes mirror the reads in the Parcel constructor one for one, and readString
        // gives back null where writeString stored null.
        dest.writeString(this.eventId);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.type);
        dest.writeString(this.roadName);
        dest.writeString(this.description);
    }

    /**
     * Metres from the app's last known position, Integer.MIN_VALUE when unknown.
     */
    public int getDistance() {
        oPosition positionUser = G.app.getLastPosition();
        // This sentinel is returned unchanged when there is no user position, when either
        // coordinate is null or empty, or when either fails to parse.
        int distance = Integer.MIN_VALUE;
        // The null checks keep Double.parseDouble from receiving null, which would throw
        // NullPointerException instead of the caught NumberFormatException.
        if (positionUser != null && this.latitude != null && this.latitude.length() > 0 && this.longitude != null && this.longitude.length() > 0) {
            // Both Location objects take an empty provider name because they only hold coordinates
            // for distanceTo.
            Location userLocation = new Location("");
            userLocation.setLatitude(positionUser.getLatitude());
            userLocation.setLongitude(positionUser.getLongitude());

            Location eventLocation = new Location("");
            try {
                eventLocation.setLatitude(Double.parseDouble(this.latitude));
                eventLocation.setLongitude(Double.parseDouble(this.longitude));
            } catch (NumberFormatException e) {
                // A coordinate that does not parse gives the sentinel. For example "48,85",
                // written with a comma, throws here.
                return distance;
            }
            // distanceTo returns float metres and the cast truncates them, so 1234.9 becomes 1234.
            distance = (int) eventLocation.distanceTo(userLocation);
        }
        return distance;
    }
}
