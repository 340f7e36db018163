package fr.ixsator.android_v2.crowdsourcing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

/**
 * Builds a screen menu whose "saved reports" item shows, as a badge, how many reports made on this
 * device are still waiting to be sent.
 */
public class CrowdSourcingMenuFactory {

	/**
	 * Local broadcast sent when the number of waiting reports may have changed, with that number
	 * in EXTRA_BADGE_COUNT.
	 */
	public static final String BROADCAST_CROWD_SOURCING_BADGE_UPDATE = "BROADCAST_CROWD_SOURCING_BADGE_UPDATE";
	public static final String EXTRA_BADGE_COUNT = "nbBadgeUserSourcing";

	private final Context context;
	private final MenuInflater menuInflater;
	private final int menuResId;
	private final int savedEventItemId;

	public CrowdSourcingMenuFactory(Context context, MenuInflater menuInflater, int menuResId, int savedEventItemId) {
		this.context = context;
		this.menuInflater = menuInflater;
		this.menuResId = menuResId;
		this.savedEventItemId = savedEventItemId;
	}

	/**
	 * Inflates the menu and gives the saved-reports item an icon carrying the badge. The icon is
	 * created when null; a new badge is attached to it and returned.
	 */
	public BadgeView createMenu(Menu menu, ImageView icon, BadgeView badge, final MenuItem savedEventItem) {
		if (menuResId > 0) {
			menuInflater.inflate(menuResId, menu);
		}
		final MenuItem item = (savedEventItem != null) ? savedEventItem : menu.findItem(savedEventItemId);
		if (item == null) {
			return badge;
		}

		if (icon == null) {
			icon = new ImageView(context);
		} else if (icon.getParent() != null) {
			((ViewGroup) icon.getParent()).removeView(icon);
		}
		icon.setImageDrawable(item.getIcon());
		icon.setContentDescription(item.getTitle());
		// The badge is laid over the icon, so the icon needs a parent before the badge is attached.
		FrameLayout iconContainer = new FrameLayout(context);
		iconContainer.addView(icon);
		badge = new BadgeView(context, icon);
		item.setActionView(iconContainer);

		// An action view takes the clicks, so they are passed on as a selection of the item.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).onOptionsItemSelected(item);
				}
			}
		});

		int count = getWaitingEventsCount();
		badge.setText(String.valueOf(count));
		if (count > 0) {
			badge.show();
		} else {
			badge.hide();
		}
		return badge;
	}

	private static int getWaitingEventsCount() {
		SmartmovesDB DB = G.app.getDB();
		if (DB == null || !DB.isExist()) {
			return 0;
		}
		return DB.getAllUserSourcingEventsNotSubmitted().size();
	}

	/**
	 * Tells the open screens the current number of waiting reports.
	 */
	public static void updateCrowdSourcingBadge() {
		Intent intent = new Intent(BROADCAST_CROWD_SOURCING_BADGE_UPDATE);
		intent.putExtra(EXTRA_BADGE_COUNT, getWaitingEventsCount());
		LocalBroadcastManager.getInstance(G.app.context).sendBroadcast(intent);
	}
}
