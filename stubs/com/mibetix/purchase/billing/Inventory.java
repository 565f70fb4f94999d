// Part of the Google Play billing stand-in (see IabHelper): the owned purchases by SKU.
package com.mibetix.purchase.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> _purchases;

	Inventory(Map<String, Purchase> purchases) {
		_purchases = new LinkedHashMap<String, Purchase>(purchases);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(_purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return _purchases.get(sku);
	}
}
