/*
 * Runs a Google Play in-app purchase or purchase restore inside a short-lived activity and reports
 * the outcome to native code. Static setup methods register the billing key and the SKU list;
 * buyPurchaseIAP or restorePurchaseIAP then start this activity with an intent extra. onCreate
 * reads the extra and sets up the helper. The inventory callback consumes outstanding consumable
 * purchases, then either launches the purchase flow or reports restorable items. The purchase and
 * consume callbacks call the native hooks, finish the activity and refresh the static price and
 * purchase caches through updatePriceInfoIAP, which uses its own helper on the main activity.
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telrerio.telrerioSDK.util.IabHelper;
import com.telrerio.telrerioSDK.util.IabHelper.IabAsyncInProgressException;
import com.telrerio.telrerioSDK.util.IabResult;
import com.telrerio.telrerioSDK.util.Inventory;
import com.telrerio.telrerioSDK.util.Purchase;
import com.telrerio.telrerioSDK.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingActivity extends Activity {
	
	public BillingActivity mBillingActivity = null;
	
	// google play in app billing
	IabHelper mHelper = null;
	/**
	 * SKU passed in through the "sku_name" extra; when non-null, the inventory callback starts a
	 * purchase instead of a restore.
	 */
	private String m_sSkuIAP = null;
	/**
	 * SKU of the purchase actually launched, kept so the failure and test-purchase callbacks can
	 * report the requested SKU instead of the one the purchase object carries.
	 */
	private String m_sRequestSkuIAP;
	/**
	 * Set from the "restore_purchase" extra and only consulted when no SKU was given.
	 */
	private boolean m_bRestorePurchase = false;
	static final String TAG = BillingActivity.class.getSimpleName();
	/**
	 * Passed to launchPurchaseFlow and handed back through onActivityResult, so mHelper can
	 * recognize the purchase result.
	 */
	static final int RC_REQUEST = 10001;	// Request code for IAP
	
	private PowerManager mPM;
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Static registries shared by every BillingActivity instance and by the static price query;
	 * addIAPInfo appends to both lists in step, so index i of each refers to the same SKU.
	 */
	public static ArrayList<IAPINFO> mArrayListIAP = new ArrayList<IAPINFO>();
	public static ArrayList<String> mArrayListSkus = new ArrayList<String>();
	public static HashMap<String, String> mMapPrice = new HashMap<String, String>();
	/**
	 * mMapSkuDetails and mMapPurchase back getPriceIAP and getPurchaseJsonIAP; updatePriceInfoIAP
	 * overwrites entries per SKU and never removes them.
	 */
	public static HashMap<String, SkuDetails> mMapSkuDetails = new HashMap<String, SkuDetails>();
	public static HashMap<String, Purchase> mMapPurchase = new HashMap<String, Purchase>();
	/**
	 * Read each time an IabHelper is constructed here, so setBillingKey has to run before either
	 * flow or the price query.
	 */
	public static String mBase64EncodedPublicKey;

	/**
	 * One registered product: its SKU, and whether a purchase of it is consumed so it can be
	 * bought again, rather than kept and offered for restore.
	 */
	public static class IAPINFO {
		public String iapID;
		public Boolean bConsume;
		
		public IAPINFO(String iapID, Boolean bConsume) {
			this.iapID = iapID;
			this.bConsume = bConsume;
		}
	};
	    
	// Query Inventory Finished Listener
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LOG.d(TAG, "Query inventory finished.");
			
			if (result.isFailure())
			{
				LOG.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			
			// Every registered consumable still owned is consumed first; each completion reports
			// through mConsumeFinishedListener, which also finishes the activity.
			int nIapCnt = mArrayListIAP.size();
			for (int i = 0; i < nIapCnt; ++i) {
				String iapId = mArrayListIAP.get(i).iapID;
				Boolean bConsume = mArrayListIAP.get(i).bConsume;
				SkuDetails skuDetails = inventory.getSkuDetails(iapId);
				if (null != skuDetails) {
					LOG.d(TAG, "IAP item : " + skuDetails.getTitle() + " = price" + skuDetails.getPrice());
				}
				
				if (bConsume && inventory.hasPurchase(iapId)) {
					try {
						// consume them
						mHelper.consumeAsync(inventory.getPurchase(iapId), mConsumeFinishedListener);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The static test SKU is consumed whenever it is owned, whether or not it was
			// registered.
			if (inventory.hasPurchase("android.test.purchased")) {
				try {
					// consume them
					mHelper.consumeAsync(inventory.getPurchase("android.test.purchased"), mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			
			// start the requested purchase, or restore non-consumable purchases
			if (m_sSkuIAP != null) {
				realBuyPurchaseIAP(m_sSkuIAP);
			}
			else if (m_bRestorePurchase) {
				// Restore only looks at non-consumable entries: for example, two owned
				// non-consumables give two nativeIAPRestoreItem calls followed by one
				// nativeIAPRestored(true).
				boolean bExistPurchase = false;
				for (IAPINFO iapInfo : mArrayListIAP) {
					String sku = iapInfo.iapID;
					Boolean bConsume = iapInfo.bConsume;
					if (!bConsume) {
						Purchase purchase = inventory.getPurchase(sku);
						if (purchase != null) {
							nativeIAPRestoreItem(sku);
							bExistPurchase = true;
						}
					}
				}
				
				if (bExistPurchase) {
					nativeIAPRestored(true);
				}
				else {
					nativeIAPRestored(false);
				}
				
				billingfinish();
			}
		}
	};

	// OnIabPurchaseFinishedListener
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LOG.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) {
				LOG.d(TAG, "Error purchasing: " + result);
				// The response code picks the native hook. User cancel goes to nativeIAPCancel,
				// and code 7 goes to nativeIAPAlready with the SKU requested here. Anything else
				// goes to a failed nativeIAPComplete. Every branch then finishes the activity.
				int nResonseID = result.getResponse();
				// 구글 플레이 오류 발생시 메세지 및 종료																				
				if (IabHelper.IABHELPER_USER_CANCELLED == nResonseID) {
					nativeIAPCancel();
				}
				else if (7 == nResonseID) {
					nativeIAPAlready(m_sRequestSkuIAP, "");
				}
				else {
					nativeIAPComplete("", "", false);
				}
				billingfinish();
				return;
			}

			LOG.d(TAG, "Purchase successful.");

			// The test SKU is mapped back to the requested SKU and always consumed; otherwise
			// consumption is needed only if the returned SKU matches a registered consumable
			// entry.
			String sGetSku = purchase.getSku();
			boolean bNeedConsume = false;
			if (purchase.getSku().contains("android.test.purchased")) {
				sGetSku = m_sRequestSkuIAP;
				bNeedConsume = true;
			}
	
			int nIapCnt = mArrayListIAP.size();
			for (int i = 0; i < nIapCnt; ++i) {
				if (bNeedConsume) {
					break;
				}
				String iapId = mArrayListIAP.get(i).iapID;
				Boolean bConsume = mArrayListIAP.get(i).bConsume;
				
				if (bConsume && sGetSku.equals(iapId)) {
					bNeedConsume = true;
				}
			}
	
			// Consumables report completion later from mConsumeFinishedListener; non-consumables
			// are reported here with the requested SKU and order id, and the activity finishes at
			// once.
			if (bNeedConsume) {
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IllegalStateException e) {
					
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			else {
				String orderId = purchase.getOrderId();
				nativeIAPComplete(m_sRequestSkuIAP, orderId, true);
				billingfinish();
			}
			
			// Refreshes the static caches so the new purchase appears in them once that
			// asynchronous query returns.
			updatePriceInfoIAP();
		}
	}; 
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LOG.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// A failed consumption reports empty SKU and order id with success false; either way
			// the activity finishes and the caches are refreshed.
			if (result.isSuccess()) {
				String sGetSku = purchase.getSku();
				if (purchase.getSku().contains("android.test.purchased")) {
					sGetSku = m_sRequestSkuIAP;
				}
				String orderId = purchase.getOrderId();
				nativeIAPComplete(sGetSku, orderId, true);
			}
			else {
				LOG.d(TAG, "Error while consuming: " + result);
				nativeIAPComplete("", "", false);
			}
			
			LOG.d(TAG, "End consumption flow.");
			billingfinish();
			
			updatePriceInfoIAP();
		}
	};
	
	public static void setBillingKey(String sKey) {
		mBase64EncodedPublicKey = sKey;
		LOG.d(TAG, "billing key : " + mBase64EncodedPublicKey);
	}
	
	/**
	 * Registers a product; calling it twice with the same id appends duplicate entries to both
	 * lists.
	 */
	public static void addIAPInfo(String iapId, boolean bConsume) {
		mArrayListIAP.add(new IAPINFO(iapId, bConsume));
		mArrayListSkus.add(iapId);
		LOG.d(TAG, "iapId : " + iapId);
	}
	
	/**
	 * Builds a separate IabHelper on the main activity's UI thread, so it works without a
	 * BillingActivity, and queries details and purchases for every registered SKU. Results land
	 * asynchronously in the three static maps; a setup or query failure leaves them unchanged.
	 */
	public static void updatePriceInfoIAP() {

		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final IabHelper helperSetup = new IabHelper(telrerioCocos2dxActivity.m_mainActivity, mBase64EncodedPublicKey);
				helperSetup.enableDebugLogging(false);
			
				helperSetup.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (result.isSuccess()) {
						
							try {
								// The same SKU list is passed for both SKU-list arguments, and
								// details are requested.
								helperSetup.queryInventoryAsync(true, mArrayListSkus, mArrayListSkus, new IabHelper.QueryInventoryFinishedListener()
								{
									@Override
									public void onQueryInventoryFinished(IabResult result, Inventory inventory)
									{
										if (result.isFailure())
										{
											LOG.d(TAG, "onQueryInventoryFinished Failure.");
											return;
										}
		
										for (int index = 0; index < mArrayListSkus.size(); ++index) {
											String sku = mArrayListSkus.get(index);
											SkuDetails skuDetails = inventory.getSkuDetails(sku);
											if (null != skuDetails) {
												mMapSkuDetails.put(sku, skuDetails);
												mMapPrice.put(sku, skuDetails.getPrice());
												LOG.d(TAG, "IAP item : " + skuDetails.getTitle() + " = price" + skuDetails.getPrice());
											}
											else {
												LOG.d(TAG, "onQueryInventoryFinished > " + sku + " : skuDetails is null");
											}
											
											Purchase purchase = inventory.getPurchase(sku);
											if (purchase != null) {
												mMapPurchase.put(sku, purchase);
											}
											else {
												LOG.d(TAG, "onQueryInventoryFinished > " + sku + " : Purchase is null");
											}
										}
									}
								});
							} catch (IabAsyncInProgressException e) {
								e.printStackTrace();
							}
						}
					}
				});  
			}
		});
	}
	
	
	/**
	 * Returns "" until updatePriceInfoIAP has stored details for the SKU.
	 */
	public static String getPriceIAP(String sku) {
		String sRtn = "";
		if (mMapSkuDetails.containsKey(sku)) {
			SkuDetails skuDetails = mMapSkuDetails.get(sku);
			sRtn = skuDetails.getPrice();
		}
		return sRtn;
	}
	
	/**
	 * Returns the cached purchase's original JSON, or "" when no purchase was cached for the SKU.
	 */
	public static String getPurchaseJsonIAP(String sku) {
		String sRtn = "";
		if (mMapPurchase.containsKey(sku)) {
			Purchase purchase = mMapPurchase.get(sku);
			sRtn = purchase.getOriginalJson();
		}
		return sRtn;
	}
	
	
	/**
	 * IAP 복원 액티비티 시작
	 */
	public static void restorePurchaseIAP() {
		
		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// No "sku_name" extra is added, so onCreate takes the restore branch.
				Intent intent = new Intent(telrerioCocos2dxActivity.m_mainActivity, BillingActivity.class);
				intent.putExtra("restore_purchase", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				telrerioCocos2dxActivity.m_mainActivity.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * IAP 구매 액티비티 시작
	 * @param sSkuIAP
	 */
	public static void buyPurchaseIAP(String sSkuIAP) {

		// Copied to a final local so the anonymous Runnable can capture it.
		final String copySkuIAP = sSkuIAP;
		
		telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// onCreate checks "sku_name" before "restore_purchase", so this intent always
				// leads to a purchase.
				Intent intent = new Intent(telrerioCocos2dxActivity.m_mainActivity, BillingActivity.class);
				intent.putExtra("sku_name", copySkuIAP);
				telrerioCocos2dxActivity.m_mainActivity.startActivity(intent);
			}
		});
	}		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen is kept on and a dim wake lock is held while the flow is open; onPause
		// releases the lock and onResume acquires it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_billing);
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		
		mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPM.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Billing");
		mWakeLock.acquire();
		
		mBillingActivity = this;
		
		// Go to Billing Activity
		if (getIntent().hasExtra("sku_name")) {
			m_sSkuIAP = getIntent().getStringExtra("sku_name");
			LOG.d(TAG, "start iap : " + m_sSkuIAP);
		} 
		else if (getIntent().hasExtra("restore_purchase")) {
			m_bRestorePurchase = getIntent().getBooleanExtra("restore_purchase", false);
		}
		
		// Setup has to follow reading the extras, because the inventory callback it triggers reads
		// m_sSkuIAP and m_bRestorePurchase.
		initInAppBilling();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Disposed and cleared here, so the null check in realBuyPurchaseIAP skips launching after
		// destruction.
		if (mHelper != null)
		{
			try {
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
		
		mWakeLock.release();
		
		mBillingActivity = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		
		mWakeLock.release();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mWakeLock.acquire();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hides the spinner for any returning activity, then hands the result to mHelper; results
		// it does not claim go to the default handling.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		// IAP시 Activity결과를 IabHelper에 전달	
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 정보를 통해 IABHelper설정
	 */
	protected void initInAppBilling() {
		// The helper is bound to this activity, so its callbacks finish this instance.
		mHelper = new IabHelper(this, mBase64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LOG.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					LOG.d(TAG, "Problem setting up in-app billing: " + result);
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
					// 구글 플레이 오류 발생시 메세지 및 종료
					nativeIAPComplete("", "", false);
					billingfinish();
					return;
				}

				try {
					// The result goes to mGotInventoryListener, which drives the rest of the flow.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
				LOG.d(TAG, "Setup successful. Querying inventory.");
			}
		});  
	}

	/**
	 * IAP 결제 진행(테스트 포함)
	 * @param sSkuIAP
	 */
	public void realBuyPurchaseIAP(String sSkuIAP) {
		
		// Stored before launch, so the purchase and consume callbacks can report it.
		m_sRequestSkuIAP = sSkuIAP;
		
		LOG.d(TAG, "realBuyPurchaseIAP(" + sSkuIAP + ")");
		if (mHelper != null) {
			
			boolean bTest = false;
			if (!bTest) {
				try {
					// The result returns through onActivityResult with RC_REQUEST and then reaches
					// mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(this, sSkuIAP, RC_REQUEST, mPurchaseFinishedListener);
					
				} catch (IllegalStateException e) {
					
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			} 
			else {
				// 테스트 결제 과정
				String sSkuTemp = "android.test.purchased";
				try {
					mHelper.launchPurchaseFlow(this, sSkuTemp, RC_REQUEST, mPurchaseFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * IAP가 끝날경우 현재 엑티비티 종료
	 */
	public void billingfinish() {
		// Flows end here; onDestroy then disposes the helper and releases the wake lock.
		finish();
		LOG.d(TAG, "billingfinish.");	
	}
	
	/**
	 * Native hooks that receive the flow results; nativeIAPComplete gets empty strings and false
	 * on failure.
	 */
	private native void nativeIAPComplete(String sSkuIAP, String sOrderId, boolean bSuccess);
	private native void nativeIAPRestored(boolean bExist);
	private native void nativeIAPRestoreItem(String sSkuIAP);
	private native void nativeIAPCancel();
	private native void nativeIAPAlready(String sSkuIAP, String sAdditionString);
}
