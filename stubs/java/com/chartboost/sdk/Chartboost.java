// Stand-in for the Chartboost SDK (not served by any registry here): there is no ad server, so no
// rewarded video loads unless a test's own call to addRewardedVideo makes one available.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;
import java.util.Map;

public class Chartboost
{
	private static String sAppId = null;
	private static String sAppSignature = null;
	private static ChartboostDelegate sDelegate = null;
	// location -> reward of the video ready to be cached there
	private static final Map<String, Integer> sVideos = new HashMap<String, Integer>();
	
	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		sAppId = appId;
		sAppSignature = appSignature;
	}
	
	public static void setDelegate(ChartboostDelegate delegate)
	{
		sDelegate = delegate;
	}
	
	/** Test hook: one rewarded video with this reward becomes available at the location. */
	public static void addRewardedVideo(String location, int reward)
	{
		sVideos.put(location, reward);
	}
	
	public static void cacheRewardedVideo(String location)
	{
		if (sDelegate == null)
			return;
		if (sVideos.containsKey(location))
			sDelegate.didCacheRewardedVideo(location);
		else
			sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
	}
	
	public static void showRewardedVideo(String location)
	{
		if (sDelegate == null)
			return;
		if (!sVideos.containsKey(location))
		{
			sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (!sDelegate.shouldDisplayRewardedVideo(location))
			return;
		int reward = sVideos.remove(location);
		sDelegate.didDisplayRewardedVideo(location);
		sDelegate.didCompleteRewardedVideo(location, reward);
		sDelegate.didCloseRewardedVideo(location);
	}
	
	/**
	 * Empty in this stub, while the SDK uses these calls to follow the host activity.
	 */
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	
	public static boolean onBackPressed()
	{
		// no ad is on screen to close
		return false;
	}
}
