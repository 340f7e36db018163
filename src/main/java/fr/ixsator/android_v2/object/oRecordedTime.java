/*
 * Holds ten independent text values, one per availability kind named by its field: bike stations,
 * parkings, disruptions, disruption events, favorite disruptions, tracking, crowdsourcing, road
 * traffic events and assets, and road events. Setters store the strings as given, and getters
 * return them unparsed.
 */
package fr.ixsator.android_v2.object;

public class oRecordedTime {

    /**
     * No field has an initializer, so each getter returns null until its setter has been called.
     */
    private String bikestationavailability;
    private String parkingavailability;
    private String disruptionavailability;
    private String disruptioneventsavailability;
    private String favoritedisruptionavailability;
    private String trackingavailability;
    private String crowdSourcingAvailability;
    private String roadTrafficEventAvailability;
    private String roadTrafficAssetAvailability;
    private String roadeventsavailability;

    public String getBikeStationAvailability() {
        return bikestationavailability;
    }

    public String getParkingAvailability() {
        return parkingavailability;
    }

    public String getDisruptionAvailability() {
        return disruptionavailability;
    }

    public String getDisruptionEventsAvailability() {
        return disruptioneventsavailability;
    }

    public String getFavoriteDisruptionAvailability() {
        return favoritedisruptionavailability;
    }

    public String getTrackingAvailability() {
        return this.trackingavailability;
    }

    public String getCrowdSourcingAvailability() {
        return crowdSourcingAvailability;
    }

    public String getRoadTrafficEventAvailability() {
        return roadTrafficEventAvailability;
    }

    public String getRoadTrafficAssetAvailability() {
        return roadTrafficAssetAvailability;
    }

    public String getRoadEventsAvailability() {
        return roadeventsavailability;
    }

    public void setBikeStationAvailability(String bikeStationAvailability) {
        this.bikestationavailability = bikeStationAvailability;
    }

    public void setParkingAvailability(String parkingAvailability) {
        this.parkingavailability = parkingAvailability;
    }

    public void setDisruptionAvailability(String disruptionAvailability) {
        this.disruptionavailability = disruptionAvailability;
    }

    public void setDisruptionEventsAvailability(String disruptionEventsAvailability) {
        this.disruptioneventsavailability = disruptionEventsAvailability;
    }

    public void setFavoriteDisruptionAvailability(String favoriteDisruptionAvailability) {
        this.favoritedisruptionavailability = favoriteDisruptionAvailability;
    }

    public void setTrackingAvailability(String trackingavailability) {
        this.trackingavailability = trackingavailability;
    }

    public void setCrowdSourcingAvailability(String crowdSourcingAvailability) {
        this.crowdSourcingAvailability = crowdSourcingAvailability;
    }

    public void setRoadEventsAvailability(String roadEventsAvailability) {
        this.roadeventsavailability = roadEventsAvailability;
    }

    public void setRoadTrafficEventAvailability(String roadTrafficEventAvailability) {
        this.roadTrafficEventAvailability = roadTrafficEventAvailability;
    }

    public void setRoadTrafficAssetAvailability(String roadTrafficAssetAvailability) {
        this.roadTrafficAssetAvailability = roadTrafficAssetAvailability;
    }
}
