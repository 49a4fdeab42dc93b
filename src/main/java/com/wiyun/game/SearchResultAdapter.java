/*
 * Shows user search results: the count comes from activity.results and each item from
 * SearchUser.itemAt. Each row is inflated once, and a ViewHolder in its tag keeps its title and
 * avatar views, so a recycled row is only refilled.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.data.User;

/** SearchUser's rows: each match's name and portrait. */
class SearchResultAdapter extends RowsAdapter {
	private final SearchUser activity;

	SearchResultAdapter(SearchUser activity) {
		this.activity = activity;
	}

	int getRowCount() {
		return activity.results.size();
	}

	public Object getItem(int position) {
		return SearchUser.itemAt(activity, position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wy_list_item_search_user"), parent, false);
			ViewHolder holder = new ViewHolder();
			// The holder records the row type SearchUser gives, following the shared ViewHolder
			// rule.
			holder.type = SearchUser.itemViewType();
			holder.title = (TextView) v.findViewById(ResIds.title);
			holder.avatar = (ImageView) v.findViewById(ResIds.avatar);
			v.setTag(holder);
		}
		// Read from the tag for fresh and recycled rows alike, so both paths fill the same views.
		ViewHolder holder = (ViewHolder) v.getTag();
		User user = (User) getItem(position);
		holder.title.setText(user.getUsername());
		// The avatar comes through the activity's bitmap cache with the "p_" prefix; the gender
		// flag is passed along with the url.
		holder.avatar.setImageBitmap(ImageLoader.loadAvatar(activity.bitmapCache, false, "p_", user.getAvatarUrl(),
				user.getGender()));
		return v;
	}
}
