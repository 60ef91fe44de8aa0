/*
 * Handles VIEW intents by saving the query part of the opened URI under "target_url" in the
 * private "custom_url" preferences, then starting AppActivity; every path ends with finish().
 */
package com.evsaro.connectall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.StringTokenizer;

public class CustomUrlReceiveActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if( Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String strParam = "";
			if( uri!=null) {
				String strFullPath = uri.toString();
				StringTokenizer st = new StringTokenizer(strFullPath, "?");
				if( st.countTokens()==2) {
					st.nextToken();
					strParam = st.nextToken();					
				}
				else if( st.countTokens()==1) {
					strParam= "EVSARO=empty";
				}
			}

			SharedPreferences prefs = getSharedPreferences("custom_url", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("target_url", strParam);
			// commit writes synchronously, so the value is saved before AppActivity is started.
			editor.commit();
			
			Intent intentSend= new Intent( this, AppActivity.class);
			startActivity(intentSend);
		}
		finish();
	}
}
