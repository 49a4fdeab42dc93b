/*
 * Shows three fixed text rows about UserDashboard's user: friends, games and place. Each row is a
 * padded TextView filled from activity.user every time it is drawn, so new user data appears after
 * the next notification.
 */
package com.wiyun.game;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wiyun.game.data.User;

/** UserDashboard's rows: 0 the user's friends, 1 the user's games, 2 the user's place. */
class UserDashboardAdapter extends BaseAdapter {
	private final UserDashboard activity;

	UserDashboardAdapter(UserDashboard activity) {
		this.activity = activity;
	}

	public int getCount() {
		return 3;
	}

	public Object getItem(int position) {
		// Items are null because the rows are labels built only from the position.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) convertView;
		if (v == null) {
			v = new TextView(activity);
			// Converts 12 dp to pixels; at density 2 that is 24 px.
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			v.setPadding(pad, pad, pad, pad);
		}
		// activity.user is read on every draw, so it must be set before the list shows.
		User user = activity.user;
		String name = user.getUsername();
		switch (position) {
		case 0:
			v.setText(String.format(ResourceUtil.getString("wy_label_x_friends"), name));
			break;
		case 1:
			v.setText(String.format(ResourceUtil.getString("wy_label_x_games"), name));
			break;
		default:
			// An empty or null city shows the location-unknown label; otherwise the city is put
			// into the location text.
			v.setText(TextUtils.isEmpty(user.getCity()) ? ResourceUtil.getString("wy_label_location_unknown")
					: String.format(ResourceUtil.getString("wy_label_location_x"), user.getCity()));
			break;
		}
		return v;
	}
}
