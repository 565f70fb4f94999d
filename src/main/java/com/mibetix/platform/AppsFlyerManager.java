/*
 * Reports purchases to AppsFlyer through one lazily built instance, which takes AppActivity's
 * current instance the first time it is asked for.
 */
package com.mibetix.platform;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.mibetix.jellyblast.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton around AppsFlyer, made like BaiduPlatformManager.
 */
public class AppsFlyerManager {
	/**
	 * This field is static and set only in the constructor, so it holds whatever
	 * AppActivity.getInstance() gave on the first getInstance() call; that call must come after
	 * AppActivity.onCreate, or the field stays null.
	 */
	public static Activity _activity;

	private static AppsFlyerManager _instance = null;

	private AppsFlyerManager() {
		_activity = AppActivity.getInstance();
	}

	public static AppsFlyerManager getInstance() {
		if (_instance == null) {
			_instance = new AppsFlyerManager();
		}
		return _instance;
	}

	public void trackEventPurchase(String price, String channel, String productId, String currency) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The price goes out as the string it was given; unlike the Facebook manager, this class
		// parses nothing.
		eventValue.put("af_revenue", price);
		eventValue.put("af_content_id", productId);
		eventValue.put("af_currency", currency);
		eventValue.put("af_channel", channel);
		AppsFlyerLib.getInstance().trackEvent(_activity, "af_purchase", eventValue);
	}
}
