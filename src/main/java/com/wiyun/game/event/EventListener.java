package com.wiyun.game.event;

/** Gets every reply of the online service first. */
public interface EventListener {
	void onServerEvent(ApiResponse response);
}
