package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.NeighborItem;

/**
 * Redraws a screen's images when a downloaded image arrives: SubmitScore's portrait, AppDetail's
 * page, FullImageGallery's screenshots.
 */
class ImageDownloadReceiver extends BroadcastReceiver {
	private final SubmitScore activity;
	private final AppDetail detail;
	private final FullImageGallery gallery;

	ImageDownloadReceiver(SubmitScore activity) {
		this(activity, null, null);
	}

	ImageDownloadReceiver(AppDetail detail) {
		this(null, detail, null);
	}

	ImageDownloadReceiver(FullImageGallery gallery) {
		this(null, null, gallery);
	}

	private ImageDownloadReceiver(SubmitScore activity, AppDetail detail, FullImageGallery gallery) {
		this.activity = activity;
		this.detail = detail;
		this.gallery = gallery;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (detail != null) {
			// Before both replies are in, the page is not drawn yet.
			if (detail.pendingRequests.isEmpty())
				AppDetail.updateViews(detail);
			return;
		}
		if (gallery != null) {
			gallery.adapter.notifyDataSetChanged();
			return;
		}
		NeighborItem user = AppContext.getCurrentUser();
		activity.portraitView.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_",
				user.getAvatarUrl(), user.getGender()));
	}
}
