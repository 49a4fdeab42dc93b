package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A downloaded image arrived: UserDashboard's portrait and rows, or SearchUser's rows, are drawn again. */
class ImageDownloadedReceiver extends BroadcastReceiver {
	private final UserDashboard dashboard;
	private final SearchUser search;

	ImageDownloadedReceiver(UserDashboard dashboard) {
		this.dashboard = dashboard;
		this.search = null;
	}

	ImageDownloadedReceiver(SearchUser search) {
		this.dashboard = null;
		this.search = search;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (search != null) {
			SearchUser.refreshList(search);
			return;
		}
		dashboard.portrait.setImageBitmap(ImageLoader.loadAvatar(null, false, "p_", dashboard.user.getAvatarUrl(),
				dashboard.user.getGender()));
		UserDashboard.notifyListChanged(dashboard);
	}
}
