package com.wiyun.game;

import android.view.View;

/** PostList's page arrived: the pager shows page/count (only when there are several) and the list shows the page from its top. */
class UpdatePageRunnable implements Runnable {
	private final PostList activity;
	private final int pageCount;

	UpdatePageRunnable(PostList activity, int pageCount) {
		this.activity = activity;
		this.pageCount = pageCount;
	}

	@Override
	public void run() {
		activity.pageIndicator.setText(String.format("%d/%d", activity.page + 1, pageCount));
		activity.pagerBar.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
		activity.seekBar.setProgress(activity.page);
		activity.notifyListChanged();
		activity.setSelection(0);
		ImageLoader.hideLoading(activity.container);
	}
}
