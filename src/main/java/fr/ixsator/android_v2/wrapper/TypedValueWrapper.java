package fr.ixsator.android_v2.wrapper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads decimal numbers stored as resources (map latitude, longitude, zoom…).
 */
public class TypedValueWrapper
{
	private final Context context;

	public TypedValueWrapper(Context context)
	{
		this.context = context;
	}

	/**
	 * The number of a float resource, or of a dimension without its unit ("12dp" gives 12).
	 */
	public float getFloatValue(int resId)
	{
		TypedValue value = new TypedValue();
		context.getResources().getValue(resId, value, true);
		if (value.type == TypedValue.TYPE_DIMENSION)
			return TypedValue.complexToFloat(value.data);
		return value.getFloat();
	}
}
