/*
 * Runs sign-in, score submission and a failed request as the game sees them. report calls hs.a
 * from a separate thread, and waitForStart picks up each activity the host is asked to start,
 * which the test then builds with Robolectric. The first test cancels one sign-in, signs in on the
 * second report and expects SubmitScore to show score 7 with rank 1. The second test stops the
 * service before Login submits, so the request fails.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.wiyun.game.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The game reports a level: sign-in, submission and rank through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSubmissionTest {
	@Rule
	public final StubServerRule stub = new StubServerRule();
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(host);
		StubServerRule.signOut();
	}

	@Test
	public void reportedLevelIsSubmittedAfterSignInAndItsRankShown() throws Exception {
		// a cancelled sign-in drops its report, and the next report asks for a sign-in again
		report(5);
		// Cancelling this sign-in drops score 5, so the next report has to open Login again.
		ActivityController<Login> cancelled = Robolectric.buildActivity(Login.class, waitForStart()).setup();
		cancelled.get().findViewById(ResourceUtil.getViewId("wy_b_cancel")).performClick();
		cancelled.destroy();
		report(7);
		Intent next = waitForStart();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		ActivityController<Login> login = Robolectric.buildActivity(Login.class, next).setup();
		type(login.get(), "wy_et_username", "Alice");
		login.get().findViewById(ResourceUtil.getViewId("wy_b_submit")).performClick();

		// After sign-in the host is asked to start SubmitScore for the pending report.
		next = waitForStart();
		assertEquals(SubmitScore.class.getName(), next.getComponent().getClassName());
		assertEquals("Alice", AppContext.getCurrentUser().getUsername());
		login.destroy();

		ActivityController<SubmitScore> submit = Robolectric.buildActivity(SubmitScore.class, next).setup();
		TextView rank = submit.get().findViewById(ResourceUtil.getViewId("wy_tv_rank"));
		waitFor(() -> rank.length() > 0);
		// The shown score is 7, not 5, and no further start is queued, so the cancelled report was
		// never submitted.
		assertEquals("7", text(submit.get(), "wy_tv_score"));
		assertEquals("1", rank.getText().toString());
		assertNull(shadowOf(host).getNextStartedActivity());
		submit.destroy();
	}

	@Test
	public void failedRequestShowsTheServerErrorAndGivesTheFormBack() throws Exception {
		// The service is stopped before Login is built, so its first request fails.
		stub.service.stop();
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		type(login.get(), "wy_et_username", "Bob");
		login.get().findViewById(ResourceUtil.getViewId("wy_b_submit")).performClick();

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ResourceUtil.getString("wy_toast_server_error"), ShadowToast.getTextOfLatestToast());
		// After the failure the progress panel is gone and submit is enabled again, so the form
		// can be resent.
		assertEquals(View.GONE, login.get().findViewById(ResourceUtil.getViewId("wy_ll_progress_panel")).getVisibility());
		assertTrue(login.get().findViewById(ResourceUtil.getViewId("wy_b_submit")).isEnabled());
		login.destroy();
	}

	/** The game reports a score from its own thread. */
	private static void report(int score) throws InterruptedException {
		// join makes the call on hs.a return before the test goes on. Any activity start it causes
		// is still awaited by waitForStart.
		Thread game = new Thread(() -> hs.a("YOUR_LEADERBOARD_ID", score));
		game.start();
		game.join();
	}

	private Intent waitForStart() throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each waitForStart call yields
		// the next started activity.
		waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
		return started[0];
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResourceUtil.getViewId(id))).setText(text);
	}

	private static String text(Activity a, String id) {
		return ((TextView) a.findViewById(ResourceUtil.getViewId(id))).getText().toString();
	}
}
