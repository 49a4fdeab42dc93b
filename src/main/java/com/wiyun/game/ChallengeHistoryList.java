/*
 * Shows one challenge definition's history as a paged list with two data sets, chosen by dataType.
 * Type 2 holds results (ChallengeHistoryEntry, requested with getChallengeHistory) and type 1
 * holds the user's own challenges (ChallengeSummary, requested with getMyChallengeHistory).
 * Position 0 is a header, positions 1 to n are data rows, and one trailing row is either load-more
 * or an empty message. Each page request uses the current list size as its offset. Response types
 * 47 and 48 append on the UI thread and update totalCount, which hasMore compares against the list
 * size. Clicking a data row opens ChallengeDetail for that bid.
 */
package com.wiyun.game;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.Bid;
import com.wiyun.game.data.ChallengeParticipant;
import com.wiyun.game.data.ChallengeSummary;
import com.wiyun.game.data.ItemDefinition;
import com.wiyun.game.data.ChallengeHistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class ChallengeHistoryList extends PagedListActivity {
	/**
	 * Rows for dataType 2. It holds ChallengeHistoryEntry objects appended from type 47 responses.
	 */
	private List challengeResults;
	/**
	 * Rows for dataType 1. It holds ChallengeSummary objects appended from type 48 responses.
	 */
	private List myChallenges;
	
	/**
	 * Definition id from the "challenge_defid" extra. It is sent with both history requests.
	 */
	private String defId;
	/**
	 * Definition name from the "challenge_defname" extra, used as the screen title in initData.
	 */
	private String defName;
	
	/**
	 * Position 0 is the header text, and data starts at position 1. An empty list returns the
	 * empty-message text, and a position past the data returns null for the load-more row. For
	 * example, with 3 results, position 4 gives index 3, which is not below 3, so null.
	 */
	private Object getItemAt(int position) {
		switch (position) {
		case 0:
			return ResourceUtil.getString("wy_label_challenge_history");
		default:
			if (dataType == 2) {
				if (challengeResults.isEmpty()) {
					return ResourceUtil.getString("wy_label_no_challenge_history");
				} else if (position-1 < challengeResults.size()) {
					return challengeResults.get(position-1);
				}
				return null;
			}
			if (myChallenges.isEmpty()) {
				return ResourceUtil.getString("wy_label_no_my_challenge_history");
			} else if (position-1 < myChallenges.size()) {
				return myChallenges.get(position-1);
			}
			return null;
		}
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_challenge_history_list");
	}

	/**
	 * Type ids: 0x10 header, 0x12 result row, 0x13 own-challenge row, 2 empty message, 1
	 * load-more. These must agree with getItemAt and getCount. For example, 3 results give
	 * header 0, rows 1 to 3 and load-more at 4.
	 */
	@Override
	protected final int getItemViewType(int position) {
		switch (position) {
		case 0:
			return 0x10;
		default:
			if (dataType == 2) {
				// With an empty list, position 1 is the message row (type 2). The two rows from
				// getCount are then the header and the message, and no load-more row appears.
				if (challengeResults.isEmpty()) {
					return 2;
				} else if (position-1 < challengeResults.size()) {
					return 0x12;
				}
				return 1;
			}
			if (myChallenges.isEmpty()) {
				return 2;
			} else if (position-1 < myChallenges.size()) {
				return 0x13;
			}
			return 1;
		}
	}

	@Override
	protected final View getView(int type, int position, View convertView) {
		switch (type) {
		case 1:
			return getLoadMoreView(convertView);
		case 2:
			return getMessageView(convertView, (String)getItemAt(position));
		case 0x10:
			return getHeaderView(convertView, (String)getItemAt(position));
		case 0x12:
		{
			final ChallengeHistoryEntry binding = (ChallengeHistoryEntry)getItemAt(position);
			ViewHolder vh;
			// A recycled view is reused only if its holder was made for this layout. Otherwise a
			// fresh row is inflated and its subviews are cached in a new holder.
			if (convertView == null || ((ViewHolder)convertView.getTag()).type != 0x12) {
				convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_history_challenge"), null);
				vh = new ViewHolder();
				vh.type = 0x12;
				vh.titleText = (TextView)convertView.findViewById(ResIds.titleText);
				vh.subtitleText = (TextView)convertView.findViewById(ResIds.subtitleText);
				vh.descriptionText = (TextView)convertView.findViewById(ResIds.descriptionText);
				vh.pointsText = (TextView)convertView.findViewById(ResIds.pointsText);
				vh.avatar = (ImageView)convertView.findViewById(ResIds.avatar);
				vh.resultIcon = (ImageView)convertView.findViewById(ResIds.resultIcon);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			final ItemDefinition definition = binding.getDefinition();
			final Bid bid = binding.getBid();
			// The reward entry's result decides both the icon and the sign of the points.
			final ChallengeParticipant result = binding.getReward();
			vh.titleText.setText(definition.getName());
			vh.subtitleText.setText(String.format(ResourceUtil.getString("wy_label_challenge_from_x"), bid.getUsername()));
			vh.descriptionText.setText(bid.getMessage());
			int points = bid.getBidPoint();
			// Visibility is reset on every bind because own-challenge rows share this layout and
			// holder type and may have hidden these views.
			vh.pointsText.setVisibility(View.VISIBLE);
			vh.resultIcon.setVisibility(View.VISIBLE);
			// Sign of the points comes from the reward entry's result: 1 gives +bid, -1 gives
			// -bid, and anything else gives 0. For example, a bid of 50 shows "+50", "-50" or "0".
			switch (result.getResult()) {
			case 1:
				// Icons: 1 win, -1 lose, 0 draw, 2 void. Any other value clears the icon with
				// resource 0.
				vh.resultIcon.setImageResource(DrawableIds.resultWin);
				break;
			case -1:
				points = -points;
				vh.resultIcon.setImageResource(DrawableIds.resultLose);
				break;
			case 0:
				vh.resultIcon.setImageResource(DrawableIds.resultDraw);
				points = 0;
				break;
			case 2:
				vh.resultIcon.setImageResource(DrawableIds.resultVoid);
				points = 0;
				break;
			default:
				vh.resultIcon.setImageResource(0);
				points = 0;
				break;
			}
			// Only positive values get an explicit "+". Negatives already carry "-" from valueOf,
			// and zero shows "0".
			vh.pointsText.setText(points > 0 ? "+"+points : String.valueOf(points));	
			
			// Avatars come through the shared bitmap cache under the "p_" prefix, picked by the
			// bid's avatar URL and gender.
			vh.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", bid.getAvatar(), bid.getGender()));
			break;
		}
		case 0x13:
		{
			final ChallengeSummary summary = (ChallengeSummary)getItemAt(position);
			ViewHolder vh;
			// Own-challenge rows inflate the same layout and tag their holder as 0x12, so views
			// recycle freely between the two row kinds.
			if (convertView == null || ((ViewHolder)convertView.getTag()).type != 0x12) {
				convertView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_history_challenge"), null);
				vh = new ViewHolder();
				vh.type = 0x12;
				vh.titleText = (TextView)convertView.findViewById(ResIds.titleText);
				vh.subtitleText = (TextView)convertView.findViewById(ResIds.subtitleText);
				vh.descriptionText = (TextView)convertView.findViewById(ResIds.descriptionText);
				vh.pointsText = (TextView)convertView.findViewById(ResIds.pointsText);
				vh.avatar = (ImageView)convertView.findViewById(ResIds.avatar);
				vh.resultIcon = (ImageView)convertView.findViewById(ResIds.resultIcon);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			final ItemDefinition definition = summary.getDefinition();
			final Bid bid = summary.getBid();
			vh.titleText.setText(definition.getName());
			vh.subtitleText.setText(String.format(ResourceUtil.getString("wy_label_challenge_to_x"), summary.getTargetName()));
			vh.descriptionText.setText(bid.getMessage());
			// Only state 1 shows a result. Any other state hides the icon and the points.
			if (summary.getState() == 1) {
				int points = bid.getBidPoint();
				vh.resultIcon.setVisibility(View.VISIBLE);
				// Signs are the reverse of result rows: result 1 shows the lose icon and minus the
				// bid, and -1 shows win and plus the bid. For example, a bid of 30 with result 1
				// shows "-30".
				switch (summary.getResult()) {
				case 1:
					points = -points;
					vh.resultIcon.setImageResource(DrawableIds.resultLose);
					break;
				case -1:
					vh.resultIcon.setImageResource(DrawableIds.resultWin);
					break;
				case 0:
					vh.resultIcon.setImageResource(DrawableIds.resultDraw);
					points = 0;
					break;
				case 2:
					vh.resultIcon.setImageResource(DrawableIds.resultVoid);
					points = 0;
					break;
				default:
					vh.resultIcon.setImageResource(0);
					points = 0;
					break;
				}
				vh.pointsText.setVisibility(View.VISIBLE);
				vh.pointsText.setText(points > 0 ? "+"+points : String.valueOf(points));				
			} else {
				vh.resultIcon.setVisibility(View.GONE);
				vh.pointsText.setVisibility(View.GONE);
			}
			// The picture uses the summary's avatar URL together with the bid's gender.
			vh.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", summary.getAvatarUrl(), bid.getGender()));
			break;
		}
		default:
			// Reached only if a type id here drifts out of step with getItemViewType.
			throw new IllegalArgumentException("unknown tag");
		}
		
		return convertView;
	}
	
	@Override
	protected final void readIntent(Intent intent) {
		// The base class reads its extras first; this then adds the definition id and name.
		super.readIntent(intent);
		defId = intent.getStringExtra("challenge_defid");
		defName = intent.getStringExtra("challenge_defname");
	}

	@Override
	public final void onServerEvent(ApiResponse response) {
		switch (response.type) {
		case 47:
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
				return;
			}
			
			final List results = (List)response.data;
			runOnUiThread(() -> {
				challengeResults.addAll(results);
				totalCount = response.totalCount;
				new ListChangedRunnable(this).run();
			});
			break;
		case 48:
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
				return;
			}
			
			final List challenges = (List)response.data;
			runOnUiThread(() -> {
				myChallenges.addAll(challenges);
				totalCount = response.totalCount;
				new ListChangedRunnable(this).run();
			});
			break;
		}
	}

	@Override
	protected final int getHeaderCount() {
		// Counts the header row plus the one trailing row (load-more or message), which matches
		// the +2 in getCount.
		return 2;
	}

	@Override
	protected final void requestPage() {
		// The offset is the number of rows already loaded, so the next page starts after them. For
		// example, 20 loaded results request offset 20.
		if (dataType == 2) {
			ApiClient.getChallengeHistory(appId, defId, challengeResults.size());
		} else {
			ApiClient.getMyChallengeHistory(appId, defId, myChallenges.size());
		}
	}

	@Override
	protected final int[] getDataTypes() {
		// The two dataType values this screen switches between: 2 for results and 1 for the user's
		// own challenges.
		return new int[] { 2, 1 };
	}

	@Override
	protected final void initData() {
		super.initData();
		setTitle(defName);
		
		// Both lists are created here, and every count and row lookup needs them, so initData must
		// run before the list is drawn.
		challengeResults = new ArrayList();
		myChallenges = new ArrayList();
	}

	@Override
	protected final void clearItems() {
		// Clears only the list for the current dataType; the other data set is kept.
		if (dataType == 1) {
			myChallenges.clear();
		} else {
			challengeResults.clear();
		}
	}

	@Override
	protected final int getCount() {
		// The +2 covers the header and the trailing row. For example, 3 results give 5 rows, and
		// an empty list gives 2 (header and message).
		return dataType == 2 ? challengeResults.size()+2 : 
			myChallenges.size()+2;
	}

	@Override
	protected final int getDataCount() {
		// Counts data rows only, without the header or trailing row.
		return dataType == 2 ? challengeResults.size() : myChallenges.size();
	}

	@Override
	protected final boolean isRefreshable() {
		return false;
	}

	@Override
	protected final boolean hasMore() {
		// More pages exist while the server total exceeds what is loaded. For example, a total of
		// 25 with 20 loaded gives true, and a total of 0 gives false.
		if (dataType == 2) {
			if (totalCount > challengeResults.size()) {
				return true;
			}
		} else {
			if (totalCount > myChallenges.size()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Dispatches on the same type ids as getView. The header (0x10) and message (2) rows
		// ignore clicks.
		switch (getItemViewType(position)) {
		case 1:
			loadMore();
			break;
		case 0x12:
		{
			final ChallengeHistoryEntry binding = (ChallengeHistoryEntry)getItemAt(position);
			final Intent intent = new Intent();
			// ChallengeDetail reads app_id and challenge_id from its intent.
			intent.putExtra("app_id", binding.getDefinition().getAppId());
			intent.putExtra("challenge_id", binding.getBid().getId());
			AppContext.navigator.open(ChallengeDetail.class, intent);
			break;
		}
		case 0x13:
		{
			final ChallengeSummary summary = (ChallengeSummary)getItemAt(position);
			final Intent intent = new Intent();
			intent.putExtra("app_id", summary.getDefinition().getAppId());
			intent.putExtra("challenge_id", summary.getBid().getId());
			
			AppContext.navigator.open(ChallengeDetail.class, intent);
			break;
		}
		}
	}

}
