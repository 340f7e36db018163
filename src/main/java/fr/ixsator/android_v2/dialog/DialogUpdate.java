package fr.ixsator.android_v2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import fr.ixsator.android_v2.R;

/**
 * Information with a single OK button and, optionally, a check box (e.g. "do not show again").
 * OK closes the dialog unless an action is set with setButtonOk, which must close it itself.
 */
public class DialogUpdate extends DialogBase
{
	private final Button btnOk;
	private final CheckBox checkBox;

	/**
	 * The new version message, with its "do not show again" box.
	 */
	public DialogUpdate(Context context)
	{
		this(context, R.string.dialog_popup_update_title, R.string.dialog_popup_update_desc,
				R.string.dialog_popup_update_checkbox, R.string.dialog_popup_ok);
	}

	/**
	 * @param titleRes    title string
	 * @param descRes     message string, or 0 for none
	 * @param checkBoxRes label of the check box, or 0 for no check box
	 * @param okRes       label of the OK button
	 */
	public DialogUpdate(Context context, int titleRes, int descRes, int checkBoxRes, int okRes)
	{
		super(context, titleRes, descRes, R.layout.dialog_footer_update);
		btnOk = (Button) dialog.findViewById(R.id.dialog_popup_btn_ok);
		checkBox = (CheckBox) dialog.findViewById(R.id.dialog_popup_checkbox);
		btnOk.setText(okRes);
		if (checkBoxRes != 0)
			checkBox.setText(checkBoxRes);
		else
			checkBox.setVisibility(View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	public void setButtonOk(View.OnClickListener listener)
	{
		btnOk.setOnClickListener(listener);
	}

	public CheckBox getCheckBox()
	{
		return checkBox;
	}
}
