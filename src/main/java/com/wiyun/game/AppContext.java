package com.wiyun.game;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.wiyun.game.data.AppMeta;
import com.wiyun.game.data.NeighborItem;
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
	private static NeighborItem currentUser;
	private static boolean loggingIn;
	private static final List<Runnable> pendingActions = new ArrayList<Runnable>();

	/** Requested orientation of the SDK's screens. */
	public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static int embeddedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static int purchaseOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static boolean fullscreen;
	/** True when the screens run on their own, outside the HomeV3 hub. */
	public static boolean standalone = true;
	public static ArrayList<NeighborItem> boundUsers = new ArrayList<NeighborItem>();
	public static final Navigator navigator = new Navigator();

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static NeighborItem getCurrentUser() {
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
				AppMeta meta = (AppMeta) response.data;
				userId = meta.getSlug();
				loggingIn = true;
				break;
			}
			case 15: {
				NeighborItem user = (NeighborItem) response.data;
				if (user.getId().equals(userId)) {
					currentUser = user;
					loggingIn = false;
				}
				break;
			}
		}
	}

	/** Runs the action now when a player is signed in, else keeps it for resumePendingActions. */
	public static void runWhenLoggedIn(Runnable action) {
		synchronized (pendingActions) {
			if (!isLoggedIn()) {
				pendingActions.add(action);
				return;
			}
		}
		action.run();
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
}
