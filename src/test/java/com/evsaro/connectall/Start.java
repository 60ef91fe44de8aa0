/*
 * Starts AppActivity once under Robolectric and prints the app and device facts that
 * Cocos2dxHelperEx reports, then each entry NativeCalls.CALLS holds by then. Nothing is asserted,
 * so the test fails only if starting or a getter throws.
 */
package com.evsaro.connectall;

import com.telrerio.telrerioSDK.Cocos2dxHelperEx;

import gamenative.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: AppActivity under Robolectric, then what the app reports to the game. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		// setup() runs create, start and resume before any getter is called.
		Robolectric.buildActivity(AppActivity.class).setup();
		System.out.println("app name:    " + Cocos2dxHelperEx.getAppDisplayName());
		System.out.println("version:     " + Cocos2dxHelperEx.getAppVersion());
		System.out.println("bundle id:   " + Cocos2dxHelperEx.getAppBundleID());
		System.out.println("country:     " + Cocos2dxHelperEx.getDeviceCountryCode());
		System.out.println("language:    " + Cocos2dxHelperEx.getDeviceLanguageCode());
		System.out.println("model:       " + Cocos2dxHelperEx.getDeviceModel());
		System.out.println("OS version:  " + Cocos2dxHelperEx.getDeviceOSVersion());
		System.out.println("documents:   " + Cocos2dxHelperEx.getDocumentPath());
		System.out.println("user agent:  " + Cocos2dxHelperEx.getHttpUserAgent());
		System.out.println("native calls while starting:");
		for (String call : NativeCalls.CALLS)
			System.out.println("  " + call);
	}
}
