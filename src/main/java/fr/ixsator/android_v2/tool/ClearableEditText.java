/*
 * Shows a clear button in the right compound-drawable slot while the field holds text, and empties
 * the field when it is tapped. Each constructor calls init, which sizes the button, shows or hides
 * it, and attaches a text watcher and a touch listener.
 */
package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An EditText showing a clear button at its end while it holds text; a tap on the button empties
 * the field (text watchers see the change as usual).
 */
public class ClearableEditText extends AppCompatEditText
{
	/**
	 * Its bounds are set once in init, which is what setCompoundDrawables needs because it uses
	 * the drawable's own bounds.
	 */
	private Drawable clearDrawable;

	public ClearableEditText(Context context)
	{
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init()
	{
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// For example, a text size of 40 px gives a 60 px square button.
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		updateClearButton();

		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				updateClearButton();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Slot 2 is the right drawable. With a width of 500, right padding of 20 and a 60
				// px button, only a release at x > 420 clears the field. Other touches return
				// false, so normal editing goes on.
				if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width())
				{
					// The watcher sees the empty text and hides the button.
					setText("");
					return true;
				}
				return false;
			}
		});
	}

	private void updateClearButton()
	{
		Drawable[] drawables = getCompoundDrawables();
		Drawable end = (getText() != null && getText().length() > 0) ? clearDrawable : null;
		// The left, top and bottom drawables are kept as they are.
		setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
	}
}
