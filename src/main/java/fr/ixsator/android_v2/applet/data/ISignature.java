package fr.ixsator.android_v2.applet.data;

/**
 * Identifies the data of an applet: applets with equal signatures share the same data. Used as a
 * map key, so implementations define equals and hashCode.
 */
public interface ISignature {
}
