package fr.ixsator.android_v2.favorites;

import android.content.Context;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.DataTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Says whether a favourite may be added or removed now: favourites are also sent to the member
 * account, which needs a data connection. Without one, the user is told and nothing is done.
 */
public class FavoriteOnClickController {

	public boolean isFavoriteAvailable(Context context) {
		if (DataTool.checkDataConnectionState(context))
			return true;
		Tools.showCroutonInCurrentActivity(R.string.favorite_internet_connection_required, Style.INFO, 1000);
		return false;
	}
}
