package fr.ixsator.android_v2.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * User settings, kept in the application's default SharedPreferences.
 */
public class SettingsManager
{
	private static SharedPreferences prefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean contains(Context context, String key)
	{
		return prefs(context).contains(key);
	}

	/**
	 * false when the key is absent.
	 */
	public static boolean getBoolean(Context context, String key)
	{
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		return prefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * 0 when the key is absent.
	 */
	public static int getInt(Context context, String key)
	{
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		return prefs(context).getInt(key, defaultValue);
	}

	/**
	 * null when the key is absent.
	 */
	public static String getString(Context context, String key)
	{
		return prefs(context).getString(key, null);
	}

	public static void saveBoolean(Context context, String key, boolean value)
	{
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void saveInt(Context context, String key, int value)
	{
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void saveString(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Hash of every stored key and value. Two calls give the same number as long as no setting
	 * was added, removed or changed in between.
	 */
	public static int getSignature(Context context)
	{
		Map<String, ?> all = new TreeMap<String, Object>(prefs(context).getAll());
		return all.toString().hashCode();
	}
}
