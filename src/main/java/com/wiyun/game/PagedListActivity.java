package com.wiyun.game;

import android.view.View;
import android.widget.TextView;

/**
 * A list screen with a header row above its pages.
 */
public abstract class PagedListActivity extends BaseListActivity {
	/** Number of rows that are not data: the header and the trailing row. */
	protected int getHeaderCount() {
		return 0;
	}

	/** The header row (type 0x10) showing title. */
	protected View getHeaderView(View convertView, String title) {
		final TextView v = getTextRow(convertView, 0x10);
		v.setText(title);
		return v;
	}
}
