package com.telrerio.telrerioSDK.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as Google Play lists them, read from their JSON.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	
	public SkuDetails(String jsonSkuDetails) throws JSONException {
		// Malformed JSON throws. Missing fields read as empty strings.
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
	}
	
	public String getSku() {
		return mSku;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public String getTitle() {
		return mTitle;
	}
}
