/*
 * Wraps a platform alert dialog so that, when a screen reader is running, show() also speaks the
 * title and message together through announceForAccessibility. The state comes from
 * InputMethodHelper. Builder overrides the title and message setters to keep its own copy of the
 * text. It overrides the other setters only so they return Builder and chains keep access to
 * createAccessible(). The announcement is fixed when createAccessible() runs, so the title and
 * message must be set before that call.
 */
package fr.ixsator.android_v2.accessibility;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Alert dialog that, once shown, reads its title and message aloud when a screen reader is
 * running (a platform alert only announces its title). It wraps the platform dialog built by
 * {@link Builder}.
 */
public class AlertDialog
{
	private final android.app.AlertDialog dialog;
	/**
	 * Text spoken after show(), built by Builder.createAccessible(); it may be empty, and then
	 * nothing is announced.
	 */
	private final CharSequence announce;

	private AlertDialog(android.app.AlertDialog dialog, CharSequence announce)
	{
		this.dialog = dialog;
		this.announce = announce;
	}

	public void show()
	{
		dialog.show();
		// Runs after dialog.show(), so the announcement follows the window appearing. It is
		// skipped when the text is empty or InputMethodHelper reports no screen reader, using the
		// state that helper keeps between calls.
		if (announce.length() > 0 && InputMethodHelper.accessibilityIMEisRunning(dialog.getContext()))
			dialog.getWindow().getDecorView().announceForAccessibility(announce);
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	public boolean isShowing()
	{
		return dialog.isShowing();
	}

	public View findViewById(int id)
	{
		return dialog.findViewById(id);
	}

	/**
	 * The platform dialog.
	 */
	public android.app.AlertDialog getDialog()
	{
		return dialog;
	}

	/**
	 * Platform builder whose setters return this Builder, so chains keep its type, plus
	 * createAccessible() and showAccessible().
	 */
	public static class Builder extends android.app.AlertDialog.Builder
	{
		private final Context context;
		/**
		 * Empty defaults let createAccessible() join the texts without null checks when a setter
		 * was never called.
		 */
		private CharSequence title = "";
		private CharSequence message = "";

		public Builder(Context context)
		{
			super(context);
			this.context = context;
		}

		/**
		 * The dialog, not shown yet.
		 */
		public AlertDialog createAccessible()
		{
			// Example: title "Error" and message "No network" give "Error. No network"; a title
			// "Error" alone gives "Error"; neither gives "", which show() does not announce.
			String text = title.length() > 0 && message.length() > 0 ? title + ". " + message : title.toString() + message;
			// create() builds the platform dialog from everything set on this builder so far.
			return new AlertDialog(create(), text);
		}

		public AlertDialog showAccessible()
		{
			AlertDialog alertDialog = createAccessible();
			alertDialog.show();
			return alertDialog;
		}

		@Override
		public Builder setTitle(int titleId)
		{
			super.setTitle(titleId);
			// getText keeps any styling of the resource; this copy only feeds the announcement.
			title = context.getText(titleId);
			return this;
		}

		@Override
		public Builder setTitle(CharSequence title)
		{
			super.setTitle(title);
			// A null title is stored as "" so the length() checks in createAccessible() stay
			// valid.
			this.title = title != null ? title : "";
			return this;
		}

		@Override
		public Builder setMessage(int messageId)
		{
			super.setMessage(messageId);
			message = context.getText(messageId);
			return this;
		}

		@Override
		public Builder setMessage(CharSequence message)
		{
			super.setMessage(message);
			this.message = message != null ? message : "";
			return this;
		}

		/**
		 * The setter is overridden only to narrow the return type; the same holds for the icon,
		 * button, cancelable and view setters below.
		 */
		@Override
		public Builder setIcon(int iconId)
		{
			super.setIcon(iconId);
			return this;
		}

		@Override
		public Builder setIcon(Drawable icon)
		{
			super.setIcon(icon);
			return this;
		}

		@Override
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setPositiveButton(textId, listener);
			return this;
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setNegativeButton(textId, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setNeutralButton(textId, listener);
			return this;
		}

		@Override
		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			super.setNeutralButton(text, listener);
			return this;
		}

		@Override
		public Builder setCancelable(boolean cancelable)
		{
			super.setCancelable(cancelable);
			return this;
		}

		@Override
		public Builder setView(View view)
		{
			super.setView(view);
			return this;
		}
	}
}
