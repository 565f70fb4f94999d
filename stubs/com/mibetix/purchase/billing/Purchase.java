// Part of the Google Play billing stand-in (see IabHelper): the store's purchase data.
package com.mibetix.purchase.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final JSONObject _data;

	/**
	 * Lacks the sample Purchase's item type and signature arguments.
	 */
	public Purchase(String purchaseData) throws JSONException {
		_data = new JSONObject(purchaseData);
	}

	public String getOrderId() {
		return _data.optString("orderId");
	}

	public String getSku() {
		return _data.optString("productId");
	}

	public String getToken() {
		return _data.optString("purchaseToken");
	}

	@Override
	public String toString() {
		return "Purchase " + _data;
	}
}
