package com.wiyun.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the SDK's screens (AppContext.navigator). It follows the Activity shown last, so a
 * screen opens on top of it and getActivity gives a window for dialogs; attach hands it the
 * application whose Activities it follows.
 */
public class Navigator implements Application.ActivityLifecycleCallbacks {
	private Application application;
	private Activity activity;

	/** Follows the Activities of the context's application (a new one, as each test has, replaces the last). */
	public synchronized void attach(Context context) {
		if (application != context.getApplicationContext()) {
			application = (Application) context.getApplicationContext();
			activity = null;
			application.registerActivityLifecycleCallbacks(this);
		}
	}

	/** The Activity shown last, or null when none is. */
	public Activity getActivity() {
		return activity;
	}

	/** Starts the screen with the extras of intent (which may be null). */
	public void open(Class screen, Intent intent) {
		final Context from = activity != null ? activity : AppContext.getContext();
		final Intent i = intent == null ? new Intent() : intent;
		i.setClass(from, screen);
		if (!(from instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(i);
	}

	/** Starts intent from a, so that the result comes back to a.onActivityResult. */
	public void startActivityForResult(Activity a, Intent intent, int requestCode) {
		a.startActivityForResult(intent, requestCode);
	}

	public void onActivityResumed(Activity a) {
		activity = a;
	}

	public void onActivityDestroyed(Activity a) {
		if (activity == a) {
			activity = null;
		}
	}

	public void onActivityCreated(Activity a, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity a) {
	}

	public void onActivityPaused(Activity a) {
	}

	public void onActivityStopped(Activity a) {
	}

	public void onActivitySaveInstanceState(Activity a, Bundle outState) {
	}
}
