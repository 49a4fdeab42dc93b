/*
 * Drives the account activities under Robolectric against the StubServerRule server: registration
 * through Login, switching and taking back accounts, binding and unbinding an email, changing
 * name, portrait and privacy settings, and the control panel's navigation. Each test builds
 * activities with Robolectric controllers, fills views found by resource name or ResIds, and
 * clicks. It then polls with waitFor until the asynchronous reply has finished the activity or
 * replaced AppContext's current user. setUp gives AppContext a started Activity before each test,
 * so screens and toasts have a context. The static helpers are shared, and signIn is also used by
 * AppScreensTest.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.wiyun.game.ScoreSubmissionTest.type;
import static com.wiyun.game.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.User;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the stand-in: sign-in, other accounts, profile and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * As a JUnit rule, the server's setup and teardown wrap every test method in this class.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		// A started Activity is used rather than the application; the control panel test falls
		// back to this Activity's started intents when the panel itself started nothing.
		AppContext.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void registersWithGenderAndPortraitThenSignsInAgainBySwitching() throws Exception {
		// Picking portrait button 3 must already give a non-empty avatar URL; the Login controller
		// comes back undestroyed so the user can be read first.
		ActivityController<Login> login = register("Alice", true, 3);
		User alice = AppContext.getCurrentUser();
		assertEquals("Alice", alice.getUsername());
		assertTrue(alice.getGender());
		assertFalse(alice.getAvatarUrl().isEmpty());
		login.destroy();
		// A second registration gives the switch screen exactly two accounts to list.
		register("Bob", false, 1).destroy();

		ActivityController<SwitchAccount> sw = Robolectric.buildActivity(SwitchAccount.class).setup();
		ListView list = sw.get().getListView();
		// The account list loads asynchronously, so clicking before both rows exist would hit an
		// empty adapter; position 0 must be the first registered player, as asserted after the
		// click.
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		waitFor(() -> sw.get().isFinishing());
		assertEquals("Alice", AppContext.getCurrentUser().getUsername());
		sw.destroy();
	}

	@Test
	public void withNoGalleryThePortraitFallsBackAndRegistrationGoesOn() throws Exception {
		// With activity checking on, starting an intent that no activity resolves throws, and
		// Login answers that with the no-gallery toast instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		click(login.get(), "wy_ib_portrait_5");
		assertEquals(ResourceUtil.getString("wy_toast_no_image_gallery"), ShadowToast.getTextOfLatestToast());
		type(login.get(), "wy_et_username", "Carol");
		click(login.get(), "wy_b_submit");
		waitFor(() -> login.get().isFinishing());
		// The avatar is still non-empty, so a fallback portrait replaced the gallery choice.
		assertFalse(AppContext.getCurrentUser().getAvatarUrl().isEmpty());
		login.destroy();
	}

	@Test
	public void aGalleryAnswerWithNoPictureFallsBackAndRegistrationGoesOn() throws Exception {
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		click(login.get(), "wy_ib_portrait_5");
		// Answers the gallery request with RESULT_OK and an empty Intent, so the result carries
		// neither a Uri nor a bitmap.
		shadowOf(login.get()).receiveResult(shadowOf(login.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		type(login.get(), "wy_et_username", "Carol");
		click(login.get(), "wy_b_submit");
		waitFor(() -> login.get().isFinishing());
		assertFalse(AppContext.getCurrentUser().getAvatarUrl().isEmpty());
		login.destroy();
	}

	@Test
	public void withBindingAskedRecoveryFollowsSignInAndThePendingActionResumesAfterIt() throws Exception {
		// With nobody signed in, runWhenLoggedIn holds the action instead of running it, which the
		// later check that it has not run relies on.
		StubServerRule.signOut();
		boolean[] resumed = new boolean[1];
		AppContext.runWhenLoggedIn(() -> resumed[0] = true);
		// prompt_binding makes Login start AccountRetrieval after signing in, checked through the
		// next started intent.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class,
				new Intent().putExtra("prompt_binding", true)).setup();
		type(login.get(), "wy_et_username", "Dan");
		click(login.get(), "wy_b_submit");
		waitFor(() -> login.get().isFinishing());
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(AccountRetrieval.class.getName(), next.getComponent().getClassName());
		login.destroy();

		ActivityController<AccountRetrieval> retrieval = Robolectric.buildActivity(AccountRetrieval.class, next).setup();
		// Signing in alone must not run the pending action while the recovery screen is still
		// open.
		assertFalse(resumed[0]);
		click(retrieval.get(), "wy_b_cancel");
		// The action runs only once recovery is left, here after cancel and the full pause, stop
		// and destroy sequence.
		retrieval.pause().stop().destroy();
		assertTrue(resumed[0]);
	}

	@Test
	public void bindsAnEmailThenSignsInAsItFromAnotherAccount() throws Exception {
		signIn("Alice");
		ActivityController<AccountRetrieval> retrieval = Robolectric.buildActivity(AccountRetrieval.class).setup();
		type(retrieval.get(), "wy_et_email", "alice@example.com");
		type(retrieval.get(), "wy_et_password", "secret");
		click(retrieval.get(), "wy_b_submit");
		// Both must hold: the screen finished and the refreshed current user reports isBound.
		waitFor(() -> retrieval.get().isFinishing() && AppContext.getCurrentUser().isBound());
		retrieval.destroy();
		// on a new device nobody is signed in: the account is taken back from Login
		StubServerRule.signOut();
		// Clearing the static session key too means the sign-in below cannot reuse the earlier
		// session.
		ApiClient.sessionKey = null;

		ActivityController<UseAnotherAccount> other = Robolectric.buildActivity(UseAnotherAccount.class,
				new Intent().putExtra("from_login", true)).setup();
		type(other.get(), "wy_et_username", "alice@");
		type(other.get(), "wy_et_password", "secret");
		click(other.get(), "wy_b_submit");
		// An address with no domain is rejected on the spot: the toast is read right after the
		// click, with no wait.
		assertEquals(ResourceUtil.getString("wy_toast_email_is_invalid"), ShadowToast.getTextOfLatestToast());
		type(other.get(), "wy_et_username", "alice@example.com");
		type(other.get(), "wy_et_password", "wrong");
		click(other.get(), "wy_b_submit");
		// A wrong password does reach the server, and its error text is shown as a toast, so the
		// test waits for it.
		waitFor(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
		type(other.get(), "wy_et_password", "secret");
		click(other.get(), "wy_b_submit");
		waitFor(() -> other.get().isFinishing());
		assertEquals("Alice", AppContext.getCurrentUser().getUsername());
		other.destroy();
	}

	@Test
	public void unbindsTheCurrentAccount() throws Exception {
		signIn("Alice");
		// Binds directly through ApiClient, then refetches user info so AppContext's current user
		// reflects the binding.
		ApiClient.bindUser("alice@example.com", null, "secret");
		ApiClient.fetchUserInfo(AppContext.getUserId());
		waitFor(() -> AppContext.getCurrentUser().isBound());

		ActivityController<UnbindAccount> unbind = Robolectric.buildActivity(UnbindAccount.class).setup();
		assertEquals("Current account: Alice", text(unbind.get(), ResIds.title));
		unbind.get().findViewById(ResIds.actionButton).performClick();
		// The action button unbinds; the test waits until the screen finishes and the refreshed
		// user is no longer bound.
		waitFor(() -> unbind.get().isFinishing() && !AppContext.getCurrentUser().isBound());
		unbind.destroy();
	}

	@Test
	public void changesMyNameRefusingEmptyAndUnchangedNames() throws Exception {
		signIn("Alice");
		ActivityController<ChangeMyName> name = Robolectric.buildActivity(ChangeMyName.class).setup();
		// Each pair is the input and the toast it must give: a single space counts as an empty
		// name, and the current name counts as unchanged.
		for (String[] c : new String[][] { { " ", "wy_toast_new_name_cannot_be_empty" },
				{ "Alice", "wy_toast_new_name_is_same_as_old" } }) {
			((EditText) name.get().findViewById(ResIds.editText1)).setText(c[0]);
			name.get().findViewById(ResIds.button1).performClick();
			assertEquals(ResourceUtil.getString(c[1]), ShadowToast.getTextOfLatestToast());
		}
		((EditText) name.get().findViewById(ResIds.editText1)).setText("Alicia");
		name.get().findViewById(ResIds.button1).performClick();
		waitFor(() -> name.get().isFinishing());
		name.destroy();
		// A fresh ChangeMyName shows the new name in textView1, so the change reached the current
		// user.
		assertEquals("Alicia", text(Robolectric.buildActivity(ChangeMyName.class).setup().get(), ResIds.textView1));
	}

	@Test
	public void changesMyPortraitFromAPictureThenResetsIt() throws Exception {
		signIn("Alice");
		ActivityController<ChangeMyPortrait> portrait = Robolectric.buildActivity(ChangeMyPortrait.class).setup();
		// Three rows: position 0 takes a photo, 1 picks a picture and 2 resets the portrait, as
		// the tests below use them.
		assertEquals(3, portrait.get().getListView().getAdapter().getCount());
		portrait.get().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(portrait.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked result carries an 8x8 bitmap under the "data" extra, which must end with a
		// non-empty avatar URL.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(portrait.get()).receiveResult(pick, Activity.RESULT_OK, picked);
		waitFor(() -> portrait.get().isFinishing() && !AppContext.getCurrentUser().getAvatarUrl().isEmpty());
		portrait.destroy();

		ActivityController<ChangeMyPortrait> reset = Robolectric.buildActivity(ChangeMyPortrait.class).setup();
		reset.get().getListView().performItemClick(null, 2, 2);
		// Resetting empties the avatar URL.
		waitFor(() -> reset.get().isFinishing() && AppContext.getCurrentUser().getAvatarUrl().isEmpty());
		reset.destroy();
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsCroppedThenItsFileRemoved() throws Exception {
		signIn("Alice");
		ActivityController<ChangeMyPortrait> portrait = Robolectric.buildActivity(ChangeMyPortrait.class).setup();
		portrait.get().getListView().performItemClick(null, 0, 0);
		Intent capture = shadowOf(portrait.get()).getNextStartedActivity();
		// The camera intent names the file to write through EXTRA_OUTPUT; the test creates that
		// file itself since no camera runs.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(photo.getPath());
		assertTrue(file.createNewFile());
		// recreate destroys and rebuilds the activity, so the photo Uri must be kept across the
		// rebuild for the crop below to use it.
		portrait.recreate();
		// The capture result, sent with request code 2 to the rebuilt activity, must start a crop
		// on the same Uri.
		portrait.get().onActivityResult(2, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(portrait.get()).getNextStartedActivity();
		assertEquals(photo, crop.getData());
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The crop result, request code 1, carries the bitmap; the photo file is already gone when
		// checked, before waiting for the upload.
		portrait.get().onActivityResult(1, Activity.RESULT_OK, cropped);
		assertFalse(file.exists());
		waitFor(() -> portrait.get().isFinishing() && !AppContext.getCurrentUser().getAvatarUrl().isEmpty());
		portrait.destroy();
	}

	@Test
	public void privacySettingsAreSavedAndShownAgain() throws Exception {
		signIn("Alice");
		ActivityController<PrivacyAndOtherSettings> privacy = Robolectric.buildActivity(PrivacyAndOtherSettings.class).setup();
		((CheckBox) privacy.get().findViewById(ResIds.searchableCheckBox)).setChecked(false);
		// leftButton saves the edited setting and finishes once the server replies.
		privacy.get().findViewById(ResIds.leftButton).performClick();
		waitFor(() -> privacy.get().isFinishing());
		privacy.destroy();

		// Keeps the old User object so the wait detects the refetch by identity rather than by
		// content.
		User before = AppContext.getCurrentUser();
		ApiClient.fetchUserInfo(AppContext.getUserId());
		waitFor(() -> AppContext.getCurrentUser() != before);
		PrivacyAndOtherSettings again = Robolectric.buildActivity(PrivacyAndOtherSettings.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(ResIds.searchableCheckBox)).isChecked());
		// The untouched show-online setting is still checked, so only the edited box changed.
		assertTrue(((CheckBox) again.findViewById(ResIds.showOnlineCheckBox)).isChecked());
		// nothing changed: the back button just leaves
		again.findViewById(ResIds.leftButton).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void controlPanelOpensEachScreenAndUnbindOnlyForABoundPlayer() throws Exception {
		signIn("Alice");
		// Unbound, the panel has six rows; once bound it has seven, the extra one opening
		// UnbindAccount.
		assertEquals(6, Robolectric.buildActivity(ControlPanel.class).setup().get().getListAdapter().getCount());
		ApiClient.bindUser("alice@example.com", null, "secret");
		ApiClient.fetchUserInfo(AppContext.getUserId());
		waitFor(() -> AppContext.getCurrentUser().isBound());

		ControlPanel panel = Robolectric.buildActivity(ControlPanel.class).setup().get();
		// the navigator follows the first test's application only
		AppContext.navigator.onActivityResumed(panel);
		ListView list = panel.getListView();
		Class<?>[] screens = { AccountRetrieval.class, ChangeMyName.class, ChangeMyPortrait.class, SwitchAccount.class,
				UnbindAccount.class, PrivacyAndOtherSettings.class, SearchUser.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Item ids come from the adapter so the click passes what a real tap would.
			list.performItemClick(null, i, list.getAdapter().getItemId(i));
			Intent next = shadowOf(panel).getNextStartedActivity();
			// Some rows start their screen from the context Activity set in setUp instead of the
			// panel, so that queue is checked next.
			if (next == null)
				next = shadowOf((Activity) AppContext.getContext()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	/** Registers through Login; gender true for female. */
	private static ActivityController<Login> register(String name, boolean female, int portrait) throws Exception {
		// Clicks gender and a portrait, types the name and submits; the controller is returned
		// undestroyed, so callers inspect the user and destroy it themselves.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		click(login.get(), female ? "wy_b_female" : "wy_b_male");
		click(login.get(), "wy_ib_portrait_" + portrait);
		type(login.get(), "wy_et_username", name);
		click(login.get(), "wy_b_submit");
		waitFor(() -> login.get().isFinishing());
		return login;
	}

	static void signIn(String name) throws Exception {
		// Registers and logs in through ApiClient with no screen; gender is always "F". The wait
		// needs both a new User object and the name, so signing in again as the current player
		// still waits for the new reply.
		User before = AppContext.getCurrentUser();
		ApiClient.register(name, "F");
		ApiClient.login(name);
		waitFor(() -> AppContext.getCurrentUser() != before && name.equals(AppContext.getCurrentUser().getUsername()));
	}

	private static void click(Activity a, String id) {
		// Ids are looked up by resource name through ResourceUtil.
		a.findViewById(ResourceUtil.getViewId(id)).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
