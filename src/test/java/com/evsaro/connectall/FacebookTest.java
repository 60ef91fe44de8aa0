/*
 * Drives the Facebook handler's static entry points (login, write permissions, app requests, token
 * loading) and compares the native calls it recorded with expected strings. An account is signed
 * in with Session.setAccount before any login that should succeed; without one, Session's login
 * fails. Tests that restart the activity rely on Session caching an opened token in
 * SharedPreferences, so the next start finds it.
 */
package com.evsaro.connectall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.facebook.SessionState;
import com.telrerio.telrerioSDK.sns.telrerioFacebookHandler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends AppTestBase
{
	@Before
	public void noCallsYet()
	{
		// Each test's expected list starts from nothing; the activity start records calls of its
		// own (see PlatformTest's first test), and these are dropped here.
		calls().clear();
	}
	
	/**
	 * Ends every expected success string: the id, name and email that the tests pass to
	 * Session.setAccount.
	 */
	private static final String ACCOUNT = ", 1001, Kim, kim@example.com)";
	
	private String loginSuccess()
	{
		// Reads the token from the live session, so call it only after a login has opened one.
		// Session makes a new random token at each fresh open, so the expected string can't be
		// fixed in advance.
		return "nativeLoginSuccess(000000000000000, " + Session.getActiveSession().getAccessToken() + ACCOUNT;
	}
	
	@Test
	public void loginPublishPermissionsAndRequests()
	{
		Session.setAccount("1001", "Kim", "kim@example.com");
		// No token has been cached yet, so nothing was loaded at start.
		assertFalse(telrerioFacebookHandler.Java_FBTokenLoaded());
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		telrerioFacebookHandler.Java_FBRequestWritePermissions();
		idle();
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("email", "user_friends", "publish_actions")));
		telrerioFacebookHandler.Java_FBSendRequest("Play with me", "2002", "gift");
		telrerioFacebookHandler.Java_FBRemoveRequest("1234567890");
		idle();
		// The permission update keeps the token, so the login and the update give two identical
		// success strings; the request reports once and the removal adds no entry.
		assertEquals(Arrays.asList(loginSuccess(), loginSuccess(), "nativeRequestComplete(T, Request sent)"), calls());
	}
	
	@Test
	public void loginWithoutAnAccountFailsAndLeavesANewSession()
	{
		Session failed = Session.getActiveSession();
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		assertEquals(Arrays.asList("nativeLoginFail()"), calls());
		// The failed session stays in CLOSED_LOGIN_FAILED while a fresh, unopened one has become
		// the active session.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, failed.getState());
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
	}
	
	@Test
	public void aSecondLoginOfAnOpenSessionReportsLoginOnce()
	{
		Session.setAccount("1001", "Kim", "kim@example.com");
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		// A second login on an already open session adds no second report.
		assertEquals(Arrays.asList(loginSuccess()), calls());
	}
	
	@Test
	public void aSessionClosedAfterLoginLogsInAgain()
	{
		Session.setAccount("1001", "Kim", "kim@example.com");
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		// Captured before closing, because closeAndClearTokenInformation nulls the token and the
		// next login makes a new one.
		String first = loginSuccess();
		Session.getActiveSession().closeAndClearTokenInformation();
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		// A failure report sits between the two successes.
		assertEquals(Arrays.asList(first, "nativeLoginFail()", loginSuccess()), calls());
	}
	
	@Test
	public void aFailedProfileRequestReportsFailureAndMayBeRetried() throws Exception
	{
		Session.setAccount("1001", "Kim", "kim@example.com");
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		controller.pause().stop().destroy();
		startAnew();
		calls().clear();
		// After the restart Session opens from the cached token without checking the account, so
		// with the account signed out the failure comes from a later step that needs it, such as
		// Request's account check.
		Session.setAccount(null, null, null);
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		assertEquals(Arrays.asList("nativeLoginFail()"), calls());
		Session.setAccount("1001", "Kim", "kim@example.com");
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		// The earlier failure stays in the list, because calls were cleared only before it.
		assertEquals(Arrays.asList("nativeLoginFail()", loginSuccess()), calls());
	}
	
	@Test
	public void aCachedTokenIsLoadedOnTheNextStartAndLogsIn() throws Exception
	{
		Session.setAccount("1001", "Kim", "kim@example.com");
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		String token = Session.getActiveSession().getAccessToken();
		controller.pause().stop().destroy();
		startAnew();
		// The new Session read the token that the first login stored.
		assertTrue(telrerioFacebookHandler.Java_FBTokenLoaded());
		calls().clear();
		telrerioFacebookHandler.Java_FBLogin();
		idle();
		// Opening with a loaded token keeps it rather than making a new one.
		assertEquals(token, Session.getActiveSession().getAccessToken());
		assertEquals(Arrays.asList(loginSuccess()), calls());
	}
	
	@Test
	public void aRequestWithoutLoginIsCancelled()
	{
		telrerioFacebookHandler.Java_FBSendRequest("Play with me", "2002", "gift");
		// Asserted without idle(): the cancellation is reported during the call itself.
		assertEquals(Arrays.asList("nativeRequestComplete(F, Request cancelled)"), calls());
	}
}
