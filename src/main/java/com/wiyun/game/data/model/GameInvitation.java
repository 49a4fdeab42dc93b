package com.wiyun.game.data.model;

/** An invitation to a game, as the invitations list shows it (data.Invitation is one). */
public interface GameInvitation {
	String getPackageName();

	String getAppIcon();

	long getUpdateTime();

	String getUrl();

	String getVersionName();

	boolean isInstalled();

	String getDeveloper();

	String getAppId();

	String getAppName();
}
