/*
 * Wraps Google Play's in-app billing service. startSetup binds the service and records whether
 * in-app items and subscriptions are supported. Only after that succeeds can queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync run; each calls checkSetupDone first and throws
 * IllegalStateException otherwise. One slot, mAsyncOperation, guarded by mAsyncLock, lets a single
 * such operation run at a time, and flagEndAsync frees it. Inventory queries and consumes block on
 * a new thread and post their listener call to the main looper. A purchase finishes only when the
 * activity passes its result to handleActivityResult, which matches the request code that
 * launchPurchaseFlow saved.
 */
package com.telrerio.telrerioSDK.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.telrerio.telrerioSDK.LOG;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) over its bound service. Listeners are called on the main
 * thread, and one asynchronous operation runs at a time.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, so IabResult.describe can tell them apart from Google
	 * Play's codes 0 to 8.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	
	/**
	 * Passed to the service as the itemType argument; purchases and consumes here only ever use
	 * the in-app type.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	
	private static final String TAG = IabHelper.class.getSimpleName();
	/**
	 * Sent as the first argument of every service call, and setup checks support for exactly this
	 * version.
	 */
	private static final int API_VERSION = 3;
	// Google Play answers the details of at most 20 items a call.
	private static final int SKU_DETAILS_BATCH = 20;
	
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
	
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}
	
	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so work done on background threads reaches listeners through this
	 * handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	
	/**
	 * Null until the service connects, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * True only when the in-app support check returned OK; the subscription check never affects
	 * it.
	 */
	private boolean mSetupDone = false;
	private boolean mSubscriptionsSupported = false;
	
	private final Object mAsyncLock = new Object();
	/**
	 * Name of the running operation, or null when idle. Background threads clear it, so every read
	 * and write holds mAsyncLock.
	 */
	private String mAsyncOperation = null;
	
	/**
	 * Set only after a buy intent is obtained. handleActivityResult accepts a result only when its
	 * request code matches this value and mPurchaseListener is non-null.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;
	
	public IabHelper(Context context, String base64PublicKey) {
		// Storing the application context avoids holding an Activity that was passed in, and
		// binding and unbinding both go through this same context.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}
	
	/**
	 * Binds Google Play's billing service and checks that it supports in-app items. A device
	 * without the service gets a failed result.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// On Android the binder connects on the main thread, so the setup listener is
				// called there in this path.
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					String packageName = mContext.getPackageName();
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					// Subscriptions are checked separately. For example, in-app 0 with subs 3
					// still completes setup, and inventory queries then skip subscriptions.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					// A RemoteException leaves mSetupDone false, so later operations throw from
					// checkSetupDone.
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// An explicit package makes the service intent explicit; Android 5 and later refuse to
		// bind implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		// False means no service matched. The listener is then called at once on the caller's
		// thread, and the connection is cleared so dispose does not unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	/**
	 * Unbinds the service. It can't while an asynchronous operation runs.
	 */
	public void dispose() throws IabAsyncInProgressException {
		synchronized (mAsyncLock) {
			if (mAsyncOperation != null) {
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
			}
		}
		logDebug("Disposing.");
		// Cleared first, so any operation started after dispose fails in checkSetupDone.
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}
	
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// Loads owned purchases only, with no item details.
		queryInventoryAsync(false, null, null, listener);
	}
	
	/**
	 * Reads the owned purchases and, when querySkuDetails is set, the details of the owned items and
	 * of the SKUs given.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// The setup check comes before flagStartAsync, so a helper that is not set up throws
		// without occupying the async slot.
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					// Subscriptions are queried only if the in-app query succeeded. The first
					// failing code becomes the result, and the inventory may still hold the in-app
					// items read so far.
					response = queryItems(inventory, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						response = queryItems(inventory, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				// The slot is freed before posting, so the listener can start the next operation,
				// such as consumeAsync, without IabAsyncInProgressException.
				flagEndAsync();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Asks Google Play for the item's buy screen and starts it for a result on the activity; the
	 * result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		IabResult failure;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Saved before the buy screen starts, so handleActivityResult can recognise the
				// result when it comes back.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// On success the slot stays occupied until handleActivityResult frees it.
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure path clears the listener, frees the slot and reports synchronously with a
		// null purchase.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}
	
	/**
	 * Takes back the buy screen's result. Returns false when the result is not the purchase
	 * flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign result, or a second delivery after the listener was cleared, returns false and
		// changes nothing.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The slot is freed before the listener runs, so the listener may call consumeAsync right
		// away.
		flagEndAsync();
		
		IabResult result;
		Purchase purchase = null;
		// Checks run in order: cancel first, even when data is null, then missing data, then any
		// other result code, then Google Play's own code in the extras. For example, RESULT_OK
		// with RESPONSE_CODE 7 yields result 7.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				// Either exception while building the Purchase yields IABHELPER_BAD_RESPONSE, and
				// the listener receives a null purchase.
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException | NullPointerException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}
	
	/**
	 * Consumes the purchase by its token, so that the item can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// Consumes by the purchase's token. A Purchase always has a non-null token,
					// but an empty one is still sent as is.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				// The slot is freed before the post so that the listener can start another
				// operation.
				flagEndAsync();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Reads owned purchases page by page until no continuation token remains. When details are
	 * asked for, it merges in moreSkus without duplicates and fetches details in batches. It
	 * returns the first non-OK code it meets.
	 */
	private int queryItems(Inventory inventory, String itemType, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>();
		String continueToken = null;
		do {
			// A null token asks for the first page; each later call passes the token from the
			// previous page.
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCode(owned);
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The response code is checked before the lists, so a failure code wins even when the
			// lists are missing.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			if (purchases == null || signatures == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchases.size(); ++i) {
				// Purchase data and signature are paired by index across the two lists.
				Purchase purchase = new Purchase(itemType, purchases.get(i), signatures.get(i));
				inventory.addPurchase(purchase);
				skus.add(purchase.getSku());
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		
		if (!querySkuDetails) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				// A SKU that is both owned and listed in moreSkus is sent only once.
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// With no SKUs the loop does not run and the result is OK with no details. With 45 SKUs it
		// makes three calls: 0–19, 20–39 and 40–44, where Math.min caps the last batch at 45.
		for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
			Bundle query = new Bundle();
			// The sublist is copied because putStringArrayList takes an ArrayList, and a subList
			// view is not one.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_BATCH))));
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
			int response = getResponseCode(details);
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			if (list == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (String json : list) {
				inventory.addSkuDetails(new SkuDetails(json));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}
	
	// Google Play leaves RESPONSE_CODE out for success, and gives it as an Integer or a Long.
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A null bundle also counts as OK.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}
	
	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			// Unchecked, unlike IabAsyncInProgressException, so callers see it only at run time.
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
	
	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// The test and the set share one lock, so two threads can't both pass the null check and
		// start.
		synchronized (mAsyncLock) {
			if (mAsyncOperation != null) {
				throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
			}
			mAsyncOperation = operation;
			logDebug("Starting async operation: " + operation);
		}
	}
	
	/**
	 * Clears whichever operation is recorded, without checking that the caller started it.
	 */
	private void flagEndAsync() {
		synchronized (mAsyncLock) {
			logDebug("Ending async operation: " + mAsyncOperation);
			mAsyncOperation = null;
		}
	}
	
	private void logDebug(String msg) {
		if (mDebugLog) {
			LOG.d(TAG, msg);
		}
	}
}
