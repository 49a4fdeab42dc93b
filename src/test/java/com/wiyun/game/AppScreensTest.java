/*
 * Checks the store, a player's games and invitations, and sharing against the StubServerRule
 * server. Tests sign players in through AccountScreensTest.signIn, open screens with Robolectric,
 * tap rows and wait with waitFor for the asynchronous lists to fill. follow checks which activity
 * a screen started next and opens it with that same intent, so extras pass through as in the app.
 * setUp sets a started Activity as AppContext's context and calls Play.installMarket before each
 * test.
 */
package com.wiyun.game;

import static com.wiyun.game.AccountScreensTest.signIn;
import static com.wiyun.game.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedor.pvz.Play;
import com.wiyun.game.data.Download;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The app screens against the stand-in: the store, a player's games and invitations, sharing. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		AppContext.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		// The app detail test expects the installed market's link among its downloads.
		Play.installMarket();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Opens what a started: the next Activity it started, which must be c. */
	private static <T extends Activity> T follow(Activity a, Class<T> c) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return open(c, next);
	}

	private static View row(ListActivity a, int position) {
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	private static String row(ListActivity a, int position, int id) {
		View v = row(a, position);
		// An id of 0 reads the row itself as a TextView, as for message rows such as "No games
		// shared".
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	private static void tap(ListActivity a, int position) {
		a.getListView().performItemClick(null, position, position);
	}

	/** Bob shares the apps with ann, who is signed in then; her id. */
	private static String sharedWithAnn(String... apps) throws Exception {
		// Signs in three times: as ann to learn her id, as bob to share each app with her, then as
		// ann again so the caller acts as her.
		signIn("ann");
		String ann = AppContext.getUserId();
		signIn("bob");
		for (String app : apps)
			ApiClient.shareGame(app, "Try " + app, ann);
		signIn("ann");
		return ann;
	}

	@Test
	public void storePagesAndAppDetailShowsPriceScreenshotsAndDownloads() throws Exception {
		signIn("ann");
		StoreAppList popular = open(StoreAppList.class, new Intent().putExtra("catalog", "popular"));
		// The first page has 26 rows; tapping the last one, position 25, loads more and the list
		// grows to 28.
		waitFor(() -> popular.getListAdapter().getCount() == 26);
		assertEquals("Most popular", String.valueOf(popular.getActionBar().getTitle()));
		tap(popular, 25);
		waitFor(() -> popular.getListAdapter().getCount() == 28);
		assertEquals("Popular game 26", row(popular, 26, ResIds.title));

		StoreAppList five = open(StoreAppList.class, new Intent().putExtra("catalog", "five"));
		waitFor(() -> five.getListAdapter().getCount() == 1);
		tap(five, 0);
		AppDetail detail = follow(five, AppDetail.class);
		// The price arrives asynchronously, so it is polled.
		waitFor(() -> detail.priceView.getText().toString().equals("$1.99"));
		assertEquals("Fit the blocks.", detail.summaryView.getText().toString());

		// Tapping the second screenshot opens the full gallery with both screenshots, selected at
		// the same position.
		detail.screenshotGallery.performItemClick(null, 1, 1);
		FullImageGallery gallery = follow(detail, FullImageGallery.class);
		assertEquals(2, gallery.screenshots.size());
		assertEquals(1, ((Gallery) gallery.findViewById(ResIds.gallery)).getSelectedItemPosition());

		// the installed market's link, then the app's own download
		List<Intent> sent = new ArrayList<Intent>();
		LinearLayout links = (LinearLayout) detail.findViewById(ResIds.marketsLayout);
		for (int i = 0; i < links.getChildCount(); i++) {
			// Only children tagged with a Download are links; any others are skipped.
			if (links.getChildAt(i).getTag() instanceof Download) {
				links.getChildAt(i).performClick();
				sent.add(shadowOf(detail).getNextStartedActivity());
			}
		}
		assertEquals(2, sent.size());
		// The market link must go to the market's package, and the app's own download to a file
		// under the server's URL.
		assertEquals("market://details?id=com.velbedor.puzzle", sent.get(0).getDataString());
		assertEquals("com.android.vending", sent.get(0).getPackage());
		assertEquals(server.service.url() + "file/puzzle.apk", sent.get(1).getDataString());
	}

	@Test
	public void favouritesInvitationsAndTheAppPage() throws Exception {
		String ann = sharedWithAnn("garden", "puzzle");

		UserAppList mine = open(UserAppList.class, new Intent().putExtra("user_id", ann));
		assertEquals("My games", String.valueOf(mine.getActionBar().getTitle()));
		waitFor(() -> mine.getListAdapter().getCount() == 2);
		assertEquals(View.GONE, row(mine, 0).findViewById(ResIds.image3).getVisibility());
		// Tapping row 0 gives the context items below a row to act on.
		tap(mine, 0);
		// Context item 1 shows image3 on the row and item 2 hides it again.
		mine.onContextItemSelected(new RoboMenuItem(1));
		waitFor(() -> row(mine, 0).findViewById(ResIds.image3).getVisibility() == View.VISIBLE);
		mine.onContextItemSelected(new RoboMenuItem(2));
		waitFor(() -> row(mine, 0).findViewById(ResIds.image3).getVisibility() == View.GONE);

		// Context item 5 opens the game's Dashboard, whose first row leads to AppDetail with the
		// app id.
		mine.onContextItemSelected(new RoboMenuItem(5));
		Dashboard page = follow(mine, Dashboard.class);
		assertEquals("Garden Defence", ((TextView) page.findViewById(ResIds.title)).getText().toString());
		tap(page, 0);
		assertEquals("garden", follow(page, AppDetail.class).getIntent().getStringExtra("app_id"));

		mine.findViewById(android.R.id.content).findViewWithTag("tab2").performClick();
		// The invitations tab shows three rows for the two shared games.
		waitFor(() -> mine.getListAdapter().getCount() == 3);
		tap(mine, 0);
		// Context item 3 clears one invitation and item 4 the other, leaving only the empty
		// message.
		mine.onContextItemSelected(new RoboMenuItem(3));
		waitFor(() -> mine.getListAdapter().getCount() == 2);
		// the cleared invitation leaves the total too: no "Load more" row with nothing to load
		assertEquals("", row(mine, 1, 0));
		mine.onContextItemSelected(new RoboMenuItem(4));
		waitFor(() -> mine.getListAdapter().getCount() == 1);
		assertEquals("No games shared", row(mine, 0, 0));
	}

	@Test
	public void gamesAndInvitationsShowOnlyOnceTheListIsTold() throws Exception {
		String ann = sharedWithAnn("garden");
		// With replies held, replyOnUiThread answers each reply type itself with the ListView and
		// the activity's getCount; each tab must then show all its rows at once.
		server.holdReplies();
		UserAppList mine = open(UserAppList.class, new Intent().putExtra("user_id", ann));
		server.replyOnUiThread(32, mine.getListView(), mine::getCount);
		assertEquals(2, mine.getListAdapter().getCount());
		mine.findViewById(android.R.id.content).findViewWithTag("tab2").performClick();
		server.replyOnUiThread(34, mine.getListView(), mine::getCount);
		assertEquals(2, mine.getListAdapter().getCount());
	}

	@Test
	public void shareNeedsAFriendChosenAndTheFriendFindsTheInvitation() throws Exception {
		signIn("bob");
		String bob = AppContext.getUserId();
		signIn("ann");
		// Adding bob as ann's friend makes him the one friend the share screen lists.
		ApiClient.addFriend(bob, "");
		ShareGame share = open(ShareGame.class, new Intent().putExtra("app_id", "garden").putExtra("app_name", "Garden Defence"));
		waitFor(() -> share.getDataCount() == 1);
		// Sending with no friend selected only toasts and keeps the screen open.
		share.findViewById(ResIds.sendButton).performClick();
		assertEquals("Select at least one friend", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		tap(share, 0);
		share.findViewById(ResIds.sendButton).performClick();
		waitFor(share::isFinishing);
		assertEquals("Game shared", ShadowToast.getTextOfLatestToast());

		signIn("bob");
		// init_tab_id 2 opens the invitations tab directly.
		UserAppList bobs = open(UserAppList.class, new Intent().putExtra("user_id", bob).putExtra("init_tab_id", 2));
		waitFor(() -> bobs.getListAdapter().getCount() == 2);
		// The invitation row names the sender and the game, with the share's message below.
		assertEquals("ann recommends Garden Defence", row(bobs, 0, ResIds.text1));
		assertEquals("Come and play Garden Defence with me!", row(bobs, 0, ResIds.text3));
	}
}
