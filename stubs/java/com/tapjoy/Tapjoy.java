// Stand-in for the Tapjoy SDK (not served by any registry here): connect succeeds and keeps the SDK
// key and flags; there is no ad server, so a placement has content only where a test's own call to
// addContent put some; the currency balance is kept in memory, from 0, and grows by the reward of
// each content shown.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Tapjoy
{
	public static final String CURRENCY_NAME = "points";
	
	private static String sSdkKey = null;
	private static Hashtable<String, ?> sConnectFlags = null;
	private static int sBalance = 0;
	private static TJEarnedCurrencyListener sEarnedCurrencyListener = null;
	private static TJVideoListener sVideoListener = null;
	// placement name -> reward of its content
	private static final Map<String, Integer> sContent = new HashMap<String, Integer>();
	
	/**
	 * Succeeds at once, with no network call, and calls onConnectSuccess before returning;
	 * Tapjoy's connect is asynchronous.
	 */
	public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener)
	{
		sSdkKey = sdkKey;
		sConnectFlags = connectFlags;
		listener.onConnectSuccess();
		return true;
	}
	
	public static Object getConnectFlag(String name)
	{
		return sConnectFlags == null ? null : sConnectFlags.get(name);
	}
	
	/** Test hook: the placement has content to show, which earns the reward when shown. */
	public static void addContent(String placementName, int reward)
	{
		sContent.put(placementName, reward);
	}
	
	static Integer getContent(String placementName)
	{
		return sContent.get(placementName);
	}
	
	static void playVideo(int reward)
	{
		if (sVideoListener != null)
			sVideoListener.onVideoStart();
		sBalance += reward;
		if (sEarnedCurrencyListener != null && reward > 0)
			sEarnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, reward);
		if (sVideoListener != null)
			sVideoListener.onVideoComplete();
	}
	
	/**
	 * These do nothing here; Tapjoy's SDK uses them to track sessions.
	 */
	public static void onActivityStart(Activity activity) {}
	public static void onActivityStop(Activity activity) {}
	public static void startSession() {}
	public static void endSession() {}
	
	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener)
	{
		sEarnedCurrencyListener = listener;
	}
	
	public static void setVideoListener(TJVideoListener listener)
	{
		sVideoListener = listener;
	}
	
	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener)
	{
		if (sSdkKey == null)
			listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
		else
			listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, sBalance);
	}
	
	public static void spendCurrency(int amount, TJSpendCurrencyListener listener)
	{
		if (sSdkKey == null || amount > sBalance)
		{
			listener.onSpendCurrencyResponseFailure("Balance too low to spend " + amount);
			return;
		}
		sBalance -= amount;
		listener.onSpendCurrencyResponse(CURRENCY_NAME, sBalance);
	}
}
