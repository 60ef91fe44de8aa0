// Stand-in for the Facebook Android SDK 3 internal SessionTracker: follows the session it is given,
// or the active one when given null, and calls its StatusCallback on each state change of that
// session in the tracker's app.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class SessionTracker
{
	private static final List<SessionTracker> sTrackers = new ArrayList<SessionTracker>();
	
	private final Context mApplicationContext;
	private final Session.StatusCallback mCallback;
	private Session mSession;
	
	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking)
	{
		mApplicationContext = context.getApplicationContext();
		mCallback = callback;
		mSession = session;
		if (startTracking)
			sTrackers.add(this);
	}
	
	public Session getSession()
	{
		return mSession != null ? mSession : Session.getActiveSession();
	}
	
	public void setSession(Session session)
	{
		mSession = session;
	}
	
	/** Session's report of a state change, handed to the trackers of that app that follow the session. */
	public static void onStateChanged(Context applicationContext, Session session, SessionState state, Exception exception)
	{
		for (SessionTracker tracker : new ArrayList<SessionTracker>(sTrackers))
		{
			if (tracker.mApplicationContext == applicationContext && tracker.getSession() == session)
				tracker.mCallback.call(session, state, exception);
		}
	}
}
