package fr.ixsator.android_v2.map;

/**
 * Kind of object shown on a map. The ordinal is the key of Define.proximityFamilyToPointType, so
 * the order of the constants must stay as it is.
 */
public enum ProximityFamily
{
	STOPS,
	PARKINGS,
	BIKESTATIONS,
	PLACES,
	CARSHARING,
	STREET,
	USER,
	DISRUPTIONS,
	ASSET,
	CROWDSOURCING,
	NONE
}
