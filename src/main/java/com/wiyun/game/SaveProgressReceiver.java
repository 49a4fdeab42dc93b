package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * SaveGameDialog's upload progress, as ApiClient.saveGame broadcasts it: the start gives the bytes
 * to send ("total"), progress those still to send ("pending"); saved or failed (with its
 * "message") ends the dialog.
 */
class SaveProgressReceiver extends BroadcastReceiver {
	private final SaveGameDialog activity;

	SaveProgressReceiver(SaveGameDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.wiyun.game.GAME_SAVING_START".equals(action)) {
			activity.totalCount = intent.getIntExtra("total", 0);
			activity.progressBar.setMax(activity.totalCount);
			activity.progressHintView.setText(activity.message);
		} else if ("com.wiyun.game.GAME_SAVING_PROGRESS".equals(action)) {
			activity.pendingCount = intent.getIntExtra("pending", 0);
			activity.progressBar.setProgress(activity.totalCount - activity.pendingCount);
		} else if ("com.wiyun.game.GAME_SAVED".equals(action)) {
			Toast.makeText(activity, ResourceUtil.getStringId("wy_toast_game_saved"), Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(activity, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
