/*
 * Hosts a Cocos2d-x game on Android and exposes device, app, network, notification, email,
 * vibration and analytics services to the native engine through public methods. onCreate builds
 * the GL view's helpers, caches system services and device or app facts through initVariables, and
 * passes the expansion-file path to native code. The getters mostly return those cached values.
 * Calls that touch views, receivers, alarms or intents are posted to the UI thread with
 * runOnUiThread, so they run after the method has returned. Each lifecycle callback, plus activity
 * results and saved state, is forwarded to the native GPGS hooks, and Facebook is called too when
 * m_bUseFacebook is set.
 */
package com.telrerio.telrerioSDK;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrerio.telrerioSDK.external.telrerioVideoRewardActivity;
import com.telrerio.telrerioSDK.sns.telrerioFacebookHandler;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class telrerioCocos2dxActivity extends telrerioVideoRewardActivity
{
	protected static boolean m_bUseFacebook = true;
	protected static boolean m_bUseGameCenter = true;
	
	/**
	 * Static handle to the live activity, assigned at the start of onCreate; a later onCreate
	 * overwrites it with the newer instance.
	 */
	public static telrerioCocos2dxActivity m_mainActivity = null;
	private static final String TAG = telrerioCocos2dxActivity.class.getSimpleName();
	
	private Cocos2dxWebViewHelper m_WebViewHelper = null;
	
	private Cocos2dxHelperEx m_Cocos2dxVideoHelperEx = null;
	
	private Cocos2dxGLSurfaceView mGLSurfaceView = null;
	/**
	 * Last orientation reported by onConfigurationChanged, or the initial assumption of portrait;
	 * this value is sent to native code and returned by getPortraitOnDevice.
	 */
	private boolean m_bPortraitOnDevice = true;	// true == 세로모드
	/**
	 * Target orientation written by setPortraitOnDevice on the calling thread and read later by
	 * its UI-thread runnable.
	 */
	private boolean m_bChangingPortraitOnDevice = true;	// true == 세로모드
	
	private String m_sCountryLocale = null;
	private String m_sCountryLocaleLanguage = null;
	private String m_sMacAddress = null;
	private String m_sDeviceId = null;
	private String m_sVersionName = null;
	private String m_sAppName = null;
	private String m_sAppBundleID = null;
	private String m_sHttpUserAgent = null;
	private Vibrator m_Vibrator = null;
	private AlarmManager m_AlarmManager = null;
	/**
	 * Class name of the broadcast receiver that the local-notification alarms target. This class
	 * leaves it null, so it must be set before setLocalNotification or clearLocalNotification run.
	 */
	protected String m_sAlarmReceiverName = null;
	private NotificationManager m_NotificationManager = null;
	private NetworkStateMonitor m_NetworkStateMonitor = null;
	private boolean m_bRegistNetworkStateMonitor = false;
	
	private Tracker m_Tracker = null;
	private String m_sTrackingID = null;
	/**
	 * Monitor object used by getMacAddress to hand the UI thread's read back to the waiting
	 * caller.
	 */
	private Object mWaitForNotify = new Object();
	private PackageManager m_PackageManager = null;
	
	public Cocos2dxGLSurfaceView onCreateView()
	{
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		
		// Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(mGLSurfaceView);
		
		return mGLSurfaceView;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so anything reached during the parent's setup can already see
		// this instance.
		m_mainActivity = this;
		
		super.onCreate(savedInstanceState);
		
		if (m_bUseFacebook)
			telrerioFacebookHandler.getFbHandler().init();
		
		// Runs after super.onCreate because it needs mFrameLayout, which comes from the parent
		// class.
		if (m_WebViewHelper == null)
			m_WebViewHelper = new Cocos2dxWebViewHelper(mFrameLayout);
		
		// The vibrator is kept only when hasVibrator reports hardware. Otherwise it stays null,
		// and playVibration then does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_Vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (m_Vibrator != null)
			{
				try
				{
					//  Honeycomb 3.0
					Method method = Vibrator.class.getMethod("hasVibrator");
					if (method == null)
					{
						m_Vibrator = null;
					}
					else if (!m_Vibrator.hasVibrator())
					{
						m_Vibrator = null;
					}
				}
				catch (NoSuchMethodError e)
				{
					e.printStackTrace();
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		m_AlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		m_NetworkStateMonitor = new NetworkStateMonitor(this);
		
		m_PackageManager = getPackageManager();
		
		// APK 확장 파일 경로 전달
		try
		{
			// The version code goes into the expansion file name. For example, package
			// com.example.game at version 12 gives
			// <storage>/Android/obb/com.example.game/main.12.com.example.game.obb.
			PackageInfo info = m_PackageManager.getPackageInfo(getPackageName(), 0);
			int thePackageVer = info.versionCode;
			
			String sDirPath = Environment.getExternalStorageDirectory().getPath();	// 절대경로..
			if (sDirPath != null)
			{
				String sApkExpansionFilePath = sDirPath + "/Android/obb/" + getPackageName() + "/main." + thePackageVer+ "." + getPackageName() + ".obb";
				Cocos2dxHelperEx.nativeApkExpansionFilePath(sApkExpansionFilePath);
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			// Catches the case where the native method is not linked yet, so startup continues
			// without the path.
			e.printStackTrace();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Must run after m_PackageManager is assigned, because initVariables reads the version
		// name through it.
		initVariables();

		Cocos2dxHelperEx.nativeGpgsOnActivityCreated(this, savedInstanceState);
	}
		
	/**
	 * Synchronized and cached, and keyed by tracking ID. The cached tracker is reused while the ID
	 * matches, with two nulls counting as a match. A different ID, such as "A" cached and "B"
	 * asked, drops it and builds a new tracker with advertising-ID collection on.
	 */
	public synchronized Tracker getDefaultTracker(String sTrackingID)
	{
		if (m_Tracker != null &&
				(m_sTrackingID == null ? sTrackingID != null : !m_sTrackingID.equals(sTrackingID)))
			m_Tracker = null;
		
		if (m_Tracker == null)
		{
			m_sTrackingID = sTrackingID;
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			m_Tracker = analytics.newTracker(sTrackingID);
			m_Tracker.enableAdvertisingIdCollection(true);
		}
		return m_Tracker;
	}
	
	@Override
	protected void onStart()
	{
        super.onStart();
        
        Cocos2dxHelperEx.nativeGpgsOnActivityStarted(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        Cocos2dxHelperEx.nativeGpgsOnActivityStopped(this);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (m_bUseFacebook)
			telrerioFacebookHandler.getFbHandler().receiveIncomingNotification();
		
		Cocos2dxHelperEx.nativeGpgsOnActivityResumed(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		Cocos2dxHelperEx.nativeGpgsOnActivityPaused(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	    Cocos2dxHelperEx.nativeGpgsOnActivityDestroyed(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		Cocos2dxHelperEx.nativeGpgsOnActivitySaveInstanceState(this, outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Orientations other than portrait or landscape leave the flags unchanged, but the current
		// value is still sent to native code.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			m_bPortraitOnDevice = true;	// 세로방향
			m_bChangingPortraitOnDevice = true;
			LOG.d(TAG, "onConfigurationChanged newConfig == Configuration.ORIENTATION_PORTRAIT");
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bPortraitOnDevice = false; // 가로방향
			m_bChangingPortraitOnDevice = true;
			LOG.d(TAG, "onConfigurationChanged newConfig == Configuration.ORIENTATION_LANDSCAPE");
		}
		
		Cocos2dxHelperEx.nativePerformDeviceOrientation(m_bPortraitOnDevice);
        
		LOG.d(TAG, "onConfigurationChanged " + newConfig.orientation);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// PluginWrapper gets the result first; the parent sees it only when no plugin claims it.
		if (!PluginWrapper.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		if (m_bUseFacebook)
		{
			// Any exception from the Facebook session is swallowed, so the GPGS forwarding below
			// still runs.
			try
			{
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

				//  페이스북 로그인 확인..
				telrerioFacebookHandler.getFbHandler().requestLogin();
			}
			catch (Exception e)
			{
			}
		}
		
		Cocos2dxHelperEx.nativeGpgsOnActivityResult(this, requestCode, resultCode, data);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bRet = true;
    	
        // Volume keys are consumed here and return true. They change the music stream, not the
        // ringer, and show the system volume panel. Every other key goes to the parent.
        switch (keyCode)
        {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        {
	        	// 음악 스트림 볼륨 올리기
	        	AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        }
	        	break;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        {
	        	// 음악 스트림 볼륨 내리기
	        	AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        }
	        	break;
	        default:
	        	bRet = super.onKeyDown(keyCode, event);
	        	break;
        }
        
       return bRet;
    }
	
	protected void initVariables()
	{
		m_sCountryLocale = getResources().getConfiguration().locale.getCountry();
		
		m_sCountryLocaleLanguage = getResources().getConfiguration().locale.getLanguage();
		
    	WifiManager mng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = mng.getConnectionInfo();
    	// First read of the MAC address; getMacAddress refreshes it later on the UI thread.
    	m_sMacAddress = info.getMacAddress();
    	
		try
		{
		    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	
		    // Each value goes through "" + so that a null result becomes the string "null" instead
		    // of throwing on hashCode.
		    final String tmDevice, tmSerial, androidId;
		    tmDevice = "" + tm.getDeviceId();
		    tmSerial = "" + tm.getSimSerialNumber();
	
		    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		    // The high 64 bits are the Android ID's hash. The low 64 bits are the device ID's hash
		    // shifted into the top half, with the SIM serial's hash masked into the bottom half.
		    // Without the mask, a negative serial hash such as -1 would sign-extend to all ones
		    // and wipe out the device part in the OR.
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		    // Any runtime failure while reading telephony data, such as a missing service or a
		    // denied permission, leaves m_sDeviceId null.
		    m_sDeviceId = deviceUuid.toString();
		}
		catch (RuntimeException e)
		{
		}
		
		try
		{
			Context context = getContext();
			PackageInfo packageInfo = m_PackageManager.getPackageInfo(context.getPackageName(), 0);
			m_sVersionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		int stringId = getApplicationInfo().labelRes;

		// Resolves the application label's string resource into the display name returned by
		// getAppDisplayName.
		m_sAppName = getString(stringId);
		m_sAppBundleID = getApplicationContext().getPackageName();
		
		try
		{
			// A throwaway WebView is created only to read the default user-agent string for
			// getHttpUserAgent; on failure the agent stays null.
			WebView webView = new WebView(this);
			WebSettings webSettings = webView.getSettings();
			m_sHttpUserAgent = webSettings.getUserAgentString();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}
	
	// UI 스레드로 실행하기..
	public void setKeepScreenOn(boolean value)
	{
		final boolean newValue = value;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// View methods must run on the UI thread, which is why the change is posted
				// instead of applied directly.
				mGLSurfaceView.setKeepScreenOn(newValue);
			}
		});
	}
	
	public void setPortraitOnDevice(boolean value)
	{
		LOG.d(TAG, "setPortraitOnDevice " + value);
		
		// Nothing is requested when the value matches the last known orientation. Otherwise
		// portrait is locked, or landscape is requested with the sensor choosing between its two
		// sides. The confirmed value arrives later through onConfigurationChanged.
		if (m_bPortraitOnDevice != value)
		{
			m_bChangingPortraitOnDevice = value;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					LOG.d(TAG, "setPortraitOnDevice 2 " + m_bChangingPortraitOnDevice);
					if (m_bChangingPortraitOnDevice)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			});
		}
	}
	
	public boolean getPortraitOnDevice()
	{
		LOG.d(TAG, "getPortraitOnDevice : " + m_bPortraitOnDevice);
		
		return m_bPortraitOnDevice;
	}
	
	public String getDeviceCountryCode()
	{
		LOG.d(TAG, "getDeviceCountryCode");
		
		return m_sCountryLocale;
	}
	
	public String getDeviceLanguageCode()
	{
		LOG.d(TAG, "getDeviceLanguageCode");
		
		return m_sCountryLocaleLanguage;
	}

	public String getMacAddress()
	{
		LOG.d(TAG, "getMacAddress");
		
		// UI 스레드에서 읽고 결과를 기다린다.
		final boolean[] bRead = { false };
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized(mWaitForNotify)
				{
					WifiManager mng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = mng.getConnectionInfo();
					m_sMacAddress = info.getMacAddress();
					bRead[0] = true;
					mWaitForNotify.notify();
				}
			}
		});
		
		try
		{
			synchronized(mWaitForNotify)
			{
				// Waits under the same lock the runnable uses, so a notify that fires before wait
				// is not lost: the flag is already true and the loop never waits. The loop also
				// absorbs spurious wakeups. If an address is already cached, the caller returns at
				// once.
				while (m_sMacAddress == null && !bRead[0])
					mWaitForNotify.wait();
			}
		}
		catch (InterruptedException e)
		{
			// On interruption the caller stops waiting and returns whatever address is currently
			// cached, possibly null.
			e.printStackTrace();
		}
		
		return m_sMacAddress;
	}

	public String getDeviceUID()
	{
		LOG.d(TAG, "getDeviceUID");
		
		return m_sDeviceId;
	}

	public String getDeviceModel()
	{
		LOG.d(TAG, "getDeviceModel");
		
		return Build.MODEL;
	}
	
	public String getDeviceOSVersion()
	{
		// Returns the API level, not the release name; for example, an API 19 device gives "19".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getAppVersion()
	{
		LOG.d(TAG, "getAppVersion");
		
		return m_sVersionName;
	}

	public String getAppDisplayName()
	{
		LOG.d(TAG, "getAppDisplayName");
		
		return m_sAppName;
	}

	public String getAppBundleID()
	{
		LOG.d(TAG, "getAppBundleID");
		
		return m_sAppBundleID;
	}

	public float getDeviceTimeZone()
	{
    	// The raw offset is the zone's standard offset and leaves out daylight saving. For
    	// example, 19800000 ms / 1000 / 3600 gives 5.5 hours, and zones west of GMT give negative
    	// values.
    	Calendar mCalendar = new GregorianCalendar();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        
        // GMT 기준 TimeZone의 시간 차이 (밀리초)
        int mGMTOffset = mTimeZone.getRawOffset();
		
		// 시간
		return mGMTOffset / 1000.0f / 3600.0f;
	}
	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, which means there is no default connection, counts as
		// unavailable.
		boolean isAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
		
		LOG.d(TAG, "isNetworkAvailable : " + isAvailable);
		
		return isAvailable;
	}
	
	public boolean isNetworkReachability3G()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports only whether the mobile-data network is connected; a connected Wi-Fi link does
		// not make this true.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isReachability3G = false;
		if(info != null)
			isReachability3G = info.isConnected();
		
		LOG.d(TAG, "isNetworkReachability3G : " + isReachability3G);
		
		return isReachability3G;
	}
	
	public void registNetworkStateReceiver()
	{
		LOG.d(TAG, "registNetworkStateReceiver");
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				registerReceiver(m_NetworkStateMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				// The flag is written on the UI thread, and unregistNetworkStateReceiver checks it
				// there too, so calling unregister early or twice does nothing.
				m_bRegistNetworkStateMonitor = true;
			}
		});
	}
	
	public void unregistNetworkStateReceiver()
	{
		LOG.d(TAG, "unregistNetworkStateReceiver");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_bRegistNetworkStateMonitor)
				{
					unregisterReceiver(m_NetworkStateMonitor);
					m_bRegistNetworkStateMonitor = false;
				}
			}
		});
	}
	
	public void openIntent(String sIntent)
	{
		LOG.d(TAG, "openIntent");
		
		final String newIntent = sIntent;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Any URI string is accepted; when no activity handles the VIEW intent, the error
				// is only logged.
				intent.setData(Uri.parse(newIntent));
				try
				{
					telrerioCocos2dxActivity.this.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public void sendInviteEmail(String recipient, String subject, String msg, String runParam)
	{
		final String newRecipient = recipient;
		final String newSubject = subject;
		final String newMsg = msg;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				// The message is parsed as HTML into styled text before it is attached as the
				// body.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(newMsg));
				
				startActivity(Intent.createChooser(intent, "Invite Email"));
		    }
		});
	}
	
	public void sendFeedbackEmail(String recipient, String subject, String msg, String runParam)
	{
		final String newRecipient = recipient;
		final String newSubject = subject;
		final String newMsg = msg;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				// The message/rfc822 type replaces text/html so that the chooser lists mail apps.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(newMsg));
				intent.setType("message/rfc822");
				
				startActivity(Intent.createChooser(intent, "Feedback Email"));
		    }
		});
	}
	
	// captureImagePath 는 첨부하지 않는다.
	public void sendEmail(String recipient, String subject, String msg, String captureImagePath, String runParam)
	{
		final String newRecipient = recipient;
		final String newSubject = subject;
		final String newMsg = msg;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Sends the message as plain text, without the HTML conversion the invite and
				// feedback methods apply.
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				intent.putExtra(Intent.EXTRA_TEXT, newMsg);
				
				startActivity(Intent.createChooser(intent, "Send Email"));
		    }
		});
	}
	
	public void playVibration(int milliseconds)
	{
		final int newMilliseconds = milliseconds;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_Vibrator != null)
				{
					try
					{
						// A NullPointerException from the vibrator drops the reference, so later
						// calls skip vibration.
						m_Vibrator.vibrate(newMilliseconds);
					}
					catch (NullPointerException e)
					{
						if (m_Vibrator != null)
							m_Vibrator = null;
					}
				}
		    }
		});
	}
	

	public void setBadgeIconCount(int nBadgeCount)
	{
		LOG.d(TAG, "setBadgeIconCount");
		
		final int copyBadgeCount = nBadgeCount;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
		        // Broadcasts the count to launchers that listen for this action, identified by
		        // this activity's package and class.
		        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		        intent.putExtra("badge_count_package_name", getComponentName().getPackageName());
		        intent.putExtra("badge_count_class_name", getComponentName().getClassName());
		        intent.putExtra("badge_count", copyBadgeCount);
		        sendBroadcast(intent);
		    }
		});
    }
	
    public void clearAllLocalNotification()
    {
		LOG.d(TAG, "clearAllLocalNotification");
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_NotificationManager.cancelAll();
			}
		});
    }
    
    public void clearLocalNotification(int nAlarmID, String sTitle, String sMessage, int nSeconds, int nBadgeCount)
    {
		LOG.d(TAG, "clearLocalNotification");
		
		// Must match the URI built in setLocalNotification. The alarm is found by receiver class,
		// request code and data URI, so title, message, badge and ID must equal the values used
		// when it was set; nSeconds is not part of the match. For example, "Hi", "Come", badge 1
		// gives Notification?title=Hi&msg=Come&badge=1.
		final String sumMessage = "Notification?title=" + sTitle + "&msg=" + sMessage + "&badge=" + nBadgeCount;
		final int copyAlarmID = nAlarmID;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent();
				intent.setClassName(telrerioCocos2dxActivity.this, m_sAlarmReceiverName);
				intent.setData(Uri.parse(sumMessage));
				PendingIntent pender = PendingIntent.getBroadcast(telrerioCocos2dxActivity.this, copyAlarmID, intent, 0);
				
				m_AlarmManager.cancel(pender);
			}
		});
    }
	
	public void setLocalNotification(int nAlarmID, String sTitle, String sMessage, int nSeconds, int nBadgeCount)
	{
		LOG.d(TAG, "setLocalNotification");
		
		// The title, message and badge are packed into the intent's data URI, and the alarm ID
		// serves as the PendingIntent request code, so calling again with the same ID and text
		// replaces the earlier alarm.
		final String sumMessage = "Notification?title=" + sTitle + "&msg=" + sMessage + "&badge=" + nBadgeCount;
		final int copyAlarmID = nAlarmID;
		final int copySeconds = nSeconds;
		final int copyBadgeCount = nBadgeCount;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
		        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		        intent.putExtra("badge_count_package_name", getComponentName().getPackageName());
		        intent.putExtra("badge_count_class_name", getComponentName().getClassName());
		        // A negative badge count leaves out the badge_count extra, though the broadcast is
		        // still sent.
		        if (copyBadgeCount >= 0)
		        	intent.putExtra("badge_count", copyBadgeCount);
		        sendBroadcast(intent);
				
				Intent intent2 = new Intent();
				intent2.setClassName(telrerioCocos2dxActivity.this, m_sAlarmReceiverName);
				intent2.setData(Uri.parse(sumMessage));
				PendingIntent pender = PendingIntent.getBroadcast(telrerioCocos2dxActivity.this, copyAlarmID, intent2, 0);
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The fire time is now plus nSeconds; for example, 3600 schedules the alarm one
				// hour ahead.
				calendar.add(Calendar.SECOND, copySeconds);
				
				// RTC uses wall-clock time and does not wake a sleeping device; the alarm is
				// delivered once the device wakes.
				m_AlarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pender);
			}
		});
	}
	
	public String getHttpUserAgent()
	{
		return m_sHttpUserAgent;
	}
	
	public void runSystemGC()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Only asks the runtime to collect; whether and when it collects is up to the VM.
				System.gc();
			}
		});
	}
	
	// 앱 설치 유무 확인
	public boolean isAppInstalled(String appID)
	{
		boolean isInstalled = true;
		
		try
		{
			// A NameNotFoundException is the only signal of absence; any other outcome counts as
			// installed.
			m_PackageManager.getPackageInfo(appID, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			isInstalled = false;
		}
		
		return isInstalled;
	}
	
	public void sendHitScreenUsingGA(String sTrackingID, String sClientID, String sScreenName)
	{
		final String newTrackingID = sTrackingID;
		final String newClientID = sClientID;
		final String newScreenName = sScreenName;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Uses the shared cached tracker, so a client ID set here stays on it for later
				// hits with the same tracking ID.
				Tracker tracker = getDefaultTracker(newTrackingID);
				tracker.setClientId(newClientID);
				tracker.setScreenName(newScreenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
		    }
		});
	}
	
	public void sendEventUsingGA(String sTrackingID, String sClientID, String sCategory, String sAction, String sLabel, int nValue)
	{
		final String newTrackingID = sTrackingID;
		final String newClientID = sClientID;
		final String newCategory = sCategory;
		final String newAction = sAction;
		final String newLabel = sLabel;
		final int newValue = nValue;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// All four values go into a single event hit; the label is sent as given, even
				// when it is null.
				Tracker tracker = getDefaultTracker(newTrackingID);
				tracker.setClientId(newClientID);
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(newCategory)
						.setAction(newAction)
						.setLabel(newLabel)
						.setValue(newValue)
						.build());
		    }
		});
	}
}
