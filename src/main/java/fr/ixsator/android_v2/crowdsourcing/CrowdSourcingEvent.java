/*
 * Immutable value for one crowd-sourced road event, passed between Android components as a
 * Parcelable. One constructor takes stored fields, with dates given as numeric strings and the
 * type given by id. A second takes a name and a type name and sets every id and date to -1. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them.
 * getLastRecordedTimeInMinute derives minutes elapsed since lastAskDate.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CrowdSourcingEvent implements Parcelable {

    private final int eventId;
    private final long streetId;
    private final String latitude;
    private final String longitude;
    private final long endValidityDate;
    private final String roadName;
    private final CrowdSourcingEventType eventType;
    private final long lastAskDate;

    /**
     * Both date strings go through Long.parseLong, so a null or non-numeric value throws
     * NumberFormatException. The type is looked up with fromId.
     */
    public CrowdSourcingEvent(int eventId, long streetId, String latitude, String longitude, String endValidityDate, int eventTypeId, String roadName, String lastAskDate) {
        this.eventId = eventId;
        this.streetId = streetId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.endValidityDate = Long.parseLong(endValidityDate);
        this.roadName = roadName;
        this.eventType = CrowdSourcingEventType.fromId(eventTypeId);
        this.lastAskDate = Long.parseLong(lastAskDate);
    }


    /**
     * Keeps only name (as roadName), latitude, longitude and type (looked up with fromName).
     * endTime, startTime and description are not stored, and the id, street id and both dates
     * become -1.
     */
    public CrowdSourcingEvent(String name, String latitude, String longitude,
                              String endTime, String type, String startTime, String description) {
        this.eventId = -1;
        this.streetId = -1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.endValidityDate = -1;
        this.roadName = name;
        this.eventType = CrowdSourcingEventType.fromName(type);
        this.lastAskDate = -1;
    }

    /**
     * Instanciation à partir d'un Parcel
     */
    protected CrowdSourcingEvent(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing the order in one
        // place without the other shifts every later field. The enum type travels as a
        // Serializable.
        this.eventId = in.readInt();
        this.streetId = in.readLong();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.endValidityDate = in.readLong();
        this.roadName = in.readString();
        this.eventType = (CrowdSourcingEventType)in.readSerializable();
        this.lastAskDate = in.readLong();
    }

    public int getEventId(){ return eventId; }
    public long getStreetId(){ return streetId; }
    public String getLatitude(){ return latitude; }
    public String getLongitude(){ return longitude; }
    public long getEndValidityDate(){ return endValidityDate; }
    public int getEventTypeId(){ return eventType.getId(); }
    public CrowdSourcingEventType getEventType(){ return eventType; }
    public String getRoadName(){ return roadName; }
    public long getLastAskDate(){ return lastAskDate; }

    @Override
    public String toString() {
        return "CrowdSourcingEvent [eventId=" + eventId + ", streetId=" + streetId
                + ", latitude=" + latitude + ", longitude="
                + longitude + ", endValidityDate="
                + endValidityDate + ", roadName="
                + roadName + ", eventType="
                + eventType + ", lastAskDate="
                + lastAskDate + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field.
        dest.writeInt(eventId);
        dest.writeLong(streetId);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeLong(endValidityDate);
        dest.writeString(roadName);
        dest.writeSerializable(eventType);
        dest.writeLong(lastAskDate);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CrowdSourcingEvent> CREATOR = new Parcelable.Creator<CrowdSourcingEvent>() {
        public CrowdSourcingEvent createFromParcel(Parcel in) {
            return new CrowdSourcingEvent(in);
        }

        public CrowdSourcingEvent[] newArray(int size) {
            return new CrowdSourcingEvent[size];
        }
    };


    /**
     * Subtracts minute-of-day values, hours*60+minutes, read with the deprecated local-time Date
     * getters; the date part is ignored. For example, now 14:05 with a last ask at 13:50 gives
     * 845-830 = 15, even if the ask was the day before. A last ask at 23:50 read at 00:10 gives
     * 10-1430 = -1420, which is clamped to 0. The result is returned as a boxed Integer typed as
     * Object.
     */
    public Object getLastRecordedTimeInMinute() {
        Date date = new Date();
        Date lastRecordedDate = new Date(lastAskDate);
        int recordInMinutes = date.getHours()*60 + date.getMinutes() - lastRecordedDate.getHours()*60 - lastRecordedDate.getMinutes();
        return recordInMinutes >= 0 ? recordInMinutes : 0;
    }
}
