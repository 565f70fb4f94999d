/*
 * Base of the payment wrappers: each subclass runs one store's flow and reports every outcome to
 * the native game as a single JSON string. buildPurchaseJson gives every report the same seven
 * keys, tagged with the subclass's _platform name. The activity is captured from AppActivity
 * whenever a wrapper is built.
 */
package com.mibetix.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the payment wrappers that the native game calls; results go back by nativePayCallback.
 */
public abstract class IAPWrapper {
	static final String TAG = "IAPWrapper";
	/**
	 * All wrappers share this static field, and each constructor overwrites it with AppActivity's
	 * current instance, so wrappers must be built after AppActivity.onCreate has set that
	 * instance.
	 */
	protected static Activity _activity;
	protected String _platform;
	/**
	 * Set by each subclass; the Fortumo wrapper sets it to true in initPayment.
	 */
	protected boolean _inited;

	protected IAPWrapper() {
		_activity = AppActivity.getInstance();
	}

	public abstract void initPayment();
	public abstract void startPayment(String productId);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void finishPayment(String orderId, String productId);
	public abstract void restorePayment();
	public abstract boolean getInited();
	/**
	 * This method is declared native, so the library that provides it must be loaded before any
	 * callback is sent; without it, the call throws UnsatisfiedLinkError.
	 */
	protected static native void nativePayCallback(String json);

	protected String buildPurchaseJson(String result, String reason, String productID, String orderID, String receipt, String token) {
		String json;
		try {
			JSONObject obj = new JSONObject();
			obj.put("platform", _platform);
			obj.put("result", result);
			obj.put("reason", reason);
			obj.put("productID", productID);
			obj.put("orderID", orderID);
			obj.put("receipt", receipt);
			obj.put("token", token);

			json = obj.toString();
			// Every report is logged at debug level under IAPWrapper before it is returned.
			Log.d(TAG, json);
		} catch (JSONException e) {
			CrashManager.catchException(e, TAG);
			// The fallback keeps only platform and result, joined by hand: platform Fortumo with
			// result fail gives {"platform":"Fortumo","result":"fail"}.
			json = "{\"platform\":\"" + _platform + "\",\"result\":\"" + result + "\"}";
		}
		return json;
	}
}
