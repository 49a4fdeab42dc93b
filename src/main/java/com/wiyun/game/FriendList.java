/*
 * Lists the friends of the player named by the "user_id" extra, or that player's friend requests
 * when dataType is 2. requestPage shows the loading overlay, calls the matching ApiClient method
 * and keeps the returned id in requestId. onServerEvent accepts only type-24 replies with that id,
 * appends their users to friends, and posts a ListChangedRunnable (or a ShowErrorRunnable on
 * failure) to the UI thread. getCount, getItemViewType, getView and onListItemClick all follow one
 * rule: an empty friends list gives a single hint row of type 2, otherwise each User gets a type-3
 * row.
 */
package com.wiyun.game;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's friends ("user_id", "username"): tab 1 the friends, tab 2 ("init_tab_id" 2) the players
 * who want to be friends. Rows are the players, or a single hint row when there are none; tapping a
 * player opens that player's dashboard.
 */
public class FriendList extends BaseListActivity {
	/**
	 * Whose friends or requests are fetched; requestPage passes it to ApiClient.
	 */
	private String userId;
	private String username;
	/**
	 * Raw list of User, appended to by onServerEvent and emptied by clearItems; while empty the
	 * screen shows the hint row.
	 */
	private List friends;
	/**
	 * Id of the latest request; a reply carrying any other id is stale and dropped, so a newer
	 * requestPage supersedes one still in flight.
	 */
	private long requestId;

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_friend_list");
	}

	@Override
	protected final void readIntent(Intent intent) {
		super.readIntent(intent);
		userId = intent.getStringExtra("user_id");
		username = intent.getStringExtra("username");
	}

	@Override
	protected final int[] getDataTypes() {
		return new int[] { 1, 2 };
	}

	@Override
	protected final void initData() {
		friends = new ArrayList();
	}

	@Override
	protected final void clearItems() {
		friends.clear();
	}

	@Override
	protected final void initViews() {
		((TextView) findViewById(ResIds.title)).setText(String.format(ResourceUtil.getString("wy_label_x_friends"), username));
	}

	@Override
	protected final int getCount() {
		// An empty list still gives one row, the hint: 0 friends gives 1 row, 5 friends give 5
		// rows, whereas getDataCount reports the true size.
		return friends.isEmpty() ? 1 : friends.size();
	}

	@Override
	protected final int getDataCount() {
		return friends.size();
	}

	/** 3: a friend, 2: the hint row. */
	@Override
	protected final int getItemViewType(int position) {
		// The type depends only on whether friends is empty, so every row on screen has the same
		// type.
		return friends.isEmpty() ? 2 : 3;
	}

	@Override
	protected final View getView(int type, int position, View convertView) {
		if (type == 2) {
			// The hint follows the current tab, with dataType 2 meaning requests.
			return getMessageView(convertView, ResourceUtil.getString(dataType == 2 ? "wy_label_no_friend_requests" : "wy_label_no_friends"));
		}
		View v = convertView;
		// Inflate anew when there is no view to reuse or the recycled one was built for another
		// row type, so the holder's views exist before they are filled.
		if (v == null || ((ViewHolder) v.getTag()).type != 3) {
			v = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_search_user"), null);
			ViewHolder holder = new ViewHolder();
			holder.type = 3;
			holder.title = (TextView) v.findViewById(ResIds.title);
			holder.avatar = (ImageView) v.findViewById(ResIds.avatar);
			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		User friend = (User) friends.get(position);
		holder.title.setText(friend.getUsername());
		// ImageLoader returns the cached "p_" image or, until it is downloaded, the built-in
		// portrait for the gender.
		holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", friend.getAvatarUrl(), friend.getGender()));
		return v;
	}

	@Override
	protected final void requestPage() {
		ImageLoader.showLoading(container);
		// The tab picks the call, and the id it returns is kept to match the reply.
		requestId = dataType == 2 ? ApiClient.getFriendRequests(userId) : ApiClient.getFriends(userId);
	}

	@Override
	public final void onServerEvent(ApiResponse response) {
		if (response.type != 24 || response.requestId != requestId) {
			return;
		}
		if (response.failed) {
			runOnUiThread(new ShowErrorRunnable(this, response));
		} else {
			// Each reply is appended, not swapped in; only clearItems empties the list.
			friends.addAll((List) response.data);
			runOnUiThread(new ListChangedRunnable(this));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The hint row has no User behind it, and on an empty list friends.get(0) would throw.
		if (getItemViewType(position) != 3) {
			return;
		}
		User friend = (User) friends.get(position);
		Intent intent = new Intent();
		intent.putExtra("user_id", friend.getId());
		intent.putExtra("username", friend.getUsername());
		intent.putExtra("avatar_url", friend.getAvatarUrl());
		// The dashboard receives the player's id, name and avatar URL as extras.
		AppContext.navigator.open(UserDashboard.class, intent);
	}
}
