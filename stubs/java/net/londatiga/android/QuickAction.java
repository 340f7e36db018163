// Stand-in for net.londatiga.android.QuickAction (NewQuickAction, not served here). A stand-in
// written for this project: only the members the app uses.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup under an anchor view showing a row of action items (icon over title). A click on an item
 * reports its position and action id to the listener, then closes the popup. The item views carry
 * the app's ids "iv_icon" and "tv_title" when the app defines them.
 */
public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	protected final Context mContext;
	private final PopupWindow window;
	private final LinearLayout track;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context)
	{
		mContext = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.addView(track);
		scroller.setBackgroundColor(Color.parseColor("#EE333333"));
		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action)
	{
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);

		float d = mContext.getResources().getDisplayMetrics().density;
		int pad = Math.round(8 * d);
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		item.setPadding(pad, pad, pad, pad);
		item.setClickable(true);
		item.setFocusable(true);

		ImageView icon = new ImageView(mContext);
		icon.setId(appId("iv_icon"));
		if (action.getIcon() != null)
			icon.setImageDrawable(action.getIcon());
		else
			icon.setVisibility(View.GONE);
		item.addView(icon);

		TextView title = new TextView(mContext);
		title.setId(appId("tv_title"));
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		if (action.getTitle() != null)
			title.setText(action.getTitle());
		else
			title.setVisibility(View.GONE);
		item.addView(title);

		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, actionId);
				dismiss();
			}
		});
		item.setContentDescription(action.getTitle());
		action.setView(item);
		track.addView(item);
	}

	public ActionItem getActionItem(int index)
	{
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	/** Runs preShow, then opens the popup under the anchor. */
	public void show(View anchor)
	{
		preShow();
		window.showAsDropDown(anchor);
	}

	/** Called just before the popup opens: item views can be updated here. */
	protected void preShow()
	{
	}

	public void dismiss()
	{
		window.dismiss();
	}

	/** The id of that name in the app's resources, or View.NO_ID. */
	private int appId(String name)
	{
		int id = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
		return id != 0 ? id : View.NO_ID;
	}
}
