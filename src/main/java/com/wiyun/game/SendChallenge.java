/*
 * Lets the player pick users from friends, nearby players or leaderboard competitors and send them
 * a challenge for a scored item, optionally with a point bet. onPostCreate requests the item
 * definition. Its response stores the bid range and then requests the friends list, so the friends
 * tab fills without a click. Neighbor and competitor lists load on the first switch to their tab,
 * and neighbors can page further through a load-more row. All server answers arrive through
 * onServerEvent and are applied to views through runOnUiThread. Selections from every tab
 * accumulate in selectedUsers keyed by user id, and the send button posts them as one comma-joined
 * id string.
 */
package com.wiyun.game;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.data.ItemDefinition;
import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请挑战赛
 */
public class SendChallenge extends ListActivity implements View.OnClickListener, View.OnFocusChangeListener, EventListener {
	ViewGroup mainPanel;
	View progressPanel;

	private EditText messageInput;

	TextView challengeNameView;
	TextView scoreAndBetView;

	private Button competitorsTab;
	private Button neighborsTab;
	private Button friendsTab;

	ItemDefinition bidRange; // 该item可用于竞卖的范围
	private String defId; // 该item的definition id
	int score; // 提交的分数
	/**
	 * Opaque bytes from the launching intent, handed as is to the send call.
	 */
	private byte[] blob;
	String leaderboardId;

	/**
	 * One list per tab; each only grows, through addAll on successful server responses, and is
	 * never cleared here.
	 */
	List competitors;
	List friends;
	List neighbors;
	int totalCount; // 服务器返回的赛友总数
	/**
	 * Set by the first successful neighbor or competitor response so later tab switches do not
	 * request again; further neighbor pages come only from the load-more row.
	 */
	private boolean allNeighborsLoaded;
	private boolean allCompetitorsLoaded;
	Map selectedUsers; // 将要邀请的用户
	/**
	 * Every non-null, not yet recycled bitmap held here is recycled in onDestroy.
	 */
	Map iconCache;

	int tabMode; // 1 friends, 2 neighbors, 3 competitors
	int bet; // 对该item竞卖时的竞价
	/**
	 * Id of the latest list request; list responses (types 15, 22, 23, 24) carrying any other id
	 * are dropped, so an answer to an earlier request is ignored after a newer one is sent.
	 */
	long requestId;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver imageDownloadReceiver = new ImageDownloadReceiver(this);

	// row types: 1 friend, 2 empty message, 3 neighbor, 4 competitor, 5 load more
	int resolveRowType(int position) {
		if (tabMode == 1) {
			return friends.isEmpty() ? 2 : 1;
		} else if (tabMode == 2) {
			if (neighbors.isEmpty()) {
				return 2;
			}

			// Positions past the last neighbor map to the load-more row, e.g. with 20 neighbors
			// positions 0 to 19 are type 3 and position 20 is type 5.
			return (position < neighbors.size()) ? 3 : 5;
		} else {
			// Competitors never get a load-more row, since one response marks them all loaded.
			return competitors.isEmpty() ? 2
					: 4;
		}
	}

