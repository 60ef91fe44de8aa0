/*
 * Connects Tapjoy after a 500 ms delay, then builds direct-play and offerwall placements and
 * reports placement events and currency balance to native code. The constructor registers the
 * shared instance, create supplies the activity, and the static Java_ entry points use both. Video
 * completion, placement dismissal and the explicit balance queries all funnel into
 * onGetCurrencyBalanceResponse or its failure method, which forward the result through
 * nativeSetCurrencyInfo. Once connected, start and stop are forwarded to the activity hooks, and
 * resume and pause start and end a session.
 */
package com.telrerio.telrerioSDK.external;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.telrerio.telrerioSDK.LOG;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapJoyManager implements TJGetCurrencyBalanceListener, TJPlacementListener {
    static final String TAG = TapJoyManager.class.getSimpleName();

    static Activity m_sActivity = null;
    static TapJoyManager m_sInstance = null;

    /**
     * Result of the most recent Java_isDirectPlayAvailable check, recomputed on every call.
     */
    private  static boolean m_bIsDirectPlayAvailable = false;
    /**
     * Set in the connect-success and connect-failure handlers. Java_makeVideoUnit,
     * Java_isDirectPlayAvailable, Java_getTapPointsEarn and the lifecycle methods do nothing while
     * it is false.
     */
    private static boolean m_bConnected = false;
    /**
     * Tracked even before connecting, so the delayed connect can replay onActivityStart.
     */
    static boolean m_bStartActivity = false;
    /**
     * Set by Java_makeVideoUnit; onContentDismiss compares placement names against it to recognise
     * the direct-play placement.
     */
    static String m_sDirectPlayEventName;
    static String m_sOffwewallEventName;

    /**
     * Set by the earned-currency listener and cleared when a balance response arrives.
     */
    boolean earnedCurrency = false;
    /**
     * Null until Java_makeVideoUnit runs with the matching flag; each call replaces the previous
     * placement.
     */
    TJPlacement directPlayPlacement = null;
    TJPlacement offerwallPlacement = null;

    /**
     * Bound to the looper of the thread running the constructor; it delays the connect.
     */
    Handler mHandler;

    /**
     * Registering the instance here, not in create, means Java_connectTapjoy passes its null check
     * as soon as the object exists. The delayed runnable still needs create to have set
     * m_sActivity by the time it runs.
     */
    public TapJoyManager() {
        mHandler = new Handler();
        m_sInstance = this;
    }

    public void create(final Activity activity) {
        m_sActivity = activity;
    }

    public void release() {
        m_sActivity = null;
        m_sInstance = null;
    }

    public void onStart() {
        if (m_bConnected) {
            Tapjoy.onActivityStart(m_sActivity);
        }
        m_bStartActivity = true;
    }

    public void onStop() {
        if (m_bConnected) {
            Tapjoy.onActivityStop(m_sActivity);
        }
        m_bStartActivity = false;
    }

    public void onResume() {
        if (m_bConnected) {
            Tapjoy.startSession();
        }
    }

    public void onPause() {
        if (m_bConnected) {
            Tapjoy.endSession();
        }
    }

    /**
     * With no instance, it logs and returns, and nativeConnectFinish is never called. Otherwise
     * the connect runs 500 ms later on mHandler's thread.
     */
    public static void Java_connectTapjoy(final String tapjoySdkKey, final String userId) {
        if (null == m_sInstance) {
            LOG.e(TAG, "Java_connectTapjoy : m_sInstance is null");
            return;
        }
        m_sInstance.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // TapjoyをConnectする
                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                // An empty userId sends no user-id option, so the flags table stays empty.
                if (!userId.isEmpty()) {
                    connectFlags.put("TJC_OPTION_USER_ID", userId);
                }

                Context context = m_sActivity.getApplicationContext();
                Tapjoy.connect(context, tapjoySdkKey, connectFlags, new TJConnectListener() {

                    @Override
                    public void onConnectSuccess() {
                        // m_sInstance is read when the callback fires, not when the connect was
                        // requested.
                        m_sInstance.onConnectSuccess();
                    }

                    @Override
                    public void onConnectFailure() {
                        m_sInstance.onConnectFail();
                    }
                });

                // Only the start event is replayed. A session is started by the next onResume
                // after connecting.
                if (m_bStartActivity) {
                    Tapjoy.onActivityStart(m_sActivity);
                }
            }
        }, 500);    // 接続は500ms遅らせて行う
    }

    /**
     * Registers the earned-currency and video listeners, then reports success to native code and
     * marks the manager connected.
     */
    public void onConnectSuccess() {
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                // 報酬が発生したことをここに記録
                earnedCurrency = true;
            }
        });

        Tapjoy.setVideoListener(new TJVideoListener() {
            @Override
            public void onVideoStart() {
                LOG.i(TAG, "video has started");
            }

            @Override
            public void onVideoError(int statusCode) {
                LOG.i(TAG, "there was an error with the video: " + statusCode);
            }

            @Override
            public void onVideoComplete() {
                LOG.i(TAG, "video has completed");
                // 結果は onGetCurrencyBalanceResponse で受け取る
                Tapjoy.getCurrencyBalance(TapJoyManager.this);
            }
        });
        nativeConnectFinish(true);
        m_bConnected = true;
    }

    /**
     * m_bConnected stays false, so every connected-gated entry point remains a no-op until a later
     * connect succeeds.
     */
    public void onConnectFail() {
        LOG.e(TAG, "Tapjoy connect call failed.");
        nativeConnectFinish(false);
        m_bConnected = false;
    }

    /**
     * Ignored unless an instance exists and Tapjoy is connected. The names are stored before
     * posting. Each true flag builds a fresh placement that reports to this manager and requests
     * its content at once.
     */
    public static void Java_makeVideoUnit(final boolean bDirectPlay, final String sDirectPlayEventName, final boolean bOfferwall, final String sOffwewallEventName) {
        if (m_sInstance != null && m_bConnected) {
            m_sDirectPlayEventName = sDirectPlayEventName;
            m_sOffwewallEventName = sOffwewallEventName;

            m_sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bDirectPlay) {
                        // Now we will create our advance placement to show direct play video ads in static surface view
                        // 既にNULL check済み
                        m_sInstance.directPlayPlacement = new TJPlacement(m_sActivity, m_sDirectPlayEventName, m_sInstance);

                        m_sInstance.directPlayPlacement.requestContent();
                    }

                    if (bOfferwall) {
                        // we will now create our Offerwall placement instance in our activity and request content from Tapjoy
                        // 既にNULL check済み
                        m_sInstance.offerwallPlacement = new TJPlacement(m_sActivity, m_sOffwewallEventName, m_sInstance);

                        m_sInstance.offerwallPlacement.requestContent();
                    }
                }
            });
        }
    }

    /**
     * Needs create to have set m_sActivity, since it posts through it directly. The result arrives
     * through the balance response methods.
     */
    public static void Java_getTapPoints() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tapjoy.getCurrencyBalance(m_sInstance);
            }
        });
    }

    /**
     * Neither spend outcome is forwarded to native code. A caller that needs the new balance must
     * query it with Java_getTapPoints or Java_getTapPointsEarn.
     */
    public static void Java_spendTapPoints(final int spendPoints) {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tapjoy.spendCurrency(spendPoints, new TJSpendCurrencyListener() {
                    @Override
                    public void onSpendCurrencyResponse(String currencyName, int balance) {
                    }

                    @Override
                    public void onSpendCurrencyResponseFailure(String error) {
                    }
                });
            }
        });
    }

    public static void Java_awardTapPoints(final int awardPoints) {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ポイントの付与はここでは行わない
            }
        });
    }

    /**
     * Needs Java_makeVideoUnit to have created the offerwall placement. If content is not
     * available, native code gets nativeOfferWallFinish(false) instead of a display.
     */
    public static void Java_showOfferwall() {
        m_sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_sInstance.offerwallPlacement.isContentAvailable() == false) {
                    // Content failed to retrieve, handle the error here
                    nativeOfferWallFinish(false);
                } else {
                    // Tapjoyから広告読み込み済みみたいなので、表示
                    m_sInstance.offerwallPlacement.showContent();
                }
            }
        });
    }

    /**
     * Returns true only if the direct-play placement exists and its content is both available and
     * ready. When not connected, it returns false and leaves the cached flag unchanged.
     */
    public static boolean Java_isDirectPlayAvailable() {
        if (m_sInstance != null && m_bConnected) {
            m_bIsDirectPlayAvailable = false;
            if (m_sInstance.directPlayPlacement != null) {
                if (m_sInstance.directPlayPlacement.isContentAvailable()) {
                    if (m_sInstance.directPlayPlacement.isContentReady()) {
                        m_bIsDirectPlayAvailable = true;
                    }
                }
            }
            return m_bIsDirectPlayAvailable;
        }
        return false;
    }

    /**
     * Availability is checked on the calling thread; only the display itself is posted to the UI
     * thread.
     */
    public static void Java_showDirectPlayVideo() {
        if (Java_isDirectPlayAvailable()) {
            m_sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tapjoyから広告読み込み済みみたいなので、表示
                    m_sInstance.directPlayPlacement.showContent();
                }
            });
        }
    }

    /**
     * Like Java_getTapPoints, but it does nothing unless an instance exists and Tapjoy is
     * connected.
     */
    public static void Java_getTapPointsEarn() {
        if (m_sInstance != null && m_bConnected) {
            m_sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 結果は onGetCurrencyBalanceResponse で受け取る
                    Tapjoy.getCurrencyBalance(m_sInstance);
                }
            });
        }
    }

    /**
     * Implemented in native code and called back from the listeners above.
     */
    public static native void nativeConnectFinish(final boolean success);
    public static native void nativeOfferWallClose();
    public static native void nativeOfferWallFinish(final boolean finished);
    public static native void nativeDirectPlayClose();
    public static native void nativeRewardCallback(final int reward);
    public static native void nativeSetCurrencyInfo(final boolean success, final String currencyName, final int pointsTotal);

    // TJPlacementListener
    // Called when the content is actually available to display.
    @Override
    public void onContentReady(TJPlacement placement) {
        String placementName = placement.getName();
        LOG.i(TAG,"Tapjoy '" + placementName + "' content is ready");
    }

    // Called when the content is shown.
    @Override
    public void onContentShow(TJPlacement placement) {
        String placementName = placement.getName();
        LOG.i(TAG,"Tapjoy '" + placementName + "' content did show");
    }

    // Called when the content is dismissed.
    @Override
    public void onContentDismiss(TJPlacement placement) {
        // Every dismissal triggers a balance query, so native code gets the updated total
        // whichever placement closed.
        String placementName = placement.getName();
        LOG.i(TAG,"Tapjoy '" + placementName + "' content did disappear");

        // 結果は onGetCurrencyBalanceResponse で受け取る
        Tapjoy.getCurrencyBalance(this);

        // If Java_makeVideoUnit never ran, the stored name is null and equals returns false, so no
        // placement is rebuilt.
        if( placementName.equals(m_sDirectPlayEventName) ) {
            // 次のイベントに備えて作り直す
            directPlayPlacement = new TJPlacement(m_sActivity, m_sDirectPlayEventName, this);

            directPlayPlacement.requestContent();

            nativeDirectPlayClose();
        }
    }

    // Called when a purchase request action is made. The app may process or ignore the request at its discretion.
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    // Called when an in-game reward request is made. The app may process or ignore the request at its discretion.
    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
    }

    // Called when content fails to load. Variable `error` contains the error message that indicates the reason for failure.
    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        // Failures are only logged; native code is not told, so Java_isDirectPlayAvailable stays
        // false for that placement.
        String placementName = placement.getName();
        LOG.i(TAG,"Tapjoy onRequestFailure,  placement(" + placementName + ") error: " + error.message);
    }

    // Called when content has successfully loaded.
    @Override
    public void onRequestSuccess(TJPlacement placement) {
        String placementName = placement.getName();
        LOG.i(TAG,"Tapjoy onRequestSuccess,  placement(" + placementName + ")");
    }

    // TJGetCurrencyBalanceListener
    // Called when the currency balance is received.
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        LOG.i(TAG,"onGetCurrencyBalanceResponse, currencyName: " + currencyName + " balance: " + balance);

        if (earnedCurrency) {
            earnedCurrency = false;
        }

        // Forwards the total balance reported by Tapjoy, not the amount just earned.
        nativeSetCurrencyInfo(true, currencyName, balance);
    }

    // If the request fails, your app will call the onGetCurrencyBalanceResponseFailure delegate method.
    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        LOG.i(TAG,"Tapjoy ' getCurrencyBalance error: " + error);
        // Failure is reported with an empty currency name and a zero balance.
        nativeSetCurrencyInfo(false, "", 0);
    }
}
