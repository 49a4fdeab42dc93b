package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.NeighborItem;

/**
 * Redraws a screen's images when a downloaded image arrives: SubmitScore's portrait, AppDetail's
 * page, FullImageGallery's screenshots, SendChallenge's, SearchUser's and ScoreList's rows,
 * UserDashboard's portrait and rows.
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
		redraw = () -> gallery.adapter.notifyDataSetChanged();
	}

	ImageDownloadReceiver(SendChallenge activity) {
		redraw = activity::refreshList;
	}

	ImageDownloadReceiver(UserDashboard dashboard) {
		redraw = () -> {
			dashboard.portrait.setImageBitmap(ImageLoader.loadAvatar(null, false, "p_", dashboard.user.getAvatarUrl(),
					dashboard.user.getGender()));
			UserDashboard.notifyListChanged(dashboard);
		};
	}

	ImageDownloadReceiver(SearchUser search) {
		redraw = () -> SearchUser.refreshList(search);
	}

	ImageDownloadReceiver(ScoreList scores) {
		redraw = scores::refreshAdapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		redraw.run();
	}
}
