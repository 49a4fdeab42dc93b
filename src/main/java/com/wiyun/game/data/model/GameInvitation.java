package com.wiyun.game.data.model;

/** An invitation to a game, as the invitations list shows it (data.Invitation is one). */
public interface GameInvitation {
	String getUsername();

	String getAppName();

	long getSentTime();

	String getMessage();

	String getAvatarUrl();

	boolean getGender();

	String getAppIcon();

	String getId();

	String getAppId();
}
