// Stand-in for the game's native library: telrerioFacebookHandler's JNI functions (see NativeCalls).
package gamenative;

import com.telrerio.telrerioSDK.sns.telrerioFacebookHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Facebook login and request callbacks only record their name and arguments in NativeCalls.
 */
@Implements(telrerioFacebookHandler.class)
public class ShadowTelrerioFacebookHandler
{
	@Implementation
	protected static void nativeLoginSuccess(String appID, String accessToken, String userID, String userName, String email) { NativeCalls.record("nativeLoginSuccess", appID, accessToken, userID, userName, email); }
	@Implementation
	protected static void nativeLoginFail() { NativeCalls.record("nativeLoginFail"); }
	@Implementation
	protected static void nativeRequestComplete(String succ, String retMsg) { NativeCalls.record("nativeRequestComplete", succ, retMsg); }
}
