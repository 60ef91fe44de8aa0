/*
 * Exposes device, storage, network, e-mail, notification and analytics functions of the running
 * main activity as static methods, and declares native entry points. Every static method except
 * getExternalPath forwards to or reads from telrerioCocos2dxActivity.m_mainActivity, so that field
 * must be set before any call. The native declarations carry network-state changes, the
 * expansion-file path, the external path, orientation and the nativeGpgs activity lifecycle events
 * into native code.
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import java.io.File;

public class Cocos2dxHelperEx
{
	private FrameLayout mLayout = null;

	public Cocos2dxHelperEx() {}
	
	// ===========================================================
	// C++ Native Methods
	// ===========================================================
	public static native void nativeChangedNetworkState();
	/**
	 * Declared static, so the native side receives the class rather than an instance when these
	 * are invoked.
	 */
	public static native void nativeApkExpansionFilePath(String sApkExpansionFilePath);
	public static native void nativeSetExternalPath(String sExternalPath);
	public static native void nativePerformDeviceOrientation(boolean bPortrait);
	
	/**
	 * One declaration per activity lifecycle callback, each receiving the Activity plus that
	 * callback's own arguments, so native code can track the activity's state.
	 */
	public static native void nativeGpgsInit(Activity activity);
	public static native void nativeGpgsOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public static native void nativeGpgsOnActivityCreated(Activity activity, Bundle savedInstanceState);
	public static native void nativeGpgsOnActivityDestroyed(Activity activity);
	public static native void nativeGpgsOnActivityPaused(Activity activity);
	public static native void nativeGpgsOnActivityResumed(Activity activity);
	public static native void nativeGpgsOnActivitySaveInstanceState(Activity activity, Bundle outState);
	public static native void nativeGpgsOnActivityStarted(Activity activity);
	public static native void nativeGpgsOnActivityStopped(Activity activity);

	// ===========================================================
	// Methods
	// ===========================================================	
	
	public static void setKeepScreenOn(boolean value)
	{
		// Each wrapper below dereferences the shared static main activity, so a call made while
		// that field is null throws NullPointerException.
		telrerioCocos2dxActivity.m_mainActivity.setKeepScreenOn(value);
	}
	
	public static void setPortraitOnDevice(boolean value)
	{
		telrerioCocos2dxActivity.m_mainActivity.setPortraitOnDevice(value);
	}
	
	public static boolean getPortraitOnDevice()
	{
		return telrerioCocos2dxActivity.m_mainActivity.getPortraitOnDevice();
	}
	
	public static String getDeviceCountryCode()
	{
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceCountryCode();
	}
	
	public static String getDeviceLanguageCode()
	{
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceLanguageCode();
	}
	
	public static String getMacAddress() {
		return telrerioCocos2dxActivity.m_mainActivity.getMacAddress();
	}

	public static String getAppVersion() {
		return telrerioCocos2dxActivity.m_mainActivity.getAppVersion();
	}

	public static String getAppDisplayName() {
		return telrerioCocos2dxActivity.m_mainActivity.getAppDisplayName();
	}
	
	public static String getAppBundleID() {
		return telrerioCocos2dxActivity.m_mainActivity.getAppBundleID();
	}

	/**
	 * The time zone comes back as a float, as the main activity computes it.
	 */
	public static float getDeviceTimeZone() {
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceTimeZone();
	}

	public static String getDeviceUID() {
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceUID();
	}
	
	public static String getDeviceModel(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceModel();
	}
	
	public static String getDeviceOSVersion() {
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceOSVersion();
	}

	public static String getDocumentPath() {
		// The app's private files directory, returned as an absolute path for use as the document
		// directory.
		return telrerioCocos2dxActivity.m_mainActivity.getFilesDir().getAbsolutePath();
	}
	
	public static String getCachePath() {
		// The app's private cache directory, returned as an absolute path.
		return telrerioCocos2dxActivity.m_mainActivity.getCacheDir().getAbsolutePath();
	}
	
	public static String getExternalPath() {
		// Reads the shared external storage root from Environment instead of an app-specific
		// directory, and needs no main activity.
		File file = Environment.getExternalStorageDirectory();
		return file.getAbsolutePath();
	}
	
	public static boolean isNetworkAvailable()
	{
		// Availability and 3G reachability are separate queries, both answered by the main
		// activity at call time.
		return telrerioCocos2dxActivity.m_mainActivity.isNetworkAvailable();
	}
	
	public static boolean isNetworkReachability3G()
	{
		return telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G();
	}
	
	public static void registNetworkStateReceiver()
	{
		// Registration and unregistration are separate calls; callers pair them, and the main
		// activity holds the receiver between them.
		telrerioCocos2dxActivity.m_mainActivity.registNetworkStateReceiver();
	}
	
	public static void unregistNetworkStateReceiver()
	{
		telrerioCocos2dxActivity.m_mainActivity.unregistNetworkStateReceiver();
	}
	
	public static void openIntent(String sIntent)
	{
		telrerioCocos2dxActivity.m_mainActivity.openIntent(sIntent);
	}
	
	public static void sendInviteEmail(String recipient, String subject, String msg, String runParam)
	{
		telrerioCocos2dxActivity.m_mainActivity.sendInviteEmail(recipient, subject, msg, runParam);
	}
	
	public static void sendFeedbackEmail(String recipient, String subject, String msg, String runParam)
	{
		telrerioCocos2dxActivity.m_mainActivity.sendFeedbackEmail(recipient, subject, msg, runParam);
	}
	
	public static void sendEmail(String recipient, String subject, String msg, String captureImagePath, String runParam)
	{
		// captureImagePath and runParam are forwarded unchanged; the main activity builds and
		// sends the message.
		telrerioCocos2dxActivity.m_mainActivity.sendEmail(recipient, subject, msg, captureImagePath, runParam);
	}
	
	public static void playVibration(int milliseconds)
	{
		telrerioCocos2dxActivity.m_mainActivity.playVibration(milliseconds);
	}
	
	public static void setBadgeIconCount(int nBadgeCount)
	{
		telrerioCocos2dxActivity.m_mainActivity.setBadgeIconCount(nBadgeCount);
	}
	
	public static void clearAllLocalNotification()
	{
		telrerioCocos2dxActivity.m_mainActivity.clearAllLocalNotification();
	}
	
	public static void clearLocalNotification(int nAlarmID, String sTitle, String sMessage, int nSeconds, int nBadgeCount)
	{
		// Takes the same arguments as setLocalNotification, so a caller can pass back the values
		// it used to schedule.
		telrerioCocos2dxActivity.m_mainActivity.clearLocalNotification(nAlarmID, sTitle, sMessage, nSeconds, nBadgeCount);
	}
	
	public static void setLocalNotification(int nAlarmID, String sTitle, String sMessage, int nSeconds, int nBadgeCount)
	{
		telrerioCocos2dxActivity.m_mainActivity.setLocalNotification(nAlarmID, sTitle, sMessage, nSeconds, nBadgeCount);
	}
	
	public static String getHttpUserAgent()
	{
		return telrerioCocos2dxActivity.m_mainActivity.getHttpUserAgent();
	}
	
	public static void runSystemGC()
	{
		telrerioCocos2dxActivity.m_mainActivity.runSystemGC();
	}
	
	public static boolean isAppInstalled(String sAppID) {
		return telrerioCocos2dxActivity.m_mainActivity.isAppInstalled(sAppID);
	}
	
	public static void sendHitScreenUsingGA(String sTrackingID, String sClientID, String sScreenName) {
		// Tracking and client ids are passed on every call, because this class keeps no analytics
		// state of its own.
		telrerioCocos2dxActivity.m_mainActivity.sendHitScreenUsingGA(sTrackingID, sClientID, sScreenName);
	}
	
	public static void sendEventUsingGA(String sTrackingID, String sClientID, String sCategory, String sAction, String sLabel, int nValue) {
		telrerioCocos2dxActivity.m_mainActivity.sendEventUsingGA(sTrackingID, sClientID, sCategory, sAction, sLabel, nValue);
	}
}
