package com.wiyun.game;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's list screens. The subclass gives the layout, the rows (count, type and view of
 * each position) and the request of the next page; the data lists are its own, one per tab when it
 * has tabs. Row types are the subclass's own codes: 1 is the load-more row and 2 the message row,
 * both built here. The adapter gives Android one view type only, so a recycled row is reused only
 * when its ViewHolder.type matches.
 * <p>
 * The screen listens on the EventBus while it exists. Replies arrive off the UI thread; the
 * subclass posts a Runnable that adds them to its lists and calls notifyListChanged.
 */
public abstract class BaseListActivity extends ListActivity implements View.OnClickListener,
		EventListener, ActionListener {
	private static final String IMAGE_DOWNLOADED = "com.wiyun.game.IMAGE_DOWNLOADED";

	/** The "app_id" extra. */
	protected String appId;

	/** The current tab: the "init_tab_id" extra when it is one of getDataTypes, else the first. */
	protected int dataType;

	/** The server's total for the current list. */
	protected int totalCount;

	/** Set by subclasses whose replies say whether more follows instead of giving a total. */
	protected boolean hasMore;

	/** Bitmaps of this screen's rows, recycled in onDestroy. */
	protected Map bitmapCache = new HashMap();

	/** The content frame, for progress overlays and locking. */
	protected FrameLayout container;

	private final ListAdapter adapter = new ListAdapter();

	private final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyListChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppContext.getContext() == null) {
			AppContext.setContext(getApplicationContext());
		}
		AppContext.navigator.attach(this);
		CacheManager.init(getFilesDir());
		if (!isTitleBarVisible()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setRequestedOrientation(getOrientation());
		readIntent(getIntent());
		final int[] tabs = getDataTypes();
		dataType = tabs[0];
		final int initTab = getIntent().getIntExtra("init_tab_id", tabs[0]);
		for (int tab : tabs) {
			if (tab == initTab) {
				dataType = tab;
			}
		}

		setContentView(getLayoutId());
		container = (FrameLayout) findViewById(android.R.id.content);
		initData();
		initViews();
		bindButtons();
		bindTabs();
		if (isPaged()) {
			setupSeekBar();
		}
		notifyListChanged();
		setListAdapter(adapter);
		setSelection(getDefaultSelection());
		getListView().setChoiceMode(isSelectable() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		registerForContextMenu(getListView());

		EventBus.getInstance().addEventListener(this);
		EventBus.getInstance().addActionListener(this);
		registerReceiver(imageReceiver, new IntentFilter(IMAGE_DOWNLOADED));
		onPostLoad();
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().removeEventListener(this);
		EventBus.getInstance().removeActionListener(this);
		unregisterReceiver(imageReceiver);
		for (Object o : bitmapCache.values()) {
			Bitmap b = (Bitmap) o;
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		bitmapCache.clear();
		CacheManager.release();
		super.onDestroy();
	}

	// ---- hooks ----

	protected abstract int getLayoutId();

	/** Number of rows, including the load-more, message and header rows. */
	protected int getCount() {
		return getDataCount();
	}

	/** Number of data rows of the current tab. */
	protected int getDataCount() {
		return 0;
	}

	protected abstract int getItemViewType(int position);

	protected abstract View getView(int type, int position, View convertView);

	protected int getViewTypeCount() {
		return 1;
	}

	/** The tabs; the first is the initial one. */
	protected int[] getDataTypes() {
		return new int[] { 0 };
	}

	protected void readIntent(Intent intent) {
		appId = intent.getStringExtra("app_id");
	}

	/** Creates the data lists; runs before the views are set up and before the first request. */
	protected void initData() {
	}

	/** Empties the current tab's list. */
	protected void clearItems() {
	}

	/** Requests the next page of the current tab, at the offset of the rows already loaded. */
	protected void requestPage() {
	}

	protected void initViews() {
	}

	protected void bindButtons() {
	}

	/** Whether the screen pages with a bar of its own (set up in setupSeekBar). */
	protected boolean isPaged() {
		return false;
	}

	protected void setupSeekBar() {
	}

	protected boolean isRefreshable() {
		return false;
	}

	protected boolean hasHeaderRow() {
		return false;
	}

	protected boolean hasFooterItem() {
		return false;
	}

	protected boolean isSelectable() {
		return false;
	}

	protected boolean isTitleBarVisible() {
		return true;
	}

	protected boolean isLoginRequired() {
		return true;
	}

	/** False while a screen that needs the device's place (NeighborList) has none: no rows are asked for then. */
	protected boolean hasLocation() {
		return true;
	}

	protected int getOrientation() {
		return getRequestedOrientation();
	}

	protected int getDefaultSelection() {
		return 0;
	}

	protected boolean isListEmpty() {
		return getDataCount() == 0;
	}

	/** After the views are set up: the first page is requested when the list holds nothing yet. */
	protected void onPostLoad() {
		if (isListEmpty() && hasLocation()) {
			requestPage();
		}
	}

	/** Whether the server holds rows past those loaded. */
	protected boolean hasMore() {
		return hasMore || getDataCount() < totalCount;
	}

	// ---- for subclasses ----

	/** Requests the next page when there is one. */
	protected void loadMore() {
		if (hasMore()) {
			requestPage();
		}
	}

	protected void notifyListChanged() {
		adapter.notifyDataSetChanged();
	}

	/** The trailing row: "load more" while the server has more, else blank. */
	protected View getLoadMoreView(View convertView) {
		final TextView v = getTextRow(convertView, 1);
		v.setText(hasMore() ? ResourceUtil.getString("wy_label_load_more") : "");
		return v;
	}

	/** A row that shows a message, such as the empty list's. */
	protected View getMessageView(View convertView, String message) {
		final TextView v = getTextRow(convertView, 2);
		v.setText(message);
		return v;
	}

	/** A text row built for type, or convertView when it was built for type. */
	TextView getTextRow(View convertView, int type) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& ((ViewHolder) convertView.getTag()).type == type) {
			return (TextView) convertView;
		}
		final TextView v = new TextView(this);
		final int pad = (int) (12 * getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		final ViewHolder holder = new ViewHolder();
		holder.type = type;
		holder.title = v;
		v.setTag(holder);
		return v;
	}

	/** The layout's tab buttons are the views tagged "tab" + a tab of getDataTypes. */
	private void bindTabs() {
		for (int tab : getDataTypes()) {
			final View button = container.findViewWithTag("tab" + tab);
			if (button != null) {
				button.setOnClickListener(this);
				button.setSelected(tab == dataType);
			}
		}
	}

	/** A tab button shows its tab, loaded afresh. */
	public void onClick(View v) {
		for (int tab : getDataTypes()) {
			if (("tab" + tab).equals(v.getTag())) {
				dataType = tab;
				bindTabs();
				clearItems();
				notifyListChanged();
				requestPage();
			}
		}
	}

	public void onServerEvent(ApiResponse response) {
	}

	public void onServerEventDone(ApiResponse response) {
	}

	private final class ListAdapter extends RowsAdapter {
		int getRowCount() {
			return BaseListActivity.this.getCount();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return BaseListActivity.this.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseListActivity.this.getView(BaseListActivity.this.getItemViewType(position), position,
					convertView);
		}
	}
}
