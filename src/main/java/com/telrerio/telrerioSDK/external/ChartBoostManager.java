/*
 * Bridges native code to Chartboost rewarded videos, always at the "IAP Store" location. The host
 * activity calls create and then forwards its lifecycle. Native code reaches the single registered
 * instance through the static Java_ entry points. connectChartBoost starts the SDK on the UI
 * thread and replays onStart and onResume if the activity already passed them, so the SDK catches
 * up on events that came before it was connected. Delegate callbacks report ready, finish and
 * complete back to native code through the three native methods.
 */
package com.telrerio.telrerioSDK.external;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.telrerio.telrerioSDK.LOG;

import java.lang.ref.WeakReference;

public class ChartBoostManager {
    private static final String TAG = ChartBoostManager.class.getSimpleName();

    /**
     * Activity used for every SDK call and every runOnUiThread post; set by create and cleared by
     * release, so those calls need create to have run first.
     */
    private static Activity m_sActivity = null;
    private static WeakReference<Activity> m_sWeakActivity = null;
    /**
     * Instance the static Java_ entry points dispatch to; while it is null (before create or after
     * release) those entry points silently do nothing.
     */
    private static ChartBoostManager m_sInstance = null;

    /**
     * Set only inside the UI-thread runnable of connectChartBoost; while false, the lifecycle
     * methods skip the SDK so it gets no calls before it is started.
     */
    private static boolean m_bConnectChartBoost = false;
    /**
     * Kept up to date even before connecting, so connectChartBoost can replay onStart for an
     * activity that is already started.
     */
    private static boolean m_bStartActivity = false;
    /**
     * Same idea as m_bStartActivity, but for the resumed state that connectChartBoost replays with
     * onResume.
     */
    private static boolean m_bResumeActivity = false;

    private static String m_sAppID;
    private static String m_sAppSignature;

    /**
     * A Handler built with no Looper binds to the looper of the thread that initializes this
     * class; it delays the completion callback below.
     */
    private static Handler m_Handler = new Handler();

    /**
     * Maps SDK rewarded-video events to native signals: cache success or failure gives ready true
     * or false, dismiss or close gives finish false or true, and completion gives complete true
     * after a delay.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldDisplayRewardedVideo(final String location) {
            //Implement code that determines if a rewarded video should show.
            LOG.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", null == location ? "null" : location));
            // Returning true lets every rewarded video display without a check.
            return true;
        }

        @Override
        public void didDisplayRewardedVideo(final String location) {
            //Called when a Rewaded Video has been displayed.
            LOG.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
        }

        @Override
        public void didCacheRewardedVideo(final String location) {
            //Called when a Rewarded Video is loaded.
            LOG.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", null == location ? "null" : location));

            ChartBoostManager.nativeReadyRewardedVideoAds(true);
        }

        @Override
        public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
            //Called when a video fails to load for a given location.
            LOG.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error: " + " %s", null == location ? "null" : location, error.name()));

            // Reports not ready, so native code knows no video is available to show.
            ChartBoostManager.nativeReadyRewardedVideoAds(false);
        }

        @Override
        public void didDismissRewardedVideo(final String location) {
            //Called when the rewarded video view is dismissed.
            LOG.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", null == location ? "null" : location));

            ChartBoostManager.nativeFinishRewardedVideoAds(false);
        }

        @Override
        public void didCloseRewardedVideo(final String location) {
            //Called when the rewarded video view is closing and the video has finished.
            LOG.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", null == location ? "null" : location));

            // After a close, a new video is cached so the next show request has content.
            ChartBoostManager.nativeFinishRewardedVideoAds(true);

            // 次のギャラリー を読み込むように
            Chartboost.cacheRewardedVideo("IAP Store");
        }

        @Override
        public void didCompleteRewardedVideo(final String location, final int reward) {
            //Called when the rewarded video is completed.
            // The reward value is passed as a parameter.
            LOG.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", null == location ? "null" : location, reward));

            // 少し遅らせて完了を通知する
            ChartBoostManager.m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms after didCompleteRewardedVideo returns, on m_Handler's thread
                    // rather than inside the SDK callback.
                    ChartBoostManager.nativeCompleteRewardedVideoAds(true);
                }
            }, 300);
        }
    };

    /**
     * Must run before any Java_ entry point; until it does, m_sInstance is null and those calls
     * are ignored.
     */
    public void create(final Activity activity) {
        m_sActivity = activity;
        m_sWeakActivity = new WeakReference<Activity>(activity);
        m_sInstance = this;
    }

