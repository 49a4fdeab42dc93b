package com.wiyun.game;

import android.view.View;

/** PostList's page arrived: the pager shows page/count (only when there are several) and the list shows the page from its top. */
class UpdatePageRunnable implements Runnable {
	private final PostList activity;
	private final int count;

	UpdatePageRunnable(PostList activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
		activity.pageIndicator.setText(String.format("%d/%d", activity.page + 1, count));
		activity.pagerBar.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		activity.seekBar.setProgress(activity.page);
		activity.notifyListChanged();
		activity.setSelection(0);
		ImageLoader.hideLoading(activity.container);
	}
}
