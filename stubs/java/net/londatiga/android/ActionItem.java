// Stand-in for net.londatiga.android.ActionItem (NewQuickAction, not served here; the app uses a
// variant whose items know their view). A stand-in written for this project: only the members the
// app uses.
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of a {@link QuickAction}: id, title and icon, and the view the popup made for it.
 */
public class ActionItem
{
	private final int actionId;
	private final String title;
	private final Drawable icon;
	private View view;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId()
	{
		return actionId;
	}

	public String getTitle()
	{
		return title;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	/** The item's view in the last QuickAction it was added to (icon "iv_icon", title "tv_title"), or null. */
	public View getView()
	{
		return view;
	}

	void setView(View view)
	{
		this.view = view;
	}
}
