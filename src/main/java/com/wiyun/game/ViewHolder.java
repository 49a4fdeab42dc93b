package com.wiyun.game;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row, kept in the row's tag. type is the row type the row was built for;
 * a recycled row is reused only when its type matches. Each screen fills the fields its row
 * layout has.
 */
class ViewHolder {
	int type;

	TextView title;
	TextView subtitle;
	TextView detail;
	TextView info;
	TextView count;
	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	TextView titleText;
	TextView subtitleText;
	TextView descriptionText;
	TextView pointsText;
	TextView extraText;
	TextView gainText;
	TextView lossText;
	TextView balanceText;
	TextView nameView;
	TextView timeView;
	TextView contentView;
	TextView descriptionView;
	TextView amountView;
	TextView statusView;
	TextView floorText;
	TextView nameText;
	TextView timeText;
	TextView contentText;

	ImageView icon;
	ImageView avatar;
	ImageView badge;
	ImageView appIcon;
	ImageView statusIcon;
	ImageView resultIcon;
	ImageView avatarView;
	ImageView avatarImage;
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;

	CheckBox checkBox;
}