	/**
	 * The null check covers the time after onDestroy has set the adapter to null.
	 */
	final void refreshList() {
		ListAdapter adapter = getListAdapter();
		if (adapter != null) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Returns a User for data rows, a message string for the single row of an empty tab, and null
	 * for the neighbors' load-more row, matching the row kinds from resolveRowType.
	 */
	final Object getItemAt(int position) {
		if (tabMode == 1) {
			return friends.isEmpty() ? ResourceUtil.getString("wy_send_challenge_label_you_have_no_friends")
					: friends.get(position);
		} else if (tabMode == 2) {
			// The empty-neighbors message tells apart having no known location from finding nobody
			// nearby.
			return neighbors.isEmpty() ? getString(AppContext.hasLocation() ? ResourceUtil
					.getStringId("wy_send_challenge_label_no_neighbors")
					: ResourceUtil.getStringId("wy_send_challenge_label_cannot_locate_myself"))
					: (position < neighbors.size() ? neighbors.get(position) : null);
		} else {
			return competitors.isEmpty() ? ResourceUtil.getString("wy_label_no_competitor_found") : competitors
					.get(position);
		}
	}

	@Override
	public final void onServerEvent(ApiResponse resp) {
		switch (resp.type) {
		case 15:
			if (requestId == resp.requestId) {
				runOnUiThread(new RefreshAccountListRunnable(this));
				// Marks the matched response as handled by clearing its propagate flag.
				resp.propagate = false;
			}
			break;
		case 22:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new FormErrorTask(this, resp));
				} else {
					allNeighborsLoaded = true;
					// totalCount feeds the load-more check in onListItemClick.
					totalCount = resp.totalCount;
					neighbors.addAll((List) resp.data);

					runOnUiThread(new RefreshAccountListRunnable(this));
				}
			}
			break;
		case 24:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new FormErrorTask(this, resp));
				} else {
					friends.addAll((List) resp.data);

					runOnUiThread(new RefreshAccountListRunnable(this));
				}
			}
			break;
		case 23:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new FormErrorTask(this, resp));
				} else {
					allCompetitorsLoaded = true;
					competitors.addAll((List) resp.data);

					runOnUiThread(new RefreshAccountListRunnable(this));
				}
			}
			break;
		case 50:
			if (resp.failed) {
				runOnUiThread(new FormErrorTask(this, resp));
			} else {
				bidRange = (ItemDefinition) resp.data;
				// Chains the friends request and keeps its id, so the type-24 answer passes the
				// requestId check.
				requestId = ApiClient.getFriends(AppContext.getUserId());

				runOnUiThread(new SendChallengeDefinitionLoadedTask(this));
			}
			break;
		case 51:
			if (resp.failed) {
				runOnUiThread(new FormErrorTask(this, resp));
			} else {
				runOnUiThread(new SendChallengeSentTask(this));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the BidPicker started by the bet button; its "value" becomes the bet
		// and the label is redrawn with score and bet.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				bet = data.getIntExtra("value", 0);
				scoreAndBetView.setText(String.format(ResourceUtil.getString("wy_label_score_is_x_bet_is_y"),
						AppContext.formatScore(score), bet));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if (id == ResourceUtil.getViewId("wy_b_send")) {
			// Checks run in order: at least one recipient, bet not below the item minimum, then
			// enough points for the whole stake; bidRange is set by the type-50 response.
			if (selectedUsers.isEmpty()) {
				Toast.makeText(this, ResourceUtil.getStringId("wy_toast_select_one_friend_at_least"), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (bet < bidRange.getMinPoint()) {
					Toast.makeText(this, ResourceUtil.getStringId("wy_toast_challenge_require_bid"),
							Toast.LENGTH_SHORT).show();
				} else if ((bet > 0) && (bet * selectedUsers.size() > AppContext.getCurrentUser().getPoints())) {
					Toast.makeText(
							this,
							String.format(ResourceUtil.getString("wy_toast_point_is_not_enough"), bet
									* selectedUsers.size()), Toast.LENGTH_SHORT).show();
				} else {
					// Joins the selected user ids in HashMap order: keys 7 and 9 give "7,9" once
					// the trailing comma is removed.
					StringBuilder sb = new StringBuilder();
					for (Object o : selectedUsers.entrySet()) {
						Map.Entry pair = (Map.Entry) o;
						sb.append(pair.getKey()).append(',');
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}

					// Shows progress and locks the main panel while the send is pending.
					progressPanel.setVisibility(View.VISIBLE);
					ImageLoader.lock(mainPanel);

					ApiClient.sendChallenge(bidRange.getDefinitionId(), messageInput.getText().toString().trim(),
							sb.toString(), score, bet, blob);
				}
			}
		} else if (id == ResourceUtil.getViewId("wy_b_bet")) {
			// The picker is bounded by the item's bid range and starts at the current bet; its
			// result comes back with request code 1.
			Intent intent = new Intent(this, BidPicker.class);
			intent.putExtra("min", bidRange.getMinPoint());
			intent.putExtra("max", bidRange.getMaxPoint());
			intent.putExtra("init", bet);

			startActivityForResult(intent, 1);
		} else if (id == ResourceUtil.getViewId("wy_b_close")) {
			finish();
		} else if ((id == ResourceUtil.getViewId("wy_tab")) || (id == ResourceUtil.getViewId("wy_tab2"))
				|| (id == ResourceUtil.getViewId("wy_tab3"))) {
			// Clicking the already selected tab does nothing, so reselection never requests again.
			if (!v.isSelected()) {
				friendsTab.setSelected(false);
				neighborsTab.setSelected(false);
				competitorsTab.setSelected(false);

				v.setSelected(true);

				if (id == ResourceUtil.getViewId("wy_tab")) {
					tabMode = 1;
					refreshList();
				} else if (id == ResourceUtil.getViewId("wy_tab2")) {
					// Neighbors are requested from offset 0 only once and only with a known
					// location; otherwise the tab shows the message chosen in getItemAt.
					if (!allNeighborsLoaded && AppContext.hasLocation()) {
						progressPanel.setVisibility(View.VISIBLE);
						ImageLoader.lock(mainPanel);

						// Overwriting requestId makes any still pending answer to the previous
						// list request be ignored.
						requestId = ApiClient.listNeighbors(AppContext.getLatitude(), AppContext.getLongitude(), 0);
					}

					tabMode = 2;
					refreshList();
				} else {
					if (!allCompetitorsLoaded) {
						progressPanel.setVisibility(View.VISIBLE);
						ImageLoader.lock(mainPanel);

						// Competitors are looked up by the leaderboard and the submitted score.
						requestId = ApiClient.listCompetitors(leaderboardId, score);
					}

					tabMode = 3;
					refreshList();
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: {
			List tabUsers = null;

			// tabMode is only ever 1, 2 or 3, so tabUsers is always assigned before the loop.
			switch (tabMode) {
			case 1:
				tabUsers = friends;
				break;
			case 2:
				tabUsers = neighbors;
				break;
			case 3:
				tabUsers = competitors;
				break;
			}

			// Keys are user ids, so users already selected are just overwritten, not duplicated.
			for (Object o : tabUsers) {
				User user = (User) o;
				selectedUsers.put(user.getId(), user);
			}

			refreshList();
			return true;
		}
		case Menu.FIRST + 1: {
			List tabUsers = null;

			switch (tabMode) {
			case 1:
				tabUsers = friends;
				break;
			case 2:
				tabUsers = neighbors;
				break;
			case 3:
				tabUsers = competitors;
				break;
			}

			for (Object o : tabUsers) {
				User user = (User) o;
				// Only this tab's users are removed; selections made on other tabs remain.
				selectedUsers.remove(user.getId());
			}

			refreshList();
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.onActivityCreated();

		setRequestedOrientation(AppContext.orientation);
		if (AppContext.fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_send_challenge"));

		Intent intent = getIntent();
		// Item definition id, score, blob and leaderboard id all come from the launching intent;
		// score defaults to 0.
		defId = intent.getStringExtra("def_id");
		score = intent.getIntExtra("score", 0);
		blob = intent.getByteArrayExtra("blob");
		leaderboardId = intent.getStringExtra("leaderboard_id");

		// Collections are created before the event listener is registered, because onServerEvent
		// writes to them.
		competitors = new ArrayList();
		friends = new ArrayList();
		neighbors = new ArrayList();
		selectedUsers = new HashMap();

		iconCache = new HashMap();

		tabMode = 1;
		IntentFilter imageFilter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
		registerReceiver(imageDownloadReceiver, imageFilter);
		EventBus.getInstance().addEventListener(this);

		progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));

		mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));
		challengeNameView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_challenge_name"));
		scoreAndBetView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_score_and_bet"));

		messageInput = (EditText) findViewById(ResourceUtil.getViewId("wy_et_challenge_message"));
		messageInput.setOnFocusChangeListener(this);

		Button sendButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_send"));
		sendButton.setOnClickListener(this);
		Button closeButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_close"));
		closeButton.setOnClickListener(this);
		Button betButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_bet"));
		betButton.setOnClickListener(this);

		friendsTab = (Button) findViewById(ResourceUtil.getViewId("wy_tab"));
		friendsTab.setOnClickListener(this);
		friendsTab.setSelected(true);

		neighborsTab = (Button) findViewById(ResourceUtil.getViewId("wy_tab2"));
		neighborsTab.setOnClickListener(this);

		competitorsTab = (Button) findViewById(ResourceUtil.getViewId("wy_tab3"));
		competitorsTab.setOnClickListener(this);
		// Competitors need a leaderboard, so the tab is hidden when no leaderboard id was passed.
		competitorsTab.setVisibility(TextUtils.isEmpty(leaderboardId) ? View.GONE : View.VISIBLE);

		getListView().setOnCreateContextMenuListener(this);

		setListAdapter(new SendChallengeAdapter(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, Menu.FIRST, 0, ResourceUtil.getStringId("wy_context_item_select_all"));
		menu.add(Menu.NONE, Menu.FIRST + 1, 0, ResourceUtil.getStringId("wy_context_item_deselect_all"));
	}

	@Override
	protected void onDestroy() {
		// Detaching the adapter and removing listeners first keeps the list and callbacks away
		// from icons about to be recycled.
		setListAdapter(null);
		unregisterReceiver(imageDownloadReceiver);
		EventBus.getInstance().removeEventListener(this);

		for (Object bitmap : iconCache.values()) {
			if ((bitmap != null) && (!((Bitmap) bitmap).isRecycled())) {
				((Bitmap) bitmap).recycle();
			}
		}
		iconCache.clear();

		AppContext.onActivityDestroyed();

		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Selecting all text on focus lets typing replace the current message.
			messageInput.selectAll();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (resolveRowType(position)) {
		case 4:
		case 1:
		case 3: {
			final User user = (User) getItemAt(position);

			// Tapping a user row toggles that user's id in the selection.
			if (selectedUsers.containsKey(user.getId())) {
				selectedUsers.remove(user.getId());
			} else {
				selectedUsers.put(user.getId(), user);
			}

			refreshList();
			break;
		}
		case 5: {
			// Stops when every neighbor counted by the server is loaded or no location is known:
			// with totalCount 45 and 40 loaded, the next request starts at offset 40.
			if ((totalCount <= neighbors.size()) || (!AppContext.hasLocation())) {
				break;
			}

			int start = neighbors.size();

			progressPanel.setVisibility(View.VISIBLE);
			ImageLoader.lock(mainPanel);

			requestId = ApiClient.listNeighbors(AppContext.getLatitude(), AppContext.getLongitude(), start);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The definition is fetched first; its type-50 response sets the bet range and starts the
		// friends request.
		progressPanel.setVisibility(View.VISIBLE);
		ImageLoader.lock(mainPanel);

		ApiClient.getItemDefinition(defId);
	}

}
