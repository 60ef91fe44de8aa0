// Stand-in for the Unity Ads SDK (not served by any registry here): there is no ad server, so no
// placement is ready unless a test's own call to makeReady readies it with the outcome its show
// will have.
package com.unity3d.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class UnityAds
{
	/** The placement that show(activity) and isReady() use. */
	public static final String DEFAULT_PLACEMENT = "video";
	
	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}
	
	public enum UnityAdsError
	{
		NOT_INITIALIZED, SHOW_ERROR
	}
	
	private static String sGameId = null;
	private static IUnityAdsListener sListener = null;
	// placement -> how its ad ends when shown
	private static final Map<String, FinishState> sReady = new HashMap<String, FinishState>();
	
	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
	{
		sGameId = gameId;
		sListener = listener;
	}
	
	public static void setListener(IUnityAdsListener listener)
	{
		sListener = listener;
	}
	
	/** Test hook: the placement has an ad, which ends with the given state when it is shown. */
	public static void makeReady(String placementId, FinishState outcome)
	{
		sReady.put(placementId, outcome);
	}
	
	public static boolean isReady()
	{
		return isReady(DEFAULT_PLACEMENT);
	}
	
	public static boolean isReady(String placementId)
	{
		return sGameId != null && sReady.containsKey(placementId);
	}
	
	public static void show(Activity activity)
	{
		show(activity, DEFAULT_PLACEMENT);
	}
	
	/**
	 * Calls start and finish before returning and plays nothing; Unity Ads plays the ad first,
	 * then reports.
	 */
	public static void show(Activity activity, String placementId)
	{
		if (sListener == null)
			return;
		if (!isReady(placementId))
		{
			sListener.onUnityAdsError(sGameId == null ? UnityAdsError.NOT_INITIALIZED : UnityAdsError.SHOW_ERROR, placementId + " is not ready");
			return;
		}
		FinishState outcome = sReady.remove(placementId);
		sListener.onUnityAdsStart(placementId);
		sListener.onUnityAdsFinish(placementId, outcome);
	}
}
