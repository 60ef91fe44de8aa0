/*
 * Polls Unity Ads readiness for a rewarded video and relays it to native code. create registers
 * the instance. Java_connectUnityAds stores the game and zone IDs, then initializes the SDK on the
 * UI thread and starts loadRewardedVideo. That method reports readiness and reschedules itself
 * every 3 s on m_Handler until release removes the pending runnable. An empty zone ID selects the
 * SDK's default-placement calls. The finish callback maps a completed ad to complete and finish
 * true, and every other state to false.
 */
package com.telrerio.telrerioSDK.external;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class UnityAdsManager implements IUnityAdsListener {
    private static final String TAG = UnityAdsManager.class.getSimpleName();

    private static Activity m_sActivity = null;
    private static WeakReference<Activity> m_sWeakActivity = null;
    private static UnityAdsManager m_sInstance = null;

    /**
     * Set on the UI thread right after initialize; the readiness poll and show do nothing while it
     * is false.
     */
    private static boolean m_bConnectUnityAds = false;
    private static boolean m_bStartActivity = false;
    private static boolean m_bResumeActivity = false;

    private static String m_sGameID;
    /**
     * Set together with the game ID by Java_connectUnityAds; an empty value means the default
     * placement.
     */
    private static String m_sZoneID;

    /**
     * Bound to the looper of the thread that initializes this class; it drives the 3-second
     * readiness poll.
     */
    private static Handler m_Handler = new Handler();

    public void create(final Activity activity) {
        m_sActivity = activity;
        m_sWeakActivity = new WeakReference<Activity>(activity);
        m_sInstance = this;
    }

    /**
     * Removing the pending poll first stops the chain from rescheduling after the activity is
     * released.
     */
    public void release() {
        // Java_loadRewardedVideo用のHandler
        m_Handler.removeCallbacks(m_RunnableLoadRewardedVideo);
        if (m_bConnectUnityAds) {
            m_bConnectUnityAds = false;
        }
        m_sActivity = null;
        m_sInstance = null;
    }

    public void onStart() {
        m_bStartActivity = true;
    }

    public void onResume() {
        if (m_bConnectUnityAds) {
            // Re-registers this manager as the listener on each resume after connecting.
            UnityAds.setListener(this);
        }
        m_bResumeActivity = true;
    }

    public void onPause() {
        m_bResumeActivity = false;
    }

    public void onStop() {
        m_bStartActivity = false;
    }

    public void onBackPressed() {

    }

    protected void connectUnityAds() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityAds.initialize(m_sActivity, m_sGameID, UnityAdsManager.this);
                m_bConnectUnityAds = true;

                // Java_connectUnityAdsのあとに、続けて呼ばれる
                UnityAdsManager.this.loadRewardedVideo();
            }
        });
    }

    Runnable m_RunnableLoadRewardedVideo = new Runnable() {
        @Override
        public void run() {
            // Guards against a poll that was already running when release cleared the activity.
            if (m_sActivity != null) {
                UnityAdsManager.this.loadRewardedVideo();
            }
        }
    };

    /**
     * Each call posts one readiness check and schedules another call in 3000 ms. A second call
     * such as Java_loadRewardedVideo starts another chain, because postDelayed does not replace a
     * pending post of the same Runnable. removeCallbacks in release clears them all.
     */
    protected void loadRewardedVideo() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before connecting, nothing is reported, but the poll keeps rescheduling.
                if (m_bConnectUnityAds) {
                    if (m_sZoneID.length() > 0) {
                        if (UnityAds.isReady(m_sZoneID)) {
                            UnityAdsManager.nativeReadyRewardedVideoAds(true);
                        } else {
                            UnityAdsManager.nativeReadyRewardedVideoAds(false);
                        }
                    } else {
                        if (UnityAds.isReady()) {
                            UnityAdsManager.nativeReadyRewardedVideoAds(true);
                        } else {
                            UnityAdsManager.nativeReadyRewardedVideoAds(false);
                        }
                    }
                }
            }
        });

        // 定期的に呼び出して判定する
        m_Handler.postDelayed(m_RunnableLoadRewardedVideo, 3 * 1000);
    }

    /**
     * Shows only if the chosen placement is ready; otherwise the call has no effect and native
     * code gets no callback.
     */
    protected void showRewardedVideo() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_bConnectUnityAds) {
                    if (m_sZoneID.length() > 0) {
                        if (UnityAds.isReady(m_sZoneID)) {
                            UnityAds.show(m_sActivity, m_sZoneID);
                        }
                    } else {
                        if (UnityAds.isReady()) {
                            UnityAds.show(m_sActivity);
                        }
                    }
                }
            }
        });
    }

    /**
     * The IDs are stored only if an instance exists, and before connectUnityAds reads the game ID
     * in its runnable.
     */
    public static void Java_connectUnityAds(final String sGameID, final String sZoneID) {
        if (m_sInstance != null) {
            m_sGameID = sGameID;
            m_sZoneID = sZoneID;
            m_sInstance.connectUnityAds();
        }
    }

    public static void Java_loadRewardedVideo() {
        if (m_sInstance != null) {
            m_sInstance.loadRewardedVideo();
        }
    }

    public static void Java_showRewardedVideo() {
        if (m_sInstance != null) {
            m_sInstance.showRewardedVideo();
        }
    }

    /**
     * Implemented in native code and called from the poll and the finish callback.
     */
    public static native void nativeCompleteRewardedVideoAds(final boolean rewarded);

    public static native void nativeFinishRewardedVideoAds(final boolean finished);

    public static native void nativeReadyRewardedVideoAds(final boolean ready);

    @Override
    public void onUnityAdsReady(String zoneId) {
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        // COMPLETED sends true to both native calls. Any other finish state, such as a skip or an
        // error, sends false to both.
        if (UnityAds.FinishState.COMPLETED == result) {
            UnityAdsManager.nativeCompleteRewardedVideoAds(true);
            UnityAdsManager.nativeFinishRewardedVideoAds(true);
        } else {
            UnityAdsManager.nativeCompleteRewardedVideoAds(false);
            UnityAdsManager.nativeFinishRewardedVideoAds(false);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
    }
}
