package fr.ixsator.android_v2.map.selection;

/**
 * Which actions a point info panel offers: all of them (NONE), or only those that pick the point
 * as the start or the arrival of the journey being edited.
 */
public enum MapSelectionActionCategory
{
	NONE(0),
	JOURNEY_START(1),
	JOURNEY_ARRIVAL(2);

	private final int id;

	MapSelectionActionCategory(int id)
	{
		this.id = id;
	}

	/** The value passed in intent extras. */
	public int getId()
	{
		return id;
	}

	/** The category of an extra value; an unknown or missing value gives NONE. */
	public static MapSelectionActionCategory fromId(int id)
	{
		for (MapSelectionActionCategory category : values())
		{
			if (category.id == id)
			{
				return category;
			}
		}
		return NONE;
	}
}
