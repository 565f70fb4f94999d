// Stand-in for AppsFlyer's SDK, served only as an AAR: it logs each event with its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static AppsFlyerLib _instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return _instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		// Logs only; AppsFlyer's SDK reports the event.
		Log.d("AppsFlyerLib", eventName + " " + eventValues);
	}
}
