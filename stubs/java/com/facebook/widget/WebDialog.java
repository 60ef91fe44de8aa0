// Stand-in for the Facebook Android SDK 3 WebDialog's requests dialog: with an open session and a
// signed-in account the request is sent and gets a new id; otherwise the dialog is canceled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}
	
	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;
	
	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener)
	{
		mSession = session;
		mParameters = parameters;
		mListener = listener;
	}
	
	/**
	 * Answers the listener at once inside show, with no web dialog or user input, unlike the SDK,
	 * which answers after the user acts.
	 */
	public void show()
	{
		if (mSession == null || !mSession.isOpened() || Session.getAccount() == null)
		{
			mListener.onComplete(null, new FacebookOperationCanceledException("User canceled the request"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("request", UUID.randomUUID().toString());
		values.putString("to", mParameters.getString("to"));
		mListener.onComplete(values, null);
	}
	
	public static class RequestsDialogBuilder
	{
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener = null;
		
		/**
		 * The context goes unused.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			mSession = session;
			mParameters = parameters;
		}
		
		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}
		
		public WebDialog build()
		{
			return new WebDialog(mSession, mParameters, mListener);
		}
	}
}
