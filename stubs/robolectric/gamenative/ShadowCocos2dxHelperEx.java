// Stand-in for the game's native library: Cocos2dxHelperEx's JNI functions (see NativeCalls).
package gamenative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telrerio.telrerioSDK.Cocos2dxHelperEx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxHelperEx.class)
public class ShadowCocos2dxHelperEx
{
	@Implementation
	protected static void nativeChangedNetworkState() { NativeCalls.record("nativeChangedNetworkState"); }
	@Implementation
	protected static void nativeApkExpansionFilePath(String sApkExpansionFilePath) { NativeCalls.record("nativeApkExpansionFilePath", sApkExpansionFilePath); }
	@Implementation
	protected static void nativeSetExternalPath(String sExternalPath) { NativeCalls.record("nativeSetExternalPath", sExternalPath); }
	@Implementation
	protected static void nativePerformDeviceOrientation(boolean bPortrait) { NativeCalls.record("nativePerformDeviceOrientation", bPortrait); }
	@Implementation
	protected static void nativeGpgsInit(Activity activity) { NativeCalls.record("nativeGpgsInit", activity); }
	@Implementation
	protected static void nativeGpgsOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { NativeCalls.record("nativeGpgsOnActivityResult", activity, requestCode, resultCode, data); }
	@Implementation
	protected static void nativeGpgsOnActivityCreated(Activity activity, Bundle savedInstanceState) { NativeCalls.record("nativeGpgsOnActivityCreated", activity, savedInstanceState); }
	@Implementation
	protected static void nativeGpgsOnActivityDestroyed(Activity activity) { NativeCalls.record("nativeGpgsOnActivityDestroyed", activity); }
	@Implementation
	protected static void nativeGpgsOnActivityPaused(Activity activity) { NativeCalls.record("nativeGpgsOnActivityPaused", activity); }
	@Implementation
	protected static void nativeGpgsOnActivityResumed(Activity activity) { NativeCalls.record("nativeGpgsOnActivityResumed", activity); }
	@Implementation
	protected static void nativeGpgsOnActivitySaveInstanceState(Activity activity, Bundle outState) { NativeCalls.record("nativeGpgsOnActivitySaveInstanceState", activity, outState); }
	@Implementation
	protected static void nativeGpgsOnActivityStarted(Activity activity) { NativeCalls.record("nativeGpgsOnActivityStarted", activity); }
	@Implementation
	protected static void nativeGpgsOnActivityStopped(Activity activity) { NativeCalls.record("nativeGpgsOnActivityStopped", activity); }
}
