// Stand-in for the Facebook Android SDK 3 Session (Facebook's sign-in is not rebuilt): there is no
// Facebook server, so a login fails unless a test's own call to setAccount has signed an account
// in. An opened session's token is cached in the app's SharedPreferences, as the SDK does.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.internal.SessionTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}
	
	private static final String TOKEN_CACHE = "com.facebook.Session.TokenCache";
	
	private static Session sActiveSession = null;
	// id, name and email of the account signed in on this device, or null
	private static String[] sAccount = null;
	
	private final Context mApplicationContext;
	private final String mApplicationId;
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken = null;
	
	private Session(Context context, String applicationId)
	{
		mApplicationContext = context.getApplicationContext();
		mApplicationId = applicationId;
		SharedPreferences cache = mApplicationContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		mAccessToken = cache.getString("token", null);
		if (mAccessToken != null)
		{
			mPermissions.addAll(Arrays.asList(TextUtils.split(cache.getString("permissions", ""), ",")));
			mState = SessionState.CREATED_TOKEN_LOADED;
		}
	}
	
	/** Test hook: signs an account in on this device; a null id signs it out. */
	public static void setAccount(String id, String name, String email)
	{
		sAccount = id == null ? null : new String[] { id, name, email };
	}
	
	/** The signed-in account's id, name and email, or null. */
	public static String[] getAccount()
	{
		return sAccount;
	}
	
	public static Session getActiveSession()
	{
		return sActiveSession;
	}
	
	public static void setActiveSession(Session session)
	{
		sActiveSession = session;
	}
	
	public SessionState getState()
	{
		return mState;
	}
	
	public boolean isOpened()
	{
		return mState.isOpened();
	}
	
	public String getAccessToken()
	{
		return mAccessToken;
	}
	
	public List<String> getPermissions()
	{
		return new ArrayList<String>(mPermissions);
	}
	
	public void openForRead(OpenRequest openRequest)
	{
		// Any state may open here; the SDK throws UnsupportedOperationException unless the session
		// is CREATED or CREATED_TOKEN_LOADED.
		setState(SessionState.OPENING, null);
		if (mAccessToken == null)
		{
			if (sAccount == null)
			{
				setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account is signed in"));
				return;
			}
			mAccessToken = UUID.randomUUID().toString();
			mPermissions.addAll(openRequest.mPermissions);
		}
		saveToken();
		setState(SessionState.OPENED, null);
	}
	
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest)
	{
		// A session that is not open returns silently here, where the SDK throws
		// UnsupportedOperationException.
		if (!isOpened() || sAccount == null)
			return;
		mPermissions.removeAll(newPermissionsRequest.mPermissions);
		mPermissions.addAll(newPermissionsRequest.mPermissions);
		saveToken();
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}
	
	public void closeAndClearTokenInformation()
	{
		mApplicationContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
		mAccessToken = null;
		mPermissions.clear();
		if (!mState.isClosed())
			setState(SessionState.CLOSED, null);
	}
	
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		// no login screen is started here, so no result is ours
		return false;
	}
	
	private void saveToken()
	{
		mApplicationContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE).edit()
				.putString("token", mAccessToken)
				.putString("permissions", TextUtils.join(",", mPermissions))
				.commit();
	}
	
	private void setState(SessionState state, Exception exception)
	{
		mState = state;
		SessionTracker.onStateChanged(mApplicationContext, this, state, exception);
	}
	
	public static class Builder
	{
		private final Context mContext;
		private String mApplicationId = null;
		
		public Builder(Context context)
		{
			mContext = context;
		}
		
		public Builder setApplicationId(String applicationId)
		{
			mApplicationId = applicationId;
			return this;
		}
		
		public Session build()
		{
			return new Session(mContext, mApplicationId);
		}
	}
	
	public static class OpenRequest
	{
		private final List<String> mPermissions = new ArrayList<String>();
		
		public OpenRequest(Activity activity) {}
		
		public OpenRequest setPermissions(List<String> permissions)
		{
			mPermissions.addAll(permissions);
			return this;
		}
		
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
		{
			return this;
		}
		
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
		{
			return this;
		}
	}
	
	public static class NewPermissionsRequest
	{
		private final List<String> mPermissions;
		
		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			mPermissions = permissions;
		}
	}
}
