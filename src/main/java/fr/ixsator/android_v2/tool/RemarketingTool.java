package fr.ixsator.android_v2.tool;

import android.content.Context;

import org.apache.commons.lang3.text.StrSubstitutor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;

/**
 * Remarketing ping: tells the audience server which screen was shown, so that campaigns can
 * target users of that screen. The address is the string url_remarketing_ping (${screenname},
 * ${userrequestref}, ${user_key}); an empty address sends nothing.
 */
public class RemarketingTool
{
	private static final String TAG = RemarketingTool.class.getSimpleName();

	/**
	 * Sends the ping for the screen in the background; failures are only logged.
	 */
	public static void doRemarketing(Context context, String screenName)
	{
		String template = context.getString(R.string.url_remarketing_ping);
		if (template.length() == 0)
		{
			return;
		}
		Map<String, String> valuesMap = new HashMap<String, String>();
		try
		{
			valuesMap.put("screenname", URLEncoder.encode(screenName, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			valuesMap.put("screenname", screenName);
		}
		valuesMap.put("userrequestref", Tools.getUserRequestRef(context));
		valuesMap.put("user_key", Tools.getThreeScaleKey(context, template.contains("preprod.")));
		final String url = new StrSubstitutor(valuesMap).replace(template);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					DataTool.getUrlContent(url);
				}
				catch (Exception e)
				{
					Logger.getLogger().e(TAG, "Remarketing ping failed: " + url, e);
				}
			}
		}, TAG).start();
	}
}
