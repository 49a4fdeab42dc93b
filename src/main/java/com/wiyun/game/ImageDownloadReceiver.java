package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wiyun.game.data.User;

/**
 * Redraws a screen's images when a downloaded image arrives: SubmitScore's portrait, AppDetail's
 * page, FullImageGallery's screenshots, SendChallenge's, SearchUser's and ScoreList's rows,
 * UserDashboard's portrait and rows.
 */
class ImageDownloadReceiver extends BroadcastReceiver {
	private final Runnable redraw;

	/** SubmitScore's portrait. */
	ImageDownloadReceiver(SubmitScore activity) {
		redraw = () -> {
			User user = AppContext.getCurrentUser();
			activity.portraitView.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_",
					user.getAvatarUrl(), user.getGender()));
		};
	}

	/** SendChallenge's rows. */
	ImageDownloadReceiver(SendChallenge activity) {
		redraw = activity::refreshList;
	}

	/** AppDetail's page, once both its replies are in. */
	ImageDownloadReceiver(AppDetail detail) {
		redraw = () -> {
			if (detail.pendingRequests.isEmpty())
				AppDetail.updateViews(detail);
		};
	}

	/** FullImageGallery's screenshots. */
	ImageDownloadReceiver(FullImageGallery gallery) {
		redraw = () -> gallery.adapter.notifyDataSetChanged();
	}

	/** UserDashboard's portrait and rows. */
	ImageDownloadReceiver(UserDashboard dashboard) {
		redraw = () -> {
			dashboard.portrait.setImageBitmap(ImageLoader.loadAvatar(null, false, "p_", dashboard.user.getAvatarUrl(),
					dashboard.user.getGender()));
			UserDashboard.notifyListChanged(dashboard);
		};
	}

	/** SearchUser's rows. */
	ImageDownloadReceiver(SearchUser search) {
		redraw = () -> SearchUser.refreshList(search);
	}

	/** ScoreList's rows. */
	ImageDownloadReceiver(ScoreList scores) {
		redraw = scores::refreshAdapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		redraw.run();
	}
}
