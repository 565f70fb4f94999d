// Stand-in for Google Play billing, helper and store: only RESULT_OK with purchase data (which only
// a test gives) buys on the purchase screen. What is owned outlives a helper, as in the store.
package com.mibetix.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
	private static final Map<String, Purchase> _owned = new LinkedHashMap<String, Purchase>();
	private int _requestCode = -1;
	private OnIabPurchaseFinishedListener _purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Ignores the key, so no purchase signature is checked, unlike Google's sample helper, which
	 * verifies each purchase with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		// The stand-in logs nothing of its own.
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refreshed."), new Inventory(_owned));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		_requestCode = requestCode;
		_purchaseListener = listener;
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws JSONException {
		if (requestCode != _requestCode) {
			return false;
		}
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Null data counts as cancelled (-1005) here; Google's sample helper reports null data as
		// a bad response (-1002).
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			_purchaseListener.onIabPurchaseFinished(new IabResult(-1005, "User cancelled."), null);
		} else {
			Purchase purchase = new Purchase(purchaseData);
			_owned.put(purchase.getSku(), purchase);
			_purchaseListener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = purchase != null && _owned.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, new IabResult(owned ? 0 : 8, owned ? "Consumed." : "Item not owned."));
	}
}
