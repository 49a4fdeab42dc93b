/*
 * Drives the forum screens of app "a1" under Robolectric, with StubServerRule answering and ann
 * signed up before each test. reply waits for a reply type, then idles the main looper so that UI
 * work posted for that reply runs. open records each controller for teardown and re-adds the
 * server's bus listener so that it comes last. row lays the ListView out at 480 by 4000 so that
 * real child views exist for clicks and long clicks. next checks which screen an activity started
 * before opening it.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.Topic;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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

/** The forum of app a1 against the stand-in: topics of each kind, posts page by page with replies, following. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Every controller made by open, destroyed in close in the order opened.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void signIn() throws InterruptedException {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		server.signUp("ann", "F");
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	/** Waits for the next reply of the given type, then runs what it posted to the UI thread. */
	private ApiResponse reply(int type) throws InterruptedException {
		ApiResponse r = server.reply(type);
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	private <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		opened.add(controller);
		// last to hear a reply, so what the screens posted for it is there to run
		EventBus.getInstance().removeActionListener(server.listener);
		EventBus.getInstance().addActionListener(server.listener);
		return controller.get();
	}

	/** The screen the activity asked to open, opened. */
	private <T extends Activity> T next(Activity from, Class<T> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the started intent targets c.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return open(c, intent);
	}

	private TopicList topics() throws InterruptedException {
		TopicList list = open(TopicList.class, new Intent().putExtra("app_id", "a1"));
		reply(55);
		return list;
	}

	private static View row(BaseListActivity a, int position) {
		ListView l = a.getListView();
		// Measure and layout create the children that getChildAt reads. Without them the list
		// would have no child views.
		l.measure(0, 0);
		l.layout(0, 0, 480, 4000);
		// Child indices start at the first visible position.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	private static void tap(BaseListActivity a, int position) {
		a.getListView().performItemClick(row(a, position), position, position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks the item titled title in the context menu shown. */
	private static void pick(String title) {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no item has that title.
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void topicsOfEachKindArePostedAndListedWithTheirIcons() throws Exception {
		TopicList list = topics();
		int[] buttons = { ResIds.button1, ResIds.button2, ResIds.button3, ResIds.button4 };
		// Kinds 0 to 3 use button1 to button4 in turn.
		for (int kind = 0; kind < 4; kind++) {
			list.findViewById(ResIds.actionButton).performClick();
			ComposeTopic compose = next(list, ComposeTopic.class);
			compose.findViewById(buttons[kind]).performClick();
			((TextView) compose.findViewById(ResIds.editText1)).setText("Topic " + kind);
			compose.findViewById(ResIds.button5).performClick();
			// A title with an empty body is refused.
			assertEquals("The topic cannot be empty", ShadowToast.getTextOfLatestToast());
			((TextView) compose.findViewById(ResIds.editText2)).setText("About " + kind);
			compose.findViewById(ResIds.button5).performClick();
			// The reply of type 56 closes ComposeTopic, and the reply of type 55 reloads the list.
			reply(56);
			assertTrue(compose.isFinishing());
			reply(55);
		}
		// Four topics plus one more row.
		assertEquals(5, list.getListAdapter().getCount());
		int[] icons = { DrawableIds.topicPraise, DrawableIds.topicIdea, DrawableIds.topicProblem, DrawableIds.topicQuestion };
		for (int i = 0; i < 4; i++) {
			View row = row(list, i);
			// Newest first: row 0 is "Topic 3", which was posted with button4 and shows
			// topicPraise.
			assertEquals("Topic " + (3 - i), text(row, ResIds.title));
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(ResIds.icon)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void topicsAndPostsShowOnlyOnceTheListIsTold() throws Exception {
		// The topic is posted before the list opens, so its first load already holds it.
		ApiClient.postTopic("a1", "Peas", "Where?", "idea");
		reply(56);
		server.holdReplies();
		TopicList list = open(TopicList.class, new Intent().putExtra("app_id", "a1"));
		server.replyOnUiThread(55, list.getListView(), list::getCount);
		assertEquals(2, list.getListAdapter().getCount());

		tap(list, 0);
		server.holdReplies();
		PostList posts = next(list, PostList.class);
		server.replyOnUiThread(57, posts.getListView(), posts::getCount);
		assertEquals(1, posts.getListAdapter().getCount());
	}

	@Test
	public void postsComePageByPageAndRepliesToTheTopicAndToAFloorShow() throws Exception {
		ApiClient.register("bob", "M");
		ApiClient.login("bob");
		reply(15);
		ApiClient.postTopic("a1", "Long", "Many replies", "question");
		ApiClient.getTopics("a1", 0);
		String topicId = ((Topic) ((List<?>) reply(55).data).get(0)).getId();
		// The topic's first post plus 25 replies makes the 26 rows of page 1, with the pager bar
		// hidden.
		for (int i = 1; i <= 25; i++)
			ApiClient.postReply("a1", topicId, "reply " + i);
		// Ann signs in again to read bob's topic.
		ApiClient.login("ann");
		reply(15);
		PostList posts = open(PostList.class, new Intent().putExtra("app_id", "a1").putExtra("topic_id", topicId)
				.putExtra("topic_title", "Long"));
		reply(57);
		assertEquals(26, posts.getListAdapter().getCount());
		assertEquals("#3", text(row(posts, 3), ResIds.primaryText));
		assertEquals(View.GONE, posts.findViewById(ResIds.pagerBar).getVisibility());

		// reply to the topic: it is the 26th, so a second page appears
		tap(posts, 0);
		pick("Reply to the first post");
		ComposeReply compose = next(posts, ComposeReply.class);
		((TextView) compose.findViewById(ResIds.editText1)).setText("reply 26");
		compose.findViewById(ResIds.button1).performClick();
		reply(58);
		reply(57);
		// The 27th post spills onto a second page, so the indicator reads "1/2".
		assertEquals("1/2", posts.pageIndicator.getText().toString());
		// Page 2 holds only the post numbered 26.
		posts.findViewById(ResIds.rightButton).performClick();
		reply(57);
		assertEquals(1, posts.getListAdapter().getCount());
		assertEquals("#26", text(row(posts, 0), ResIds.detailText));
		assertEquals("reply 26", text(row(posts, 0), ResIds.tertiaryText));
		assertEquals("2/2", posts.pageIndicator.getText().toString());

		// reply to floor 26: the reply goes to the same app and names the floor
		tap(posts, 0);
		pick("Reply to post #26");
		compose = next(posts, ComposeReply.class);
		assertEquals("a1", compose.getIntent().getStringExtra("app_id"));
		// No text is typed, yet the reply to floor 26 is listed with the prefix "Re post #26:".
		compose.findViewById(ResIds.button1).performClick();
		reply(58);
		reply(57);
		assertEquals(2, posts.getListAdapter().getCount());
		assertEquals("Re post #26:", text(row(posts, 1), ResIds.tertiaryText));
	}

	@Test
	public void aTopicIsFollowedFromTheListAndUnfollowedFromTheTopic() throws Exception {
		ApiClient.postTopic("a1", "Peas", "Where?", "idea");
		reply(56);
		TopicList list = topics();
		// Before following, the badge is gone.
		View badge = row(list, 0).findViewById(ResIds.badge);
		assertEquals(View.GONE, badge.getVisibility());
		// A long click opens the context menu that pick reads.
		row(list, 0).performLongClick();
		pick("Follow topic");
		reply(59);
		assertEquals("You follow this topic", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(ResIds.badge).getVisibility());

		tap(list, 0);
		PostList posts = next(list, PostList.class);
		assertEquals("Peas", String.valueOf(posts.getActionBar().getTitle()));
		// After following, the intent that opens PostList carries starred true.
		assertTrue(posts.getIntent().getBooleanExtra("starred", false));
		reply(57);
		tap(posts, 0);
		pick("Unfollow topic");
		reply(60);
		assertEquals("You no longer follow this topic", ShadowToast.getTextOfLatestToast());
		tap(posts, 0);
		pick("Follow topic");
		reply(59);
		assertNull(posts.findViewById(android.R.id.content).findViewWithTag(ImageLoader.class));
		tap(posts, 0);
		pick("Unfollow topic");
		reply(60);
		// The list screen is still open, and unfollowing from the topic hides its badge there too.
		assertEquals(View.GONE, row(list, 0).findViewById(ResIds.badge).getVisibility());
		// topics() opens a fresh list, and its first topic is no longer starred.
		assertFalse(((Topic) topics().topics.get(0)).isStarred());
	}
}
