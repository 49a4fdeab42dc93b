/*
 * Lets the player choose friends and send them an invitation to a game with an editable message.
 * The base list activity calls these hooks: initData creates the collections, initViews prefills
 * the message using appName from readIntent, and requestPage asks for the friends list. Tapping a
 * friend row toggles that friend in selectedFriends. The send button posts the selected ids,
 * comma-joined, with appId. Responses are matched against the one requestId field.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareGame extends BaseListActivity {
	private String appName;
	/**
	 * Keyed by the User itself and mapped to itself, unlike SendChallenge's user-id keys.
	 */
	private Map selectedFriends;
	private List friends;
	private EditText messageInput;

	/**
	 * Holds the friends request id, and after send the share request id, so a friends answer
	 * arriving after send is dropped.
	 */
	private long requestId;

	private Object getItemAt(int position) {
		// With no friends the single row gets a message string instead of a User.
		return friends.isEmpty() ? ResourceUtil.getString("wy_share_game_label_you_have_no_friends") : friends
				.get(position);
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_share_game");
	}

	// row types: 2 empty message, 8 friend with check box
	@Override
	protected final int getItemViewType(int position) {
		// Friend rows are type 8 and the empty message type 2; getView throws on any other tag.
		return friends.isEmpty() ? 2
				: 8;
	}

	@Override
	protected final View getView(int tag, int position, View convertView) {
		View view = null;

		switch (tag) {
		case 8: {
			User friend = (User) getItemAt(position);

			// A recycled view is reused only when its holder has the same row type; otherwise a
			// fresh checkbox row is inflated.
			if ((convertView == null) || (((ViewHolder) convertView.getTag()).type != tag)) {
				final LayoutInflater factory = LayoutInflater.from(this);
				view = factory.inflate(ResourceUtil.getLayoutId("wy_list_item_checkbox_friend"), null);

				ViewHolder vh = new ViewHolder();
				vh.type = tag;

				vh.title = (TextView) view.findViewById(ResIds.title);
				vh.subtitle = (TextView) view.findViewById(ResIds.subtitle);
				vh.detail = (TextView) view.findViewById(ResIds.detail);
				vh.checkBox = (CheckBox) view.findViewById(ResIds.checkBox);
				vh.statusIcon = (ImageView) view.findViewById(ResIds.statusIcon);
				vh.icon = (ImageView) view.findViewById(ResIds.icon);

				view.setTag(vh);
			} else {
				view = convertView;
			}

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.title.setText(friend.getUsername());
			// The online label shows only when the online state equals 1.
			vh.subtitle.setVisibility(friend.getOnlineState() == 1 ? View.VISIBLE : View.GONE);
			if (TextUtils.isEmpty(friend.getLastPlayed())) {
				vh.detail.setVisibility(View.GONE);
			} else {
				vh.detail.setVisibility(View.VISIBLE);
				vh.detail.setText(String.format(ResourceUtil.getString("wy_share_game_label_last_played_x"), friend
						.getLastPlayed()));
			}
			// Membership depends on User's equals and hashCode, because the map is keyed by User.
			vh.checkBox.setChecked(selectedFriends.containsKey(friend));
			vh.statusIcon.setImageResource(ImageLoader.getIconResource(friend.getIconType(), friend.isOnline()));
			vh.icon.setImageBitmap(ImageLoader
					.loadAvatar(bitmapCache, false, "p_", friend.getAvatarUrl(), friend.getGender()));
			break;
		}
		case 2:
			view = getMessageView(convertView, (String) getItemAt(position));
			break;
		default:
			throw new java.lang.IllegalArgumentException("Unknown cell tag!");
		}

		return view;
	}

	@Override
	protected final void readIntent(Intent intent) {
		super.readIntent(intent);

		appName = intent.getStringExtra("app_name");
	}

	@Override
	public final void onServerEvent(ApiResponse resp) {
		switch (resp.type) {
		case 24:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new ShowErrorRunnable(this, resp));
				} else {
					friends.addAll((List) resp.data);

					runOnUiThread(new ListChangedRunnable(this));
				}
			}
			break;
		// The share result is accepted only for the id stored when send was pressed.
		case 35:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new ShowErrorRunnable(this, resp));
				} else {
					runOnUiThread(new ShareGameSentTask(this));
				}
			}
			break;
		}
	}

	@Override
	protected final void requestPage() {
		requestId = ApiClient.getFriends(AppContext.getUserId());
	}

	@Override
	protected final void initData() {
		super.initData();

		friends = new ArrayList();
		selectedFriends = new HashMap();
	}

	@Override
	protected final int getCount() {
		// An empty friends list still yields one row, for the message.
		return friends.isEmpty() ? 1 : friends.size();
	}

	@Override
	protected final int getDataCount() {
		return friends.size();
	}

	@Override
	protected final boolean hasHeaderRow() {
		return false;
	}

	@Override
	protected final void bindButtons() {
		Button sendButton = (Button) findViewById(ResIds.sendButton);
		sendButton.setOnClickListener(this);

		Button closeButton = (Button) findViewById(ResIds.closeButton);
		closeButton.setOnClickListener(this);
	}

	@Override
	protected final void initViews() {
		super.initViews();

		messageInput = (EditText) findViewById(ResIds.messageEdit);
		messageInput.setText(String.format(ResourceUtil.getString("wy_label_join_this_game"), appName));
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();

		if (id == ResIds.sendButton) {
			if (!selectedFriends.isEmpty()) {
				// Locks the container while sending; the selected Users become a comma-joined id
				// list such as "12,31".
				ImageLoader.lock(container);

				StringBuilder sb = new StringBuilder();
				for (Object o : selectedFriends.entrySet()) {
					Map.Entry pair = (Map.Entry) o;
					sb.append(((User) pair.getKey()).getId())
							.append(',');
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}

				requestId = ApiClient.shareGame(appId, messageInput.getText().toString()
						.trim(), sb.toString());
			} else {
				Toast.makeText(this, ResourceUtil.getStringId("wy_share_game_toast_select_one_friend_at_least"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == ResIds.closeButton) {
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case 4000:
			// Select all clears first and then re-adds every loaded friend; this menu has no
			// deselect item.
			selectedFriends.clear();
			for (Object o : friends) {
				User friend = (User) o;
				selectedFriends.put(friend, friend);
			}
			notifyListChanged();
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, 4000, 0,
				ResourceUtil.getStringId("wy_context_item_select_all"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (getItemViewType(position)) {
		case 8: {
			User friend = (User) getItemAt(position);

			if (selectedFriends.containsKey(friend)) {
				selectedFriends.remove(friend);
			} else {
				selectedFriends.put(friend, friend);
			}

			notifyListChanged();
			break;
		}
		case 2: {
			// Tapping the empty-list message opens the user search screen.
			AppContext.navigator.open(SearchUser.class, null);
			break;
		}
		default:
			break;
		}
	}

}
