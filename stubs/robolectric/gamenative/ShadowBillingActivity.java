// Stand-in for the game's native library: BillingActivity's JNI functions (see NativeCalls).
package gamenative;

import com.telrerio.telrerioSDK.BillingActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(BillingActivity.class)
public class ShadowBillingActivity extends ShadowActivity
{
	@Implementation
	protected void nativeIAPComplete(String sSkuIAP, String sOrderId, boolean bSuccess) { NativeCalls.record("nativeIAPComplete", sSkuIAP, sOrderId, bSuccess); }
	@Implementation
	protected void nativeIAPRestored(boolean bExist) { NativeCalls.record("nativeIAPRestored", bExist); }
	@Implementation
	protected void nativeIAPRestoreItem(String sSkuIAP) { NativeCalls.record("nativeIAPRestoreItem", sSkuIAP); }
	@Implementation
	protected void nativeIAPCancel() { NativeCalls.record("nativeIAPCancel"); }
	@Implementation
	protected void nativeIAPAlready(String sSkuIAP, String sAdditionString) { NativeCalls.record("nativeIAPAlready", sSkuIAP, sAdditionString); }
}
