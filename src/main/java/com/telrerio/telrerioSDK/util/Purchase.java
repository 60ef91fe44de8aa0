/*
 * Parses one purchase's JSON once at construction and keeps the raw text and signature beside the
 * parsed fields. The constructor throws JSONException when the text is not a JSON object.
 */
package com.telrerio.telrerioSDK.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Google Play reports it, read from its JSON.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// optString gives "" for a missing key, so these getters never return null.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		// Reads "token" first and falls back to "purchaseToken", or "" when neither key is
		// present.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}
	
	public String getSku() {
		return mSku;
	}
	
	public String getOrderId() {
		return mOrderId;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public String getOriginalJson() {
		return mOriginalJson;
	}
	
	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
