/*
 * Drives the people screens under Robolectric against StubServerRule: search, user page,
 * neighbours, conversations, threads and notices. setUp builds a plain host activity as
 * AppContext's context, so every screen these screens start is recorded on host's shadow, where
 * assertOpened reads it. Alice and Bob are registered and Bob is left signed in, while signIn
 * waits until the current user's name matches. Most helpers build rows through the adapter with no
 * convertView. hold long-presses the list's real children instead.
 */
package com.wiyun.game;

import static com.wiyun.game.ScoreSubmissionTest.type;
import static com.wiyun.game.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The people screens against the stand-in, with two players: Alice and Bob. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	@Rule
	public final StubServerRule server = new StubServerRule();
	/**
	 * AppContext's context, and so the activity whose started intents assertOpened consumes.
	 */
	private Activity host;
	private String alice;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(host);
		ApiClient.register("Alice", "F");
		signIn("Alice");
		// Alice's id is taken while she is signed in, for assertOpened and for sending to her.
		alice = AppContext.getUserId();
		ApiClient.register("Bob", "M");
		// Bob stays signed in for the tests.
		signIn("Bob");
	}

	@Test
	public void searchRefusesAnEmptyNameThenOpensTheMatchPage() throws Exception {
		uploadAlicePortrait();
		ActivityController<SearchUser> search = Robolectric.buildActivity(SearchUser.class).setup();
		// An empty name is refused with a toast.
		click(search.get(), "searchButton");
		assertEquals(ResourceUtil.getString("wy_toast_please_enter_searched_name"), ShadowToast.getTextOfLatestToast());
		type(search.get(), "searchInput", "ali");
		click(search.get(), "searchButton");
		ListView list = search.get().getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Alice", rowText(list, 0, "title"));
		// Waits until the avatar was read from a file, meaning Alice's uploaded portrait is shown
		// rather than a built-in one.
		waitFor(() -> portraitFile((ImageView) row(list, 0).findViewById(ResIds.avatar)) != null);
		list.performItemClick(null, 0, 0);
		assertOpened(UserDashboard.class, alice);
		search.destroy();
	}

	@Test
	public void foundPlayersAndMessagesShowOnlyOnceTheListIsTold() throws Exception {
		ActivityController<SearchUser> search = Robolectric.buildActivity(SearchUser.class).setup();
		type(search.get(), "searchInput", "ali");
		click(search.get(), "searchButton");
		ListView found = search.get().getListView();
		// The search's reply of type 62 is released on the UI thread with the list and the size of
		// results, then the count is checked at once.
		server.replyOnUiThread(62, found, search.get().results::size);
		assertEquals(1, found.getAdapter().getCount());
		search.destroy();

		ApiClient.sendMessage(alice, "Hi");
		// The message's own reply is awaited before replies are held for the screen.
		server.reply(66);
		server.holdReplies();
		ActivityController<MessageList> toAlice = Robolectric.buildActivity(MessageList.class,
				new Intent().putExtra("user_id", alice).putExtra("username", "Alice")).setup();
		ListView messages = toAlice.get().getListView();
		server.replyOnUiThread(64, messages, toAlice.get()::getCount);
		assertEquals(2, messages.getAdapter().getCount());
		type(toAlice.get(), "etMessage", "Hi again");
		click(toAlice.get(), "bSend");
		// The sent message's reply of type 66 adds a third row.
		server.replyOnUiThread(66, messages, toAlice.get()::getCount);
		assertEquals(3, messages.getAdapter().getCount());
		toAlice.destroy();
	}

	@Test
	public void userPageAddsAndRemovesAFriendAndOpensMessagesFriendsAndGames() throws Exception {
		uploadAlicePortrait();
		ActivityController<UserDashboard> page = Robolectric.buildActivity(UserDashboard.class,
				new Intent().putExtra("user_id", alice).putExtra("username", "Alice")).setup();
		ImageView portrait = page.get().findViewById(ResIds.image1);
		waitFor(() -> portraitFile(portrait) != null);
		TextView friend = page.get().findViewById(ResIds.friendButton);
		waitFor(() -> friend.getText().toString().equals(ResourceUtil.getString("wy_button_add_friend")));
		// The friend button asks for a note, and okButton sends it. The request is seen once a
		// server reply carries "Hello Alice" as its message parameter.
		friend.performClick();
		type(page.get(), "input", "Hello Alice");
		click(page.get(), "okButton");
		waitFor(() -> server.replies.stream().anyMatch(r -> "Hello Alice".equals(r.getParam("message"))));
		// The button now offers removal, and pressing it returns to the add label.
		waitFor(() -> friend.getText().toString().equals(ResourceUtil.getString("wy_button_remove_friend")));
		friend.performClick();
		waitFor(() -> friend.getText().toString().equals(ResourceUtil.getString("wy_button_add_friend")));

		click(page.get(), "messageButton");
		assertOpened(MessageList.class, alice);
		ListView rows = page.get().getListView();
		// List rows 0 and 1 open Alice's friend list and her games.
		rows.performItemClick(null, 0, 0);
		assertOpened(FriendList.class, alice);
		rows.performItemClick(null, 1, 1);
		assertOpened(UserAppList.class, alice);
		page.destroy();
	}

	@Test
	public void neighboursNearTheSetPlaceShowTheirDistanceAndWithoutAPlaceTheHint() throws Exception {
		ActivityController<NeighborList> nowhere = Robolectric.buildActivity(NeighborList.class).setup();
		// With no known location, the only row is the hint.
		assertEquals(ResourceUtil.getString("wy_label_cannot_locate_myself"),
				((TextView) row(nowhere.get().getListView(), 0)).getText().toString());
		nowhere.destroy();

		signIn("Alice");
		setLocation(48.86, 2.36);
		// Alice opens the neighbour list once at her place, and Bob's list later finds her there.
		Robolectric.buildActivity(NeighborList.class).setup().destroy();
		signIn("Bob");
		setLocation(48.85, 2.35);
		ActivityController<NeighborList> near = Robolectric.buildActivity(NeighborList.class).setup();
		ListView list = near.get().getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Alice", rowText(list, 0, "title"));
		// The points differ by 0.01 degrees in each direction: about 1.11 km north-south and 0.73
		// km east-west, roughly 1.33 km. The label is expected to show 1.3.
		assertEquals(String.format(ResourceUtil.getString("wy_label_now_from_me_x_kilometers"), 1.3), rowText(list, 0, "info"));
		list.performItemClick(null, 0, 0);
		assertOpened(UserDashboard.class, alice);
		near.destroy();
	}

	@Test
	public void conversationSendsOnlyTextAndReadingItMarksTheThreadRead() throws Exception {
		ActivityController<MessageList> toAlice = Robolectric.buildActivity(MessageList.class,
				new Intent().putExtra("user_id", alice).putExtra("username", "Alice")).setup();
		// Sending with an empty box adds nothing and shows no toast, so the list reaches only 2
		// rows.
		click(toAlice.get(), "bSend");
		type(toAlice.get(), "etMessage", "Hi there");
		click(toAlice.get(), "bSend");
		ListView sent = toAlice.get().getListView();
		waitFor(() -> sent.getAdapter().getCount() == 2);
		// The input is cleared after a send.
		assertEquals("", ((TextView) toAlice.get().findViewById(ResIds.etMessage)).getText().toString());
		assertNull(ShadowToast.getLatestToast());
		toAlice.destroy();
		// Sent after the screen is gone, so Alice finds two messages from Bob.
		ApiClient.sendMessage(alice, "Are you there?");

		String bob = AppContext.getUserId();
		signIn("Alice");
		ActivityController<MessageThreads> threads = Robolectric.buildActivity(MessageThreads.class).setup();
		ListView list = threads.get().getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bob", rowText(list, 0, "title"));
		// The unread icon shows on Bob's thread and turns INVISIBLE once the conversation has been
		// read, while the threads screen is still open.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(ResIds.icon).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent open = assertOpened(MessageList.class, bob);
		ActivityController<MessageList> fromBob = Robolectric.buildActivity(MessageList.class, open).setup();
		ListView messages = fromBob.get().getListView();
		waitFor(() -> messages.getAdapter().getCount() == 3);
		// oldest at the top, newest at the bottom
		assertEquals("Hi there", rowText(messages, 1, "tvContent"));
		assertEquals("Are you there?", rowText(messages, 2, "tvContent"));
		waitFor(() -> row(list, 0).findViewById(ResIds.icon).getVisibility() == View.INVISIBLE);
		fromBob.destroy();
		threads.destroy();
	}

	@Test
	public void noticesOpenWhereTheyPointAndClearOneOrAll() throws Exception {
		String bob = AppContext.getUserId();
		ApiClient.addFriend(alice, "Hello Alice");
		ApiClient.sendMessage(alice, "Hi");
		signIn("Alice");
		ActivityController<NoticeList> mine = Robolectric.buildActivity(NoticeList.class).setup();
		ListView list = mine.get().getListView();
		// Row 0 is the message notice and row 1 the friend request, which holds the note "Hello
		// Alice".
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(String.format(ResourceUtil.getString("wy_label_x_send_message_to_you"), "Bob"), rowText(list, 0, "title"));
		assertEquals("Hello Alice", rowText(list, 1, "detail"));
		list.performItemClick(null, 1, 1);
		ActivityController<FriendList> asking = Robolectric.buildActivity(FriendList.class, assertOpened(FriendList.class, alice)).setup();
		ListView askers = asking.get().getListView();
		// Waits until the row is a loaded friend row with a title.
		waitFor(() -> askers.getAdapter().getCount() == 1 && askers.getAdapter().getView(0, null, askers).findViewById(ResIds.title) != null);
		assertEquals("Bob", rowText(askers, 0, "title"));
		asking.destroy();
		// Opening a notice removes it: 3 rows become 2, then 1. The row left has no menu.
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertOpened(MessageList.class, bob);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(), hold(list, 0));
		mine.destroy();

		// Alice befriends Bob and writes twice, so Bob has 4 rows.
		ApiClient.addFriend(bob, "");
		ApiClient.sendMessage(bob, "One");
		ApiClient.sendMessage(bob, "Two");
		signIn("Bob");
		ActivityController<NoticeList> his = Robolectric.buildActivity(NoticeList.class).setup();
		ListView rows = his.get().getListView();
		waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals(String.format(ResourceUtil.getString("wy_label_x_accept_you"), "Alice"), rowText(rows, 2, "title"));
		rows.performItemClick(null, 2, 2);
		assertOpened(UserDashboard.class, alice);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		String clear = ResourceUtil.getString("wy_context_item_clear"), all = ResourceUtil.getString("wy_context_item_clear_all");
		// Row 0 offers clear and clear all. After one clear, row 0 offers only clear and row 1
		// offers nothing.
		assertEquals(Arrays.asList(clear, all), hold(rows, 0));
		pick(clear);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(clear), hold(rows, 0));
		assertEquals(Arrays.asList(), hold(rows, 1));
		his.destroy();
	}

	@Test
	public void noticesShowAndGoOnlyOnceTheListIsTold() throws Exception {
		ApiClient.addFriend(alice, "Hello Alice");
		ApiClient.sendMessage(alice, "Hi");
		signIn("Alice");
		server.holdReplies();
		ActivityController<NoticeList> mine = Robolectric.buildActivity(NoticeList.class).setup();
		ListView list = mine.get().getListView();
		// The notices reply of type 67 is released on the UI thread, and the 3 rows must be there
		// at once.
		server.replyOnUiThread(67, list, mine.get()::getCount);
		assertEquals(3, list.getAdapter().getCount());
		hold(list, 0);
		// Held again, so the clear's reply of type 68 waits until replyOnUiThread releases it.
		server.holdReplies();
		pick(ResourceUtil.getString("wy_context_item_clear"));
		// Runs the click that pick posted, so the clear request is sent.
		shadowOf(Looper.getMainLooper()).idle();
		server.replyOnUiThread(68, list, mine.get()::getCount);
		waitFor(() -> list.getAdapter().getCount() == 2);
		mine.destroy();
	}

	private static void signIn(String name) throws Exception {
		ApiClient.login(name);
		waitFor(() -> AppContext.getCurrentUser() != null && name.equals(AppContext.getCurrentUser().getUsername()));
	}

	/** Alice uploads a portrait of her own; Bob is signed in again. */
	private static void uploadAlicePortrait() throws Exception {
		signIn("Alice");
		ApiClient.uploadPortrait(ImageLoader.readBytes(ImageLoader.openResource(AppContext.getContext(),
				ResourceUtil.getDrawableId("wy_portrait_male_3"))));
		signIn("Bob");
	}

	/** The file the portrait shown was read from: the downloaded one, or null for a built-in one. */
	private static String portraitFile(ImageView view) {
		// getCreatedFromPath gives the file the bitmap was decoded from.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	private static void setLocation(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Sets the GPS provider's last known location on the shadow LocationManager of the current
		// context.
		shadowOf((LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private Intent assertOpened(Class<?> screen, String userId) {
		// Consumes host's next started intent and checks its screen and user_id.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(userId, next.getStringExtra("user_id"));
		return next;
	}

	/** Long-presses row position; the titles of the context menu shown (none: no menu). */
	private static List<String> hold(ListView list, int position) {
		// The dialog before the press, so a new menu can be told from an old one.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		List<String> titles = new ArrayList<>();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Counts items only when a new dialog is showing; otherwise the list stays empty.
		if (menu != before && menu.isShowing()) {
			ListView items = ((AlertDialog) menu).getListView();
			for (int i = 0; i < items.getCount(); i++)
				titles.add(String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()));
		}
		return titles;
	}

	private static void pick(String title) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks each item titled title. When none matches, nothing happens and no error is
		// raised.
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle())))
				items.performItemClick(null, i, i);
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResourceUtil.getViewId(id)).performClick();
	}

	private static View row(ListView list, int position) {
		// A fresh view from the adapter, built without layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, String id) {
		// The view id is resolved from its resource name.
		return ((TextView) row(list, position).findViewById(ResourceUtil.getViewId(id))).getText().toString();
	}
}
