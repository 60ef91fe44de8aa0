/*
 * Cocos2d-x activity that owns one manager for each ad network and forwards every lifecycle event
 * to all three in a fixed order. onCreate constructs each manager and hands it this activity, and
 * onDestroy releases them before the activity is torn down. A back press goes to Chartboost before
 * the normal handling.
 */
package com.telrerio.telrerioSDK.external;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class telrerioVideoRewardActivity extends Cocos2dxActivity {

    private static final String TAG = telrerioVideoRewardActivity.class.getSimpleName();

    private TapJoyManager m_TapJoyManager = null;
    private ChartBoostManager m_ChartBoostManager = null;
    private UnityAdsManager m_UnityAdsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Constructing a manager before its create call matters for TapJoyManager, whose
        // constructor registers the static instance.
        m_TapJoyManager = new TapJoyManager();
        m_ChartBoostManager = new ChartBoostManager();
        m_UnityAdsManager = new UnityAdsManager();

        m_TapJoyManager.create( this );
        m_ChartBoostManager.create( this );
        m_UnityAdsManager.create( this );
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy clears the managers' static activity references while
        // the activity is still valid.
        m_TapJoyManager.release();
        m_ChartBoostManager.release();
        m_UnityAdsManager.release();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // super runs first, so the managers see the activity already started or resumed when they
        // forward to the SDKs.
        super.onStart();
        m_TapJoyManager.onStart();
        m_ChartBoostManager.onStart();
        m_UnityAdsManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_TapJoyManager.onStop();
        m_ChartBoostManager.onStop();
        m_UnityAdsManager.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_TapJoyManager.onPause();
        m_ChartBoostManager.onPause();
        m_UnityAdsManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_TapJoyManager.onResume();
        m_ChartBoostManager.onResume();
        m_UnityAdsManager.onResume();
    }

    @Override
    public void onBackPressed() {
        // Chartboost's return value is ignored, so super.onBackPressed always runs as well.
        m_ChartBoostManager.onBackPressed();
        super.onBackPressed();
    }
}
