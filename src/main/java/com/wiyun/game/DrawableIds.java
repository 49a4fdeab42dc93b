/*
 * Gives short names to drawable resource ids from the host app's R class. SDK screens refer to
 * their images through these fields instead of through that class.
 */
package com.wiyun.game;

import com.velbedor.pvz.R;

/** Drawables of the SDK screens. */
public final class DrawableIds {
	public static final int commentReply = R.drawable.wy_comment_reply;
	public static final int iconArrow = R.drawable.wy_icon_arrow;
	public static final int iconCamera = R.drawable.wy_icon_camera;
	public static final int iconDefaultPortrait = R.drawable.wy_icon_default_portrait;
	public static final int iconGallery = R.drawable.wy_icon_gallery;
	public static final int placeholder = R.drawable.wy_placeholder;
	/**
	 * These are the outcome icons that ChallengeDetailAdapter puts on a participant row, for
	 * results 0, -1, 2 and 1 in field order.
	 */
	public static final int resultDraw = R.drawable.wy_result_draw;
	public static final int resultLose = R.drawable.wy_result_lose;
	public static final int resultVoid = R.drawable.wy_result_void;
	public static final int resultWin = R.drawable.wy_result_win;
	public static final int shape_divider = R.drawable.wy_shape_divider;
	public static final int systemAchievement = R.drawable.wy_system_achievement;
	public static final int topicGeneral = R.drawable.wy_topic_general;
	public static final int topicIdea = R.drawable.wy_topic_idea;
	public static final int topicPraise = R.drawable.wy_topic_praise;
	public static final int topicProblem = R.drawable.wy_topic_problem;
	public static final int topicQuestion = R.drawable.wy_topic_question;
}
