package com.wiyun.game;

/** AppDetail's app info or packages have arrived: once neither is pending, the page shows them. */
class AppDetailUpdateTask implements Runnable {
	private final AppDetail detail;

	AppDetailUpdateTask(AppDetail detail) {
		this.detail = detail;
	}

	@Override
	public void run() {
		if (detail.pendingRequests.isEmpty()) {
			AppDetail.updateViews(detail);
			ImageLoader.hideLoading(detail.rootView);
		}
	}
}
