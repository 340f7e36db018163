package fr.ixsator.android_v2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import fr.ixsator.android_v2.R;

/**
 * Question with a "no" and a "yes" button. Each button closes the dialog unless an action is set
 * for it; an action set with setActionYes/setActionNo replaces that and must close it itself.
 */
public class DialogYesNo extends DialogBase
{
	private final Button btnYes;
	private final Button btnNo;

	/**
	 * The quit question.
	 */
	public DialogYesNo(Context context)
	{
		this(context, R.string.quit, R.string.really_quit, R.string.no, R.string.yes);
	}

	/**
	 * @param titleRes title string
	 * @param descRes  question string, or 0 for none
	 * @param noRes    label of the "no" button
	 * @param yesRes   label of the "yes" button
	 */
	public DialogYesNo(Context context, int titleRes, int descRes, int noRes, int yesRes)
	{
		super(context, titleRes, descRes, R.layout.dialog_footer_yes_no);
		btnYes = (Button) dialog.findViewById(R.id.dialog_popup_btn_yes);
		btnNo = (Button) dialog.findViewById(R.id.dialog_popup_btn_no);
		btnYes.setText(yesRes);
		btnNo.setText(noRes);
		View.OnClickListener dismiss = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		};
		btnYes.setOnClickListener(dismiss);
		btnNo.setOnClickListener(dismiss);
	}

	public void setActionYes(View.OnClickListener listener)
	{
		btnYes.setOnClickListener(listener);
	}

	public void setActionNo(View.OnClickListener listener)
	{
		btnNo.setOnClickListener(listener);
	}
}
