package com.wiyun.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.wiyun.game.data.Achievement;
import com.wiyun.game.data.LoginSession;
import com.wiyun.game.data.Bid;
import com.wiyun.game.data.ChallengeParticipant;
import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state: the host game's context, the signed-in player, actions waiting for a sign-in,
 * and the settings the screens read.
 */
public final class AppContext {
	private static Context context;

	private static String userId;
	private static User currentUser;
	private static boolean loggingIn;
	private static final List<Runnable> pendingActions = new ArrayList<Runnable>();
	private static int activityCount;


	private static boolean switchAccountDisabled;
	private static boolean cardRechargeDisabled;
	private static boolean alipayDisabled;
	private static boolean paypalDisabled;

	/** Requested orientation of the SDK's screens. */
	public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static int embeddedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static int purchaseOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static boolean fullscreen;
	/** True when the screens run on their own, outside the HomeV3 hub. */
	public static boolean standalone = true;
	public static ArrayList<User> boundUsers = new ArrayList<User>();
	/** Opens the SDK's screens. */
	public static final Navigator navigator = new Navigator();

	/** Also opens the image cache in the host's files folder, for every SDK screen. */
	public static void setContext(Context c) {
		context = c;
		CacheManager.init(c.getFilesDir());
	}

	public static Context getContext() {
		return context;
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getUsername() {
		return currentUser.getUsername();
	}

	public static boolean isLoggedIn() {
		return currentUser != null;
	}

	public static boolean isLoggingIn() {
		return loggingIn;
	}

	/**
	 * Bookkeeping between the EventListeners and the ActionListeners: a successful login (7) keeps
	 * the session and asks for the player (15); the player's own record (15) becomes the current user.
	 */
	public static void onResponse(ApiResponse response) {
		if (response.failed) {
			if (response.type == 7 || response.type == 15)
				loggingIn = false;
			return;
		}
		switch (response.type) {
			case 7: {
				LoginSession session = (LoginSession) response.data;
				userId = session.getUserId();
				ApiClient.sessionKey = session.getSessionKey();
				loggingIn = true;
				ApiClient.fetchUserInfo(userId);
				break;
			}
			case 15: {
				User user = (User) response.data;
				if (user.getId().equals(userId)) {
					currentUser = user;
					loggingIn = false;
				}
				break;
			}
			case 39: {
				// The achievements seen online are the ones AchievementList shows offline, after a
				// restart too.
				if ("0".equals(response.getParam("offset")) || AchievementCache.achievements == null)
					AchievementCache.achievements = new ArrayList<Achievement>();
				AchievementCache.achievements.addAll((List<Achievement>) response.data);
				AchievementCache.save(context);
				break;
			}
		}
	}

	/**
	 * Runs the action now when a player is signed in; else keeps it for resumePendingActions and
	 * opens Login.
	 */
	public static void runWhenLoggedIn(Runnable action) {
		synchronized (pendingActions) {
			if (!isLoggedIn()) {
				pendingActions.add(action);
				if (pendingActions.size() == 1)
					startActivity(new Intent(context, Login.class));
				return;
			}
		}
		action.run();
	}

	/** Starts an SDK screen from the host's context, on the UI thread. */
	static void startActivity(final Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}

	/** Runs the actions that waited for a sign-in. */
	public static void resumePendingActions() {
		List<Runnable> actions;
		synchronized (pendingActions) {
			actions = new ArrayList<Runnable>(pendingActions);
			pendingActions.clear();
		}
		for (Runnable r : actions)
			r.run();
	}

	/** Drops the actions that waited for a sign-in the player cancelled. */
	public static void cancelPendingActions() {
		synchronized (pendingActions) {
			pendingActions.clear();
		}
	}

	public static String formatScore(int score) {
		return String.valueOf(score);
	}

	/** Opens the leaderboard's scores (ScoreList). */
	public static void openLeaderboard(String leaderboardId) {
		Intent intent = new Intent(context, ScoreList.class);
		intent.putExtra("leaderboard_id", leaderboardId);
		startActivity(intent);
	}

	/**
	 * Brings the game's Activity back to the front with the accepted challenge in its Intent: the
	 * definition, the challenge and the player's entry in it, the score to beat, the bid and the
	 * challenge's blob (null when it has none).
	 */
	public static void launchChallenge(String definitionId, ChallengeParticipant participant, Bid bid, byte[] blob) {
		if (context instanceof Activity) {
			Intent intent = new Intent(context, context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("challenge_definition_id", definitionId);
			intent.putExtra("challenge_id", bid.getId());
			intent.putExtra("challenge_entry_id", participant.getId());
			intent.putExtra("challenge_score", bid.getScore());
			intent.putExtra("challenge_bid", bid.getBidPoint());
			intent.putExtra("challenge_blob", blob);
			startActivity(intent);
		}
	}

	public static void onActivityCreated() {
		activityCount++;
	}

	public static void onActivityDestroyed() {
		activityCount--;
	}

	/** Whether a provider of the Android location service is on. */
	public static boolean isLocationEnabled() {
		return !((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getProviders(true).isEmpty();
	}

	/** The device's last known place from the Android location service (any enabled provider), or null. */
	private static Location lastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null)
				return l;
		}
		return null;
	}

	public static boolean hasLocation() {
		return lastLocation() != null;
	}

	/** 0 while the place is unknown. */
	public static double getLatitude() {
		Location l = lastLocation();
		return l == null ? 0 : l.getLatitude();
	}

	public static double getLongitude() {
		Location l = lastLocation();
		return l == null ? 0 : l.getLongitude();
	}

	public static boolean isSwitchAccountDisabled() {
		return switchAccountDisabled;
	}

	public static boolean isCardRechargeDisabled() {
		return cardRechargeDisabled;
	}

	public static boolean isAlipayDisabled() {
		return alipayDisabled;
	}

	public static boolean isPaypalDisabled() {
		return paypalDisabled;
	}
}
