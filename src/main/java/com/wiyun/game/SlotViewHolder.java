package com.wiyun.game;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one LoadGameDialog row, kept in the row's tag. */
class SlotViewHolder {
	TextView nameView;
	TextView timeView;
	TextView descView;
	ImageView screenshotView;
}
