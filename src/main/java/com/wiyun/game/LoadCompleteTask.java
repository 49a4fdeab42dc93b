package com.wiyun.game;

import android.view.View;

/**
 * The sign-in ScoreList waited for has ended: mode 2 (scores from the server, with the hint) when it
 * succeeded, mode 1 (the cached scores) when it failed; then the list loads.
 */
class LoadCompleteTask implements Runnable {
	private final ScoreList list;
	private final int mode;

	LoadCompleteTask(ScoreList list, int mode) {
		this.list = list;
		this.mode = mode;
	}

	@Override
	public void run() {
		ScoreList.changeMode(list, mode);
		list.hintView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		list.reload();
	}
}
