/*
 * Holds SKU details JSON and purchases, each keyed by SKU; only package code can create or fill
 * it. A later entry for the same SKU replaces the earlier one. The list getters return new copies
 * in no fixed order.
 */
package com.velrito.trade.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VelritoInventory {

	private Map<String, String> mSkuMap = new HashMap<String, String>();
	private Map<String, VelritoPurchase> mPurchaseMap = new HashMap<String, VelritoPurchase>();

	VelritoInventory() {
	}

	public VelritoPurchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<VelritoPurchase> getAllPurchases() {
		return new ArrayList<VelritoPurchase>(mPurchaseMap.values());
	}

	List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addSkuDetails(String sku, String json) {
		mSkuMap.put(sku, json);
	}

	void addPurchase(VelritoPurchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
