package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;

/**
 * A field that looks like a text field but acts as a button: it cannot be typed in, a tap runs
 * its click listener, and a screen reader presents it as a button.
 */
public class EditTextAsButton extends EditText
{
	public EditTextAsButton(Context context)
	{
		super(context);
		init();
	}

	public EditTextAsButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public EditTextAsButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		setKeyListener(null);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setCursorVisible(false);
		setClickable(true);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(Button.class.getName());
		info.setEditable(false);
	}
}
