package com.evsaro.connectall;

import android.os.Bundle;

import com.telrerio.telrerioSDK.telrerioCocos2dxActivity;

public class AppActivity extends telrerioCocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Local notifications address their alarms to this receiver.
		m_sAlarmReceiverName = AlarmReceiver.class.getName();
		
		// Set before super.onCreate so the name is already in place while the base activity
		// starts.
		super.onCreate(savedInstanceState);
	}
}
