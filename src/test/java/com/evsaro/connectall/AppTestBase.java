package com.evsaro.connectall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.telrerio.telrerioSDK.external.TapJoyManager;
import com.telrerio.telrerioSDK.sns.telrerioFacebookHandler;

import gamenative.NativeCalls;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as Android would; Robolectric keeps the app's static state between tests, so it is reset first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<AppActivity> controller;
	protected AppActivity app;
	
	@Before
	public void startApp() throws Exception
	{
		// Clears the Facebook account left by an earlier test.
		Session.setAccount(null, null, null);
		startAnew();
	}
	
	/** Starts AppActivity as in a new process, with the app's static state as it begins. */
	protected void startAnew() throws Exception
	{
		// Robolectric keeps static fields between tests, so each one is reset to how a new process
		// starts.
		setStatic(TapJoyManager.class, "m_bConnected", false);
		setStatic(telrerioFacebookHandler.class, "sFBHandler", null);
		setStatic(telrerioFacebookHandler.class, "m_bLoginValue", false);
		Session.setActiveSession(null);
		NativeCalls.CALLS.clear();
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		app = controller.get();
	}
	
	@After
	public void stopApp()
	{
		// A test may already have destroyed the activity itself.
		if (!app.isDestroyed())
			controller.pause().stop().destroy();
	}
	
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
	
	protected static List<String> calls()
	{
		return NativeCalls.CALLS;
	}
	
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	protected static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	/** Runs the main looper, to which background work posts, until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after about 5 seconds (500 rounds of 10 ms). The assert then fails with the
		// native calls so far.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(what + " in time; native calls: " + calls(), condition.getAsBoolean());
	}
	
	/** Waits for a native call that starts with the given text. */
	protected static void waitFor(final String call) throws InterruptedException
	{
		// Matches by prefix, so arguments that vary, like an order id, can be left out.
		waitUntil(call, () -> calls().stream().anyMatch(c -> c.startsWith(call)));
	}
}
