/*
 * Reads ControlPanel.visibleItemIds afresh on every call, so the list follows that array each time
 * the adapter is notified; getItem yields null, so a click is identified through getItemId.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** ControlPanel's rows: one per visible item, its id the item's string id, its text that string. */
class PanelMenuAdapter extends BaseAdapter {
	private final ControlPanel activity;

	PanelMenuAdapter(ControlPanel activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.visibleItemIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return activity.visibleItemIds[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) convertView;
		if (v == null) {
			// Passing parent with false applies the row layout's parameters without attaching the
			// row; recycled views are reused as they are, since there is one row type.
			v = (TextView) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wy_list_item_menu_style1"), parent, false);
		}
		// setText(int) resolves the entry as a string resource id.
		v.setText(activity.visibleItemIds[position]);
		return v;
	}
}
