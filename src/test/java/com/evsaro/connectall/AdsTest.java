/*
 * Drives the Chartboost, Unity Ads and Tapjoy managers and the analytics helper through their
 * static entry points. Each test then compares the native calls recorded in calls(), in order,
 * with the expected list. idleFor runs the main looper's posted and delayed work for the given
 * milliseconds, so callbacks that arrive later are included.
 */
package com.evsaro.connectall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.Tapjoy;
import com.telrerio.telrerioSDK.Cocos2dxHelperEx;
import com.telrerio.telrerioSDK.external.ChartBoostManager;
import com.telrerio.telrerioSDK.external.TapJoyManager;
import com.telrerio.telrerioSDK.external.UnityAdsManager;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AdsTest extends AppTestBase
{
	/**
	 * Resets the Tapjoy balance field to 0 and empties the call record, so each expected list
	 * holds only the calls made by its own test.
	 */
	@Before
	public void noCallsYet() throws Exception
	{
		setStatic(Tapjoy.class, "sBalance", 0);
		calls().clear();
	}
	
	@Test
	public void chartboostRewardedVideoIsReadyCompletedAndFinished()
	{
		ChartBoostManager.Java_connectChartBoost("cb-app", "cb-signature");
		Chartboost.addRewardedVideo("IAP Store", 10);
		ChartBoostManager.Java_loadRewardedVideo();
		ChartBoostManager.Java_showRewardedVideo();
		// Runs 300 ms of main-looper work so the delayed close and reload callbacks are recorded
		// before the comparison.
		idleFor(300);
		// no video at connect; after the shown one closes, the next load finds none
		assertEquals(Arrays.asList("nativeReadyRewardedVideoAds(false)", "nativeReadyRewardedVideoAds(true)", "nativeFinishRewardedVideoAds(true)",
				"nativeReadyRewardedVideoAds(false)", "nativeCompleteRewardedVideoAds(true)"), calls());
	}
	
	@Test
	public void unityAdsPollsReadinessAndShowsTheZonesVideo()
	{
		UnityAdsManager.Java_connectUnityAds("unity-game", "rewardedVideo");
		UnityAds.makeReady("rewardedVideo", UnityAds.FinishState.COMPLETED);
		// The expected false-then-true readiness shows the zone became ready after connecting, and
		// was found only while three seconds of looper time ran.
		idleFor(3000);
		UnityAdsManager.Java_showRewardedVideo();
		assertEquals(Arrays.asList("nativeReadyRewardedVideoAds(false)", "nativeReadyRewardedVideoAds(true)", "nativeCompleteRewardedVideoAds(true)",
				"nativeFinishRewardedVideoAds(true)"), calls());
	}
	
	@Test
	public void skippedUnityVideoOfTheDefaultPlacementReportsFalseTwice()
	{
		// Made ready before connecting, so the first report is already true. The empty zone falls
		// back to the default placement, and a skipped video reports false for both completion and
		// finish.
		UnityAds.makeReady(UnityAds.DEFAULT_PLACEMENT, UnityAds.FinishState.SKIPPED);
		UnityAdsManager.Java_connectUnityAds("unity-game", "");
		UnityAdsManager.Java_showRewardedVideo();
		assertEquals(Arrays.asList("nativeReadyRewardedVideoAds(true)", "nativeCompleteRewardedVideoAds(false)", "nativeFinishRewardedVideoAds(false)"), calls());
	}
	
	@Test
	public void tapjoyDirectPlayEarnsCurrencyThatCanBeSpent()
	{
		TapJoyManager.Java_connectTapjoy("tj-key", "player-7");
		// Lets the connect finish; the user id passed in reaches Tapjoy as its connect flag.
		idleFor(500);
		assertEquals("player-7", Tapjoy.getConnectFlag("TJC_OPTION_USER_ID"));
		Tapjoy.addContent("direct", 30);
		TapJoyManager.Java_makeVideoUnit(true, "direct", true, "offerwall");
		assertTrue(TapJoyManager.Java_isDirectPlayAvailable());
		TapJoyManager.Java_showDirectPlayVideo();
		// the dismissed placement is made anew and requests content again
		assertTrue(TapJoyManager.Java_isDirectPlayAvailable());
		TapJoyManager.Java_spendTapPoints(10);
		TapJoyManager.Java_getTapPoints();
		// 30 points are reported twice, then 30 − 10 = 20 after spending 10.
		assertEquals(Arrays.asList("nativeConnectFinish(true)", "nativeSetCurrencyInfo(true, points, 30)", "nativeSetCurrencyInfo(true, points, 30)",
				"nativeDirectPlayClose()", "nativeSetCurrencyInfo(true, points, 20)"), calls());
	}
	
	@Test
	public void tapjoyOfferwallShowsWhenItHasContentAndSpendingPastTheBalanceFails()
	{
		TapJoyManager.Java_connectTapjoy("tj-key", "");
		idleFor(500);
		// An empty user id sets no flag at all.
		assertEquals(null, Tapjoy.getConnectFlag("TJC_OPTION_USER_ID"));
		TapJoyManager.Java_makeVideoUnit(false, "direct", true, "offerwall");
		// Without offerwall content, the first show reports nativeOfferWallFinish(false).
		TapJoyManager.Java_showOfferwall();
		assertFalse(TapJoyManager.Java_isDirectPlayAvailable());
		Tapjoy.addContent("offerwall", 5);
		TapJoyManager.Java_makeVideoUnit(false, "direct", true, "offerwall");
		TapJoyManager.Java_showOfferwall();
		// Spending 6 from a balance of 5 fails, so every currency report that follows still shows
		// 5.
		TapJoyManager.Java_spendTapPoints(6);
		TapJoyManager.Java_getTapPointsEarn();
		assertEquals(Arrays.asList("nativeConnectFinish(true)", "nativeOfferWallFinish(false)", "nativeSetCurrencyInfo(true, points, 5)",
				"nativeSetCurrencyInfo(true, points, 5)", "nativeSetCurrencyInfo(true, points, 5)"), calls());
	}
	
	@Test
	public void tapjoyCallsBeforeConnectingAreIgnored()
	{
		Tapjoy.addContent("direct", 30);
		TapJoyManager.Java_makeVideoUnit(true, "direct", false, "offerwall");
		TapJoyManager.Java_getTapPointsEarn();
		assertFalse(TapJoyManager.Java_isDirectPlayAvailable());
		// Nothing is recorded and direct play is unavailable, because the manager was never
		// connected.
		assertEquals(0, calls().size());
	}
	
	@Test
	public void analyticsHitsCarryTheTrackerAndBuilderFields()
	{
		Cocos2dxHelperEx.sendHitScreenUsingGA("UA-1", "client-1", "Title");
		Cocos2dxHelperEx.sendEventUsingGA("UA-1", "client-1", "Stage", "Clear", "3", 120);
		Map<String, String> screen = new HashMap<String, String>();
		screen.put("&t", "screenview");
		screen.put("&tid", "UA-1");
		screen.put("&cid", "client-1");
		screen.put("&cd", "Title");
		screen.put("&ate", "1");
		// The event map starts as a copy of the screen map. It therefore expects the tracking id,
		// client id and screen name to carry over to the next hit, with the hit type changed and
		// the four event fields added; the value 120 is sent as the string "120".
		Map<String, String> event = new HashMap<String, String>(screen);
		event.put("&t", "event");
		event.put("&ec", "Stage");
		event.put("&ea", "Clear");
		event.put("&el", "3");
		event.put("&ev", "120");
		assertEquals(Arrays.asList(screen, event), app.getDefaultTracker("UA-1").getHits());
	}
	
	@Test
	public void oneTrackerPerTrackingId()
	{
		Tracker first = app.getDefaultTracker("UA-1");
		// Asking again for the same id returns the same tracker.
		assertSame(first, app.getDefaultTracker("UA-1"));
		Tracker second = app.getDefaultTracker("UA-2");
		assertNotSame(first, second);
		Cocos2dxHelperEx.sendHitScreenUsingGA("UA-2", "client-2", "Shop");
		assertEquals("UA-2", second.getHits().get(0).get("&tid"));
		// Asking for another id replaces the kept tracker, so asking for UA-1 again yields a new
		// one.
		assertNotSame(first, app.getDefaultTracker("UA-1"));
	}
}
