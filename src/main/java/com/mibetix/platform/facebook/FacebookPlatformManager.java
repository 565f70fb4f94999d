/*
 * Logs purchase events to Facebook app events through one lazily built instance. That instance
 * takes AppActivity's current instance when it is first created and passes it to a new logger on
 * every event.
 */
package com.mibetix.platform.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.CrashManager;

/**
 * Singleton around Facebook's app events, made like BaiduPlatformManager.
 */
public class FacebookPlatformManager {
	static final String TAG = "FacebookPlatformManager";
	public static Activity _activity;

	private static FacebookPlatformManager _instance = null;

	private FacebookPlatformManager() {
		_activity = AppActivity.getInstance();
	}

	public static FacebookPlatformManager getInstance() {
		if (_instance == null) {
			_instance = new FacebookPlatformManager();
		}
		return _instance;
	}

	public void logPurchaseFBEvent(String eventName, String channel, String productName, String productId, String price, String currency) {
		// A price that does not parse is logged and sent as 0: "0.99" gives 0.99, while "$0.99"
		// gives 0.
		double value = 0;
		try {
			value = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			CrashManager.catchException(e, TAG);
		}
		Bundle params = new Bundle();
		params.putString("channel", channel);
		params.putString("fb_description", productName);
		params.putString("fb_content_id", productId);
		params.putString("fb_currency", currency);
		// A new logger is made on every call. The parsed price becomes the event's value to sum,
		// and the other fields travel as string parameters.
		AppEventsLogger.newLogger(_activity).logEvent(eventName, value, params);
	}
}
