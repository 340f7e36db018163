package fr.ixsator.android_v2.map;

import android.content.Context;

import java.io.Serializable;

/**
 * One layer of a proximity map: a family of points, optionally narrowed to place categories,
 * with its title, icon and the setting that switches it on or off.
 * <p>
 * Layers are described in R.array.mapproximity_layers, one seed per entry:
 * {@code FAMILY|categories|incl or excl|title|icon[|settingKey[|default]]}
 * <ul>
 * <li>FAMILY: a ProximityFamily name (STOPS, PLACES, BIKESTATIONS, PARKINGS, DISRUPTIONS...);</li>
 * <li>categories: one category id or a comma list ("3,7"), possibly empty;</li>
 * <li>incl: only these categories; excl: every category but these;</li>
 * <li>title: name of a string resource; icon: name of a drawable resource;</li>
 * <li>settingKey: preference key of the layer switch, by default
 * SETTINGS_SWITCH_KEY_MAP_PROXIMITY_&lt;FAMILY&gt;_&lt;categories&gt;;</li>
 * <li>default: whether the layer is shown while the switch was never set, true by default.</li>
 * </ul>
 * Example: {@code PLACES|2|incl|mapproximity_activity_map_display_public_places|poi_place}
 */
public class ProximityLayerType implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Place category of events (concerts, fairs...), listed first in sorted place lists. */
	public static final int EVENT_CATEGORY = 20;

	private static final String DEFAULT_SETTING_KEY_PREFIX = "SETTINGS_SWITCH_KEY_MAP_PROXIMITY_";

	private final ProximityFamily family;
	private final String targetCat;
	private final boolean targetCatExclusive;
	private final int title;
	private final int pic;
	private final String settingKey;
	private final boolean defaultSetting;

	public ProximityLayerType(ProximityFamily family, String targetCat, boolean targetCatExclusive, int title, int pic, String settingKey, boolean defaultSetting)
	{
		this.family = family;
		this.targetCat = targetCat;
		this.targetCatExclusive = targetCatExclusive;
		this.title = title;
		this.pic = pic;
		this.settingKey = settingKey;
		this.defaultSetting = defaultSetting;
	}

	/**
	 * Builds a layer from its seed (see the class comment). Resource names are looked up in the
	 * application package; an unknown name gives 0.
	 */
	public static ProximityLayerType fromStringSeed(Context context, String seed)
	{
		String[] parts = seed.split("\\|", -1);
		ProximityFamily family = ProximityFamily.valueOf(parts[0].trim());
		String targetCat = parts.length > 1 ? parts[1].trim() : "";
		boolean exclusive = parts.length > 2 && "excl".equalsIgnoreCase(parts[2].trim());
		int title = parts.length > 3 ? resourceId(context, parts[3], "string") : 0;
		int pic = parts.length > 4 ? resourceId(context, parts[4], "drawable") : 0;
		String settingKey = parts.length > 5 && parts[5].trim().length() > 0
				? parts[5].trim()
				: DEFAULT_SETTING_KEY_PREFIX + family.name() + "_" + targetCat.replace(',', '_');
		boolean defaultSetting = parts.length <= 6 || parts[6].trim().length() == 0 || Boolean.parseBoolean(parts[6].trim());
		return new ProximityLayerType(family, targetCat, exclusive, title, pic, settingKey, defaultSetting);
	}

	private static int resourceId(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name.trim(), type, context.getPackageName());
	}

	public ProximityFamily getFamily()
	{
		return family;
	}

	/** One category id or a comma list of ids. */
	public String getTargetCat()
	{
		return targetCat;
	}

	/** True when the layer shows every category except getTargetCat(). */
	public boolean isTargetCatExclusive()
	{
		return targetCatExclusive;
	}

	/** String resource of the layer name. */
	public int getTitle()
	{
		return title;
	}

	/** Drawable resource of the layer icon. */
	public int getPic()
	{
		return pic;
	}

	public String getSettingKey()
	{
		return settingKey;
	}

	public boolean getDefaultSetting()
	{
		return defaultSetting;
	}
}
