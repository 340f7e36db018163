package fr.ixsator.android_v2.favorites;

/**
 * Core name of the favourites hub; the flavour's
 * fr.ixsator.android_v2.itinisere.favorites.FavoritesHomeActivity, which extends it, is the screen
 * (Tools.createIntentByPackage opens it).
 */
public class FavoritesHomeActivity extends AFavoritesActivity
{
}
