/*
 * Connects native game code to the Facebook Android SDK session. Native code calls the static
 * Java_ entry points, and most of them post their work to the main activity's UI thread and call
 * into one lazily created handler. init must run first: it builds a SessionTracker whose status
 * callback drives login reporting, and it makes sure a session that is not closed exists. Once the
 * session is open, requestLogin fetches the user and reports app id, token, id, name and email
 * through nativeLoginSuccess. Closes and failed user fetches go to nativeLoginFail, and request
 * dialogs report through nativeRequestComplete with "T" or "F".
 */
package com.telrerio.telrerioSDK.sns;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.telrerio.telrerioSDK.LOG;
import com.telrerio.telrerioSDK.telrerioCocos2dxActivity;

import java.util.Arrays;
import java.util.List;

public class telrerioFacebookHandler {

	private static final String TAG = telrerioFacebookHandler.class.getSimpleName();
	
	/**
	 * getFbHandler creates this on its first call and returns the same instance after that.
	 */
	private static telrerioFacebookHandler sFBHandler = null;
	/**
	 * Set by init; replaced through setSession(null) each time a closed session is rebuilt.
	 */
	private static SessionTracker mSessionTracker = null;
    /**
     * The session every operation uses; the close path and init swap in a fresh unopened session
     * built for the manifest application id.
     */
    private static Session mCurrentSession = null;
    
    /**
     * Guards requestLogin so the me-request runs once per open session; cleared again when publish
     * permissions are requested so the reopened session reports login anew, and when the session
     * closes or the me-request fails, so the next login is reported.
     */
    private static boolean m_bLoginValue = false;
    /**
     * requestPublishPermissions asks for these only when the session lacks any of them.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    /**
     * True only if the session found a cached token (CREATED_TOKEN_LOADED) at the end of init;
     * native code reads it through Java_FBTokenLoaded.
     */
    private boolean m_bTokenLoaded = false;
    
    private telrerioFacebookHandler(){
    	
    }
    
    public static telrerioFacebookHandler getFbHandler() {
        if (sFBHandler != null)
        	return sFBHandler;
        sFBHandler = new telrerioFacebookHandler();
        return sFBHandler;
    }
    
