/*
 * Builds SendChallenge's rows for the tab chosen by tabMode: 1 is friends, 2 is neighbours, and
 * any other value is competitors. The count depends on that list, while items and row types come
 * from the activity. getView picks the row kind from the item's class: a User gets a player row
 * with a checkbox; anything else gets a padded text row.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.data.User;

import java.util.List;

/**
 * SendChallenge's rows for the current tab (row types of SendChallenge.resolveRowType): a player
 * with a check when selected, the message row of an empty list, or the neighbours' load-more row
 * while neighbours remain.
 */
class SendChallengeAdapter extends RowsAdapter {
	private final SendChallenge activity;

	SendChallengeAdapter(SendChallenge activity) {
		this.activity = activity;
	}

	@Override
	int getRowCount() {
		final List list = activity.tabMode == 1 ? activity.friends
				: activity.tabMode == 2 ? activity.neighbors : activity.competitors;
		// An empty list still has one row, the message row.
		if (list.isEmpty()) {
			return 1;
		}
		// Only the neighbours tab adds a load-more row, and only while fewer are loaded than
		// totalCount. For example, 20 of 50 loaded gives 21 rows; 50 of 50 gives 50.
		return activity.tabMode == 2 && list.size() < activity.totalCount ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 0 a player, 1 a text row. */
	@Override
	public int getItemViewType(int position) {
		final int type = activity.resolveRowType(position);
		// resolveRowType values 2 and 5 become text rows (type 1), and all others player rows, so
		// getViewTypeCount must stay 2.
		return type == 2 || type == 5 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the item decides the row: a reply may fill the list between two reads
		final Object item = getItem(position);
		if (!(item instanceof User)) {
			// Only a recycled TextView is reused here; any other view is dropped and a new
			// TextView is made.
			final TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
			final int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			v.setPadding(pad, pad, pad, pad);
			// A null item marks the load-more row; a String item is the message text shown as it
			// is.
			v.setText(item != null ? (String) item : ResourceUtil.getString("wy_label_load_more"));
			return v;
		}

		View view = convertView;
		ViewHolder vh;
		// Text rows set no tag, so a recycled view without a holder is not reused and a fresh
		// player row is inflated.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wy_list_item_checkbox_friend"), null);
			vh = new ViewHolder();
			vh.type = activity.resolveRowType(position);
			vh.title = (TextView) view.findViewById(ResIds.title);
			vh.icon = (ImageView) view.findViewById(ResIds.icon);
			vh.checkBox = (CheckBox) view.findViewById(ResIds.checkBox);
			view.findViewById(ResIds.subtitle).setVisibility(View.GONE);
			view.findViewById(ResIds.detail).setVisibility(View.GONE);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		final User user = (User) item;
		vh.title.setText(user.getUsername());
		vh.icon.setImageBitmap(ImageLoader.loadAvatar(activity.iconCache, false, "p_", user.getAvatarUrl(), user.getGender()));
		// The check state comes from selectedUsers by user id, so a recycled row never keeps
		// another player's check.
		vh.checkBox.setChecked(activity.selectedUsers.containsKey(user.getId()));
		return view;
	}
}
