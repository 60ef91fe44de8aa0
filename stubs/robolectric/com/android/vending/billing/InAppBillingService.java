// Stand-in for Google Play's in-app billing service (version 3) and its buy screen, for runs under
// Robolectric; nothing in the main code registers it. It holds no products and no purchases until
// a test's own call adds them (addProduct, addPurchase), and its buy screen answers canceled
// (unpaid) unless a test's own call to payNextBuy makes it pay.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub
{
	private static final String INAPP = "inapp";
	
	private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mPurchases = new LinkedHashMap<String, JSONObject>();
	private boolean mPayNextBuy = false;
	private String mBuyingSku = null;
	
	/** Test hook: Google Play lists this in-app item. */
	public synchronized void addProduct(String sku, String title, String price) throws JSONException
	{
		mProducts.put(sku, new JSONObject().put("productId", sku).put("type", INAPP).put("title", title).put("price", price));
	}
	
	/** Test hook: the user owns the item, bought earlier. */
	public synchronized JSONObject addPurchase(String packageName, String sku) throws JSONException
	{
		JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", UUID.randomUUID().toString());
		mPurchases.put(sku, purchase);
		return purchase;
	}
	
	/** Test hook: the next answer of the buy screen pays. */
	public synchronized void payNextBuy()
	{
		mPayNextBuy = true;
	}
	
	/**
	 * The buy screen that the last buy intent opened on the buyer answers it, as Android hands an
	 * activity the result it started for: canceled, or, when payNextBuy was called, paid with the
	 * new purchase.
	 */
	public void answerBuyScreen(Activity buyer) throws JSONException
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(buyer).getLastIntentSenderRequest();
		Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		synchronized (this)
		{
			if (mPayNextBuy && mBuyingSku != null)
			{
				JSONObject purchase = addPurchase(buyer.getPackageName(), mBuyingSku);
				data.putExtra("RESPONSE_CODE", 0);
				data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
				// Google Play signs the purchase data; this stub gives an empty signature.
				data.putExtra("INAPP_DATA_SIGNATURE", "");
				resultCode = Activity.RESULT_OK;
			}
			else
			{
				data.putExtra("RESPONSE_CODE", 1);
			}
			mPayNextBuy = false;
			mBuyingSku = null;
		}
		shadowOf(buyer).callOnActivityResult(request.requestCode, resultCode, data);
	}
	
	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// In-app items only: this Google Play has no subscriptions.
		return apiVersion == 3 && INAPP.equals(type) ? 0 : 3;
	}
	
	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (mProducts.containsKey(sku) && INAPP.equals(type))
				details.add(mProducts.get(sku).toString());
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
	
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!mProducts.containsKey(sku))
			return response(4);
		if (mPurchases.containsKey(sku))
			return response(7);
		// The developer payload is dropped; Google Play returns it in the purchase data.
		mBuyingSku = sku;
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
	
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// Every purchase comes in one answer and the continuation token is ignored; Google Play
		// may page the list.
		for (Map.Entry<String, JSONObject> purchase : mPurchases.entrySet())
		{
			if (INAPP.equals(type))
			{
				skus.add(purchase.getKey());
				data.add(purchase.getValue().toString());
				signatures.add("");
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
	
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, JSONObject> purchase : mPurchases.entrySet())
		{
			if (purchase.getValue().optString("purchaseToken").equals(purchaseToken))
			{
				mPurchases.remove(purchase.getKey());
				return 0;
			}
		}
		return 8;
	}
	
	private static Bundle response(int code)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
	
	/** Whether the user owns the item now. */
	public synchronized boolean owns(String sku)
	{
		return mPurchases.containsKey(sku);
	}
}
