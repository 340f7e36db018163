/*
 * Builds a titleless Dialog from the dialog_base layout, fills its title and optional description
 * from string resources, and inflates a footer layout chosen by the caller into a stub. Subclasses
 * reach the dialog, the title and description views and the footer through protected fields. The
 * description is linkified at construction, and show makes those links respond to taps only once
 * the dialog has been shown without error.
 */
package fr.ixsator.android_v2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import fr.ixsator.android_v2.R;

/**
 * Base dialog class which prepare a dialog with a dialog_base layout ( has title and text )
 */
public abstract class DialogBase {

	protected Context context;
	protected TextView dialog_popup_title;
	protected TextView dialog_popup_desc;
	protected Dialog dialog;
	protected ViewStub footer;

	/**
	 * @param str_title
	 *            ID of string for the title
	 * @param str_desc
	 *            ID of string for the description, or 0 to hide it
	 * @param idFooter
	 *            ID of layout for the footer
	 */
	public DialogBase(Context context, int str_title, int str_desc, int idFooter) {
		this.context = context;
		this.dialog = new Dialog(context);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.dialog_base);
		this.dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		// Touches outside the window do not close the dialog.
		dialog.setCanceledOnTouchOutside(false);

		dialog_popup_title = (TextView) this.dialog.findViewById(R.id.dialog_popup_title);
		dialog_popup_desc = (TextView) this.dialog.findViewById(R.id.dialog_popup_desc);
		dialog_popup_title.setText(str_title);

		// A zero id means no description: the view is removed from the layout instead of being
		// left blank.
		if (str_desc != 0) {
			String description = context.getString(str_desc);
			SpannableString s = new SpannableString(description);
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the text into link spans.
			Linkify.addLinks(s, Linkify.ALL);
			dialog_popup_desc.setText(s);
		} else
			dialog_popup_desc.setVisibility(View.GONE);

		this.footer = (ViewStub) dialog.findViewById(R.id.layout_stub);
		this.footer.setLayoutResource(idFooter);
		// A ViewStub can inflate only once, so the footer layout stays fixed for the life of this
		// dialog.
		this.footer.inflate();
	}

	public void show() {
		try {
			this.dialog.show();
		} catch (Exception e) {
			return; // failure to show is ignored
		}
		// Without this movement method the link spans are drawn but do not react to taps.
		TextView tvDesc = (TextView) dialog.findViewById(R.id.dialog_popup_desc);
		tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setTitleText(String title) {
		dialog_popup_title.setText(title);
	}

	public void setDescText(String desc) {
		// Plain text replaces the linkified description, so any links in it are not turned into
		// spans.
		dialog_popup_desc.setText(desc);
	}
	
	public TextView getDescText(){
		return dialog_popup_desc;
	}

	public void setTitleText(int title) {
		dialog_popup_title.setText(context.getResources().getString(title));
	}

	public void setDescText(int desc) {
		dialog_popup_desc.setText(context.getResources().getString(desc));
	}

	public void setBackgroundDrawable(int idDrawable) {
		this.dialog.getWindow().setBackgroundDrawableResource(idDrawable);
	}
}
