// Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK 4.x; only 6.x is served
// and it lacks this API). A stand-in written for this project: only the members the app uses.
package com.appsflyer;

import java.util.Map;

/**
 * Told the install attribution (conversion data) and app-open attributions.
 */
public interface AppsFlyerConversionListener
{
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