    /**
     * Acts only when a session exists, is opened and the flag is clear. The flag is set before the
     * asynchronous request, so later state callbacks such as OPENED_TOKEN_UPDATED don't issue a
     * second request.
     */
    public void requestLogin() {
    	LOG.d(TAG, "requestLogin()");
   	 	
        // Check for an open session
        if (mCurrentSession != null) {
            if (mCurrentSession.isOpened() && !m_bLoginValue) {
            	m_bLoginValue = true;
            	
            	Request.executeMeRequestAsync(mCurrentSession,
                        new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// A null user (request error) is reported to native as a failure.
								if(user != null){
									// Application id read from the activity's manifest metadata.
									final String applicationId = Utility.getMetadataApplicationId(telrerioCocos2dxActivity.m_mainActivity);
									// Stays empty when the user record has no email property.
									String email = "";
									if(user.getProperty("email") != null) {
										email = user.getProperty("email").toString();
									}
									
									// The token is read from mCurrentSession when the callback
									// runs, not from the session captured when the request was
									// issued.
									nativeLoginSuccess(applicationId, mCurrentSession.getAccessToken(), user.getId(), user.getName(), email);
								} else {
									m_bLoginValue = false;
									nativeLoginFail();
								}
							}
                        	
                        });
            	
            	
            }
        } 
    }    
    
    /**
     * If the SDK classes can't be loaded, the NoClassDefFoundError is caught and the tracker and
     * session stay null. Afterwards requestLogin does nothing and realLoginProc reports
     * nativeLoginFail.
     */
    public void init() {
    	LOG.d(TAG, "init");
    	
        // Create the session tracker instance. We pass in our status callback so we hear about 
        // session open and close state changes.
    	try {
	        // No explicit session is passed and tracking starts at once, so the tracker follows
	        // the active session.
	        mSessionTracker = new SessionTracker(telrerioCocos2dxActivity.m_mainActivity, new Session.StatusCallback() {
	            @Override
	            public void call(final Session session, final SessionState state, final Exception exception) {
	            	switch(state)
					{
					// Reports failure, drops the cached token, then makes a fresh unopened session
					// the active one, so the next Java_FBLogin has a session to open.
					case CLOSED:
					case CLOSED_LOGIN_FAILED:
						m_bLoginValue = false;
						nativeLoginFail();
						
						// clear valid session
						mCurrentSession.closeAndClearTokenInformation();
						
						final String applicationId = Utility.getMetadataApplicationId(telrerioCocos2dxActivity.m_mainActivity);
						mSessionTracker.setSession(null);
						
						Session newSession = new Session.Builder(telrerioCocos2dxActivity.m_mainActivity).setApplicationId(applicationId).build();
						Session.setActiveSession(newSession);
						
						mCurrentSession = newSession;
						break;
					// Each of these states calls requestLogin, but it only acts once the session
					// is opened. CREATED and OPENING therefore pass through with no effect.
					case CREATED:
					case CREATED_TOKEN_LOADED:
					case OPENING:
					case OPENED:
					case OPENED_TOKEN_UPDATED:
						requestLogin();
						break;
					default:
						break;
					}
	            }
	        }, null, true);
    	} catch(NoClassDefFoundError e) {
			e.printStackTrace();
			return;
		}
        // Get the current session
    	mCurrentSession = mSessionTracker.getSession();
    	
    	// create a new session if the current session is null or closed
    	if( mCurrentSession == null || mCurrentSession.getState().isClosed() ) {
    		final String applicationId = Utility.getMetadataApplicationId(telrerioCocos2dxActivity.m_mainActivity);
    		mSessionTracker.setSession(null);
			
			Session newSession = new Session.Builder(telrerioCocos2dxActivity.m_mainActivity).setApplicationId(applicationId).build();
			Session.setActiveSession(newSession);
			mCurrentSession = newSession;
    	}
    	
    	SessionState status = mCurrentSession.getState();
    	// A cached token was loaded but the session is not opened yet.
    	if(status == SessionState.CREATED_TOKEN_LOADED) {
    		m_bTokenLoaded = true;
    	}
    }
    
    /**
     * A null session is reported as a failure. An unopened session starts the read-permission
     * login, whose result comes back through the tracker callback. An opened session goes straight
     * to requestLogin.
     */
    private void realLoginProc() {
    	LOG.d(TAG, "realLoginProc");
    	
        // Check for an open session
        if (mCurrentSession == null) {
        	// failed to get valid session
        	nativeLoginFail();
        } else if (!mCurrentSession.isOpened()) {
        	// call user login
            Session.OpenRequest openRequest = new Session.OpenRequest(telrerioCocos2dxActivity.m_mainActivity);
            if (openRequest != null) {
                openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                openRequest.setPermissions(Arrays.asList("email", "user_friends"));
                // Tries single sign-on first and falls back to a web login dialog.
                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                mCurrentSession.openForRead(openRequest);
            }
        } else {
            requestLogin();
        }
    }
    
    /**
     * Clearing the flag means that when the session reopens with the new permission, requestLogin
     * reports login to native code again. If the permission is already granted, nothing happens
     * and no native callback follows.
     */
    public void requestPublishPermissions() {
    	
    	if( mCurrentSession == null) return;
    	
		List<String> permissions = mCurrentSession.getPermissions();
	    if (!permissions.containsAll(PERMISSIONS)) {
	    	m_bLoginValue = false;
	    	mCurrentSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(telrerioCocos2dxActivity.m_mainActivity, PERMISSIONS));
	    }
    }
    
    /**
     * Sends a Graph DELETE on the request id as the path; the response is discarded.
     */
    public void deleteRequest(String inRequestId) {
    	if( mCurrentSession == null) return;
    	
    	Request request = new Request(mCurrentSession, inRequestId, null, HttpMethod.DELETE, new Request.Callback() {
    	    @Override
    	    public void onCompleted(Response resp) {

    	    }
    	});
    	Request.executeBatchAsync(request);
    }
	
    /**
     * Shows the requests dialog with frictionless sending off. A cancel exception or a result with
     * no "request" id maps to "F"/"Request cancelled", any other error maps to "F"/"Network
     * Error", and a returned id maps to "T"/"Request sent".
     */
    public void sendRequestDialog(String inMessage, String inFriendId, String inData) {
    	LOG.d("JNITest", "sendRequestDialog");
    	
    	if( mCurrentSession == null) return;
    	Bundle params = new Bundle();
        params.putString("frictionless", "0");
        params.putString("message", inMessage);
        params.putString("data", inData);
        params.putString("to", inFriendId);
        
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(telrerioCocos2dxActivity.m_mainActivity, mCurrentSession, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                            	nativeRequestComplete("F", "Request cancelled");
                            } else {
                            	nativeRequestComplete("F", "Network Error");
                            }
                        } else {
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                            	nativeRequestComplete("T", "Request sent");
                            } else {
                            	nativeRequestComplete("F", "Request cancelled");
                            }
                        }   
                    }
                })
                .build();
        
        requestsDialog.show();
    }

    public void receiveIncomingNotification() {
    	android.content.Intent intent = telrerioCocos2dxActivity.m_mainActivity.getIntent();
    	Uri intentUri = intent.getData();
        if (intentUri != null) {
            intentUri.getQueryParameter("request_ids");
        }
    }
    
    // JAVA - NATIVE
    public static void Java_FBLogin(){
    	// The login runs on the UI thread; its outcome reaches native code through
    	// nativeLoginSuccess or nativeLoginFail, not through a return value.
    	telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	telrerioFacebookHandler.getFbHandler().realLoginProc();	
            }
        });
    }
    
    /**
     * Runs on the caller's thread and returns false until init has found a cached token.
     */
    public static boolean Java_FBTokenLoaded() {
    	return getFbHandler().m_bTokenLoaded;
    }
    
    public static void Java_FBRequestWritePermissions(){
    	telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	telrerioFacebookHandler.getFbHandler().requestPublishPermissions();	
            }
        });
    }
    
    public static void Java_FBRemoveRequest(final String reqId) {
    	telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Both calls run in one UI-thread task; the permission request has no effect when
            	// publish_actions is already granted.
            	telrerioFacebookHandler.getFbHandler().deleteRequest(reqId);
            	telrerioFacebookHandler.getFbHandler().requestPublishPermissions();
            }
        });
    }
    
    public static void Java_FBSendRequest(final String msg, final String friend, final String addData) {
    	telrerioCocos2dxActivity.m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	telrerioFacebookHandler.getFbHandler().sendRequestDialog(msg, friend, addData);
            }
        });
    }
    
    
    // NATIVE - JAVA
	public static native void nativeLoginSuccess(String appID, String accessToken,  String userID, String userName, String email);
	/**
	 * Called from the close path and when the user request returns no user.
	 */
	public static native void nativeLoginFail();
	public static native void nativeRequestComplete(String succ, String retMsg);
}
