package fr.ixsator.android_v2.tracking.manager;

import fr.ixsator.android_v2.R;

/**
 * Relative direction of a car step (the ids stored in JourneyDetailedStep relative direction, 8
 * being "continue") with the arrow shown in the guidance banner.
 */
public enum DirectionType {

	HARD_LEFT(1, R.drawable.direction_hardleft),
	SHARP_LEFT(2, R.drawable.direction_hardleft),
	HARD_RIGHT(3, R.drawable.direction_hardright),
	LEFT(4, R.drawable.direction_left),
	SHARP_RIGHT(5, R.drawable.direction_hardright),
	RIGHT(6, R.drawable.direction_right),
	LIGHT_LEFT(7, R.drawable.direction_lightleft),
	CONTINUE(8, R.drawable.direction_continue),
	LIGHT_RIGHT(9, R.drawable.direction_lightright);

	private final int id;
	private final int directionDrawable;

	DirectionType(int id, int directionDrawable) {
		this.id = id;
		this.directionDrawable = directionDrawable;
	}

	public int getId() {
		return id;
	}

	public int getDirectionDrawable() {
		return directionDrawable;
	}

	/**
	 * Null for an unknown direction (0 or any id not listed).
	 */
	public static DirectionType fromId(int id) {
		for (DirectionType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
