/*
 * Holds the application's custom C2D_MESSAGE permission name as a constant.
 */
package fr.ixsator.android_v2.itinisere;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "fr.ixsator.android_v2.itinisere.permission.C2D_MESSAGE";
    }
}
