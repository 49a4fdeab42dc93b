package com.wiyun.game;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.Accomplisher;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The players who unlocked an achievement (extras app_id, achievement_id, achievement_name), with
 * the time each did, paged from the server (reply 41).
 */
public class AchievementAccomplishers extends BaseListActivity {
	private String achievementId;
	private List accomplishers;

	@Override
	protected void readIntent(Intent intent) {
		super.readIntent(intent);
		achievementId = intent.getStringExtra("achievement_id");
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_achievement_accomplishers");
	}

	@Override
	protected void initData() {
		accomplishers = new ArrayList();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(ResIds.title)).setText(getIntent().getStringExtra("achievement_name"));
	}

	@Override
	protected void clearItems() {
		accomplishers.clear();
	}

	@Override
	protected void requestPage() {
		ApiClient.getAchievementAccomplishers(appId, achievementId, accomplishers.size());
	}

	@Override
	protected int getDataCount() {
		return accomplishers.size();
	}

	// the players, then the load-more row; the message row alone when nobody has unlocked it
	@Override
	protected int getCount() {
		return accomplishers.size() + 1;
	}

	// 2: message, 41: player, 1: load more
	@Override
	protected int getItemViewType(int position) {
		return accomplishers.isEmpty() ? 2 : position < accomplishers.size() ? 41 : 1;
	}

	@Override
	protected View getView(int type, int position, View view) {
		switch (type) {
		case 41:
			if (view == null || ((ViewHolder) view.getTag()).type != 41) {
				view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_accomplisher"), null);
				ViewHolder holder = new ViewHolder();
				holder.type = 41;
				holder.icon = (ImageView) view.findViewById(ResIds.icon);
				holder.title = (TextView) view.findViewById(ResIds.title);
				holder.subtitle = (TextView) view.findViewById(ResIds.subtitle);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			Accomplisher o = (Accomplisher) accomplishers.get(position);
			holder.icon.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", o.getAvatarUrl(), o.getGender()));
			holder.title.setText(o.getUsername());
			holder.subtitle.setText(String.format(ResourceUtil.getString("wy_achievement_list_label_achieved_at_x"),
					TextFormatter.formatTime(o.getCompleteTime())));
			return view;
		case 1:
			return getLoadMoreView(view);
		default:
			return getMessageView(view, ResourceUtil.getString("wy_label_no_accomplishers"));
		}
	}

	@Override
	public void onServerEvent(ApiResponse r) {
		if (r.type == 41) {
			if (r.failed) {
				runOnUiThread(new ShowErrorRunnable(this, r));
			} else {
				totalCount = r.totalCount;
				accomplishers.addAll((List) r.data);
				runOnUiThread(new ListChangedRunnable(this));
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (getItemViewType(position) == 1) {
			loadMore();
		}
	}
}
