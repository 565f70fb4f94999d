/*
 * Runs Google Play in-app billing through IabHelper and reports every outcome to native code as
 * JSON through nativePayCallback. The flow is: initPayment runs setup and then queries inventory,
 * startPayment launches the purchase flow, onActivityResult hands the result to the helper, and
 * finishPayment consumes the purchase. After a successful consume, the inventory is queried again.
 * Product ids carrying the jellyblast prefixes go through IabHelper. In finishPayment, other ids
 * are delegated to IAPFortumoWrapper, and startPayment ignores them. The static fields _productId,
 * _payLoad and _purchase carry one transaction between these steps and the listeners.
 */
package com.mibetix.purchase;

import android.content.Intent;
import android.util.Log;

import com.mibetix.platform.AppsFlyerManager;
import com.mibetix.platform.CrashManager;
import com.mibetix.platform.facebook.FacebookPlatformManager;
import com.mibetix.purchase.billing.IabHelper;
import com.mibetix.purchase.billing.IabResult;
import com.mibetix.purchase.billing.Inventory;
import com.mibetix.purchase.billing.Purchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPBillingWrapper extends IAPWrapper {
	/**
	 * This key is passed to the IabHelper constructor in initPayment.
	 */
	private static final String BASE64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlbrbXEUtw+ke1iErqYUOgFY+6ZAJJlvy87CsX4i9rpI+Ywip87OzHhHM4hR8D5pBn1VQDZiQwd06xmlXLe5D97C427BSjiK/9aZRC1JBefVyzcZUpNzS3aCXBc+6Ocp+oQuzU2gTGQKn6BBOS3cxgUtvdjEx304JnhWccof+CuZjAaH+bmDEyO6V+QvT8459JYJI+tyETrufH0M+w9ShkDyMR2zWn/TkpuvilYclFkRFyrgVkttf7dbzBZb4PUYantqBoEDuR2Hbd9fUf9u2WWoU1vQWgD04Fku0Hno5yNgfnM5iZOPc6+J/BRfX3gOFbwjW/F16zKs/KBHoi6AQuQIDAQAB";
	/**
	 * Created in initPayment. It stays null until then, which onActivityResult checks.
	 */
	private static IabHelper _iabHelper;
	
	private static IAPBillingWrapper _wrapper = null;
	private static String _productId = "";
	private static String _payLoad = "";
	private static String _productPrice = "0";
	private static String _productName = "";
	/**
	 * The request code given to launchPurchaseFlow in startPayment.
	 */
	private static int _rcRequest = 10002;
	/**
	 * The purchase that finishPayment consumes. The purchase and inventory listeners set it, and a
	 * successful consume clears it.
	 */
	private static Purchase _purchase = null;
	final String TAG = "IAPBillingWrapper";
	private final String GP_CHANNEL = "GooglePlay";

	/**
	 * Recovers an owned but unconsumed product and reports it as a success with its order id and
	 * token, so the usual finishPayment consume path applies to it. If no SKUs are owned, it
	 * returns silently. A failed query is only logged.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "查询操作完成");

			if (result.isFailure()) {
				Log.d(TAG, "查询失败！");
			} else {// 查询成功
				Log.d(TAG, "查询成功！");
				
				List<String> productCodes = inventory.getAllOwnedSkus();
				Log.d(TAG, "有库存：" + productCodes.size() + "个");
				if(productCodes.size() == 0){
		    	    return;
				}
				// Only the first owned SKU is handled per query, and it overwrites any _productId
				// in progress. For example, owned SKUs [a, b] set _productId to a, and b is picked
				// up by the query that follows a's consume.
				_productId = productCodes.get(0);
				Purchase purchase = inventory.getPurchase(_productId);
				if (purchase != null) {
					Log.d(TAG, "属于上次购买没有加上的,去后台校验加没加过");
					try {
	    	    		_purchase = purchase;
					_payLoad = purchase.getOrderId();
					nativePayCallback(buildPurchaseJson(
							"success", result.getResponse() + "", _productId,
							_payLoad, "", _purchase.getToken()));
					FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase", GP_CHANNEL, "from inventory", _productId, "0", "USD");
	    			}catch (Exception ex) {
						CrashManager.catchException(ex, TAG);
						nativePayCallback(buildPurchaseJson("error", ex.getMessage(),
								_productId, _payLoad, "", ""));
					}
				}
			}
		}
	};

	// 设置内购成功或失败的回调监听
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure reports fail with the response code. Responses -1005 or 1 also log a cancel
		// event. On success, the order id is stored, but the purchase is kept and reported with
		// its token only when its SKU matches the requested _productId. The tracking events then
		// use the price and name parsed in startPayment.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "购买操作完成: " + result + ", 购买的产品: " + purchase);

			if (result.isFailure()) {
				nativePayCallback(buildPurchaseJson("fail", result.getResponse()
						+ "", _productId, "", "", ""));
				if(-1005 == result.getResponse() || 1 == result.getResponse())
				{
					FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase_cancel", GP_CHANNEL, _productName, _productId, _productPrice, "USD");
				}
				return;
			}
			_payLoad = purchase.getOrderId();

			Log.d(TAG, "购买成功.");
			if (purchase.getSku().equals(_productId)) {
				Log.d(TAG, "购买的产品是金币， 返回购买成功到cpp。");
				_purchase = purchase;
				nativePayCallback(buildPurchaseJson("success",
						result.getResponse() + "", _productId, _payLoad,
						"", purchase.getToken()));
				AppsFlyerManager.getInstance().trackEventPurchase(_productPrice, GP_CHANNEL, _productId, "USD");
				FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_purchase", GP_CHANNEL, _productName, _productId, _productPrice, "USD");
			} else {
				// A SKU mismatch is reported as fail, and the purchase is not stored.
				String remind = "productId is different:" + _platform + ","
						+ purchase.getSku();
				nativePayCallback(buildPurchaseJson("fail", remind, _productId,
						_payLoad, "", ""));
			}

		}
	};

	// 接口回调,购买完成后对用户拥有的产品进行消耗操作
	// Callback that notifies when a consumption operation finishes
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// A successful consume resets the transaction fields and queries the inventory again,
		// which surfaces the next owned SKU if any remain. A failed consume keeps _purchase, so a
		// later finishPayment tries it again.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "消耗操作完成. 产品为: " + purchase + ", 结果: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "消耗成功！");
				_purchase = null;
				_payLoad = "";
				_productId = "";
				try{
					_iabHelper.queryInventoryAsync(mGotInventoryListener);
				}catch(Exception e){
					CrashManager.catchException(e, TAG);
				}
			} else {
				Log.d(TAG, "消耗异常！");
			}
		}
	};

	/**
	 * Builds a JSON record of the current product and order. If put throws, a concatenated string
	 * is returned instead, and that string omits secendID.
	 */
	private String buildBehaviorJson(int secondID, String result, String reason) {
		String json;
		try {
			JSONObject obj = new JSONObject();
			obj.put("secendID", secondID);
			obj.put("platform", _platform);
			obj.put("result", result);
			obj.put("reason", reason);
			obj.put("productID", _productId);
			obj.put("orderID", _payLoad);

			json = obj.toString();
			Log.d(TAG, json);
		} catch (JSONException e) {
			CrashManager.catchException(e, TAG);
			json = "{\"platform\":\"" + _platform + "\",\"result\":\"" + result
					+ "\",\"reason\":\"" + reason + "\",\"productID\":\""
					+ _productId + "\",\"orderID\":\"" + _payLoad + "\"}";

		}
		return json;
	}

	/**
	 * The constructor is private, so instances come only from newInstance. _inited stays false
	 * until billing setup succeeds.
	 */
	private IAPBillingWrapper() {

		_platform = "GooglePlayMfp";
		_inited = false;
	}

	/**
	 * Creates the single shared wrapper lazily. Later calls return the same object.
	 */
	public static IAPBillingWrapper newInstance() {
		if (_wrapper == null) {
			_wrapper = new IAPBillingWrapper();
		}
		return _wrapper;
	}

	@Override
	public void finishPayment(final String orderId, String productId) {
		// The prefix test on productId picks the route. The consume runs on the UI thread and uses
		// the stored _purchase rather than the orderId argument.
		if(productId.contains("com.jellyblast.") || productId.contains("com.cmcm.jellyblast")){
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						_iabHelper.consumeAsync(_purchase,
								mConsumeFinishedListener);
					} catch (Exception ex) {
						nativePayCallback(buildPurchaseJson("fail",
								ex.getMessage(), _productId, _payLoad, "", ""));
					}
				}
			});
		}else{
			IAPFortumoWrapper fortumoWrapper =  IAPFortumoWrapper.newInstance();
			fortumoWrapper.finishPayment(orderId, productId);
		}
		

	}

	@Override
	public boolean getInited() {
		// Reports ready if either side is initialised. For example, Google setup still pending but
		// Fortumo ready gives true.
		IAPFortumoWrapper fortumoWrapper =  IAPFortumoWrapper.newInstance();
		return _inited || fortumoWrapper.getInited();
	}

	@Override
	public void initPayment() {
		// Setup is asynchronous, and _inited turns true only inside the setup callback, which then
		// queries inventory to recover unconsumed purchases. A failed setup leaves _inited false,
		// so the next call tries again.
		if (!_inited) {

			Log.d(TAG, "创建IAB helper...");
			_purchase = null;
			// 创建IAB帮助类实例
			try {
				_iabHelper = new IabHelper(_activity,
						BASE64_ENCODED_PUBLIC_KEY);
				_iabHelper.enableDebugLogging(true);
				Log.d(TAG, "开始初始化数据...");
				// 向Google开始初始化服务
				_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "初化完成.");
						// 判断IABHelper的设置是否成功
						if (result.isSuccess()) {
							_inited = true;
							// 成功
							Log.d(TAG, "初始化in-app biling成功. Querying inventory.");
							try{
								_iabHelper.queryInventoryAsync(mGotInventoryListener);
							}catch(Exception e){
								CrashManager.catchException(e, TAG);
							}	
						}
					}
				});
			} catch (Exception e) {
				CrashManager.catchException(e, TAG);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// With no helper, because initPayment never ran or the constructor threw, the result
		// cannot be handled, so fail is reported.
		if (_iabHelper == null) {
			nativePayCallback(buildPurchaseJson("fail",
					"onActivityResult : _iabHelper is null.", _productId,
					_payLoad, "", ""));
		} else {
			try {
				if (_iabHelper.handleActivityResult(requestCode, resultCode,
						data)) {
					Log.d(TAG, "onActivityResult handled by IABUtil.");
				}
			} catch (Exception ex) {
				CrashManager.catchException(ex, TAG);
				nativePayCallback(buildPurchaseJson("fail", ex.getMessage(),
						_productId, _payLoad, "", ""));
			}
		}
	}

	@Override
	public void restorePayment() {
		// The Fortumo restore always runs first. The Google side then either starts init and
		// reports fail at once, or queries the inventory again, and the inventory listener reports
		// any owned purchase as a success.
		IAPFortumoWrapper fortumoWrapper =  IAPFortumoWrapper.newInstance();
		fortumoWrapper.restorePayment();
		if (!_inited) {
			initPayment();
			nativePayCallback(buildPurchaseJson("fail", "", _productId,
						_payLoad, "", ""));
		} else {
			try {
				_iabHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (Exception ex) {
				CrashManager.catchException(ex, TAG);
				nativePayCallback(buildPurchaseJson("fail", ex.getMessage(),
						_productId, _payLoad, "", ""));
			}
		}
	}

	@Override
	public void startPayment(String productId) {
		// The argument is JSON text, and the prefix test runs on that raw text. For example,
		// {"productID":"com.jellyblast.x","price":"0.99","productName":"Gems"} sets _productId to
		// com.jellyblast.x and _productPrice to 0.99. A missing price falls back to "0".
		if(productId.contains("com.jellyblast.") || productId.contains("com.cmcm.jellyblast")){
			_productName = "";
			//payload is no need here.
			try {
				JSONObject jsonObject = new JSONObject(productId);
				productId = jsonObject.optString("productID", "");
				_productPrice = jsonObject.optString("price", "0");
				_productName = jsonObject.optString("productName", "");

			} catch (Exception e) {
				CrashManager.catchException(e, TAG);
				nativePayCallback(buildPurchaseJson("fail",
						"purchase json error", "", "", "", ""));
				return;
			}
			_payLoad = "";
			_productId = productId;
			// When billing is not ready, the request is dropped: init is restarted and fail is
			// reported at once, so the caller has to retry.
			if (!_inited) {
				Log.d(TAG, "初始化没有成功，重新初始化，startpayment中断，请稍后再试");
				initPayment();
				nativePayCallback(buildPurchaseJson("fail", "", _productId,
						_payLoad, "", ""));
			} else {
				try {
					_iabHelper.launchPurchaseFlow(_activity, _productId,
							_rcRequest, mPurchaseFinishedListener, _payLoad);
				} catch (Exception ex) {
					CrashManager.catchException(ex, TAG);
					nativePayCallback(buildPurchaseJson("fail", ex.getMessage(),
							_productId, _payLoad, "", ""));
					return;
				}
				// The checkout event is logged only after the purchase flow has launched without
				// throwing.
				FacebookPlatformManager.getInstance().logPurchaseFBEvent("fb_mobile_initiated_checkout", GP_CHANNEL, _productName, _productId, _productPrice, "USD");
			}
		}
	}
}
