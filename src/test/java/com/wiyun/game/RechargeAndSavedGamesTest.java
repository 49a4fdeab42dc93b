/*
 * Drives the recharge screens and the saved-game dialogs under Robolectric against a
 * StubServerRule, whose replies each test releases one at a time through server.reply. Every test
 * first signs "ann" up, then moves the main looper on by hand with idle, so background requests
 * and the UI callbacks they post run in a fixed order. Service state such as paid orders and
 * stored games carries over from one screen to the next within a test. The choose, click, type,
 * tapRow and rowText helpers act on the last shown dialog or on views looked up by resource name,
 * so the order of calls decides which dialog a choose acts on.
 */
package com.wiyun.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.SavedGame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge (card, paid or not; web pages; history) and cloud saves against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndSavedGamesTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void signIn() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		server.signUp("ann", "F");
	}

	@Test
	public void cardOrderIsPolledUnpaidUntilTheTimeoutOrFulfilledWhenPaid_webOrderOpensItsPage() throws Exception {
		ActivityController<Recharge> c = Robolectric.buildActivity(Recharge.class).setup();
		Recharge a = c.get();
		// Releasing a reply is not enough on its own: idle(0) then runs what the main looper has
		// queued, so the screen holds its data before the first click.
		server.reply(81);
		idle(0);
		click(a, "wy_b_recharge_method");
		choose("Mobile card");
		// Fields are checked in a fixed order: with both fields empty only the card-number toast
		// shows, and the password toast comes up only once a number is typed.
		click(a, "wy_b_submit");
		assertEquals("Enter the card number", ShadowToast.getTextOfLatestToast());
		type(a, "wy_et_card_number", "12345678");
		click(a, "wy_b_submit");
		assertEquals("Enter the card password", ShadowToast.getTextOfLatestToast());
		type(a, "wy_et_password", "4321");
		click(a, "wy_b_select_face_value");
		choose("50 yuan");
		click(a, "wy_b_submit");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// another value after a cancel: the confirmation asks about that one
		click(a, "wy_b_select_face_value");
		choose("100 yuan");
		click(a, "wy_b_submit");
		// Cancelling the 50 yuan confirmation and picking 100 yuan makes the next confirmation
		// name the new value, not the old one.
		assertEquals("Is the card worth 100 yuan?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		choose("OK");
		server.reply(75);
		server.reply(80);
		// The order is never paid here, so the screen keeps polling. Each round moves the looper
		// clock on 5000 ms, releases one more reply and runs its callback, for at most 13 rounds
		// (65 s of looper time). The loop stops early once the progress panel hides, which leaves
		// the still-processing toast.
		for (int i = 0; i < 13 && a.progressPanel.getVisibility() == View.VISIBLE; i++) {
			idle(5000);
			server.reply(80);
			idle(0);
		}
		assertEquals(ResourceUtil.getString("wy_toast_recharge_still_processing"), ShadowToast.getTextOfLatestToast());

		click(a, "wy_b_submit");
		choose("OK");
		// The data of this reply is passed to markPaid, so the next poll finds this second order
		// paid and the screen finishes.
		String paid = (String) server.reply(75).data;
		server.reply(80);
		server.service.markPaid(paid);
		idle(5000);
		server.reply(80);
		idle(0);
		assertEquals(ResourceUtil.getString("wy_toast_recharge_fulfilled"), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		c.destroy();

		ActivityController<RechargeHistory> h = Robolectric.buildActivity(RechargeHistory.class).setup();
		server.reply(79);
		idle(0);
		// rowText builds each row from the adapter. The paid second order sits in row 0 and the
		// unpaid first one in row 1, so the newest order is listed first.
		assertEquals("Done", rowText(h.get().getListView(), 0, ResIds.RECHARGE_STATUS));
		assertEquals("Processing", rowText(h.get().getListView(), 1, ResIds.RECHARGE_STATUS));
		h.destroy();

		c = Robolectric.buildActivity(Recharge.class).setup();
		server.reply(81);
		idle(0);
		click(c.get(), "wy_b_recharge_method");
		choose("PayPal");
		// The PayPal method takes a typed value instead of card fields. Submitting starts
		// RechargeRedirect, and its url extra must point under the service's "pay/o" path.
		type(c.get(), "wy_et_paypal_recharge_value", "2");
		click(c.get(), "wy_b_submit");
		server.reply(78);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(RechargeRedirect.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").startsWith(server.service.url() + "pay/o"));
		// The redirect screen is built from the captured intent, so its WebView must load exactly
		// the url that Recharge passed.
		ActivityController<RechargeRedirect> r = Robolectric.buildActivity(RechargeRedirect.class, next).setup();
		assertEquals(next.getStringExtra("url"),
				shadowOf((WebView) r.get().findViewById(ResourceUtil.getViewId("wy_wv_recharge"))).getLastLoadedUrl());
		r.destroy();
		c.destroy();
	}

	@Test
	public void savedGameIsUploadedWithProgress_listedPageByPage_deletedAndLoaded() throws Exception {
		// a game's state of some kilobytes, sent in several chunks
		byte[] blob = "level=7 sun=150 ".repeat(500).getBytes("UTF-8");
		// The image extra is a real 4x4 PNG, encoded in memory.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent save = new Intent().putExtra("message", "Saving").putExtra("name", "first").putExtra("description", "day 7")
				.putExtra("blob", blob).putExtra("image", png.toByteArray());
		// Collects the "pending" extra of each progress broadcast. A broadcast without that extra
		// would record -1.
		List<Integer> pending = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pending.add(intent.getIntExtra("pending", -1));
			}
		}, new IntentFilter("com.wiyun.game.GAME_SAVING_PROGRESS"));
		ActivityController<SaveGameDialog> s = Robolectric.buildActivity(SaveGameDialog.class, save).setup();
		server.reply(74);
		// Polls up to 100 times at 20 ms of clock each, stopping as soon as the dialog finishes
		// after the upload.
		for (int i = 0; i < 100 && !s.get().isFinishing(); i++)
			idle(20);
		assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
		// the bar moves after each chunk sent, not only once the upload has ended
		assertTrue(pending.size() > 2 && pending.get(0) > 0 && pending.get(0) < s.get().progressBar.getMax());
		// The blob is 8000 bytes ("level=7 sun=150 " is 16 bytes, repeated 500 times). The last
		// broadcast must report 0 pending, and the bar must end full.
		assertEquals(0, (int) pending.get(pending.size() - 1));
		assertEquals(s.get().progressBar.getMax(), s.get().progressBar.getProgress());
		s.destroy();

		// one more than a page: the second page must follow the first, not repeat it
		for (int i = 1; i <= 25; i++) {
			// Together with "first" this makes 26 games, so the list needs two pages of 25.
			ApiClient.saveGame("slot" + i, "", blob, null);
			server.reply(74);
		}
		ActivityController<LoadGameDialog> c = Robolectric.buildActivity(LoadGameDialog.class).setup();
		LoadGameDialog d = c.get();
		server.reply(72);
		idle(100);
		assertEquals(25, d.getListAdapter().getCount());
		click(d, "wy_b_more_games");
		server.reply(72);
		idle(100);
		// The list runs oldest first: the first page holds "first" through slot24, and the second
		// page adds only slot25, at index 25.
		assertEquals(26, d.getListAdapter().getCount());
		assertEquals("slot25", ((SavedGame) d.getListAdapter().getItem(25)).getName());

		// Row 1 is slot1. Deleting it goes through a menu choice and an OK confirmation, and the
		// list then shrinks to 25 with slot2 moved up.
		tapRow(d.getListView(), 1);
		choose("Delete");
		choose("OK");
		server.reply(73);
		idle(100);
		assertEquals(25, d.getListAdapter().getCount());
		assertEquals("first", ((SavedGame) d.getListAdapter().getItem(0)).getName());
		assertEquals("slot2", ((SavedGame) d.getListAdapter().getItem(1)).getName());

		tapRow(d.getListView(), 0);
		choose("Load");
		// Choosing Load starts DownloadBlob. Building that activity from the intent runs the
		// download, after which the dialog finishes with RESULT_OK.
		Intent download = shadowOf(d).getNextStartedActivity();
		assertEquals(DownloadBlob.class.getName(), download.getComponent().getClassName());
		ActivityController<DownloadBlob> b = Robolectric.buildActivity(DownloadBlob.class, download).setup();
		for (int i = 0; i < 100 && !d.isFinishing(); i++)
			idle(20);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The result names a file, and its bytes must equal the uploaded blob exactly.
		assertArrayEquals(blob, Files.readAllBytes(new File(shadowOf(d).getResultIntent().getStringExtra("blob_file")).toPath()));
		b.destroy();
		c.destroy();
	}

	@Test
	public void savedGamesShowAndGoOnlyOnceTheListIsTold() throws Exception {
		ApiClient.saveGame("first", "", new byte[] { 1 }, null);
		server.reply(74);
		ApiClient.saveGame("second", "", new byte[] { 2 }, null);
		server.reply(74);
		// holdReplies is called before the dialog exists. replyOnUiThread then gets the list view
		// and the adapter's count getter, and both saved games must be in the adapter once it
		// returns.
		server.holdReplies();
		ActivityController<LoadGameDialog> c = Robolectric.buildActivity(LoadGameDialog.class).setup();
		LoadGameDialog d = c.get();
		server.replyOnUiThread(72, d.getListView(), d.getListAdapter()::getCount);
		assertEquals(2, d.getListAdapter().getCount());
		tapRow(d.getListView(), 1);
		choose("Delete");
		// Replies are held again before OK, so the delete reply also goes through replyOnUiThread
		// and the count drops from 2 to 1.
		server.holdReplies();
		choose("OK");
		server.replyOnUiThread(73, d.getListView(), d.getListAdapter()::getCount);
		assertEquals(1, d.getListAdapter().getCount());
		c.destroy();
	}

	/** Runs the main looper, moving its clock on by ms (a little real time too, for background work). */
	private static void idle(long ms) throws InterruptedException {
		// A nonzero step sleeps 20 ms of real time, then runs tasks due within the clock move. For
		// example, idle(5000) sleeps 20 ms and advances 5 s, while idle(0) only runs tasks that
		// are already due.
		Thread.sleep(ms == 0 ? 0 : 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** In the dialog or context menu shown last, the item or button with this text. */
	private static void choose(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView l = d.getListView();
		// List items are searched first and matched by String.valueOf. The list view is null for
		// dialogs that only have buttons.
		for (int i = 0; l != null && i < l.getCount(); i++) {
			if (text.equals(String.valueOf(l.getItemAtPosition(i)))) {
				l.performItemClick(null, i, 0);
				return;
			}
		}
		// Only the positive button is matched. A cancel has to click BUTTON_NEGATIVE directly, and
		// the looper is idled so the work the click posts runs before the next step.
		if (text.contentEquals(d.getButton(AlertDialog.BUTTON_POSITIVE).getText())) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		fail("no '" + text + "' in the last dialog");
	}

	private static void tapRow(ListView l, int position) {
		// getChildAt takes an index relative to the first visible row. The position is also passed
		// as the item id.
		l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
	}

	private static String rowText(ListView l, int position, int id) {
		// A fresh row view is built from the adapter, so rows that are not laid out on screen can
		// still be read.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResourceUtil.getViewId(id)).performClick();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResourceUtil.getViewId(id))).setText(text);
	}
}
