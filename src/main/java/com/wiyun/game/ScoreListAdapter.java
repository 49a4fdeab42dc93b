/*
 * Turns ScoreList's server mode into list rows, asking ScoreList for each position's type and
 * item, so ScoreList decides the layout and this class only draws it. The row count is cached in
 * count and changes only in notifyDataSetChanged, so the ListView sees a steady count between
 * notifications. getView builds score rows from an inflated layout, header rows as grey text
 * views, and the last row as load-more text. A recycled view is reused only when its tag holds the
 * same row type.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.data.LeaderboardEntry;

/**
 * ScoreList's rows from the server (mode 2), laid out by ScoreList.getItemType and getItem: header
 * rows (Strings), score rows (the player's own, then the page's) and the load-more row.
 */
class ScoreListAdapter extends BaseAdapter {
	private final ScoreList list;
	/** The rows as of the last notifyDataSetChanged. */
	private int count;

	/**
	 * Counts the rows at once so getCount works before the first notification.
	 */
	ScoreListAdapter(ScoreList list) {
		this.list = list;
		count = rows();
	}

	/**
	 * Without the player's own entry there is 1 row before the page; with it there are 3. The
	 * final +1 is the load-more row, which is always present. For example, 10 entries and a set
	 * myEntry give 3 + 10 + 1 = 14 rows.
	 */
	int rows() {
		return (list.myEntry == null ? 1 : 3) + list.entries.size() + 1;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The count is recomputed before super runs, so the ListView reads the new count when it
		// reacts to the notification.
		count = rows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value ScoreList.getItemType returns, because Android expects view
		// types from 0 to this count minus one.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return list.getItemType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked; score and load-more rows can.
		return getItemViewType(position) != ScoreList.TYPE_INFO;
	}

	public Object getItem(int position) {
		return list.getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// a row is reused only when it was built for this type
		if (convertView != null && !Integer.valueOf(type).equals(convertView.getTag()))
			convertView = null;
		switch (type) {
		case ScoreList.TYPE_SCORE: {
			View view = convertView != null ? convertView
					: LayoutInflater.from(list).inflate(ResourceUtil.getLayoutId("wy_list_item_score"), parent, false);
			// Tagging the row with its type lets the recycling check above match it later.
			view.setTag(type);
			LeaderboardEntry entry = (LeaderboardEntry) getItem(position);
			((TextView) view.findViewById(ResIds.itemRank)).setText(String.valueOf(entry.getRank()));
			((ImageView) view.findViewById(ResIds.itemProfileImage)).setImageBitmap(ImageLoader.loadAvatar(list.bitmapCache,
					false, "p_", entry.getAvatarUrl(), entry.getGender()));
			((TextView) view.findViewById(ResIds.itemName)).setText(entry.getUsername());
			((TextView) view.findViewById(ResIds.itemDate)).setText(String.format(
					ResourceUtil.getString("wy_score_list_label_achieved_at_x"), list.dateFormatter.format(entry.getTime())));
			((TextView) view.findViewById(ResIds.itemScore)).setText(String.valueOf(entry.getScore()));
			// The shared row layout has count and trophy views, which score rows hide.
			view.findViewById(ResIds.itemCount).setVisibility(View.GONE);
			view.findViewById(ResIds.itemTrophyImage).setVisibility(View.GONE);
			return view;
		}
		case ScoreList.TYPE_INFO: {
			// Header rows get a light grey background; textRow tags them with their type so they
			// can be reused.
			TextView view = convertView != null ? (TextView) convertView : textRow(type, 0xFFE0E0E0);
			view.setText((String) getItem(position));
			return view;
		}
		default: {
			TextView view = convertView != null ? (TextView) convertView : textRow(type, 0);
			// The label shows only while fewer entries are loaded than totalCount; otherwise the
			// row stays but is blank. With 20 of 45 loaded it reads load more; with 45 of 45 it is
			// empty.
			view.setText(list.entries.size() < list.totalCount ? ResourceUtil.getString("wy_label_load_more") : "");
			return view;
		}
		}
	}

	private TextView textRow(int type, int background) {
		TextView v = new TextView(list);
		v.setTag(type);
		// Converts 8 dp to pixels for the padding; at density 1.5 that is 12 px on every side.
		int pad = (int) (8 * list.getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		v.setBackgroundColor(background);
		return v;
	}
}
