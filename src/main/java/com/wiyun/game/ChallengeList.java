/*
 * Shows a paged list with two data sets chosen by dataType. Type 1 holds pending challenges
 * (PendingChallenge, requested with getPendingChallenges and matched by request id). Type 2 holds
 * per-definition statistics (PlayerStats, requested with getChallengeResults and matched by the
 * app_id parameter). There is no header: positions 0 to n-1 are data, followed by one load-more or
 * empty-message row. A successful type 52 response in onServerEventDone reloads the pending list
 * from offset 0. Clicking a pending row opens ChallengeDetail, and clicking a statistics row opens
 * ChallengeHistoryList for that definition.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.Bid;
import com.wiyun.game.data.ItemDefinition;
import com.wiyun.game.data.PlayerStats;
import com.wiyun.game.data.PendingChallenge;

import java.util.ArrayList;
import java.util.List;

public class ChallengeList extends PagedListActivity {
	/**
	 * Rows for dataType 1, appended from type 44 responses.
	 */
	private List pendingChallenges;
	/**
	 * Rows for dataType 2 (PlayerStats), appended from type 45 responses.
	 */
	private List challengeResults;
	/**
	 * Id of the latest pending-challenges request. Only type 44 responses carrying it are used, so
	 * a reload makes older replies ignored.
	 */
	private long requestId;
	
	/**
	 * There is no header, so the position indexes the list directly. An empty list returns the
	 * message text, and the position just past the data returns null for load-more. For example,
	 * with 2 pending challenges, position 2 gives null.
	 */
	private Object getItemAt(int position) {
		if (dataType == 1) {
			if (pendingChallenges.isEmpty()) {
				return ResourceUtil.getString("wy_label_no_pending_challenges");
			} else if (position < pendingChallenges.size()) {
				return pendingChallenges.get(position);
			}
			return null;
		}
		
		if (challengeResults.isEmpty()) {
			return ResourceUtil.getString("wy_label_no_challenge_results");
		} else if (position < challengeResults.size()) {
			return challengeResults.get(position);
		}		
		return null;
	}
	
	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_challenge_list");
	}

	/**
	 * Type ids: 0x12 pending row, 0x14 results row, 2 empty message, 1 load-more. They must match
	 * getItemAt and the single extra row counted by getCount.
	 */
	@Override
	protected final int getItemViewType(int position) {
		if (dataType == 1) {
			// An empty list makes position 0 the message row, which is the single row getCount
			// reports.
			if (pendingChallenges.isEmpty()) {
				return 2;
			} else if (position < pendingChallenges.size()) {
				return 0x12;
			}
			
			return 1;
		}
		
		if (challengeResults.isEmpty()) {
			return 2;
		} else if (position < challengeResults.size()) {
			return 0x14;
		}
		
		return 1;
	}

	@Override
	protected final View getView(int type, int position, View convertView) {
		switch (type) {
		case 1:
			return getLoadMoreView(convertView);
		case 2:
			return getMessageView(convertView, (String)getItemAt(position));
		case 0x12:
		{
			final PendingChallenge binding = (PendingChallenge)getItemAt(position);
			ViewHolder vh;
			// A recycled view is reused only if its holder type matches. Otherwise the layout is
			// inflated and its subviews are cached in a new holder.
			if (convertView == null || ((ViewHolder)convertView.getTag()).type != 0x12) {
				convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_challenge"), null);
				vh = new ViewHolder();
				vh.type = 0x12;
				vh.titleText = (TextView)convertView.findViewById(ResIds.titleText);
				vh.subtitleText = (TextView)convertView.findViewById(ResIds.subtitleText);
				vh.descriptionText = (TextView)convertView.findViewById(ResIds.descriptionText);
				vh.pointsText = (TextView)convertView.findViewById(ResIds.pointsText);
				vh.avatar = (ImageView)convertView.findViewById(ResIds.avatar);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			final Bid bid = binding.getBid();
			final ItemDefinition definition = binding.getDefinition();
			vh.titleText.setText(definition.getName());
			vh.subtitleText.setText(String.format(ResourceUtil.getString("wy_challenge_list_label_challenge_from_x"), 
					bid.getUsername()));
			vh.descriptionText.setText(bid.getMessage());
			// Shows the bid amount through the localized bid format.
			vh.pointsText.setText(String.format(ResourceUtil.getString("wy_challenge_list_label_bid_x"), bid.getBidPoint()));
			
			vh.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", bid.getAvatar(), bid.getGender()));
			break;
		}
		case 0x14:
		{
			final PlayerStats stats = (PlayerStats)getItemAt(position);
			ViewHolder vh;
			if (convertView == null || ((ViewHolder)convertView.getTag()).type != 0x14) {
				convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_challenge_results"), null);
				vh = new ViewHolder();
				vh.type = 0x14;
				vh.titleText = (TextView)convertView.findViewById(ResIds.titleText);
				vh.subtitleText = (TextView)convertView.findViewById(ResIds.subtitleText);
				vh.descriptionText = (TextView)convertView.findViewById(ResIds.descriptionText);
				vh.pointsText = (TextView)convertView.findViewById(ResIds.pointsText);
				vh.extraText = (TextView)convertView.findViewById(ResIds.extraText);
				vh.gainText = (TextView)convertView.findViewById(ResIds.gainText);
				vh.lossText = (TextView)convertView.findViewById(ResIds.lossText);
				vh.balanceText = (TextView)convertView.findViewById(ResIds.balanceText);
				vh.avatar = (ImageView)convertView.findViewById(ResIds.avatar);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			final ItemDefinition definition = stats.getDefinition();
			vh.titleText.setText(definition.getName());
			// The four counters fill the subtitle, description, points and extra views as
			// challenges, wins, losses and draws.
			vh.subtitleText.setText(String.valueOf(stats.getChallengeCount()));
			vh.descriptionText.setText(String.valueOf(stats.getWinCount()));
			vh.pointsText.setText(String.valueOf(stats.getLossCount()));
			vh.extraText.setText(String.valueOf(stats.getDrawCount()));
			// Points won always get a leading "+"; for example, 120 shows "+120" and 0 shows "+0".
			StringBuilder sb = new StringBuilder();
			sb.append('+');
			sb.append(stats.getPointsWon());
			vh.gainText.setText(sb.toString());
			sb.setLength(0);
			// A "-" is added only when pointsLost is 0, giving "-0". Any other value prints as
			// stored, so a stored -40 shows "-40".
			if (stats.getPointsLost() == 0) {
				sb.append('-');
			}
			sb.append(stats.getPointsLost());
			vh.lossText.setText(sb.toString());
			
			sb.setLength(0);
			// Net is won plus lost, with no subtraction. For example, won 120 and lost -40 give
			// 80, shown as "+80". Zero and negative nets get no "+".
			int net = stats.getPointsWon();
			net += stats.getPointsLost();
			sb.append(ResourceUtil.getString("wy_label_balance_points")).append(": ");
			if (net > 0) {
				sb.append('+');
			}
			sb.append(net);
			vh.balanceText.setText(sb.toString());
			
			// This row shows the definition's icon under the "cha_" cache prefix, not a player
			// avatar.
			vh.avatar.setImageBitmap(ImageLoader.loadImage(bitmapCache, "cha_", definition.getIcon()));
			break;
		}
		default:
			throw new IllegalArgumentException("unknown tag");
		}
		
		return convertView;
	}
	
	@Override
	public final void onServerEvent(ApiResponse response) {
		switch (response.type) {
		case 44:
			if (response.requestId == requestId) {
				if (response.failed) {
					runOnUiThread(new ShowErrorRunnable(this, response));
					return;
				}
				
				final List result = (List)response.data;
				runOnUiThread(() -> {
					pendingChallenges.addAll(result);
					totalCount = response.totalCount;
					new ListChangedRunnable(this).run();
				});
			}
			break;
		case 45:
			if (TextUtils.equals(response.getParam("app_id"), appId)) {
				if (response.failed) {
					runOnUiThread(new ShowErrorRunnable(this, response));
					return;
				}
				
				final List result = (List)response.data;
				runOnUiThread(() -> {
					challengeResults.addAll(result);
					totalCount = response.totalCount;
					new ListChangedRunnable(this).run();
				});
			}
			break;
		}
	}

	@Override
	protected final int getHeaderCount() {
		return 1;
	}

	@Override
	protected final void requestPage() {
		// The offset is the number of rows already loaded. Only pending requests record their id,
		// for the type 44 check.
		if (dataType == 1) {
			requestId = ApiClient.getPendingChallenges(appId, pendingChallenges.size());
		} else {
			ApiClient.getChallengeResults(appId, challengeResults.size());
		}
	}
	
	@Override
	public final void onServerEventDone(ApiResponse response) {
		switch (response.type) {
		case 52:
			if (!response.failed && dataType == 1) {
				runOnUiThread(() -> {
					totalCount = 0;
					pendingChallenges.clear();
					dataType = 1;
					notifyListChanged();
					ImageLoader.showLoading(container);
					requestId = ApiClient.getPendingChallenges(appId, 0);
				});
			}
			break;
		}
	}
	
	@Override
	protected final boolean isPaged() {
		// Paging is on, so load-more rows and page requests are used.
		return true;
	}

	@Override
	protected final int[] getDataTypes() {
		// The two dataType values: 1 for pending challenges and 2 for results.
		return new int[] { 1, 2 };
	}

	@Override
	protected final void initData() {
		super.initData();
		// Both lists must exist before any count or row lookup, so they are created here after the
		// base setup.
		pendingChallenges = new ArrayList();
		challengeResults = new ArrayList();
	}

	@Override
	protected final void clearItems() {
		// Clears only the list for the current dataType.
		if (dataType == 1) {
			pendingChallenges.clear();
		} else {
			challengeResults.clear();
		}
	}

	@Override
	protected final int getCount() {
		// The +1 is the trailing load-more or message row. For example, 3 pending give 4 rows, and
		// an empty list gives 1 (the message).
		return dataType == 1 ? pendingChallenges.size()+1 : 
			challengeResults.size()+1;
	}

	@Override
	protected final int getDataCount() {
		return dataType == 1 ? pendingChallenges.size() : challengeResults.size();
	}

	@Override
	protected final boolean isRefreshable() {
		return false;
	}

	@Override
	protected final boolean hasMore() {
		// Compares the server total with the rows loaded for the current data set. A total of 0
		// always gives false.
		if (dataType == 1) {
			if (totalCount > pendingChallenges.size()) {
				return true;
			}
		} else if (totalCount > challengeResults.size()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Dispatches on the same type ids as getView. The message row (2) ignores clicks.
		switch (getItemViewType(position)) {
		case 1:
			loadMore();
			break;
		case 0x12:
		{
			final PendingChallenge binding = (PendingChallenge)getItemAt(position);
			final Intent intent = new Intent();
			intent.putExtra("app_id", binding.getDefinition().getAppId());
			intent.putExtra("challenge_id", binding.getBid().getId());
			
			AppContext.navigator.open(ChallengeDetail.class, intent);
			break;
		}
		case 0x14:
		{
			final PlayerStats stats = (PlayerStats)getItemAt(position);
			final Intent intent = new Intent();
			// Passes this screen's appId rather than the definition's own app id.
			intent.putExtra("app_id", appId);
			// ChallengeHistoryList reads challenge_defid and challenge_defname in readIntent.
			intent.putExtra("challenge_defid", stats.getDefinition().getDefinitionId());
			intent.putExtra("challenge_defname", stats.getDefinition().getName());
			AppContext.navigator.open(ChallengeHistoryList.class, intent);
			break;
		}
		}
	}
}
