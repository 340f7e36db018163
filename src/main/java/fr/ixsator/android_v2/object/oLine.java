/*
 * Holds a transport line's ids, name, number, picture bytes and map URL. Disruptions and favorite
 * status are asked of the app-wide database through G.app on each call, not cached. A line counts
 * as a city event line when its map URL matches one value read from string resources.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;

public class oLine {

    private int id;
    private int networkid;
    private int transportmodeid;
    private int transportid;
    private String name;
    private String number;
    private byte[] picture;
    private String mapurl;

    public int getId() {
        return id;
    }

    public int getNetworkId() {
        return networkid;
    }

    public int getTransportModeId() {
        return transportmodeid;
    }

    public int getTransportId() {
        return transportid;
    }

    /**
     * Returns an empty name when it equals the number, so a line numbered "12" and named "12"
     * shows only the number. If either value is null, the stored name is returned unchanged.
     */
    public String getName() {

        if (number != null && name != null) {
            if (number.compareTo(name) == 0) {
                return "";
            }
        }

        return name;
    }

    public String getNumber() {
        return number;
    }

    public byte[] getPicture() {
        return picture;
    }

    public String getMapUrl() {
        return mapurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNetworkId(int networkId) {
        this.networkid = networkId;
    }

    public void setTransportModeId(int transportModeId) {
        this.transportmodeid = transportModeId;
    }

    public void setTransportId(int transportId) {
        this.transportid = transportId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public void setMapUrl(String mapUrl) {
        this.mapurl = mapUrl;
    }

    public boolean isCityEventLine() {
        // A null map URL gives false; otherwise this is an exact string match against the
        // configured resource value.
        return mapurl != null && mapurl.equals(G.app.context.getString(R.string.specific_project_cityevent_network_suffix));
    }

    @Override
    public String toString() {
        // Reads the raw fields, not getName, so a line whose name equals its number prints as "12
        // - 12".
        return this.number + " - " + this.name;
    }

    public ArrayList<oDisruption> getDisruptionsForLine() {
        // Disruptions come with the latest end-of-validity date first and are fetched fresh from
        // the database on each call.
        return G.app.getDB().getAllDisruptionsForLineAsList(this.id, "disruptionendvaliditydate DESC");
    }

    public boolean isFavorite() {
        return (G.app.getDB().getFavoriteLine(this.id) != null);
    }
}
