package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.NeighborItem;

/**
 * Redraws a screen's images when a downloaded image arrives: SubmitScore's portrait, AppDetail's
 * page, FullImageGallery's screenshots, SendChallenge's rows.
 */
class ImageDownloadReceiver extends BroadcastReceiver {
	private final Runnable redraw;

	ImageDownloadReceiver(SubmitScore activity) {
		redraw = () -> {
			NeighborItem user = AppContext.getCurrentUser();
			activity.portraitView.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_",
					user.getAvatarUrl(), user.getGender()));
		};
	}

	ImageDownloadReceiver(AppDetail detail) {
		redraw = () -> {
			// Before both replies are in, the page is not drawn yet.
			if (detail.pendingRequests.isEmpty())
				AppDetail.updateViews(detail);
		};
	}

	ImageDownloadReceiver(FullImageGallery gallery) {
		redraw = gallery.adapter::notifyDataSetChanged;
	}

	ImageDownloadReceiver(SendChallenge activity) {
		redraw = activity::refreshList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		redraw.run();
	}
}
