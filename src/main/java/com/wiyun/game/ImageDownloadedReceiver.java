package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded image arrived: UserDashboard's portrait and rows, or SearchUser's or ScoreList's rows, are drawn again. */
class ImageDownloadedReceiver extends BroadcastReceiver {
	private final UserDashboard dashboard;
	private final SearchUser search;
	private final ScoreList scores;

	ImageDownloadedReceiver(UserDashboard dashboard) {
		this.dashboard = dashboard;
		this.search = null;
		this.scores = null;
	}

	ImageDownloadedReceiver(SearchUser search) {
		this.dashboard = null;
		this.search = search;
		this.scores = null;
	}

	ImageDownloadedReceiver(ScoreList scores) {
		this.dashboard = null;
		this.search = null;
		this.scores = scores;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (scores != null) {
			scores.refreshAdapter();
			return;
		}
		if (search != null) {
			SearchUser.refreshList(search);
			return;
		}
		dashboard.portrait.setImageBitmap(ImageLoader.loadAvatar(null, false, "p_", dashboard.user.getAvatarUrl(),
				dashboard.user.getGender()));
		UserDashboard.notifyListChanged(dashboard);
	}
}
