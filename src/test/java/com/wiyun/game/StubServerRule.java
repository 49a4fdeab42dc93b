package com.wiyun.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import stub.OnlineService;

/**
 * Starts the online-service stand-in (stubs/) on a free loopback port for one test and points the
 * SDK's server setting (system property wiyun.server) at it; stops it afterwards. Meanwhile an
 * ActionListener keeps the replies, for {@link #reply}.
 */
public class StubServerRule extends ExternalResource {
	public OnlineService service;
	public final BlockingQueue<ApiResponse> replies = new LinkedBlockingQueue<ApiResponse>();
	public final ActionListener listener = replies::add;

	@Override
	protected void before() throws Throwable {
		service = OnlineService.start();
		System.setProperty("wiyun.server", service.url());
		ApiClient.sessionKey = null;
		// nothing waits for a sign-in that an earlier test's report asked for
		AppContext.cancelPendingActions();
		EventBus.getInstance().addActionListener(listener);
	}

	@Override
	protected void after() {
		EventBus.getInstance().removeActionListener(listener);
		service.stop();
		System.clearProperty("wiyun.server");
		ApiClient.sessionKey = null;
	}

	/** Waits for the next reply of the given type. */
	public ApiResponse reply(int type) throws InterruptedException {
		return reply(type, 10);
	}

	public ApiResponse reply(int type, int seconds) throws InterruptedException {
		for (;;) {
			ApiResponse r = replies.poll(seconds, TimeUnit.SECONDS);
			assertNotNull("no reply of type " + type, r);
			if (r.type == type)
				return r;
		}
	}

	/** Registers the player and signs in as it. */
	public void signUp(String name, String gender) throws InterruptedException {
		ApiClient.register(name, gender);
		reply(2);
		ApiClient.login(name);
		reply(15);
	}

	/** No player is signed in. */
	public static void signOut() throws Exception {
		Field user = AppContext.class.getDeclaredField("currentUser");
		user.setAccessible(true);
		user.set(null, null);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10);
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