    /**
     * The SDK is destroyed only if it was started. Clearing the flag makes later lifecycle calls
     * skip the SDK.
     */
    public void release() {
        if (m_bConnectChartBoost) {
            Chartboost.onDestroy(m_sActivity);
            m_bConnectChartBoost = false;
        }
        m_sActivity = null;
        m_sInstance = null;
    }

    public void onStart() {
        if (m_bConnectChartBoost) {
            Chartboost.onStart(m_sActivity);
        }
        m_bStartActivity = true;
    }

    public void onResume() {
        if (m_bConnectChartBoost) {
            Chartboost.onResume(m_sActivity);
            // ここは通常通り、次を読み込むように
            Chartboost.cacheRewardedVideo("IAP Store");
        }
        m_bResumeActivity = true;
    }

    public void onPause() {
        if (m_bConnectChartBoost) {
            Chartboost.onPause(m_sActivity);
        }
        m_bResumeActivity = false;
    }

    public void onStop() {
        if (m_bConnectChartBoost) {
            Chartboost.onStop(m_sActivity);
        }
        m_bStartActivity = false;
    }

    public void onBackPressed() {
        Chartboost.onBackPressed();
    }

    /**
     * Reads m_sAppID and m_sAppSignature inside the posted runnable, so Java_connectChartBoost
     * must store them before calling this. The order is start, set the delegate, onCreate, replay
     * lifecycle state, then cache the first video.
     */
    protected void connectChartBoost() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.startWithAppId(m_sActivity, m_sAppID, m_sAppSignature);
                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(m_sActivity);
                m_bConnectChartBoost = true;
                // Replays lifecycle events the activity went through before the SDK existed, using
                // the flags that onStart and onResume kept.
                if (m_bStartActivity) {
                    Chartboost.onStart(m_sActivity);
                }
                if (m_bResumeActivity) {
                    Chartboost.onResume(m_sActivity);
                }

                // IAP Storeのgalleryを読み込む
                Chartboost.cacheRewardedVideo("IAP Store");
            }
        });
    }

    /**
     * Posts to the UI thread through m_sActivity. It is not gated on the connected flag.
     */
    protected void loadRewardedVideo() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IAP Storeのみ
                Chartboost.cacheRewardedVideo("IAP Store");
            }
        });
    }

    /**
     * A video that is not cached is left to the SDK to handle; the result still arrives through
     * the delegate.
     */
    protected void showRewardedVideo() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IAP Storeのみ
                Chartboost.showRewardedVideo("IAP Store");
            }
        });
    }

    void toastOnUiThread(final String message) {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_sActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The credentials are stored only when an instance exists, and before connectChartBoost reads
     * them inside its runnable.
     */
    public static void Java_connectChartBoost(final String sAppID, final String sAppSignature) {
        if (m_sInstance != null) {
            m_sAppID = sAppID;
            m_sAppSignature = sAppSignature;
            m_sInstance.connectChartBoost();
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
     * Implemented in native code. Calling any of these before the library that provides them is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeCompleteRewardedVideoAds(final boolean rewarded);
    public static native void nativeFinishRewardedVideoAds(final boolean finished);
    public static native void nativeReadyRewardedVideoAds(final boolean ready);
}
