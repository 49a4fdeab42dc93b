/*
 * Shows progress while a game save, taken from the intent's name, description, blob and image
 * extras, is sent through ApiClient. onPostCreate saves at once when the user is logged in.
 * Otherwise it starts a login, or waits for one already running, and a successful type 7 event
 * then sends the save from onServerEvent. Saving broadcasts (start, progress, saved, failed) go to
 * SaveProgressReceiver, and the hide button only closes the dialog.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

public class SaveGameDialog extends Activity implements View.OnClickListener,
		EventListener {

	private String gameName;

	private String gameDescription;

	private byte[] saveBlob;

	private byte[] saveImage;

	int totalCount;

	int pendingCount;

	TextView progressHintView;

	ProgressBar progressBar;

	String message;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are received only while
	 * this activity exists.
	 */
	private BroadcastReceiver progressReceiver = new SaveProgressReceiver(this);

	@Override
	public final void onServerEvent(ApiResponse response) {
		switch (response.type) {
		// A failed type 7 event shows an error and sends no save; a successful one sends the save
		// using the extras read in onCreate.
		case 7:
			if (response.failed) {
				runOnUiThread(new SaveGameErrorRunnable(this, response));
			} else {
				ApiClient.saveGame(gameName, gameDescription, saveBlob,
						saveImage);
			}
			break;
		}
	}

	public void onClick(View v) {
		// Hiding closes the dialog without sending any cancel request.
		if (v.getId() == ResourceUtil.getViewId("wy_b_hide")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_save_game_dialog"));

		final Intent intent = getIntent();
		// The starting message is shown as the first progress hint.
		message = intent.getStringExtra("message");
		gameName = intent.getStringExtra("name");
		gameDescription = intent.getStringExtra("description");
		saveBlob = intent.getByteArrayExtra("blob");
		saveImage = intent.getByteArrayExtra("image");

		// Registered before onPostCreate starts a login, so the resulting event cannot arrive
		// before the listener exists.
		EventBus.getInstance().addEventListener(this);

		// The four actions cover start, progress, success and failure of the save.
		final IntentFilter filter = new IntentFilter("com.wiyun.game.GAME_SAVING_START");
		filter.addAction("com.wiyun.game.GAME_SAVING_PROGRESS");
		filter.addAction("com.wiyun.game.GAME_SAVED");
		filter.addAction("com.wiyun.game.GAME_SAVING_FAILED");
		registerReceiver(progressReceiver, filter);

		progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId("wy_pb_upload"));
		progressHintView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_progress_hint"));
		progressHintView.setText(message);

		((Button) findViewById(ResourceUtil.getViewId("wy_b_hide")))
				.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Both registrations from onCreate are undone here.
		unregisterReceiver(progressReceiver);
		EventBus.getInstance().removeEventListener(this);

		super.onDestroy();
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// With no login done or running, the current user is fetched first, and the save then
		// waits for the event handled in onServerEvent. While a login is in progress, nothing is
		// sent here.
		if (!AppContext.isLoggedIn() && !AppContext.isLoggingIn()) {
			ApiClient.loginUser(AppContext.getUserId());
		} else if (AppContext.isLoggedIn()) {
			ApiClient.saveGame(gameName, gameDescription, saveBlob, saveImage);
		}
	}
}
