/*
 * Shows a paged list of store games for the catalog named in the launching intent. requestPage
 * asks for apps starting at the count already loaded. Each type-70 response appends its page and
 * updates totalCount. A trailing load-more row lets the base class fetch the next page. Tapping a
 * game opens AppDetail with its id and name.
 */
package com.wiyun.game;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.GameSummary;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class StoreAppList extends BaseListActivity {
	private String catalog;
	private List apps;

	/**
	 * Id of the latest page request; responses with any other id are ignored.
	 */
	private long requestId;

	private Object getItemAt(int position) {
		// Returns null for positions past the data, that is the load-more row.
		return (position < apps.size()) ? apps.get(position) : null;
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_store_app_list");
	}

	// row types: 12 app, 1 load more
	@Override
	protected final int getItemViewType(int position) {
		// With 20 apps, positions 0 to 19 are games and position 20 is the load-more row.
		return (position < apps.size()) ? 12
				: 1;
	}

	@Override
	protected final View getView(int tag, int position, View convertView) {
		View view = null;

		switch (tag) {
		case 12: {
			GameSummary game = (GameSummary) getItemAt(position);
			// A recycled view is reused only when its holder has the same row type.
			if ((convertView == null) || (((ViewHolder) convertView.getTag()).type != tag)) {
				final LayoutInflater factory = LayoutInflater.from(this);
				view = factory.inflate(ResourceUtil.getLayoutId("wy_list_item_app_style2"), null);

				ViewHolder vh = new ViewHolder();
				vh.type = tag;

				vh.title = (TextView) view.findViewById(ResIds.title);
				vh.subtitle = (TextView) view.findViewById(ResIds.subtitle);
				vh.icon = (ImageView) view.findViewById(ResIds.icon);
				view.setTag(vh);
			} else {
				view = convertView;
			}

			ViewHolder vh = (ViewHolder) view.getTag();
			vh.title.setText(game.getName());
			// The favorite-count line is hidden when nobody marked the game.
			if (game.getFavoriteCount() > 0) {
				vh.subtitle.setVisibility(View.VISIBLE);
				vh.subtitle.setText(String.format(ResourceUtil.getString("wy_label_marked_by_x_users"), game.getFavoriteCount()));
			} else {
				vh.subtitle.setVisibility(View.GONE);
			}
			vh.icon.setImageBitmap(ImageLoader.loadImage(bitmapCache, "app_",
					game.getIcon()));
			break;
		}
		case 1: {
			view = getLoadMoreView(convertView);
			break;
		}
		default:
			throw new java.lang.IllegalArgumentException("unknown tag");
		}

		return view;
	}

	@Override
	protected final void readIntent(Intent intent) {
		super.readIntent(intent);

		catalog = intent.getStringExtra("catalog");
	}

	@Override
	public final void onServerEvent(ApiResponse resp) {
		switch (resp.type) {
		case 70:
			if (resp.requestId == requestId) {
				if (resp.failed) {
					runOnUiThread(new ShowErrorRunnable(this, resp));
				} else {
					List apps = (List) resp.data;
					totalCount = resp.totalCount;
					// Appends the page to the list rather than replacing it.
					this.apps.addAll(apps);

					runOnUiThread(new ListChangedRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	protected final void requestPage() {
		// The offset equals the loaded count: 0 on the first call, 20 after one page of 20.
		requestId = ApiClient.listApps(catalog,
				apps.size());
	}

	@Override
	protected final void initData() {
		super.initData();

		apps = new ArrayList();

		// catalog must already be set by readIntent; an unknown catalog keeps the default title.
		if ("featured".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_featured_games"));
		} else if ("friend".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_my_friends_games"));
		} else if ("popular".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_most_popular"));
		} else if ("recommended".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_recently_added"));
		} else if ("developer".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_developer_apps"));
		} else if ("five".equals(catalog)) {
			setTitle(ResourceUtil.getStringId("wy_item_wiyun_five"));
		}
	}

	@Override
	protected final int getCount() {
		// The "five" catalog gets no load-more row; every other catalog gets one extra row.
		return "five".equals(catalog) ? apps.size() : (apps.size() + 1);
	}

	@Override
	protected final int getDataCount() {
		return apps.size();
	}

	@Override
	protected final boolean hasHeaderRow() {
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (getItemViewType(position)) {
		case 12:
			GameSummary game = (GameSummary) getItemAt(position);
			Intent intent = new Intent();
			intent.putExtra("app_id", game.getAppId());
			intent.putExtra("app_name", game.getName());
			AppContext.navigator.open(AppDetail.class, intent);
			break;
		case 1:
			// The load-more row hands paging to the base class's loadMore.
			loadMore();
			break;
		default:
			break;
		}
	}
}
