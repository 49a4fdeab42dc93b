/*
 * Checks how ResponseParser fills an ApiResponse for several reply types, and how EventBus hands
 * one response to its listeners. The parse helper sets type and status before parsing, because
 * both steer the result. For example, type 13 with status 200 gives a rank in totalCount, while a
 * 403 makes the same type fail and carry the body text as data. The bus test adds two event
 * listeners and one action listener to the shared EventBus. It then sends a type 15 response and a
 * type 7 response through both notify calls and checks the order of the recorded calls.
 */
package com.wiyun.game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wiyun.game.AppContext;
import com.wiyun.game.ResourceUtil;
import com.wiyun.game.data.LoginSession;
import com.wiyun.game.data.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parser's account and score cases, and the EventBus's order and propagate rule. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {
	private static ApiResponse parse(int type, int status, String body) {
		ApiResponse r = new ApiResponse();
		r.type = type;
		r.statusCode = status;
		ResponseParser.parseResponse(body, r);
		return r;
	}

	@Test
	public void parserReadsRegisterLoginScoreAndPlayer() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		assertEquals("Alice", parse(2, 200, "{\"user_id\":\"Alice\"}").data);

		LoginSession meta = (LoginSession) parse(7, 200, "{\"user_id\":\"u1\",\"session_key\":\"k1\"}").data;
		assertEquals("u1", meta.getUserId());
		assertEquals("k1", meta.getSessionKey());
		// Without a session_key the login reply counts as failed, and its data becomes the
		// server-error string rather than a LoginSession.
		ApiResponse noSession = parse(7, 200, "{\"user_id\":\"u1\"}");
		assertTrue(noSession.failed);
		assertEquals(ResourceUtil.getString("wy_toast_server_error"), noSession.data);

		assertEquals(3, parse(13, 200, "{\"rank\":3}").totalCount);

		User user = (User) parse(15, 200,
				"{\"user_id\":\"u1\",\"username\":\"Alice\",\"gender\":\"F\",\"point\":12}").data;
		assertEquals("u1", user.getId());
		assertEquals("Alice", user.getUsername());
		// A gender of "F" is read as true.
		assertTrue(user.getGender());
		assertEquals(12, user.getPoints());
		assertTrue(parse(15, 200, "{\"username\":\"nobody\"}").failed);

		ApiResponse refused = parse(13, 403, "Please sign in first.");
		assertTrue(refused.failed);
		assertEquals("Please sign in first.", refused.data);
	}

	@Test
	public void busDeliversInOrderUntilPropagateIsCleared() {
		final List<String> calls = new ArrayList<String>();
		EventListener first = r -> { calls.add("first"); r.propagate = r.type != 7; };
		EventListener second = r -> calls.add("second");
		ActionListener done = r -> calls.add("done");
		EventBus bus = EventBus.getInstance();
		bus.addEventListener(first);
		bus.addEventListener(second);
		bus.addActionListener(done);
		// The listeners are removed in finally because EventBus is one shared instance; if they
		// were left behind, they would hear the responses of other tests.
		try {
			for (int type : new int[] { 15, 7 }) {
				ApiResponse r = new ApiResponse();
				r.type = type;
				bus.notifyEventListeners(r);
				bus.notifyActionListeners(r);
			}
		} finally {
			bus.removeEventListener(first);
			bus.removeEventListener(second);
			bus.removeActionListener(done);
		}
		// For type 15 all three listeners run. For type 7 the first listener clears propagate, so
		// neither the second event listener nor the action listener runs.
		assertEquals(List.of("first", "second", "done", "first"), calls);
	}
}
