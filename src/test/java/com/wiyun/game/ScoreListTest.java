/*
 * Builds leaderboard data by signing players up one after another, each submitting a score to
 * "lb". It then opens ScoreList from SubmitScore and checks ranks, paging, the friends and local
 * scopes, and the list shown while signed out. A plain Activity is the host context, so each
 * started intent is read from its shadow and built by hand. waitFor is given conditions to wait
 * on, because the requests finish on background work.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static com.wiyun.game.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.wiyun.game.data.LeaderboardEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard opened from a submitted score, against the stand-in with several players. */
@RunWith(RobolectricTestRunner.class)
public class ScoreListTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(host);
		// Each test starts signed out, and the signed-out test relies on that.
		StubServerRule.signOut();
	}

	/** A player signs in and scores; the player's id is given back. */
	private String play(String name, int score) throws InterruptedException {
		// Each sign-up switches the current user, so the last call to play leaves that player
		// signed in, and the id returned belongs to that player.
		server.signUp(name, "M");
		ApiClient.submitScore("lb", score, null, null, null);
		server.reply(13);
		return AppContext.getUserId();
	}

	private static String name(ListAdapter rows, int position) {
		return ((LeaderboardEntry) rows.getItem(position)).getUsername();
	}

	@Test
	public void scopesRankTheirPlayersWithMyRowAndPages() throws Exception {
		// Scores 1 to 26, plus bob with 500 and ann with 300, make 28 players, with bob ranked 1
		// and ann 2.
		for (int i = 1; i <= 26; i++)
			play("p" + i, i);
		String bob = play("bob", 500);
		ApiClient.listNeighbors(1, 1, 0); // bob's place becomes known to the service
		server.reply(22);
		play("ann", 300);
		ApiClient.addFriend(bob, "");
		server.reply(15);

		Intent next = new Intent(host, SubmitScore.class).putExtra("pending_score", new ScoreData("lb", 400));
		SubmitScore submit = Robolectric.buildActivity(SubmitScore.class, next).setup().get();
		// The rank text fills in only after the submission reply arrives, so the leaderboard
		// button is clicked after that.
		waitFor(() -> ((android.widget.TextView) submit.findViewById(ResourceUtil.getViewId("wy_tv_rank"))).length() > 0);
		submit.findViewById(ResourceUtil.getViewId("wy_b_open_leaderboard")).performClick();
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda keep the intent it read.
		waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
		ScoreList list = Robolectric.buildActivity(ScoreList.class, started[0]).setup().get();

		// everyone, today: my row (rank 2 of 28), then the first page of 25 and the load row
		waitFor(() -> list.getListAdapter().getCount() == 3 + 25 + 1);
		ListAdapter rows = list.getListAdapter();
		// Three rows come before the page, with ann's own row at index 1. The page starts at index
		// 3 with bob, and the 25th entry, at index 27, has rank 25.
		assertEquals("ann", name(rows, 1));
		assertEquals(2, ((LeaderboardEntry) rows.getItem(1)).getRank());
		assertEquals("bob", name(rows, 3));
		assertEquals(25, ((LeaderboardEntry) rows.getItem(27)).getRank());
		// Index 28 is the load row. Clicking it adds the remaining 3 players, so p1, with rank 28,
		// lands at 3 + 27 = 30 and a load row is still last.
		shadowOf(list.getListView()).performItemClick(28);
		waitFor(() -> list.getListAdapter().getCount() == 3 + 28 + 1);
		assertEquals("p1", name(list.getListAdapter(), 30));
		assertEquals(28, ((LeaderboardEntry) list.getListAdapter().getItem(30)).getRank());

		// Only bob, whom ann added as a friend, and ann appear in this scope, bob first.
		list.findViewById(ResIds.scopeFriends).performClick();
		waitFor(() -> list.getListAdapter().getCount() == 3 + 2 + 1);
		assertEquals("bob", name(list.getListAdapter(), 3));

		// The local scope reads the last known GPS location set here, and two players appear in
		// it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(1.01);
		here.setLongitude(1);
		shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		list.findViewById(ResIds.scopeLocal).performClick();
		waitFor(() -> list.getListAdapter().getCount() == 3 + 2 + 1);
		assertEquals("bob", name(list.getListAdapter(), 3));
		assertEquals("ann", name(list.getListAdapter(), 4));
	}

	@Test
	public void scoresShowOnlyOnceTheListIsTold() throws Exception {
		play("bob", 500);
		play("ann", 300);
		server.holdReplies();
		ScoreList list = Robolectric.buildActivity(ScoreList.class, new Intent(host, ScoreList.class).putExtra("leaderboard_id", "lb"))
				.setup().get();
		// The reply is released through replyOnUiThread with the adapter's rows() as the count.
		// The same 3 + 2 + 1 layout must then show, with bob first.
		server.replyOnUiThread(11, list.getListView(), () -> ((ScoreListAdapter) list.getListAdapter()).rows());
		waitFor(() -> list.getListAdapter().getCount() == 3 + 2 + 1);
		assertEquals("bob", name(list.getListAdapter(), 3));
	}

	@Test
	public void signedOutTheLeaderboardListsTheScoresReportedOnThisDeviceBestFirst() throws Exception {
		// Nobody is signed in. Two values go to "lb" and one to "other", and the list for "lb"
		// must hold only the two, best first: 340 in row 0 and 120 in row 1.
		hs.a("lb", 120);
		hs.a("lb", 340);
		hs.a("other", 999);
		AppContext.openLeaderboard("lb");
		// openLeaderboard starts ScoreList through the looper, so idling runs it before the host's
		// started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ScoreList list = Robolectric.buildActivity(ScoreList.class, shadowOf(host).getNextStartedActivity()).setup().get();

		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		View best = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("1. Me", ((TextView) best.findViewById(ResIds.itemName)).getText().toString());
		assertEquals("340", ((TextView) best.findViewById(ResIds.itemScore)).getText().toString());
		View next = list.getListAdapter().getView(1, null, list.getListView());
		assertEquals("120", ((TextView) next.findViewById(ResIds.itemScore)).getText().toString());
	}
}
