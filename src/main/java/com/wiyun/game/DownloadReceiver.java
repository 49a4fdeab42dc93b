package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LoadGameDialog's downloads: a slot's data (BLOB_DOWNLOADED, the file in "blob_file") is handed
 * back to the game as the dialog's result, and the dialog closes; a screenshot
 * (IMAGE_DOWNLOADED) redraws the rows.
 */
class DownloadReceiver extends BroadcastReceiver {
	private final LoadGameDialog activity;

	DownloadReceiver(LoadGameDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadBlob.ACTION_BLOB_DOWNLOADED.equals(intent.getAction())) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtras(intent));
			activity.finish();
		} else {
			activity.refreshList();
		}
	}
}
