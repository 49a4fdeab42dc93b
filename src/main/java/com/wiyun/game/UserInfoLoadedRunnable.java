package com.wiyun.game;

import android.text.TextUtils;
import android.view.View;

import com.wiyun.game.data.User;

/**
 * UserDashboard's profile came (or changed: a friend added or removed): the overlay goes, the views
 * and the friend button show the user, the portrait is loaded again when its url changed.
 */
class UserInfoLoadedRunnable implements Runnable {
	private final UserDashboard activity;
	private final boolean avatarUrlUpdated;

	UserInfoLoadedRunnable(UserDashboard activity, boolean avatarUrlUpdated) {
		this.activity = activity;
		this.avatarUrlUpdated = avatarUrlUpdated;
	}

	@Override
	public void run() {
		User user = activity.user;
		ImageLoader.hideLoading(activity.container);
		activity.nameView.setText(user.getUsername());
		activity.levelView.setText(String.format(ResourceUtil.getString("wy_label_level_x"), user.getLevel()));
		activity.signatureView.setText(user.getSignature());
		activity.signatureView.setVisibility(TextUtils.isEmpty(user.getSignature()) ? View.GONE : View.VISIBLE);
		activity.ageView.setText(String.format(ResourceUtil.getString("wy_label_age_x"), user.getAge()));
		activity.friendButton.setText(ResourceUtil.getStringId(user.isFriend() ? "wy_button_remove_friend" : "wy_button_add_friend"));
		if (avatarUrlUpdated) {
			activity.portrait.setImageBitmap(ImageLoader.loadAvatar(null, true, "p_", user.getAvatarUrl(), user.getGender()));
		}
		UserDashboard.notifyListChanged(activity);
	}
}
