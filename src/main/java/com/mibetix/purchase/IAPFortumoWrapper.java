/*
 * Runs Fortumo payments for the native game. startPayment reads the product id from a JSON string
 * and opens the pay screen under request code 10003, and onActivityResult turns the answer into
 * one JSON callback. Only one pending product id and one unfinished payment are held, so a second
 * billed payment replaces the first before it is finished.
 */
package com.mibetix.purchase;

import android.content.Intent;

import com.mibetix.platform.CrashManager;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fortumo payments. A billed payment stays unfinished until finishPayment names its payment code.
 */
public class IAPFortumoWrapper extends IAPWrapper {
	// The publisher's Fortumo service id and in-app secret, which this project does not have.
	private static final String SERVICE_ID = "";
	private static final String IN_APP_SECRET = "";

	private static IAPFortumoWrapper _wrapper = null;
	/**
	 * The pay screen's request code; onActivityResult ignores any other code, which lets the
	 * Google Play wrapper's results pass by.
	 */
	private static int _rcRequest = 10003;
	final String TAG = "IAPFortumoWrapper";
	/**
	 * The last product asked for, used in failure callbacks; a second startPayment overwrites it
	 * before the first answer arrives.
	 */
	private String _productId = "";
	/**
	 * The latest billed response that finishPayment has not yet cleared; null when there is none.
	 */
	private PaymentResponse _unfinished = null;

	private IAPFortumoWrapper() {
		_platform = "Fortumo";
		_inited = false;
	}

	/**
	 * Every call returns the same wrapper; the first call captures the activity through
	 * IAPWrapper's constructor.
	 */
	public static IAPFortumoWrapper newInstance() {
		if (_wrapper == null) {
			_wrapper = new IAPFortumoWrapper();
		}
		return _wrapper;
	}

	@Override
	public void initPayment() {
		// Fortumo has no set-up.
		_inited = true;
	}

	@Override
	public boolean getInited() {
		return _inited;
	}

	@Override
	public void startPayment(String productId) {
		try {
			// A missing productID key gives "" rather than an error, so only JSON that does not
			// parse reaches the catch; "{}" opens the pay screen with an empty product name.
			_productId = new JSONObject(productId).optString("productID", "");
		} catch (JSONException e) {
			CrashManager.catchException(e, TAG);
			// No product could be read, so the failure carries empty ids and no pay screen opens.
			nativePayCallback(buildPurchaseJson("fail", "purchase json error", "", "", "", ""));
			return;
		}
		PaymentRequest request = new PaymentRequest.PaymentRequestBuilder()
				.setService(SERVICE_ID, IN_APP_SECRET).setProductName(_productId).build();
		// The answer comes back through AppActivity.onActivityResult, which hands it to this
		// wrapper's onActivityResult.
		_activity.startActivityForResult(request.toIntent(_activity), _rcRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != _rcRequest) {
			return;
		}
		PaymentResponse response = new PaymentResponse(data);
		// Only the billed status counts as success; any other status is sent as a failure whose
		// reason is that number, so status 3 gives reason "3".
		if (response.getBillingStatus() == MpUtils.MESSAGE_STATUS_BILLED) {
			// The response is stored before it is sent, so restorePayment can send it again if the
			// game never calls finishPayment.
			_unfinished = response;
			sendUnfinished();
		} else {
			nativePayCallback(buildPurchaseJson("fail", response.getBillingStatus() + "",
					_productId, "", "", ""));
		}
	}

	@Override
	public void finishPayment(String orderId, String productId) {
		// The payment code must come as orderId, and productId is ignored; a code that does not
		// match, such as P2 against a kept P1, leaves the payment to be restored.
		if (_unfinished != null && _unfinished.getPaymentCode().equals(orderId)) {
			_unfinished = null;
		}
	}

	@Override
	public void restorePayment() {
		// Sends only the one kept payment, again as a success; when nothing is kept, nothing is
		// sent.
		if (_unfinished != null) {
			sendUnfinished();
		}
	}

	private void sendUnfinished() {
		// productID and orderID come from Fortumo's response, not from _productId; receipt and
		// token are always empty.
		nativePayCallback(buildPurchaseJson("success", "", _unfinished.getProductName(),
				_unfinished.getPaymentCode(), "", ""));
	}
}
