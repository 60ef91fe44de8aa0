/*
 * Checks, with the app's activity already started under Robolectric, what the helper classes
 * report to native code and to Android. This covers lifecycle steps, device and app facts,
 * orientation and network changes, URL, mail and share intents, vibration, badges, local
 * notification alarms, custom URL launches and volume keys. Most tests call a static helper, then
 * read the outcome from a Robolectric shadow (started activities, broadcasts, alarms,
 * notifications) or from the recorded native calls. The private helpers at the end set the network
 * state, fetch the latest broadcast or the alarm shadow, and launch the custom URL activity.
 */
package com.evsaro.connectall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.facebook.Session;
import com.telrerio.telrerioSDK.Cocos2dxHelperEx;
import com.telrerio.telrerioSDK.sns.telrerioSnsHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class PlatformTest extends AppTestBase
{
	@Test
	public void startHandsTheExpansionPathAndEveryLifecycleStepToNativeCode()
	{
		assertTrue(glView() instanceof Cocos2dxGLSurfaceView);
		assertNotNull(Session.getActiveSession());
		// Each step from here adds one call to the expected list, in this order.
		controller.saveInstanceState(new Bundle());
		app.startActivityForResult(new Intent("x"), 5);
		// Delivers result code 1 with no data for request code 5, recorded as (5, 1, null).
		shadowOf(app).receiveResult(new Intent("x"), 1, null);
		controller.pause().stop().destroy();
		String obb = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/com.evsaro.connectall/main.1.com.evsaro.connectall.obb";
		// The list opens with the calls made while the activity started: the expansion path, then
		// created with no saved state, started and resumed.
		assertEquals(Arrays.asList("nativeApkExpansionFilePath(" + obb + ")", "nativeGpgsOnActivityCreated(AppActivity, null)",
				"nativeGpgsOnActivityStarted(AppActivity)", "nativeGpgsOnActivityResumed(AppActivity)",
				"nativeGpgsOnActivitySaveInstanceState(AppActivity, Bundle)", "nativeGpgsOnActivityResult(AppActivity, 5, 1, null)",
				"nativeGpgsOnActivityPaused(AppActivity)", "nativeGpgsOnActivityStopped(AppActivity)", "nativeGpgsOnActivityDestroyed(AppActivity)"), calls());
	}
	
	@Test
	public void deviceAndAppFactsComeFromTheManifestResourcesAndDevice()
	{
		assertEquals("US", Cocos2dxHelperEx.getDeviceCountryCode());
		assertEquals("en", Cocos2dxHelperEx.getDeviceLanguageCode());
		assertNotNull(Cocos2dxHelperEx.getMacAddress());
		assertEquals("1.0", Cocos2dxHelperEx.getAppVersion());
		assertEquals("Connect All", Cocos2dxHelperEx.getAppDisplayName());
		assertEquals("com.evsaro.connectall", Cocos2dxHelperEx.getAppBundleID());
		// The offset is in hours as a float: a raw offset of -18000000 ms gives -18000000 /
		// 3600000 = -5.0. The 0.001 tolerance absorbs float rounding.
		assertEquals(TimeZone.getDefault().getRawOffset() / 3600000f, Cocos2dxHelperEx.getDeviceTimeZone(), 0.001f);
		assertNotNull(Cocos2dxHelperEx.getDeviceUID());
		assertEquals("robolectric", Cocos2dxHelperEx.getDeviceModel());
		assertEquals("35", Cocos2dxHelperEx.getDeviceOSVersion());
		assertEquals(app.getFilesDir().getAbsolutePath(), Cocos2dxHelperEx.getDocumentPath());
		assertEquals(app.getCacheDir().getAbsolutePath(), Cocos2dxHelperEx.getCachePath());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Cocos2dxHelperEx.getExternalPath());
		assertTrue(Cocos2dxHelperEx.getHttpUserAgent().startsWith("Mozilla/5.0"));
		// Only checks that the call returns without throwing.
		Cocos2dxHelperEx.runSystemGC();
	}
	
	@Test
	public void macAddressReturnsWhenTheAdapterHasNone() throws Exception
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		final Thread main = Thread.currentThread();
		final AtomicBoolean waited = new AtomicBoolean();
		// If getMacAddress blocks, the watchdog interrupts the main thread after 5 s and sets
		// waited, so the test fails instead of hanging.
		Thread watchdog = new Thread(() -> {
			try { Thread.sleep(5000); waited.set(true); main.interrupt(); } catch (InterruptedException e) {}
		});
		watchdog.start();
		assertNull(Cocos2dxHelperEx.getMacAddress());
		// After a prompt return this cuts the watchdog's sleep short; its catch swallows the
		// interrupt and leaves waited false.
		watchdog.interrupt();
		// Joining before reading waited means the watchdog can't set it or interrupt this thread
		// afterwards.
		watchdog.join();
		assertFalse("getMacAddress waited for a notify that had already come", waited.get());
	}
	
	@Test
	public void screenStaysOnAndOrientationChangesReachNativeCode()
	{
		Cocos2dxHelperEx.setKeepScreenOn(true);
		assertTrue(glView().getKeepScreenOn());
		
		Cocos2dxHelperEx.setPortraitOnDevice(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
		// Requesting landscape alone doesn't change the getter, which still says portrait until
		// the configuration itself turns landscape.
		assertTrue(Cocos2dxHelperEx.getPortraitOnDevice());
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change updates the getter and reports the new orientation to native
		// code.
		controller.configurationChange(landscape);
		assertFalse(Cocos2dxHelperEx.getPortraitOnDevice());
		assertTrue(calls().contains("nativePerformDeviceOrientation(false)"));
		
		// already in portrait: nothing is requested
		app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// The same Configuration object is reused, now set to portrait.
		landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(landscape);
		Cocos2dxHelperEx.setPortraitOnDevice(true);
		// setPortraitOnDevice(true) left the UNSPECIFIED request in place.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
	}
	
	@Test
	public void networkStateAndOnlyRealTransitionsReachNativeCode()
	{
		Cocos2dxHelperEx.registNetworkStateReceiver();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The first Wi-Fi broadcast may report a change from the starting state, so the list is
		// cleared after it; the same Wi-Fi state broadcast again must report nothing.
		calls().clear();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals(0, calls().size());
		assertTrue(Cocos2dxHelperEx.isNetworkAvailable());
		assertFalse(Cocos2dxHelperEx.isNetworkReachability3G());
		
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(Cocos2dxHelperEx.isNetworkReachability3G());
		setNetwork(-1);
		assertFalse(Cocos2dxHelperEx.isNetworkAvailable());
		// One report for Wi-Fi to mobile and one for mobile to offline.
		assertEquals(Arrays.asList("nativeChangedNetworkState()", "nativeChangedNetworkState()"), calls());
		
		Cocos2dxHelperEx.unregistNetworkStateReceiver();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// After unregistering, a real change back to Wi-Fi adds nothing, so the count stays 2.
		assertEquals(2, calls().size());
	}
	
	@Test
	public void openIntentViewsTheUrl()
	{
		Cocos2dxHelperEx.openIntent("https://example.com/news");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
	}
	
	@Test
	public void emailsGoThroughTheChooserWithTheRecipientAsAnArray()
	{
		Cocos2dxHelperEx.sendInviteEmail("friend@example.com", "Join", "<b>Play</b>", "");
		Cocos2dxHelperEx.sendFeedbackEmail("support@example.com", "Feedback", "Fine", "");
		Cocos2dxHelperEx.sendEmail("me@example.com", "Hello", "Text", "/none.png", "");
		// the latest started comes first
		String[][] expected = { { "Send Email", "me@example.com", "Hello" }, { "Feedback Email", "support@example.com", "Feedback" },
				{ "Invite Email", "friend@example.com", "Join" } };
		for (String[] mail : expected)
		{
			// Per mail, this checks the chooser's title, then the wrapped send intent's recipient
			// and subject.
			Intent chooser = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(mail[0], chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The recipient goes in EXTRA_EMAIL as a String array; a plain string extra would fail
			// this check.
			assertArrayEquals(new String[] { mail[1] }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(mail[2], send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}
	
	@Test
	public void playVibrationVibrates()
	{
		Cocos2dxHelperEx.playVibration(250);
		// The shadow keeps the duration of the last vibrate call.
		assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
	
	@Test
	public void badgeCountIsBroadcast()
	{
		Cocos2dxHelperEx.setBadgeIconCount(4);
		Intent badge = lastBroadcast();
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(4, badge.getIntExtra("badge_count", -1));
		assertEquals("com.evsaro.connectall", badge.getStringExtra("badge_count_package_name"));
		// The badge broadcast names the app's package and AppActivity's class.
		assertEquals(AppActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}
	
	@Test
	public void localNotificationAlarmShowsTheNotificationThatOpensTheApp()
	{
		// Time is read before scheduling, and the 2000 ms tolerance below covers what passes in
		// between.
		long now = ShadowSystem.currentTimeMillis();
		// The delay is in seconds, so 60 becomes a trigger 60000 ms after now. The badge 2 is
		// broadcast at once and later becomes the notification's number.
		Cocos2dxHelperEx.setLocalNotification(7, "Hello", "Come back", 60, 2);
		assertEquals(2, lastBroadcast().getIntExtra("badge_count", -1));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime, 2000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		
		// Calling onReceive with the alarm's saved intent plays the part of the alarm going off.
		new AlarmReceiver().onReceive(app, fired);
		// The toast joins title and message with a colon and a space.
		assertEquals("Hello: Come back", ShadowToast.getTextOfLatestToast());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver posts its notification under id 12345.
		Notification notification = shadowOf(manager).getNotification(12345);
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, notification.number);
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		
		Cocos2dxHelperEx.clearAllLocalNotification();
		// clearAllLocalNotification also removes the posted notification, leaving the manager's
		// shadow empty.
		assertEquals(0, shadowOf(manager).size());
	}
	
	@Test
	public void clearLocalNotificationCancelsExactlyTheAlarmThatWasSet()
	{
		Cocos2dxHelperEx.setLocalNotification(1, "A", "a", 30, -1);
		// A badge of -1 leaves the latest broadcast without a badge_count extra.
		assertFalse(lastBroadcast().hasExtra("badge_count"));
		Cocos2dxHelperEx.setLocalNotification(2, "B", "b", 60, 1);
		// AlarmManager cancels by PendingIntent, and Android matches those by the intent's action,
		// data and component, not extras. The data carries title, msg and badge, so a clear whose
		// message differs matches nothing and the B alarm stays.
		Cocos2dxHelperEx.clearLocalNotification(2, "B", "other text", 60, 1);
		// This clear repeats the A alarm's arguments exactly and cancels it.
		Cocos2dxHelperEx.clearLocalNotification(1, "A", "a", 30, -1);
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(Uri.parse("Notification?title=B&msg=b&badge=1"), shadowOf(left.get(0).operation).getSavedIntent().getData());
	}
	
	@Test
	public void customUrlStoresItsQueryAndStartsTheApp()
	{
		assertEquals("stage=3&from=mail", launchUrl("connectall://open?stage=3&from=mail"));
	}
	
	@Test
	public void customUrlWithoutOrWithTwoQuestionMarks()
	{
		// With no question mark the fixed value EVSARO=empty is stored.
		assertEquals("EVSARO=empty", launchUrl("connectall://open"));
		// With two question marks the stored value is empty, not the text after the first.
		assertEquals("", launchUrl("connectall://open?a=1?b=2"));
	}
	
	@Test
	public void installedAppsAreFoundByPackage()
	{
		// The check fails until the shadow package manager holds a package with Line's name.
		assertFalse(telrerioSnsHandler.availableLine());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(app.getPackageManager()).installPackage(line);
		assertTrue(telrerioSnsHandler.availableLine());
		assertTrue(Cocos2dxHelperEx.isAppInstalled("jp.naver.line.android"));
		assertFalse(Cocos2dxHelperEx.isAppInstalled("com.example.absent"));
		assertFalse(telrerioSnsHandler.isInstalled("com.example.absent"));
	}
	
	@Test
	public void shareLinkCopiesTheImageAndOpensTheChooser() throws Exception
	{
		File image = new File(app.getCacheDir(), "shot.jpg");
		byte[] bytes = new byte[3000];
		Arrays.fill(bytes, (byte) 7);
		// 3000 bytes of 7 in the cache directory, compared byte for byte with the copy below.
		Files.write(image.toPath(), bytes);
		telrerioSnsHandler.openShareLink("Score", "I won", image.getPath());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I won", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is copied to attach.jpg at the top of external storage, and the shared stream
		// points at that copy, not the original.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/attach.jpg", copy.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(new File(copy.getPath()).toPath()));
		// A source file that doesn't exist makes copyFile return false.
		assertFalse(telrerioSnsHandler.copyFile(new File(app.getCacheDir(), "absent.jpg"), copy.getPath()));
	}
	
	@Test
	public void volumeKeysAdjustTheMusicStream()
	{
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 leaves room for one step up and one down.
		int volume = 5;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// onKeyDown returns true, so the key is consumed, and the music stream moves by exactly
		// one step.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	private android.view.View glView()
	{
		android.view.ViewGroup content = app.findViewById(android.R.id.content);
		// The GL view is the first child of the first child of the content frame, so these casts
		// break if that layout nesting changes.
		return ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
	}
	
	/** type -1 is offline; the connectivity change is then broadcast. */
	private void setNetwork(int type)
	{
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Offline means no active network at all.
		NetworkInfo active = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		connectivity.setActiveNetworkInfo(active);
		// The mobile entry is the active info when on mobile and a disconnected mobile info
		// otherwise, so a lookup of TYPE_MOBILE sees the right state on Wi-Fi and offline.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? active
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// Only this broadcast reaches a registered network receiver; changing the shadow state
		// alone notifies no one.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
	
	private Intent lastBroadcast()
	{
		List<Intent> broadcasts = shadowOf(app.getApplication()).getBroadcastIntents();
		// With no broadcast yet, get(-1) throws, so call this only after something was broadcast.
		return broadcasts.get(broadcasts.size() - 1);
	}
	
	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}
	
	private String launchUrl(String url)
	{
		// setup() creates, starts and resumes the activity with the VIEW intent, which must finish
		// itself and start AppActivity.
		CustomUrlReceiveActivity receiver = Robolectric.buildActivity(CustomUrlReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		assertTrue(receiver.isFinishing());
		assertEquals(AppActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
		// The stored query, or null when the activity stored nothing.
		return app.getSharedPreferences("custom_url", Context.MODE_PRIVATE).getString("target_url", null);
	}
}
