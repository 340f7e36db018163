/*
 * Shared menu handling for the favourites screens. getMenuLayoutResId supplies the menu resource,
 * and onOptionsItemSelected returns true for each of its four items. Any other item is passed to
 * AppActivity.
 */
package fr.ixsator.android_v2.favorites;

import android.view.MenuItem;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

/**
 * Base of the favourites screens: their menu (menu_favorite_activity) and its items (quit, home,
 * settings, share).
 */
public abstract class AFavoritesActivity extends AppActivity
{
	@Override
	protected int getMenuLayoutResId()
	{
		return R.menu.menu_favorite_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menu_exit_application)
		{
			finishApp();
		}
		else if (itemId == R.id.welcome_screen)
		{
			// clearAllActivities runs before HomeActivity is started, and the start passes true as
			// an extra argument.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else if (itemId == R.id.settings)
		{
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}
		else if (itemId == R.id.share)
		{
			// The root of the content view is captured, so the shared image holds the whole
			// window, sent with the standard subject and message.
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else
		{
			// For any other item, AppActivity decides, and its result is returned as it is.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
