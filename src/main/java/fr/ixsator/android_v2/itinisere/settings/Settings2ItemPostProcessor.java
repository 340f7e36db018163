/*
 * Styles rows of a sectioned settings list: every item and header gets the same horizontal margin
 * from a dimension resource, and items also get a background chosen by their position in their
 * section.
 */
package fr.ixsator.android_v2.itinisere.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.settings.Settings2IItemProstProcessor;

public class Settings2ItemPostProcessor implements Settings2IItemProstProcessor
{

	private static final String TAG = Settings2ItemPostProcessor.class.getSimpleName();
	
	/**
	 * Sets all four margins: left and right from the dimension in pixels, top and bottom to 0. The
	 * view must already carry MarginLayoutParams, or the cast throws ClassCastException.
	 */
	private void setMargins(Context context, View view)
	{
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int hMargin = context.getResources().getDimensionPixelSize(R.dimen.settings2_item_horizontal_margin); 

		lp.setMargins(hMargin, 0, hMargin, 0);
		view.setLayoutParams(lp);
		
	}
	
	@Override
	public void processItem(Context context, String id, View item, boolean isTopOfSection, boolean isBottomOfSection) 
	{
		setMargins(context, item);
		
		// A section with one item marks it as both top and bottom, so this branch is tested first.
		// Items that are neither top nor bottom match no branch and keep their current background.
		if (isTopOfSection && isBottomOfSection) 
		{
			item.setBackgroundResource(R.drawable.custom_white_background_layout);
		}
		else if(isTopOfSection)
		{
			item.setBackgroundResource(R.drawable.custom_white_top_background_layout);
		}
		else if(isBottomOfSection)
		{
			item.setBackgroundResource(R.drawable.custom_white_bottom_background_layout);
		}
	}

	@Override
	public void processHeader(Context context, String id, View header)
	{
		// Headers get the margins only, with no background change.
		setMargins(context, header);
		
	}

}
