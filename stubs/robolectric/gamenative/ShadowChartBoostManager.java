// Stand-in for the game's native library: ChartBoostManager's JNI functions (see NativeCalls).
package gamenative;

import com.telrerio.telrerioSDK.external.ChartBoostManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChartBoostManager.class)
public class ShadowChartBoostManager
{
	@Implementation
	protected static void nativeCompleteRewardedVideoAds(boolean rewarded) { NativeCalls.record("nativeCompleteRewardedVideoAds", rewarded); }
	@Implementation
	protected static void nativeFinishRewardedVideoAds(boolean finished) { NativeCalls.record("nativeFinishRewardedVideoAds", finished); }
	@Implementation
	protected static void nativeReadyRewardedVideoAds(boolean ready) { NativeCalls.record("nativeReadyRewardedVideoAds", ready); }
}
