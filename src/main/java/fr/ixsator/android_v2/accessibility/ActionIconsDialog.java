package fr.ixsator.android_v2.accessibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the action icons of a view (e.g. the hidden back of a swipe row) in a dialog, by their
 * descriptions, so a screen reader user can pick one. Subclasses say what choosing an icon does.
 */
public abstract class ActionIconsDialog
{
	private final Context context;
	private final boolean recursive;

	/**
	 * @param recursive true to look for icons in the whole view tree, false for direct children
	 *                  only
	 */
	public ActionIconsDialog(Context context, boolean recursive)
	{
		this.context = context;
		this.recursive = recursive;
	}

	/**
	 * Called with the icon the user chose, after the dialog is closed.
	 */
	protected abstract void onActionSelected(ImageView icon);

	/**
	 * Icons left out of the list return false; by default the visible ones are listed.
	 */
	protected boolean isValidIcon(ImageView icon)
	{
		return icon.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the dialog for the icons found under root; nothing is shown when there is none.
	 */
	public void showDialog(View root)
	{
		final List<ImageView> icons = new ArrayList<ImageView>();
		collectIcons(root, icons);
		if (icons.isEmpty())
			return;

		CharSequence[] labels = new CharSequence[icons.size()];
		for (int i = 0; i < icons.size(); i++)
			labels[i] = describe(icons.get(i), i);

		new AlertDialog.Builder(context)
				.setItems(labels, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						onActionSelected(icons.get(which));
					}
				})
				.show();
	}

	private void collectIcons(View view, List<ImageView> icons)
	{
		if (view instanceof ImageView)
		{
			if (isValidIcon((ImageView) view))
				icons.add((ImageView) view);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View child = group.getChildAt(i);
				if (recursive || child instanceof ImageView)
					collectIcons(child, icons);
			}
		}
	}

	/**
	 * The icon's description, else its parent's, else its rank.
	 */
	private static CharSequence describe(ImageView icon, int index)
	{
		if (icon.getContentDescription() != null)
			return icon.getContentDescription();
		if (icon.getParent() instanceof View && ((View) icon.getParent()).getContentDescription() != null)
			return ((View) icon.getParent()).getContentDescription();
		return String.valueOf(index + 1);
	}
}
