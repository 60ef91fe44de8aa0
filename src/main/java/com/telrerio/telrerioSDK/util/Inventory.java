/*
 * Holds purchases and item details in two maps keyed by SKU, filled by IabHelper.queryItems
 * through the package-private adders. Getters return null for an unknown SKU.
 */
package com.telrerio.telrerioSDK.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the item details, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
	
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
	
	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}
	
	/**
	 * A second entry with the same SKU replaces the first.
	 */
	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
	
	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
