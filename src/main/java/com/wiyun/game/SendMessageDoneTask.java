package com.wiyun.game;

/** MessageList's message was sent: the screen is usable again, the input empty, the new message shown at the end. */
class SendMessageDoneTask implements Runnable {
	private final MessageList activity;

	SendMessageDoneTask(MessageList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ImageLoader.unlock(activity.container);
		activity.inputField.setText("");
		activity.notifyListChanged();
		activity.getListView().setSelection(activity.messages.size());
	}
}
