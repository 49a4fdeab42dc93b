package com.wiyun.game;

import com.wiyun.game.data.model.GameInvitation;
import com.wiyun.game.event.ApiResponse;

import java.util.Iterator;

/**
 * An invitation was deleted: it leaves UserAppList's invitations and their total (all of them when
 * the request named none) and the overlay goes.
 */
class InvitationClearedRunnable implements Runnable {
	private final UserAppList activity;
	private final ApiResponse response;

	InvitationClearedRunnable(UserAppList activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		String id = response.getParam("id");
		if (id == null) {
			activity.invitations.clear();
			activity.totalCount = 0;
		} else {
			for (Iterator<GameInvitation> i = activity.invitations.iterator(); i.hasNext();) {
				if (id.equals(i.next().getId())) {
					i.remove();
					activity.totalCount--;
				}
			}
		}
		activity.notifyListChanged();
		ImageLoader.hideLoading(activity.container);
	}
}
