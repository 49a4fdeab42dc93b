/*
 * Checks the achievement screens: the all and unlocked tabs, the offline list kept by
 * AchievementCache, and the screen listing who unlocked an achievement. setUp signs out and
 * empties AchievementCache.achievements, so each test starts with nothing in memory. open builds
 * an activity, makes the server rule send a reply of the given type when one is asked for, and
 * idles the main looper so the reply is shown. Lists loaded online count one row more than their
 * achievements, while the offline list does not, as the counts asserted here show.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** AchievementList and AchievementAccomplishers against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AchievementListTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void setUp() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		StubServerRule.signOut();
		// Clearing the static cache keeps a list left by an earlier test from appearing offline.
		AchievementCache.achievements = null;
	}

	/**
	 * A type of 0 or less sends no reply, which is how the offline lists are opened.
	 */
	private <T extends BaseListActivity> T open(Class<T> c, Intent intent, int type) throws InterruptedException {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		if (type > 0)
			server.reply(type);
		// Idling runs the posted main-thread work, so the adapter holds the reply before open
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static View row(BaseListActivity a, int position) {
		// Builds the row straight from the adapter, so rows can be read without laying out the
		// ListView.
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void allAndUnlockedWithPointsAndTimesThenTheCachedListOffline() throws Exception {
		server.signUp("ann", "M");
		// One of three achievements is unlocked, so the Unlocked tab later shows one plus the
		// extra row.
		server.service.unlock("ann", "a2");

		AchievementList all = open(AchievementList.class, new Intent(), 39);
		assertEquals(3 + 1, all.getListAdapter().getCount());
		assertEquals("First Lawn", text(row(all, 0), ResIds.seller).getText().toString());
		// The locked first row hides its title view, while the unlocked row below shows it and its
		// points, 30, in summary.
		assertEquals(View.GONE, text(row(all, 0), ResIds.title).getVisibility());
		View survivor = row(all, 1);
		assertEquals("30", text(survivor, ResIds.summary).getText().toString());
		assertEquals(View.VISIBLE, text(survivor, ResIds.title).getVisibility());

		// the Unlocked tab
		all.findViewById(android.R.id.content).findViewWithTag("tab2").performClick();
		server.reply(40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 1, all.getListAdapter().getCount());
		assertEquals("Survivor", text(row(all, 0), ResIds.seller).getText().toString());

		StubServerRule.signOut();
		// After sign-out open sends no reply, so the three rows come from the cache filled online,
		// with no extra row and the badge hidden.
		AchievementList offline = open(AchievementList.class, new Intent(), 0);
		assertEquals(3, offline.getListAdapter().getCount());
		assertEquals(View.GONE, row(offline, 1).findViewById(ResIds.iconBadge).getVisibility());
	}

	@Test
	public void achievementsShowOnlyOnceTheListIsTold() throws Exception {
		server.signUp("ann", "M");
		// Replies are held so the test decides when the reply lands; replyOnUiThread gets the
		// ListView and the activity's getCount, and afterwards the adapter must already hold every
		// row.
		server.holdReplies();
		AchievementList all = Robolectric.buildActivity(AchievementList.class, new Intent()).setup().get();
		server.replyOnUiThread(39, all.getListView(), all::getCount);
		assertEquals(3 + 1, all.getListAdapter().getCount());
	}

	@Test
	public void afterARestartTheOfflineListShowsTheAchievementsLastSeenWithTheirPoints() throws Exception {
		server.signUp("ann", "M");
		open(AchievementList.class, new Intent(), 39);

		// a new process: nothing held in memory, nobody signed in
		AchievementCache.achievements = null;
		StubServerRule.signOut();
		AchievementList offline = open(AchievementList.class, new Intent(), 0);
		// The offline list fills asynchronously here, so the count is polled instead of read at
		// once.
		StubServerRule.waitFor(() -> offline.getListAdapter().getCount() == 3);
		assertEquals("Survivor", text(row(offline, 1), ResIds.seller).getText().toString());
		assertEquals("30", text(row(offline, 1), ResIds.summary).getText().toString());
	}

	@Test
	public void tappedAchievementListsThePlayersWhoUnlockedIt() throws Exception {
		server.signUp("bob", "M");
		server.signUp("ann", "M");
		server.service.unlock("bob", "a1");
		server.service.unlock("ann", "a1");
		// app_id selects which app's achievements are listed.
		AchievementList list = open(AchievementList.class, new Intent().putExtra("app_id", "garden"), 39);
		assertEquals(2 + 1, list.getListAdapter().getCount());

		// the navigator follows the first test's application only
		AppContext.navigator.onActivityResumed(list);
		// Clicking row 0 must start AchievementAccomplishers; open then reuses that intent and
		// answers reply type 41.
		shadowOf(list.getListView()).performItemClick(0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(AchievementAccomplishers.class.getName(), started.getComponent().getClassName());
		AchievementAccomplishers who = open(AchievementAccomplishers.class, started, 41);
		assertEquals("First Lawn", ((TextView) who.findViewById(ResIds.title)).getText().toString());
		assertEquals(2 + 1, who.getListAdapter().getCount());
		// The expected order matches the order of the unlock calls above.
		assertEquals("bob", text(row(who, 0), ResIds.title).getText().toString());
		assertEquals("ann", text(row(who, 1), ResIds.title).getText().toString());
	}
}
