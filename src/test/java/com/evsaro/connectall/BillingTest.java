/*
 * Runs BillingActivity's purchase, restore and price calls against an InAppBillingService object
 * bound in place of Google Play's. Each test then checks the native calls recorded and what that
 * service still owns. A test that calls installGooglePlay lets IabHelper's bindService connect;
 * without it, the bind fails and the buy reports failure.
 */
package com.evsaro.connectall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.telrerio.telrerioSDK.BillingActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BillingTest extends AppTestBase
{
	private final InAppBillingService googlePlay = new InAppBillingService();
	
	@Before
	public void addItems() throws Exception
	{
		// Clears BillingActivity's static lists and maps, which outlive each activity. The boolean
		// given to addIAPInfo marks gem100 as consumed after buying and noads as kept, as the
		// first two tests show.
		calls().clear();
		BillingActivity.mArrayListIAP.clear();
		BillingActivity.mArrayListSkus.clear();
		BillingActivity.mMapPrice.clear();
		BillingActivity.mMapSkuDetails.clear();
		BillingActivity.mMapPurchase.clear();
		BillingActivity.setBillingKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		BillingActivity.addIAPInfo("gem100", true);
		BillingActivity.addIAPInfo("noads", false);
		googlePlay.addProduct("gem100", "100 Gems", "$0.99");
		googlePlay.addProduct("noads", "No Ads", "$2.99");
	}
	
	/** Google Play's billing service is on this device, as Android would bind it. */
	private void installGooglePlay()
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Registers the same action and package that IabHelper.startSetup binds, so its connection
		// receives this service.
		shadowOf(app.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), googlePlay);
	}
	
	/** The billing screen that the game's call started. */
	private BillingActivity billingScreen()
	{
		// Builds the BillingActivity from the intent the game's call started on AppActivity and
		// runs it through setup.
		return Robolectric.buildActivity(BillingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}
	
	private BillingActivity buy(String sku, boolean pay) throws Exception
	{
		BillingActivity.buyPurchaseIAP(sku);
		final BillingActivity billing = billingScreen();
		// Waits until the activity has started the buy intent sender, which launchPurchaseFlow
		// does once the service is bound.
		waitUntil("the buy screen opened", () -> shadowOf(billing).getLastIntentSenderRequest() != null);
		if (pay)
			googlePlay.payNextBuy();
		// Delivers the buy screen's result to the activity, either paid or canceled.
		googlePlay.answerBuyScreen(billing);
		return billing;
	}
	
	@Test
	public void boughtConsumableIsConsumedThenCompleted() throws Exception
	{
		installGooglePlay();
		BillingActivity billing = buy("gem100", true);
		waitFor("nativeIAPComplete(gem100, GPA.");
		assertTrue(calls().get(calls().size() - 1).endsWith(", true)"));
		// The consumable is no longer owned after the completion call, so it was consumed.
		assertFalse(googlePlay.owns("gem100"));
		assertTrue(billing.isFinishing());
	}
	
	@Test
	public void boughtNonConsumableIsCompletedAtOnceAndKept() throws Exception
	{
		installGooglePlay();
		buy("noads", true);
		waitFor("nativeIAPComplete(noads, GPA.");
		assertTrue(googlePlay.owns("noads"));
	}
	
	@Test
	public void canceledBuyReportsCancel() throws Exception
	{
		installGooglePlay();
		BillingActivity billing = buy("gem100", false);
		assertEquals(Arrays.asList("nativeIAPCancel()"), calls());
		assertFalse(googlePlay.owns("gem100"));
		assertTrue(billing.isFinishing());
	}
	
	@Test
	public void itemAlreadyOwnedIsReported() throws Exception
	{
		installGooglePlay();
		googlePlay.addPurchase("com.evsaro.connectall", "noads");
		BillingActivity.buyPurchaseIAP("noads");
		billingScreen();
		// An owned item is reported with an empty second argument instead of being bought again.
		waitFor("nativeIAPAlready(noads, )");
	}
	
	@Test
	public void withoutBillingServiceTheBuyFails() throws Exception
	{
		BillingActivity.buyPurchaseIAP("gem100");
		BillingActivity billing = billingScreen();
		idle();
		// Without the service the buy completes with empty SKU and order fields and false.
		assertEquals(Arrays.asList("nativeIAPComplete(, , false)"), calls());
		assertTrue(billing.isFinishing());
	}
	
	@Test
	public void restoreReportsEachOwnedNonConsumable() throws Exception
	{
		installGooglePlay();
		googlePlay.addPurchase("com.evsaro.connectall", "noads");
		BillingActivity.restorePurchaseIAP();
		billingScreen();
		waitFor("nativeIAPRestored(");
		// Only the owned non-consumable is restored, followed by true.
		assertEquals(Arrays.asList("nativeIAPRestoreItem(noads)", "nativeIAPRestored(true)"), calls());
	}
	
	@Test
	public void restoreWithNothingOwnedReportsFalse() throws Exception
	{
		installGooglePlay();
		BillingActivity.restorePurchaseIAP();
		billingScreen();
		waitFor("nativeIAPRestored(");
		// Owning nothing ends the restore with false and no items.
		assertEquals(Arrays.asList("nativeIAPRestored(false)"), calls());
	}
	
	@Test
	public void pricesAndReceiptsAreReadFromGooglePlay() throws Exception
	{
		installGooglePlay();
		JSONObject receipt = googlePlay.addPurchase("com.evsaro.connectall", "noads");
		BillingActivity.updatePriceInfoIAP();
		// Waits for the receipt because prices and receipts arrive on a background thread.
		waitUntil("prices read", () -> !BillingActivity.getPurchaseJsonIAP("noads").isEmpty());
		assertEquals("$0.99", BillingActivity.getPriceIAP("gem100"));
		assertEquals("$2.99", BillingActivity.getPriceIAP("noads"));
		assertEquals(receipt.toString(), BillingActivity.getPurchaseJsonIAP("noads"));
		// An item that is not owned, and a SKU that was never listed, both read as the empty
		// string.
		assertEquals("", BillingActivity.getPurchaseJsonIAP("gem100"));
		assertEquals("", BillingActivity.getPriceIAP("unlisted"));
	}
}
