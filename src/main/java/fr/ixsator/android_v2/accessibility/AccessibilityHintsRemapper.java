package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Accessibility delegate that changes the actions a screen reader announces for a view: some are
 * removed, others get a label of their own (e.g. "double tap to edit" for a click).
 */
public class AccessibilityHintsRemapper extends View.AccessibilityDelegate
{
	private final Context context;
	private final Set<Integer> removedActions = new HashSet<Integer>();
	private final SparseIntArray labels = new SparseIntArray();

	public AccessibilityHintsRemapper(Context context)
	{
		this.context = context;
	}

	/**
	 * @param actions AccessibilityNodeInfo.ACTION_* ids
	 */
	public AccessibilityHintsRemapper removeActions(int... actions)
	{
		for (int action : actions)
			removedActions.add(action);
		return this;
	}

	/**
	 * @param action   AccessibilityNodeInfo.ACTION_* id
	 * @param labelRes string read for it
	 */
	public AccessibilityHintsRemapper addAction(int action, int labelRes)
	{
		labels.put(action, labelRes);
		return this;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(host, info);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;
		for (int action : removedActions)
		{
			info.removeAction(new AccessibilityNodeInfo.AccessibilityAction(action, null));
			if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK)
				info.setLongClickable(false);
		}
		for (int i = 0; i < labels.size(); i++)
			info.addAction(new AccessibilityNodeInfo.AccessibilityAction(labels.keyAt(i), context.getString(labels.valueAt(i))));
	}
}
