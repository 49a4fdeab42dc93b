package com.wiyun.game;

import android.widget.BaseAdapter;

/**
 * An adapter whose row count is the one as of the last notify: the ListView must not see the count
 * change before it.
 */
abstract class RowsAdapter extends BaseAdapter {
	private int count = -1;

	/** The rows the screen's lists give now. */
	abstract int getRowCount();

	@Override
	public int getCount() {
		if (count < 0) {
			count = getRowCount();
		}
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		count = getRowCount();
		super.notifyDataSetChanged();
	}
}
