/*
 * Lists LoadGameDialog's saved games, one row each, and hands every row's drawing and recycling to
 * the dialog's getSlotView.
 */
package com.wiyun.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wiyun.game.data.SavedGame;

/** LoadGameDialog's rows: one per saved game loaded. */
class SlotListAdapter extends BaseAdapter {
	private final LoadGameDialog activity;

	SlotListAdapter(LoadGameDialog activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.savedGames.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.savedGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is passed along, so getSlotView decides whether it can be reused.
		return activity.getSlotView(convertView, (SavedGame) getItem(position));
	}
}
