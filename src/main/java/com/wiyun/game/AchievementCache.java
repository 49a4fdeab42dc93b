package com.wiyun.game;

import com.wiyun.game.data.Achievement;

import java.util.Collection;

/** The achievements known on this device, shown while offline. */
public final class AchievementCache {
	public static Collection<Achievement> achievements;
}
