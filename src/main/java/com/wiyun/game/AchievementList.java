/*
 * Shows a paged list of achievements by implementing the row-count, view-type and row-view hooks
 * of BaseListActivity. initData marks the screen offline when no user is logged in. Offline, rows
 * may start from AchievementCache and further pages come from a background LocalAchievementLoader;
 * online, they come from ApiClient. Responses of type 39 or 40 are appended in onServerEvent. The
 * size of the achievements list then sets the row count, each position's view type and the next
 * request's offset.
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
import com.wiyun.game.data.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of achievements.
 * 
 */
public class AchievementList extends BaseListActivity {
	/**
	 * Rows in load order; initData creates it, clearItems empties it, and its size is the offset
	 * passed with the next request.
	 */
	List achievements;
	/**
	 * Set once in initData. When true it hides the loading row and the badge, and it sends paging
	 * to the local loader.
	 */
	private boolean offline;

	@Override
	protected final int getCount() {
		// An empty list gives one message row. Otherwise there is one row per achievement plus a
		// trailing loading row when online, so five achievements give 6 rows online and 5 offline.
		return achievements.isEmpty() ? 1 : achievements.size()
				+ (offline ? 0 : 1);
	}

	private Object getItem(int position) {
		return achievements.isEmpty() ? ResourceUtil
				.getString("wy_label_no_achievements")
				: position < achievements.size() ? achievements.get(position)
						: null;
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_achievement_list");
	}

	@Override
	protected final int getViewTypeCount() {
		return NUM_VIEW_TYPES;
	}

	/**
	 * With three achievements online, positions 0 to 2 give 15 and position 3 gives 1; getItem
	 * follows the same split.
	 */
	@Override
	protected final int getItemViewType(int position) {
		// 2: message, 15: achievement, 1: loading
		return achievements.isEmpty() ? 2 : position < achievements.size() ? 15
				: 1;
	}

	@Override
	protected final View getView(int type, int position, View convertView) {
		switch (type) {
		case 15:
			final Achievement ach = (Achievement) getItem(position);
			View view = convertView;
			// A recycled view is reused only when its holder was built for an achievement row.
			if (view == null || ((ViewHolder) view.getTag()).type != 15) {
				view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_achievement"), null);
				final ViewHolder holder = new ViewHolder();
				holder.type = 15;
				holder.text1 = (TextView) view.findViewById(ResIds.title);
				holder.text2 = (TextView) view.findViewById(ResIds.seller);
				holder.text3 = (TextView) view.findViewById(ResIds.price);
				holder.text4 = (TextView) view.findViewById(ResIds.summary);
				holder.icon = (ImageView) view.findViewById(ResIds.icon);
				holder.badge = (ImageView) view.findViewById(ResIds.iconBadge);
				view.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) view.getTag();
			if (ach.isCompleted()) {
				holder.text1.setVisibility(View.VISIBLE);
				holder.text1.setText(String.format(ResourceUtil
						.getString("wy_achievement_list_label_achieved_at_x"),
						TextFormatter.formatTime(ach.getCompleteTime())));
			} else {
				holder.text1.setVisibility(View.GONE);
			}
			holder.text2.setText(ach.getName());
			// Secret achievements keep their description hidden until completed, and only
			// completed ones load their own icon.
			if (ach.isSecret() && !ach.isCompleted()) {
				holder.text3.setText(ResourceUtil
						.getStringId("wy_label_secret_achievement_desc"));
			} else {
				holder.text3.setText(ach.getDescription());
			}
			holder.text4.setText(String.valueOf(ach.getPoint()));

			if (ach.isCompleted()) {
				holder.icon.setImageBitmap(ImageLoader.loadImage(bitmapCache,
						"ach_", ach.getIcon()));
			} else {
				holder.icon.setImageResource(DrawableIds.placeholder);
			}

			holder.badge.setVisibility(offline ? View.GONE : View.VISIBLE);

			return view;
		case 1:
			return getLoadMoreView(convertView);
		case 2:
			// Reached only for an empty list, where getItem returns the message string.
			return getMessageView(convertView, (String) getItem(position));
		default:
			throw new IllegalArgumentException("unknown tag");
		}
	}

	@Override
	protected final int[] getDataTypes() {
		return new int[] { 1, 2 };
	}

	@Override
	protected final void initData() {
		super.initData();
		achievements = new ArrayList();
		offline = !AppContext.isLoggedIn();
		// The cache is copied only when offline, with no appId and a non-null cache; otherwise the
		// list starts empty and fills from requestPage.
		if (TextUtils.isEmpty(appId) && AchievementCache.achievements != null
				&& offline) {
			achievements.addAll(AchievementCache.achievements);
		}
	}

	@Override
	protected final void clearItems() {
		achievements.clear();
	}

	@Override
	protected final void requestPage() {
		// The list size is the offset, so after clearItems paging restarts at 0. Offline paging
		// runs on a minimum-priority daemon thread, which cannot keep the process alive.
		if (dataType == 1) {
			if (!offline) {
				ApiClient.requestAchievements(appId,
						achievements.size());
			} else {
				Thread loader = new LocalAchievementLoader(this);
				loader.setName("Local Achievement Loader");
				loader.setPriority(Thread.MIN_PRIORITY);
				loader.setDaemon(true);
				loader.start();
			}
		} else {
			ApiClient.requestAchievementsPage(achievements.size());
		}
	}

	@Override
	protected final int getDataCount() {
		return achievements.size();
	}

	@Override
	public final void onServerEvent(ApiResponse evt) {
		switch (evt.type) {
		// Both response types are handled the same way: on the UI thread, results are appended and
		// the list refreshes.
		case 39:
		case 40:
			if (evt.failed) {
				runOnUiThread(new ShowErrorRunnable(this, evt));
			} else {
				List items = (List) evt.data;
				// The list and hasMore change on the UI thread, together with the
				// ListChangedRunnable run that follows.
				runOnUiThread(() -> {
					hasMore = evt.hasMore;
					achievements.addAll(items);
					new ListChangedRunnable(this).run();
				});
			}
			break;
		}
	}

	private static final int NUM_VIEW_TYPES = 1;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int type = getItemViewType(position);

		switch (type) {
		case 15:
			// Offline, achievement taps do nothing; online they open AchievementAccomplishers with
			// the app id and the achievement's id and name.
			if (offline)
				return;

			Achievement ach = (Achievement) getItem(position);
			final Intent intent = new Intent();
			intent.putExtra("app_id",
					appId);
			intent.putExtra("achievement_id", ach.getAchievementId());
			intent.putExtra("achievement_name", ach.getName());
			AppContext.navigator.open(AchievementAccomplishers.class, intent);
			break;
		// The loading row asks for the next page; taps on the message row are ignored.
		case 1:
			loadMore();
			break;
		}
	}
}
