// Stand-in for the game's native library: TapJoyManager's JNI functions (see NativeCalls).
package gamenative;

import com.telrerio.telrerioSDK.external.TapJoyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each TapJoy callback here only records its name and its arguments, in order, in NativeCalls, and
 * does nothing else.
 */
@Implements(TapJoyManager.class)
public class ShadowTapJoyManager
{
	@Implementation
	protected static void nativeConnectFinish(boolean success) { NativeCalls.record("nativeConnectFinish", success); }
	@Implementation
	protected static void nativeOfferWallClose() { NativeCalls.record("nativeOfferWallClose"); }
	@Implementation
	protected static void nativeOfferWallFinish(boolean finished) { NativeCalls.record("nativeOfferWallFinish", finished); }
	@Implementation
	protected static void nativeDirectPlayClose() { NativeCalls.record("nativeDirectPlayClose"); }
	@Implementation
	protected static void nativeRewardCallback(int reward) { NativeCalls.record("nativeRewardCallback", reward); }
	@Implementation
	protected static void nativeSetCurrencyInfo(boolean success, String currencyName, int pointsTotal) { NativeCalls.record("nativeSetCurrencyInfo", success, currencyName, pointsTotal); }
}
