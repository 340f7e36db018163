/*
 * Signs a member in from a form of mail and password, and serves as the base that
 * MemberRegisterActivity extends by overriding the layout, URL, result code, refusal message and
 * field check. The validate button runs checkFields, then send posts the fields through
 * HttpsAsyncJson. The answer comes back on the main thread in onAnswer, which either shows an
 * alert or stores the account, sets the result and finishes. A network failure and an unreadable
 * answer both show the connection error, while a readable refusal shows getRefusedMessageResId.
 */
package fr.ixsator.android_v2.member;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpsAsyncJson;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in with mail and password on the member web service. On success the account (member id,
 * mail, password) is stored as the user and the screen ends with RESULT_LOGGED_IN.
 */
public class MemberLoginActivity extends AppActivity
{
	private static final String TAG = MemberLoginActivity.class.getSimpleName();

	/**
	 * MemberRegisterActivity returns 120 instead, so a caller can tell the two outcomes apart.
	 */
	public static final int RESULT_LOGGED_IN = 130;

	protected EditText etMail;
	protected EditText etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		// Registered in G under the class name; onAnswer deletes the same key just before finish.
		G.set(getClass().getName(), this);

		etMail = (EditText) findViewById(R.id.member_login_et_mail);
		etPassword = (EditText) findViewById(R.id.member_login_et_password);
		findViewById(R.id.member_login_btn_validate).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tools.hideSoftKeyboard(MemberLoginActivity.this, v);
				// The mail is trimmed but the password is sent exactly as typed, spaces included.
				if (checkFields())
					send(etMail.getText().toString().trim(), etPassword.getText().toString());
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		G.del("new_intent");
	}

	protected int getLayoutResId()
	{
		return R.layout.member_login_activity;
	}

	protected int getUrlResId()
	{
		return R.string.url_member_login;
	}

	protected int getSuccessResultCode()
	{
		return RESULT_LOGGED_IN;
	}

	/**
	 * Message shown when the service refuses the account.
	 */
	protected int getRefusedMessageResId()
	{
		return R.string.member_login_error;
	}

	/**
	 * False (after telling the user) when the form cannot be sent.
	 */
	protected boolean checkFields()
	{
		// A mail made only of spaces counts as empty after trim, but a password of spaces passes
		// because only its length is tested.
		if (etMail.getText().toString().trim().length() == 0 || etPassword.getText().length() == 0)
		{
			Tools.showCroutonInCurrentActivity(R.string.member_register_fields_required, Style.ALERT, 2000);
			return false;
		}
		return true;
	}

	private void send(final String mail, final String password)
	{
		Map<String, String> body = new HashMap<String, String>();
		// These keys become the JSON field names, because HttpsAsyncJson serialises the map with
		// Gson, giving {"Login": ..., "Password": ...}.
		body.put("Login", mail);
		body.put("Password", password);
		HttpsAsyncJson request = new HttpsAsyncJson()
		{
			@Override
			public void onSuccess()
			{
				onAnswer(response, mail, password);
			}

			@Override
			public void onError()
			{
				Tools.showCroutonInCurrentActivity(R.string.member_connection_error, Style.ALERT, 2000);
			}
		};
		// The success result code is also passed as the request code, so it comes back as tag[0]
		// ("130" or "120").
		request.request(WsUrl.getMemberUrlString(getString(getUrlResId())), getSuccessResultCode(), body);
	}

	/**
	 * Answer {"StatusCode": 200, "Data": {"Id", "Login"}}; any other status is a refusal.
	 */
	private void onAnswer(String response, String mail, String password)
	{
		try
		{
			JSONObject answer = new JSONObject(response);
			JSONObject data = answer.optJSONObject("Data");
			// A missing StatusCode reads as 0. An answer such as
			// {"StatusCode":200,"Data":{"Id":0}} is still refused because the Id is not positive.
			if (answer.optInt("StatusCode") != 200 || data == null || data.optInt("Id") <= 0)
			{
				Tools.showCroutonInCurrentActivity(getRefusedMessageResId(), Style.ALERT, 2000);
				return;
			}
			// An existing stored user is updated in place, keeping its other fields; otherwise a
			// new user is inserted.
			oUser user = G.app.getUser_2();
			boolean exists = user != null;
			if (!exists)
				user = new oUser();
			user.setAbnId(data.optInt("Id"));
			// Falls back to the typed mail when the answer has no Login.
			user.setMail(data.optString("Login", mail));
			user.setPassword(password);
			user.setAdd(1);
			if (exists)
				G.app.updateUser(user);
			else
				G.app.getDB().insertUser(user);

			// The result must be set before finish for the caller to receive it.
			setResult(getSuccessResultCode());
			G.del(getClass().getName());
			finish();
			AnimationTool.rightTransitionAnimation(this);
		}
		catch (Exception e)
		{
			// Reached when the answer is not valid JSON.
			Logger.getLogger().e(TAG, "Unreadable member answer", e);
			Tools.showCroutonInCurrentActivity(R.string.member_connection_error, Style.ALERT, 2000);
		}
	}
}
