/*
 * Exercises ApiClient's request path through EventBus. Each call returns a request id, and the
 * matching ApiResponse reaches an EventListener and then an ActionListener registered for the
 * test. The ActionListener queues every response in done, and await drains that queue until the
 * wanted id appears. Both listeners record AppContext's user id, showing that AppContext switches
 * player between the two passes. listen registers them before each test and stopListening removes
 * them, since EventBus is a shared instance.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.wiyun.game.data.LoginSession;
import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiClient's request mechanism, against the online-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/** What the ActionListeners got, with the user id each listener pass saw in AppContext. */
	private final BlockingQueue<ApiResponse> done = new LinkedBlockingQueue<ApiResponse>();
	/**
	 * volatile because listener callbacks write these and the test method reads them, possibly on
	 * another thread.
	 */
	private volatile String userIdSeenFirst, userIdSeenLast;
	/**
	 * Request id of the portrait reset sent on the first login reply; 0 means none yet, so only
	 * one is ever sent.
	 */
	private volatile long sentOnLogin;

	private final EventListener first = new EventListener() {
		@Override
		public void onServerEvent(ApiResponse r) {
			userIdSeenFirst = AppContext.getUserId();
			// As Login does: a request sent while the login reply is handled needs its session.
			if (r.type == 7 && sentOnLogin == 0)
				sentOnLogin = ApiClient.resetPortrait();
		}
	};

	private final ActionListener last = new ActionListener() {
		@Override
		public void onServerEventDone(ApiResponse r) {
			userIdSeenLast = AppContext.getUserId();
			done.add(r);
		}
	};

	@Before
	public void listen() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		EventBus.getInstance().addEventListener(first);
		EventBus.getInstance().addActionListener(last);
	}

	@After
	public void stopListening() {
		EventBus.getInstance().removeEventListener(first);
		EventBus.getInstance().removeActionListener(last);
	}

	private ApiResponse await(long requestId) throws InterruptedException {
		// Waits up to 10 seconds per reply and fails on a null poll; a response taken for another
		// id is not put back.
		for (ApiResponse r; (r = done.poll(10, TimeUnit.SECONDS)) != null;)
			if (r.requestId == requestId)
				return r;
		throw new AssertionError("no reply to request " + requestId);
	}

	@Test
	public void replyCarriesItsIdParamsStatusAndParsedBodyAndReachesListenersAroundTheBookkeeping() throws Exception {
		long first = ApiClient.register("ann", "F");
		long second = ApiClient.register("bob", "M");
		// Ids grow with each request.
		assertTrue(second > first);
		ApiResponse r = await(first);
		// A register reply has type 2, repeats its request params, and carries the parsed body,
		// the name, as data.
		assertEquals(2, r.type);
		assertEquals("ann", r.getParam("username"));
		assertEquals(200, r.statusCode);
		assertEquals("ann", r.data);
		assertEquals("bob", await(second).getParam("username"));

		await(ApiClient.login("ann"));
		// The reset's reply not failing shows the request sent during the login reply carried the
		// new session.
		assertFalse(await(sentOnLogin).failed);
		ApiResponse login = await(ApiClient.login("bob"));
		assertFalse(login.failed);
		// A login reply's data is a LoginSession.
		String bob = ((LoginSession) login.data).getUserId();
		// EventListeners run before AppContext takes the new player, ActionListeners after.
		assertNotEquals(bob, userIdSeenFirst);
		assertEquals(bob, userIdSeenLast);
	}

	@Test
	public void errorStatusAndNoConnectionFailWithTheMessageToShow() throws Exception {
		await(ApiClient.register("ann", "F"));
		// Registering a taken name fails with 409 and the server's message as data.
		ApiResponse taken = await(ApiClient.register("ann", "F"));
		assertTrue(taken.failed);
		assertEquals(409, taken.statusCode);
		assertEquals("The name ann is taken.", taken.data);

		// With the server stopped, the failure reads as status 500 with the local server-error
		// string as its message.
		server.service.stop();
		ApiResponse down = await(ApiClient.login("ann"));
		assertTrue(down.failed);
		assertEquals(500, down.statusCode);
		assertEquals(ResourceUtil.getString("wy_toast_server_error"), down.data);
	}
}
