package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import stub.OnlineService;

/**
 * Starts the online-service stand-in (stubs/) on a free loopback port for one test and points the
 * SDK's server setting (system property wiyun.server) at it; stops it afterwards. Meanwhile an
 * ActionListener keeps the replies, for {@link #reply}, and the first EventListener holds them back
 * when asked ({@link #holdReplies}).
 */
public class StubServerRule extends ExternalResource {
	public OnlineService service;
	public final BlockingQueue<ApiResponse> replies = new LinkedBlockingQueue<ApiResponse>();
	public final ActionListener listener = replies::add;
	private volatile CountDownLatch held;
	private final EventListener gate = r -> {
		CountDownLatch h = held;
		if (h != null) {
			try {
				h.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	};

	@Override
	protected void before() throws Throwable {
		service = OnlineService.start();
		System.setProperty("wiyun.server", service.url());
		ApiClient.sessionKey = null;
		// nothing waits for a sign-in that an earlier test's report asked for
		AppContext.cancelPendingActions();
		EventBus.getInstance().addEventListener(gate);
		EventBus.getInstance().addActionListener(listener);
	}

	@Override
	protected void after() {
		EventBus.getInstance().removeActionListener(listener);
		EventBus.getInstance().removeEventListener(gate);
		if (held != null)
			held.countDown();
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

	/** The screens hear no reply until {@link #replyOnUiThread}: a screen opened now keeps its lists as it made them. */
	public void holdReplies() {
		held = new CountDownLatch(1);
	}

	/**
	 * Lets the replies go and waits for the next of the given type, which the screens have handled
	 * by then. Until the UI thread runs, the rows the screen's lists give (rows) must still be those
	 * the list was last told of: a layout then would find the adapter changed without a notice. Then
	 * the UI thread runs.
	 */
	public ApiResponse replyOnUiThread(int type, ListView list, Callable<Integer> rows) throws Exception {
		if (held != null)
			held.countDown();
		held = null;
		ApiResponse r = reply(type);
		assertEquals("rows changed before the list was told", list.getCount(), (int) rows.call());
		shadowOf(Looper.getMainLooper()).idle();
		return r;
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
