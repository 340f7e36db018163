package fr.ixsator.android_v2.webmode;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.ixsator.android_v2.log.Logger;

/**
 * Lets a build show the web version of a screen instead of the native one. The screen "x" is
 * shown on the web when the bool resource webmode_x is true and the string resource
 * webmode_url_x (or webmode_url_x_&lt;variant&gt;) gives the page.
 */
public class WebModeHelper
{
	private static final String TAG = "WebModeHelper";

	public static boolean switchToWebModeIfRequired(Activity activity, String screen)
	{
		return switchToWebModeIfRequired(activity, screen, null);
	}

	/**
	 * @return true when the activity now shows the web page (the caller then skips its own set
	 *         up), false when the native screen is to be used
	 */
	public static boolean switchToWebModeIfRequired(Activity activity, String screen, String variant)
	{
		String pkg = activity.getPackageName();
		int enabledId = activity.getResources().getIdentifier("webmode_" + screen, "bool", pkg);
		if (enabledId == 0 || !activity.getResources().getBoolean(enabledId))
			return false;

		int urlId = 0;
		if (variant != null)
			urlId = activity.getResources().getIdentifier("webmode_url_" + screen + "_" + variant, "string", pkg);
		if (urlId == 0)
			urlId = activity.getResources().getIdentifier("webmode_url_" + screen, "string", pkg);
		if (urlId == 0)
			return false;

		String url = activity.getString(urlId);
		Logger.getLogger().d(TAG, "Web mode for " + screen + ": " + url);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		activity.setContentView(webView);
		webView.loadUrl(url);
		return true;
	}
}
