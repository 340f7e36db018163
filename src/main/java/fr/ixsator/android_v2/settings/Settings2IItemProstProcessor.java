package fr.ixsator.android_v2.settings;

import android.content.Context;
import android.view.View;

/**
 * Styling hook for the items of the Settings2 screens, named by the string resource
 * "settings2_item_post_processor".
 */
public interface Settings2IItemProstProcessor {

	/**
	 * @param isTopOfSection true for the first item of a section
	 * @param isBottomOfSection true for the last item of a section
	 */
	void processItem(Context context, String id, View item, boolean isTopOfSection, boolean isBottomOfSection);

	void processHeader(Context context, String id, View header);
}
