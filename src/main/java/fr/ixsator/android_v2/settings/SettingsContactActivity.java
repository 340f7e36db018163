/*
 * Contact screen. The send button builds a mailto address from resource strings and the typed
 * message, then offers it through a chooser of the apps that handle ACTION_SENDTO.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;

/**
 * Contact form: the typed message is sent by mail to the support address, with the contact
 * subject.
 */
public class SettingsContactActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_contact_activity);
		setTitle(R.string.settings_contact_title);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		// Final so that the click listener can read the field; the text is read at tap time, not
		// when the screen is created.
		final EditText etMessage = (EditText) findViewById(R.id.settings_contact_activity_et_message);
		findViewById(R.id.settings_contact_activity_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				// Uri.encode percent-escapes the subject and body so that spaces, ? or & in the
				// message do not break the query. For example "a&b" becomes "a%26b". The address
				// itself is not encoded.
				intent.setData(Uri.parse("mailto:" + getString(R.string.settings_contact_us_email)
						+ "?subject=" + Uri.encode(getString(R.string.settings_contact_us_subject))
						+ "&body=" + Uri.encode(etMessage.getText().toString())));
				// The chooser takes its title from the feedback contact string.
				startActivity(Intent.createChooser(intent, getString(R.string.settings_feedback_activity_contact)));
			}
		});
	}
}
