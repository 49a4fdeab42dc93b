package com.wiyun.game.event;

/** Gets every reply after the EventListeners and the SDK's own bookkeeping. */
public interface ActionListener {
	void onServerEventDone(ApiResponse response);
}
