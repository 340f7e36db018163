package fr.ixsator.android_v2.maptool;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;

/**
 * Builds the info window (balloon) of a marker: its title, its description and a row with one
 * button per balloon action. The map view forwards taps on the buttons (see
 * EventAwareMapView.setMarkerWithInfoWindow).
 */
public final class BalloonV2Factory
{
	private BalloonV2Factory()
	{
	}

	public static View getView(Context context, CustomMarker customMarker)
	{
		return getView(context, customMarker, false);
	}

	/**
	 * @param selectionPanel true when a tap on the balloon opens the info panel of the point: the
	 *            actions are then offered by the panel, and the balloon shows an arrow instead
	 */
	public static View getView(Context context, CustomMarker customMarker, boolean selectionPanel)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View balloon = inflater.inflate(R.layout.maptool_balloon, null);
		TextView tvTitle = (TextView) balloon.findViewById(R.id.maptool_balloon_tv_title);
		TextView tvDescription = (TextView) balloon.findViewById(R.id.maptool_balloon_tv_description);
		LinearLayout llActions = (LinearLayout) balloon.findViewById(R.id.maptool_balloon_ll_actions);
		ImageView ivArrow = (ImageView) balloon.findViewById(R.id.maptool_balloon_iv_arrow);

		MarkerItem item = customMarker.getMarkerItem();
		tvTitle.setText(item.title);
		if (TextUtils.isEmpty(item.description))
		{
			tvDescription.setVisibility(View.GONE);
		}
		else
		{
			// The description is HTML ("city<br>350m<br>..."); a trailing <br> would leave an
			// empty line.
			tvDescription.setText(Html.fromHtml(item.description.replaceAll("(<br>)+$", "")));
		}

		BalloonAction[] actions = customMarker.getExtraActions();
		if (!selectionPanel && actions != null && actions.length > 0)
		{
			for (BalloonAction action : actions)
			{
				llActions.addView(action.getView(inflater, customMarker));
			}
		}
		else
		{
			llActions.setVisibility(View.GONE);
		}

		ivArrow.setVisibility(selectionPanel || customMarker.isShowArrow() ? View.VISIBLE : View.GONE);
		return balloon;
	}
}
