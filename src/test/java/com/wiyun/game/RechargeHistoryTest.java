/*
 * Opens RechargeHistory against a StubServerRule and checks the adapter rows. A signed-in player
 * with no orders gets a single message row, orders are listed newest first with their name and
 * status, and a long history ends with one extra row of empty text. open() builds the screen,
 * releases a reply and idles the main looper once, so each call returns a screen with its list
 * already loaded.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RechargeHistory against the stand-in: the signed-in player's orders, or the message row. */
@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
	}

	private RechargeHistory open() throws InterruptedException {
		RechargeHistory a = Robolectric.buildActivity(RechargeHistory.class).setup().get();
		server.reply(79);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheSignedInPlayersOrdersOrTheMessageRow() throws Exception {
		server.signUp("ann", "F");
		assertTrue(AppContext.isLoggedIn());

		RechargeHistory empty = open();
		// With no orders the adapter still holds one row, and that row is the message itself.
		assertEquals(1, empty.getListAdapter().getCount());
		assertEquals("No recharges yet",
				((TextView) empty.getListAdapter().getView(0, null, empty.getListView())).getText().toString());

		// Orders are created directly through ApiClient, each followed by the reply it waits on.
		ApiClient.createAlipayWapOrder(5f);
		server.reply(76);
		ApiClient.createPaypalOrder(2f);
		server.reply(78);
		RechargeHistory two = open();
		// Two orders plus the trailing row make 3. The PayPal order, created last, comes first.
		assertEquals(3, two.getListAdapter().getCount());
		View newest = two.getListAdapter().getView(0, null, two.getListView());
		assertEquals("PayPal", text(newest, ResIds.RECHARGE_NAME));
		assertEquals("Processing", text(newest, ResIds.RECHARGE_STATUS));
		assertEquals("Alipay", text(two.getListAdapter().getView(1, null, two.getListView()), ResIds.RECHARGE_NAME));

		// past 25 orders the whole history shows, with no "Load more" row (the screen asks for no further page)
		for (int i = 0; i < 24; i++)
			ApiClient.createAlipayWapOrder(1f);
		RechargeHistory all = open();
		assertEquals(27, all.getListAdapter().getCount());
		assertEquals("", ((TextView) all.getListAdapter().getView(26, null, all.getListView())).getText().toString());
	}

	@Test
	public void ordersShowOnlyOnceTheListIsTold() throws Exception {
		server.signUp("ann", "F");
		ApiClient.createPaypalOrder(2f);
		server.reply(78);
		server.holdReplies();
		RechargeHistory a = Robolectric.buildActivity(RechargeHistory.class).setup().get();
		// Replies are held while the screen is built and then released through replyOnUiThread.
		// The one order plus the trailing row must give 2.
		server.replyOnUiThread(79, a.getListView(), a::getCount);
		assertEquals(2, a.getListAdapter().getCount());
	}
}
