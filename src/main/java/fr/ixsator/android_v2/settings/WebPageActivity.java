/*
 * Loads the address passed in EXTRA_WEB_URL into a WebView with JavaScript enabled. It sets the
 * activity title to each page's title once that page finishes loading, and makes the back key step
 * back through the page history before it closes the activity.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;

/**
 * Shows the web page whose address is in the extra "WebPageActivity.EXTRA_WEB_URL". Links open in
 * the same view, and back goes back in the page history first.
 */
public class WebPageActivity extends AppActivity {

	public static final String EXTRA_WEB_URL = "WebPageActivity.EXTRA_WEB_URL";

	private WebView wvPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage_activity);
		setTitle(R.string.webpage_activity_loading);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		G.set(getClass().getName(), this);

		wvPage = (WebView) findViewById(R.id.webpage_activity_wv_page);
		wvPage.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps followed links inside this WebView instead of handing them to
		// another application, and onPageFinished updates the title for every page.
		wvPage.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle(view.getTitle());
			}
		});

		String url = getIntent().getStringExtra(EXTRA_WEB_URL);
		// Without the extra nothing loads, and the title stays on the loading text set above.
		if (url != null) {
			wvPage.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the previous page; only when the WebView has no history left does the
		// activity close.
		if (wvPage.canGoBack()) {
			wvPage.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
