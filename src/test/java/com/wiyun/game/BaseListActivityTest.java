/*
 * Drives BaseListActivity through TwoTabs, a two-tab subclass, under Robolectric. The
 * "init_tab_id" extra picks the tab, and opening the screen sends one request for that tab's first
 * page. loadMore sends the next request only while totalCount exceeds the items held, or while
 * hasMore is set. The trailing row's view is reused only for its own row type. The screen hears
 * EventBus replies until it is destroyed. TwoTabs logs each request as "tab@offset", where the
 * offset is the tab's current item count.
 */
package com.wiyun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The list base's tab, paging and bus rules, through a two-tab list. */
@RunWith(RobolectricTestRunner.class)
public class BaseListActivityTest {
	/** Tabs 1 and 2; records each request as "tab@offset" and each reply it gets. */
	public static class TwoTabs extends BaseListActivity {
		/**
		 * Each entry is "dataType@size" at the time requestPage ran, so "1@25" means tab 1 asked
		 * while 25 items were held.
		 */
		final List<String> requests = new ArrayList<String>();
		final List<ApiResponse> replies = new ArrayList<ApiResponse>();
		/**
		 * requestPage reads items().size(), so both lists must exist before the first-page request
		 * that opening the screen triggers.
		 */
		List<String> one, two;

		List<String> items() {
			// Any dataType other than 1 reads list two.
			return dataType == 1 ? one : two;
		}

		protected int getLayoutId() {
			return ResourceUtil.getLayoutId("wy_activity_recharge_history");
		}

		protected int[] getDataTypes() {
			return new int[] { 1, 2 };
		}

		protected void initData() {
			one = new ArrayList<String>();
			two = new ArrayList<String>();
		}

		protected void requestPage() {
			requests.add(dataType + "@" + items().size());
		}

		protected int getDataCount() {
			return items().size();
		}

		protected int getCount() {
			// One row beyond the items: the load-more row, or, for an empty tab, the lone "none"
			// message row.
			return items().size() + 1;
		}

		protected int getItemViewType(int position) {
			// Type 2 on an empty tab, type 5 for item rows, type 1 for the trailing row. With 25
			// items, position 25 gives type 1.
			return items().isEmpty() ? 2 : position < items().size() ? 5 : 1;
		}

		protected View getView(int type, int position, View convertView) {
			// Type 1 goes to the base's load-more view; types 2 and 5 go to a message view holding
			// "none" or the item's text.
			return type == 1 ? getLoadMoreView(convertView) : getMessageView(convertView, type == 2 ? "none" : items().get(position));
		}

		public void onServerEvent(ApiResponse response) {
			replies.add(response);
		}
	}

	private static ActivityController<TwoTabs> open(Integer initTab) {
		Intent i = new Intent();
		if (initTab != null)
			i.putExtra("init_tab_id", initTab);
		return Robolectric.buildActivity(TwoTabs.class, i).setup();
	}

	private static String row(TwoTabs a, int position) {
		// Builds a fresh row with a null convertView and reads it as a TextView.
		return ((TextView) a.getListAdapter().getView(position, null, a.getListView())).getText().toString();
	}

	@Test
	public void initTabIdPicksTheTabAndTheFirstPageOfItIsRequested() {
		assertEquals(Arrays.asList("2@0"), open(2).get().requests);
		// 7 is not one of getDataTypes' values, and the expected result is the first tab, 1.
		assertEquals(Arrays.asList("1@0"), open(7).get().requests);
		TwoTabs a = open(null).get();
		assertEquals(1, a.dataType);
		// An empty tab shows a single "none" row.
		assertEquals("none", row(a, 0));
	}

	@Test
	public void loadMoreAsksForTheNextPageOnlyWhileTheServerHoldsMore() {
		TwoTabs a = open(null).get();
		for (int i = 0; i < 25; i++)
			a.one.add("r" + i);
		// 30 exceeds the 25 held, so the trailing row reads "Load more" and loadMore asks for
		// offset 25.
		a.totalCount = 30;
		assertEquals("Load more", row(a, 25));
		a.loadMore();
		// Index 1, because index 0 is the request made on open.
		assertEquals("1@25", a.requests.get(1));

		for (int i = 25; i < 30; i++)
			a.one.add("r" + i);
		// At 30 of 30 the trailing row is blank, and loadMore adds no request.
		assertEquals("", row(a, 30));
		a.loadMore();
		assertEquals(2, a.requests.size());

		// hasMore forces a request even though the item count has reached totalCount.
		a.hasMore = true;
		a.loadMore();
		assertEquals("1@30", a.requests.get(2));

		View more = a.getListAdapter().getView(30, null, a.getListView());
		// A convertView of type 1 is handed back for position 30, but position 0 (type 5) gets a
		// new view.
		assertSame(more, a.getListAdapter().getView(30, more, a.getListView()));
		assertNotSame(more, a.getListAdapter().getView(0, more, a.getListView()));
	}

	@Test
	public void theScreenHearsTheBusUntilItIsDestroyed() {
		ActivityController<TwoTabs> c = open(null);
		ApiResponse r = new ApiResponse();
		EventBus.getInstance().notifyEventListeners(r);
		c.pause().stop().destroy();
		// This second notification comes after destroy and must not reach replies, which leaves
		// the count at 1.
		EventBus.getInstance().notifyEventListeners(r);
		assertEquals(1, c.get().replies.size());
		assertTrue(c.get().isDestroyed());
	}
}
