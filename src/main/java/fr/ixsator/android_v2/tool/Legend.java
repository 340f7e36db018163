package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fr.ixsator.android_v2.R;

/**
 * Shows a help page (legend, legal text) in a dialog with a web view.
 */
public class Legend
{
	/**
	 * Opens a cancelable dialog titled with titleRes that loads url, usually a
	 * file:///android_asset/ page. The page can read string resources by name through the
	 * JavaScript object "localizer" (localizer.get("name")).
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public static void show(final Context context, int titleRes, String url)
	{
		Dialog dialog = new Dialog(context);
		dialog.setTitle(titleRes);

		View view = LayoutInflater.from(context).inflate(R.layout.legend_type_map, null, false);
		WebView webview = (WebView) view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new Localizer(context.getResources(), context.getPackageName()), "localizer");
		webview.loadUrl(url);

		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * String resources by name, for the page's script. An unknown name gives "".
	 */
	static class Localizer
	{
		private final Resources res;
		private final String packageName;

		Localizer(Resources res, String packageName)
		{
			this.res = res;
			this.packageName = packageName;
		}

		@JavascriptInterface
		public String get(String key)
		{
			int id = res.getIdentifier(key, "string", packageName);
			return id != 0 ? res.getString(id) : "";
		}
	}
}
