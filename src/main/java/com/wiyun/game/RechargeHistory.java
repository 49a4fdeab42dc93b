/*
 * Shows the user's recharge orders as a list built on BaseListActivity. requestPage asks for the
 * history; each type 79 response appends its records and stores totalCount on the UI thread, then
 * notifies the list. getCount always reports one row more than the number of records, and
 * getItemViewType maps each position to a record row (29), the trailing loading row (1), or, when
 * there are no records, a single message row (2). getView renders each type, reusing a record
 * row's ViewHolder only when the recycled view holds one of the same type.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wiyun.game.data.RechargeOrder;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistory extends BaseListActivity {
	/**
	 * Created in initData, which must run before any count or row method reads it.
	 */
	private List rechargeRecords;

	/**
	 * Returns the row's data: a RechargeOrder for record rows, the empty-list message for the no-records
	 * row, and null for the loading row.
	 */
	private Object getRecordAt(int position) {
		Object row = null;
		switch (getItemViewType(position)) {
		case 29:
			row = rechargeRecords.get(position);
			break;
		case 1:
			break;
		case 2:
			row = ResourceUtil.getString("wy_label_no_recharge_history");
			break;
		}
		return row;
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtil.getLayoutId("wy_activity_recharge_history");
	}

	// 2: no records, 1: trailing loading row, 29: record row
	@Override
	protected final int getItemViewType(int position) {
		// With no records every position is the empty row; getCount gives 0 + 1 = 1, so
		// exactly one row shows.
		if (rechargeRecords.isEmpty()) {
			return 2;
		} else if (position >= rechargeRecords.size()) {
			return 1;
		}

		return 29;
	}

	@Override
	protected final View getView(int type, int position, View view) {
		switch (type) {
		case 29:
			final RechargeOrder record = (RechargeOrder) getRecordAt(position);
			ViewHolder holder;
			// Only views that already hold a record ViewHolder are reused; anything else is
			// inflated again and tagged.
			if (view == null
					|| ((ViewHolder) view.getTag()).type != 29) {
				view = LayoutInflater.from(this).inflate(
						ResourceUtil.getLayoutId("wy_list_item_recharge"), null);
				holder = new ViewHolder();
				holder.type = 29;
				holder.nameView = (TextView) view.findViewById(ResIds.RECHARGE_NAME);
				holder.descriptionView = (TextView) view
						.findViewById(ResIds.RECHARGE_DESCRIPTION);
				holder.timeView = (TextView) view.findViewById(ResIds.RECHARGE_TIME);
				holder.amountView = (TextView) view.findViewById(ResIds.RECHARGE_AMOUNT);
				holder.statusView = (TextView) view
						.findViewById(ResIds.RECHARGE_STATUS);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nameView.setText(record.getName());
			holder.descriptionView.setText(record.getDescription());
			holder.timeView.setText(TextFormatter.formatTime(record.getTime()));
			holder.amountView.setText(String.valueOf(record.getAmount()));
			// Orders that are neither fulfilled nor failed are shown as processing.
			if (record.isFulfilled()) {
				holder.statusView.setText(ResourceUtil
						.getStringId("wy_label_recharge_request_fulfilled"));
			} else if (record.isFailed()) {
				holder.statusView.setText(ResourceUtil
						.getStringId("wy_label_recharge_request_failed"));
			} else {
				holder.statusView.setText(ResourceUtil
						.getStringId("wy_label_recharge_request_processing"));
			}
			break;
		case 1:
			// Loading and message rows are built by the base class helpers.
			view = getLoadMoreView(view);
			break;
		case 2:
			view = getMessageView(view, (String) getRecordAt(position));
			break;
		default:
			// getItemViewType yields only 29, 1 or 2, so this is reached only when another type is
			// passed in.
			throw new IllegalArgumentException("unknown tag");
		}

		return view;
	}

	@Override
	public final void onServerEvent(ApiResponse response) {
		switch (response.type) {
		case 79:
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
			} else {
				final List l = (List) response.data;
				runOnUiThread(() -> {
					// Records are appended, not replaced, so each response adds a page; initData
					// starts a fresh list.
					totalCount = response.totalCount;
					rechargeRecords.addAll(l);
					new ListChangedRunnable(this).run();
				});
			}
			break;
		}
	}

	@Override
	protected final boolean isRefreshable() {
		// Always false for this list.
		return false;
	}

	@Override
	protected final void requestPage() {
		// The request carries no page index or offset.
		ApiClient.getRechargeHistory();
	}

	@Override
	protected final void initData() {
		super.initData();
		rechargeRecords = new ArrayList();
	}

	@Override
	protected final int getDataCount() {
		return rechargeRecords.size();
	}

	@Override
	protected final int getCount() {
		// For example, with 3 records the count is 4, and position 3 is the loading row.
		return rechargeRecords.size() + 1;
	}
}
