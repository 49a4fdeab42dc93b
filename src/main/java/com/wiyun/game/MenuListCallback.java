package com.wiyun.game;

/** Marks a list screen whose rows are a fixed menu (ChangeMyPortrait). */
public interface MenuListCallback {
}
