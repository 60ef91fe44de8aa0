// Stand-in for the Facebook Android SDK 3 Request: there is no Graph server, so the me request
// answers the account signed in with Session.setAccount, and other requests answer their callback
// with an open session; answers come on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}
	
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}
	
	private final Session mSession;
	private final Callback mCallback;
	
	/**
	 * graphPath, parameters and httpMethod are ignored here; the SDK sends them to the Graph API.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mSession = session;
		mCallback = callback;
	}
	
	private static FacebookException check(Session session)
	{
		if (session == null || !session.isOpened())
			return new FacebookException("Session is not open");
		return Session.getAccount() == null ? new FacebookException("No Facebook account is signed in") : null;
	}
	
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback)
	{
		final FacebookException error = check(session);
		final String[] account = Session.getAccount();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				GraphUser user = null;
				if (error == null)
				{
					user = new GraphUser()
					{
						public String getId() { return account[0]; }
						public String getName() { return account[1]; }
						public Object getProperty(String name) { return "email".equals(name) ? account[2] : null; }
					};
				}
				callback.onCompleted(user, new Response(error));
			}
		});
	}
	
	public static void executeBatchAsync(final Request... requests)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				for (Request request : requests)
				{
					if (request.mCallback != null)
						request.mCallback.onCompleted(new Response(check(request.mSession)));
				}
			}
		});
	}
}
