/*
 * Searches users by name and lists the matches. The search button trims the input, shows a toast
 * when the input is empty, and otherwise shows a spinner and calls ApiClient.searchUsers. A reply
 * arrives as a type 62 event: a failure posts a ShowErrorRunnable, and a success replaces the
 * results on the UI thread and runs a SearchResultsTask. SearchResultAdapter reads the rows
 * through the static itemAt and itemViewType helpers, and tapping a row opens that user's
 * dashboard.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUser extends ListActivity implements View.OnClickListener, EventListener {
    private EditText searchInput;

    /**
     * Replaced whole on each successful search; a list row's position indexes straight into it.
     */
    List results;
    /**
     * Recycled and cleared in onDestroy.
     */
    Map bitmapCache;

    FrameLayout contentView;
    private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

    /**
     * Every row uses the same view type, 1.
     */
    static int itemViewType() {
        return 1;
    }

    private Object getItem(int position) {
        return results.get(position);
    }

    /**
     * Static accessor that lets the adapter reach the private getItem.
     */
    static Object itemAt(SearchUser activity, int position) {
        return activity.getItem(position);
    }

    static void refreshList(SearchUser activity) {
        ListAdapter listAdapter = activity.getListAdapter();
        if (listAdapter != null) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 62:
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, contentView, response));
                } else {
                    // The reply is unpacked on the event thread, but results is changed only
                    // inside the posted runnable, so the adapter sees changes on the UI thread.
                    List l = (List) response.data;
                    runOnUiThread(() -> {
                        results.clear();
                        results.addAll(l);
                        new SearchResultsTask(this).run();
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResIds.searchButton) { // search
            // Trimmed, so input made only of spaces counts as empty and shows the toast.
            final String searchKey = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(searchKey)) {
                Toast.makeText(this, ResourceUtil.getStringId(
                        "wy_toast_please_enter_searched_name"), Toast.LENGTH_SHORT).show();
            } else {
                ImageLoader.showLoading(contentView);
                ApiClient.searchUsers(searchKey);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_search_user"));

        results = new ArrayList();
        bitmapCache = new HashMap();

        IntentFilter imageFilter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(imageReceiver, imageFilter);

        EventBus.getInstance().addEventListener(this);

        contentView = (FrameLayout) findViewById(android.R.id.content);
        searchInput = (EditText) findViewById(ResIds.searchInput);
        Button searchButton = (Button) findViewById(ResIds.searchButton);
        searchButton.setOnClickListener(this);

        // The adapter is set once; later searches change results in place rather than replacing
        // it.
        setListAdapter(new SearchResultAdapter(this));
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before the cached bitmaps are recycled below.
        setListAdapter(null);

        ImageLoader.hideLoading(contentView);
        unregisterReceiver(imageReceiver);
        EventBus.getInstance().removeEventListener(this);

        for (Object o : bitmapCache.values()) {
            Bitmap b = (Bitmap) o;
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        bitmapCache.clear();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // There are no header rows here, so the position is the index into results.
        User user = (User) getItem(position);
        Intent intent = new Intent();
        intent.putExtra("user_id", user.getId());
        intent.putExtra("username", user.getUsername());
        intent.putExtra("avatar_url", user.getAvatarUrl());
        AppContext.navigator.open(UserDashboard.class, intent);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
