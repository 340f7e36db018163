package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.member.MemberActivity;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Member account: shows the account mail and lets the member sign out, or opens the member screen
 * (register, sign in) when no account is signed in. Signing out clears the account but keeps the
 * user's journey and schedule preferences.
 */
public class SettingsUserProfileActivity extends AppActivity {

	private TextView tvAccount;
	private Button btnLogout;
	private Button btnLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_user_profile_activity);
		setTitle(R.string.settings_user_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		tvAccount = (TextView) findViewById(R.id.settings_user_profile_activity_tv_account);
		btnLogout = (Button) findViewById(R.id.settings_user_profile_activity_btn_logout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				G.app.getDB().removeUser(false);
				showAccount();
			}
		});
		btnLogin = (Button) findViewById(R.id.settings_user_profile_activity_btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				G.set("new_intent", null);
				startActivity(Tools.createIntentByPackage(SettingsUserProfileActivity.this, MemberActivity.class));
				AnimationTool.leftTransitionAnimation(SettingsUserProfileActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showAccount();
	}

	private void showAccount() {
		oUser user = G.app.getUser_2();
		// Same rule as the rest of the app: a mail, a member id and a completed account.
		boolean isLogged = user != null && user.getMail() != null && user.getMail().length() > 0
				&& user.getAbnId() > 0 && user.getAdd() > 0;
		if (isLogged) {
			tvAccount.setText(getString(R.string.settings_user_connected_as, user.getMail()));
			btnLogout.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		} else {
			tvAccount.setText(R.string.settings_user_not_connected);
			btnLogout.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}
	}
}
