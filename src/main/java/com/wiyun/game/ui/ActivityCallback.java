package com.wiyun.game.ui;

/** Gets the id of a confirm dialog when its OK button is pressed. */
public interface ActivityCallback {
	void onDialogResult(int dialogId);
}
