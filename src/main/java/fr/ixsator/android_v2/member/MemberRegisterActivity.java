package fr.ixsator.android_v2.member;

import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Creates a member account (mail, password typed twice); on success the account is stored as the
 * user, signed in, and the screen ends with RESULT_REGISTERED.
 */
public class MemberRegisterActivity extends MemberLoginActivity
{
	public static final int RESULT_REGISTERED = 120;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.member_register_activity;
	}

	@Override
	protected int getUrlResId()
	{
		return R.string.url_member_register;
	}

	@Override
	protected int getSuccessResultCode()
	{
		return RESULT_REGISTERED;
	}

	@Override
	protected int getRefusedMessageResId()
	{
		return R.string.member_register_error;
	}

	@Override
	protected boolean checkFields()
	{
		if (!super.checkFields())
			return false;
		EditText etConfirm = (EditText) findViewById(R.id.member_register_et_password_confirm);
		if (!etConfirm.getText().toString().equals(etPassword.getText().toString()))
		{
			Tools.showCroutonInCurrentActivity(R.string.member_register_password_mismatch, Style.ALERT, 2000);
			return false;
		}
		return true;
	}
}
