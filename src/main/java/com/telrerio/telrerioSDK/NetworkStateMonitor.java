/*
 * Tracks the device's coarse connection type (offline, Wi-Fi or cellular) and calls the native
 * game hook when a broadcast shows that the type changed. The constructor records the starting
 * type, and onReceive recomputes and stores it. The type is read from the main activity's
 * reachability checks, so that activity must exist before construction or any broadcast.
 */
package com.telrerio.telrerioSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class NetworkStateMonitor extends BroadcastReceiver {
	
	private static final String TAG = NetworkStateMonitor.class.getName();
	
	private static final int NETWORK_TYPE_OFFLINE = 0;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_CELLULAR = 2;
	
	/**
	 * The constructor overwrites this value. Broadcasts that report the same type as before
	 * trigger nothing.
	 */
	private int m_nCurrentNetworkType = NETWORK_TYPE_OFFLINE;
	final Handler m_handlerDelyed = new Handler();
	
	private Runnable m_runableChangedNetworkState = new Runnable() {
		
		@Override
		public void run() {
    		LOG.d(TAG, "nativeChangedNetworkState(Runable) : " + m_nCurrentNetworkType );
			Cocos2dxHelperEx.nativeChangedNetworkState();
		}
	}; 
	
	public NetworkStateMonitor(Context context)
	{
		m_nCurrentNetworkType = getCurrentNetworkType(context);
	}
	
    @Override 
    public void onReceive(Context context, Intent intent) {
    	int nNetworkType  = getCurrentNetworkType(context);
    	if(m_nCurrentNetworkType != nNetworkType)
    	{
    		LOG.d(TAG, "Change Network Type : " + m_nCurrentNetworkType + " -> " + nNetworkType);
    		m_nCurrentNetworkType = nNetworkType;
    		if(nNetworkType == NETWORK_TYPE_OFFLINE)
    		{
    			// Drops any callbacks still pending on the handler before notifying native code.
    			m_handlerDelyed.removeCallbacksAndMessages(null);
				LOG.d(TAG, "nativeChangedNetworkState : " + m_nCurrentNetworkType );
    			Cocos2dxHelperEx.nativeChangedNetworkState();
    			return;
    		}
    		else
    		{
    			m_handlerDelyed.removeCallbacksAndMessages(null);
    		}
    		
    		LOG.d(TAG, "nativeChangedNetworkState : " + m_nCurrentNetworkType );
    		Cocos2dxHelperEx.nativeChangedNetworkState();
    		
    	}
    }
    
    /**
     * If the network is available, 3G reachability gives cellular and anything else gives Wi-Fi.
     * If it is unavailable, 3G reachability still counts as cellular; otherwise the result is
     * offline.
     */
    private int getCurrentNetworkType(Context context) {
    	//TODO : 2G 4G 등 추가 확인
        if (telrerioCocos2dxActivity.m_mainActivity.isNetworkAvailable()) {
            if (telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G()) {
            	return NETWORK_TYPE_CELLULAR;
            }
            else
            {
            	return NETWORK_TYPE_WIFI;
            }
        }
        else
        {
        	// TODO : 약간 끊긴 상태 판단을 어떻게할 것인가.
        	if (telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G()) {
            	return NETWORK_TYPE_CELLULAR;
            }
        }

        return NETWORK_TYPE_OFFLINE;
    }
    
}
