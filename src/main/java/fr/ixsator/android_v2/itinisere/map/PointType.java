/*
 * Result kinds under which SelectRunnable stores and restores each kind's last list.
 */
package fr.ixsator.android_v2.itinisere.map;

public enum PointType {
    STOP,
    PLACE,
    STREET,
    BIKE,
    PARKING;
}
