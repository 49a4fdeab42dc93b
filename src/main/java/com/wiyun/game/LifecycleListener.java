package com.wiyun.game;

/** Told of a MonitoredActivity's start, stop and destruction. */
public interface LifecycleListener {
	void onActivityStarted();

	void onActivityStopped();

	void onActivityDestroyed();
}
