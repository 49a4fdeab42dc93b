/*
 * Runs challenge flows end to end through ApiClient and the screens, with StubServerRule
 * answering. Two players are registered, and ann sends bob a challenge whose bid is chosen in
 * BidPicker. Bob then meets it in ChallengeList, ChallengeDetail and ChallengeHistoryList. Each
 * ApiClient call is followed by reply(type), which waits for the server's reply of that numeric
 * type. Screens that fill in the background are polled with waitFor. setUp leaves ann signed in,
 * and signIn switches the current player.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.wiyun.game.data.PendingChallenge;
import com.wiyun.game.event.ApiResponse;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Challenges against the stand-in, with two players: bob is challenged by ann. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	/**
	 * A fresh rule for each test.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	private String bob;

	@Before
	public void twoPlayers() throws Exception {
		// The context must be set before the first ApiClient call.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		ApiClient.register("bob", "M");
		reply(2);
		signIn("bob");
		// Bob's id is taken while he is signed in, because ann later addresses him by it.
		bob = AppContext.getUserId();
		ApiClient.register("ann", "F");
		reply(2);
		// Ends with ann signed in, so sendToBob acts as ann.
		signIn("ann");
	}

	private void signIn(String name) throws Exception {
		ApiClient.login(name);
		reply(15);
		// Confirms the current player has switched before the test goes on.
		assertEquals(name, AppContext.getUsername());
	}

	private ApiResponse reply(int type) throws InterruptedException {
		return server.reply(type, 30);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		StubServerRule.waitFor(condition, 30);
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResourceUtil.getViewId(id)).performClick();
		// Runs whatever the click posted to the main looper before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResourceUtil.getViewId(id))).setText(text);
	}

	/** Ann challenges bob, a friend, with a bid of 20 after BidPicker refused 500 (above 100). */
	private SendChallenge sendToBob() throws Exception {
		// Making bob a friend is what puts him in SendChallenge's friend list, as the wait for one
		// friend shows.
		ApiClient.addFriend(bob, "");
		reply(15);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SendChallenge.class).putExtra("def_id", "d1")
				.putExtra("score", 1200).putExtra("leaderboard_id", "lb1").putExtra("blob", new byte[] { 7, 8 });
		SendChallenge send = Robolectric.buildActivity(SendChallenge.class, start).setup().get();
		// Waits until the friends are loaded and the progress panel is no longer visible.
		waitFor(() -> send.friends.size() == 1 && send.progressPanel.getVisibility() != android.view.View.VISIBLE);
		send.getListView().performItemClick(null, 0, 0);
		assertTrue(send.selectedUsers.containsKey(bob));

		click(send, "wy_b_bet");
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		// BidPicker is started with a minimum bid of 5.
		assertEquals(5, pick.intent.getIntExtra("min", 0));
		BidPicker picker = Robolectric.buildActivity(BidPicker.class, pick.intent).setup().get();
		type(picker, "bid_input", "500");
		click(picker, "btn_bid");
		assertEquals("The bid is above the maximum", ShadowToast.getTextOfLatestToast());
		// The refused bid shows a toast and leaves the picker open, so a second value can be
		// typed.
		assertFalse(picker.isFinishing());
		type(picker, "bid_input", "20");
		click(picker, "btn_bid");
		assertTrue(picker.isFinishing());
		// The picker's result is delivered to send by hand, keyed by the request intent pick
		// carries.
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(20, send.bet);

		click(send, "wy_b_send");
		assertFalse(reply(51).failed);
		// send closes itself once the send succeeds, and then the "Challenge sent" toast is the
		// latest.
		waitFor(send::isFinishing);
		assertEquals("Challenge sent", ShadowToast.getTextOfLatestToast());
		return send;
	}

	@Test
	public void sendsAChallengeToAFriendWithTheBidPicked() throws Exception {
		sendToBob();
		signIn("bob");
		// Drops the replies gathered so far, so the next reply(44) comes from this call.
		server.replies.clear();
		ApiClient.getPendingChallenges("garden", 0);
		List<?> pending = (List<?>) reply(44).data;
		assertEquals(1, pending.size());
		assertEquals(20, ((PendingChallenge) pending.get(0)).getBid().getBidPoint());
		assertEquals("ann", ((PendingChallenge) pending.get(0)).getBid().getUsername());
	}

	private <T extends Activity> T open(Class<T> c, Intent start) throws Exception {
		// setClass fixes the component to c, whatever the intent held before.
		T a = Robolectric.buildActivity(c, start.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
		// the navigator follows the first test's application only
		AppContext.navigator.onActivityResumed(a);
		return a;
	}

	private static android.view.View row(android.app.ListActivity a, int position) {
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theChallengedPlayerSeesItPendingThenItsResult() throws Exception {
		sendToBob();
		signIn("bob");
		Intent garden = new Intent().putExtra("app_id", "garden");
		ChallengeList pending = open(ChallengeList.class, garden);
		// Two rows, the first being ann's challenge.
		waitFor(() -> pending.getListAdapter().getCount() == 2);
		assertEquals("Challenge from ann", text(row(pending, 0), ResIds.subtitleText));
		assertEquals("Bid: 20", text(row(pending, 0), ResIds.pointsText));

		// Bob's 1500 is set against the 1200 that ann sent. The test then expects a gain of +20,
		// the bid, and 120 points for bob.
		server.service.finishChallenge("bob", 1500);
		// the Results tab
		ChallengeList results = pending;
		// Tabs are found by their view tags, "tab2" here.
		results.findViewById(android.R.id.content).findViewWithTag("tab2").performClick();
		waitFor(() -> results.getListAdapter().getCount() == 2);
		android.view.View stats = row(results, 0);
		assertEquals("1", text(stats, ResIds.descriptionText));
		assertEquals("0", text(stats, ResIds.pointsText));
		assertEquals("+20", text(stats, ResIds.gainText));
		assertEquals("Balance: +20", text(stats, ResIds.balanceText));
		ApiClient.fetchUserInfo(bob);
		reply(15);
		assertEquals(120, AppContext.getCurrentUser().getPoints());
	}

	/** The latest start of the screen c. */
	private static Intent started(Activity from, Class<?> c) {
		Intent found = null;
		// Drains every intent the activity started and keeps the first whose component is c.
		// Starts of other screens are consumed as well.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (found == null && c.getName().equals(i.getComponent().getClassName()))
				found = i;
		assertNotNull(c.getSimpleName() + " not started", found);
		return found;
	}

	/** The pending challenge's page, opened from the list as the player does. */
	private ChallengeDetail openPending() throws Exception {
		ChallengeList list = open(ChallengeList.class, new Intent().putExtra("app_id", "garden"));
		waitFor(() -> list.getListAdapter().getCount() > 1);
		list.getListView().performItemClick(null, 0, 0);
		ChallengeDetail detail = open(ChallengeDetail.class, started(list, ChallengeDetail.class));
		// Waits until the app info is loaded and the container holds its one child.
		waitFor(() -> detail.appInfo != null && detail.container.getChildCount() == 1);
		return detail;
	}

	private static void press(ChallengeDetail detail, int button) {
		row(detail, 1).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void acceptingDownloadsTheBlobAndHandsTheChallengeToTheGame() throws Exception {
		sendToBob();
		signIn("bob");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The game activity becomes the context, so the hand-off's launch is recorded on its
		// shadow.
		AppContext.setContext(game);
		ChallengeDetail detail = openPending();
		// For the challenged player the page has 5 rows, with accept shown and cancel gone.
		assertEquals(5, detail.getListAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, row(detail, 1).findViewById(ResIds.acceptButton).getVisibility());
		assertEquals(android.view.View.GONE, row(detail, 1).findViewById(ResIds.cancelButton).getVisibility());

		press(detail, ResIds.storeButton);
		assertEquals("Garden Defence", started(detail, AppDetail.class).getStringExtra("app_name"));

		press(detail, ResIds.acceptButton);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started DownloadBlob is built from its own intent so that its work runs.
		Robolectric.buildActivity(DownloadBlob.class, started(detail, DownloadBlob.class)).setup();
		// A one-element array, so the lambda below can store the intent it finds.
		Intent[] launched = new Intent[1];
		// Pulls the game's started intents until one targets the plain Activity class, that is,
		// the game itself.
		waitFor(() -> (launched[0] = shadowOf(game).getNextStartedActivity()) != null
				&& launched[0].getComponent().getClassName().equals(Activity.class.getName()));
		assertEquals(1200, launched[0].getIntExtra("challenge_score", 0));
		assertEquals(20, launched[0].getIntExtra("challenge_bid", 0));
		// The blob is the {7, 8} that sendToBob attached.
		assertEquals("[7, 8]", java.util.Arrays.toString(launched[0].getByteArrayExtra("challenge_blob")));
	}

	@Test
	public void theChallengedPlayerWithdrawsAndTheSenderCancels() throws Exception {
		sendToBob();
		// Two challenges are sent, so one is still pending after bob withdraws from the other.
		sendToBob();
		signIn("bob");
		ChallengeDetail detail = openPending();
		press(detail, ResIds.withdrawButton);
		// After the withdrawal the page drops from 5 rows to 4.
		waitFor(() -> detail.getListAdapter().getCount() == 4);
		server.replies.clear();
		ApiClient.getPendingChallenges("garden", 0);
		assertEquals(1, ((List<?>) reply(44).data).size());

		signIn("ann");
		ChallengeHistoryList mine = open(ChallengeHistoryList.class, new Intent().putExtra("app_id", "garden")
				.putExtra("challenge_defid", "d1").putExtra("init_tab_id", 1));
		waitFor(() -> mine.getListAdapter().getCount() == 4);
		mine.getListView().performItemClick(null, 1, 1);
		ChallengeDetail sent = open(ChallengeDetail.class, started(mine, ChallengeDetail.class));
		waitFor(() -> sent.appInfo != null);
		// For the sender, accept is gone and cancel can be pressed.
		assertEquals(android.view.View.GONE, row(sent, 1).findViewById(ResIds.acceptButton).getVisibility());
		press(sent, ResIds.cancelButton);
		waitFor(() -> sent.getListAdapter().getCount() == 4 && sent.container.getChildCount() == 1);
		signIn("bob");
		server.replies.clear();
		ApiClient.getPendingChallenges("garden", 0);
		// Once ann cancels, bob has nothing pending.
		assertTrue(((List<?>) reply(44).data).isEmpty());
	}

	@Test
	public void historyShowsOnlyOnceTheListIsTold() throws Exception {
		// The challenge is sent straight through ApiClient with no blob, and no screen is
		// involved.
		ApiClient.sendChallenge("d1", "", bob, 1200, 20, null);
		assertFalse(reply(51).failed);
		server.service.finishChallenge("bob", 900);
		signIn("bob");
		// Holds replies, so replyOnUiThread releases the reply of type 47 together with the list
		// view and its count. The adapter count is then checked without waiting.
		server.holdReplies();
		ChallengeHistoryList all = open(ChallengeHistoryList.class, new Intent().putExtra("app_id", "garden")
				.putExtra("challenge_defid", "d1"));
		server.replyOnUiThread(47, all.getListView(), all::getCount);
		assertEquals(3, all.getListAdapter().getCount());
	}

	@Test
	public void historyShowsAllResultsAndTheSendersOwn() throws Exception {
		sendToBob();
		server.service.finishChallenge("bob", 900);
		signIn("bob");
		Intent history = new Intent().putExtra("app_id", "garden").putExtra("challenge_defid", "d1")
				.putExtra("challenge_defname", "Beat my level");
		ChallengeHistoryList all = open(ChallengeHistoryList.class, history);
		// The action bar title comes from the challenge_defname extra.
		assertEquals("Beat my level", String.valueOf(all.getActionBar().getTitle()));
		waitFor(() -> all.getListAdapter().getCount() == 3);
		assertEquals("From ann", text(row(all, 1), ResIds.subtitleText));
		// Bob's 900 is below ann's 1200, so his row reads -20 and ann's row in her Mine tab reads
		// +20.
		assertEquals("-20", text(row(all, 1), ResIds.pointsText));

		signIn("ann");
		// the Mine tab
		ChallengeHistoryList mine = open(ChallengeHistoryList.class, history);
		// Takes the reply the screen asked for on open before switching to tab1.
		reply(47);
		mine.findViewById(android.R.id.content).findViewWithTag("tab1").performClick();
		waitFor(() -> mine.getListAdapter().getCount() == 3);
		assertEquals("To bob", text(row(mine, 1), ResIds.subtitleText));
		assertEquals("+20", text(row(mine, 1), ResIds.pointsText));
	}
}
