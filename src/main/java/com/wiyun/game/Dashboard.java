package com.wiyun.game;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's page: the app's name ("app_name") and an entry for each SDK screen that shows the app
 * by its "app_id", which opens that screen with both extras. The screens are named rather than
 * linked, so an entry shows once its screen is in the build.
 */
public class Dashboard extends BaseListActivity {
	/** Each screen's class name in com.wiyun.game and the string of its entry. */
	private static final String[][] SCREENS = {
		{ "AppDetail", "wy_dashboard_item_app_detail" },
		{ "AchievementList", "wy_dashboard_item_achievements" },
		{ "ChallengeList", "wy_dashboard_item_challenges" },
		{ "TopicList", "wy_dashboard_item_forum" },
		{ "ComposeTopic", "wy_dashboard_item_new_topic" },
		{ "ShareGame", "wy_dashboard_item_share" },
	};

	private String appName;
	private List screens;
	private List labels;

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_dashboard");
	}

	@Override
	protected final void readIntent(Intent intent) {
		super.readIntent(intent);
		appName = intent.getStringExtra("app_name");
	}

	@Override
	protected final void initData() {
		screens = new ArrayList();
		labels = new ArrayList();
		for (String[] s : SCREENS) {
			try {
				screens.add(Class.forName("com.wiyun.game." + s[0]));
				labels.add(ResourceUtil.getString(s[1]));
			} catch (ClassNotFoundException e) {
				// not in the build
			}
		}
	}

	@Override
	protected final void initViews() {
		setTitle(appName);
		((TextView) findViewById(ResIds.title)).setText(appName);
	}

	// row type: 2, a text row
	@Override
	protected final int getItemViewType(int position) {
		return 2;
	}

	@Override
	protected final View getView(int type, int position, View convertView) {
		return getMessageView(convertView, (String) labels.get(position));
	}

	@Override
	protected final int getDataCount() {
		return screens.size();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("app_id", appId);
		intent.putExtra("app_name", appName);
		AppContext.navigator.open((Class) screens.get(position), intent);
	}
}
