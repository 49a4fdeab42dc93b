package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.NeighborItem;

/** Redraws SubmitScore's portrait when a downloaded image arrives. */
class ImageDownloadReceiver extends BroadcastReceiver {
	private final SubmitScore activity;

	ImageDownloadReceiver(SubmitScore activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NeighborItem user = AppContext.getCurrentUser();
		activity.portraitView.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_",
				user.getAvatarUrl(), user.getGender()));
	}
}
