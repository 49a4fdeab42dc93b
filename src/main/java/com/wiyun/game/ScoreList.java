/*
 * Shows a leaderboard as a list in one of two modes: scores stored on the device, read from a
 * Cursor on a background thread, or scores fetched from the server one page at a time.
 * onPostCreate picks the mode from the login state. While a login is still under way, it shows
 * only a spinner, and a later type 7 event passes the outcome to LoadCompleteTask. In server mode,
 * reload resets the list state and sends a list request and a my-score request. onServerEvent
 * matches each reply to its request id on the UI thread, counts it down in pendingCount and runs a
 * ScoreListRefreshTask. getItemType and getItem define the row layout that the list adapter shows,
 * and the scope and period buttons trigger a fresh reload.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.wiyun.game.data.LeaderboardEntry;
import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leaderboard screen. Mode 1 shows the scores kept on this device from a Cursor; mode 2 pages
 * scores from the server.
 */
public class ScoreList extends ListActivity implements View.OnClickListener, SimpleCursorAdapter.ViewBinder, EventListener {
    /**
     * Row kinds returned by getItemType; in cached mode every row is TYPE_NORMAL because the
     * cursor adapter lays out the rows itself.
     */
    private final static int TYPE_NORMAL = 0;
    final static int TYPE_INFO = 1;
    final static int TYPE_SCORE = 2;
    final static int TYPE_LOAD = 3;


    /**
     * Read from the launching intent in onCreate and passed to every ApiClient call.
     */
    String leaderboardId;
    String appId;
    /**
     * One-letter period code set in onClick from the selected period button; it starts as "D" to
     * match dailyButton, which is selected in onCreate.
     */
    String period;
    private int mode; // 1 for cached scores; 2 for network query; 3 until decided

    private Button allScopeButton;
    private Button friendsScopeButton;
    Button localScopeButton;
    private Button allTimeButton;
    private Button dailyButton;
    private Button weeklyButton;
    private Button monthlyButton;

    /**
     * The activity's content frame, used as the anchor for ImageLoader's loading indicator.
     */
    FrameLayout contentView;
    /**
     * Visible only in server mode.
     */
    View hintView;

    /**
     * Server rows gathered across pages; each entry's rank is its index plus one, because ranks
     * are assigned from entries.size() + 1 as pages arrive.
     */
    List entries;
    /**
     * Total reported by the latest list reply; a click on the load row fetches more only while
     * entries.size() is below it.
     */
    int totalCount;
    /**
     * The signed-in user's own entry from a type 12 reply; when it is non-null, two extra rows
     * appear above the entries.
     */
    LeaderboardEntry myEntry;
    DateFormatter dateFormatter;
    /**
     * Avatar bitmaps filled through ImageLoader; recycleBitmaps recycles and clears them on each
     * server reload and in onDestroy.
     */
    Map bitmapCache;

    /**
     * Number of server replies still awaited; refreshIfDone refreshes the list only when it
     * reaches zero.
     */
    int pendingCount;
    /**
     * Ids of the latest requests; replies carrying any other id are ignored, so a reply from
     * before a reload or a scope change is dropped.
     */
    private long listRequestId;
    private long myRequestId;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

    /**
     * Mode is read and written only through these synchronized accessors, so a value set on one
     * thread is visible on another.
     */
    final synchronized int getMode() {
        return mode;
    }

    private synchronized void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Maps only the "_id" column to the row view, and setViewBinder(list) sends each binding to
     * setViewValue, which fills the whole row. Afterwards it hides the spinner that reload showed.
     */
    static void showCachedScores(ScoreList list, Cursor cursor) {
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(list, ResourceUtil.getLayoutId("wy_list_item_score"), cursor,
                new String[] { "_id" }, new int[] { ResIds.scoreItem });
        adapter.setViewBinder(list);
        list.setListAdapter(adapter);
        ImageLoader.hideLoading(list.contentView);
    }

    private static void openUserDashboard(String id, String username, String avatarUrl) {
        Intent intent = new Intent();
        intent.putExtra("user_id", id);
        intent.putExtra("username", username);
        intent.putExtra("avatar_url", avatarUrl);
        AppContext.navigator.open(UserDashboard.class, intent);
    }

    /**
     * Without myEntry: row 0 is a header, rows 1..n are entries, and row n+1 is the load row. With
     * myEntry: row 0 is a header, row 1 is myEntry, row 2 is a header, rows 3..n+2 are entries,
     * then the load row. For example, with 5 entries and myEntry set, position 8 gives 8-3=5,
     * which is not below 5, so the row is TYPE_LOAD.
     */
    final int getItemType(int pos) {
        if (getMode() == 1) {
            return TYPE_NORMAL;
        }
        if (myEntry == null) {
            switch (pos) {
                case 0:
                    return TYPE_INFO;

                default:
                    if (pos - 1 < entries.size()) {
                        return TYPE_SCORE;
                    } else {
                        return TYPE_LOAD;
                    }
            }
        } else {
            switch (pos) {
                case 0:
                case 2:
                    return TYPE_INFO;

                case 1:
                    return TYPE_SCORE;

                default:
                    if (pos - 3 < entries.size()) {
                        return TYPE_SCORE;
                    } else {
                        return TYPE_LOAD;
                    }
            }
        }
    }

    /**
     * CursorAdapter.changeCursor closes the old cursor. The instanceof check skips a null adapter
     * or a ScoreListAdapter.
     */
    private void clearAdapterCursor() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof CursorAdapter) {
            CursorAdapter cursorAdapter = (CursorAdapter) adapter;
            if (cursorAdapter != null) {
                cursorAdapter.changeCursor(null);
            }
        }
    }

    /**
     * Follows the same row layout as getItemType: header rows return label strings and the load
     * row returns null. Cached mode always returns null because the cursor supplies the rows.
     */
    final Object getItem(int pos) {
        if (getMode() == 1) {
            return null;
        }
        if (myEntry == null) {
            switch (pos) {
                case 0:
                    return ResourceUtil.getString("wy_label_everyone");

                default:
                    if (pos - 1 < entries.size()) {
                        return entries.get(pos - 1);
                    } else {
                        return null;
                    }
            }
        } else {
            switch (pos) {
                case 0:
                    return ResourceUtil.getString("wy_label_my_score");

                case 1:
                    return myEntry;

                case 2:
                    // The second header follows the scope: friends gets its own label, and both
                    // all and local show "everyone".
                    return friendsScopeButton.isSelected() ?
                            ResourceUtil.getString("wy_label_my_friends") :
                            ResourceUtil.getString("wy_label_everyone");

                default:
                    if (pos - 3 < entries.size()) {
                        return entries.get(pos - 3);
                    } else {
                        return null;
                    }
            }
        }
    }

    /**
     * Cached mode drops the old cursor and runs the query on a low-priority daemon thread, keeping
     * it off the UI thread. Server mode clears the entries, myEntry and bitmaps, and installs a
     * fresh adapter before it sends requests.
     */
    final void reload() {
        ImageLoader.showLoading(contentView);
        if (getMode() == 1) {
            clearAdapterCursor();

            Thread t = new ScoreQueryThread(this);
            t.setName("Cached Score Query Thread");
            t.setPriority(Thread.MIN_PRIORITY);
            t.setDaemon(true);
            t.start();
        } else {
            myEntry = null;
            entries.clear();
            totalCount = 0;
            setListAdapter(new ScoreListAdapter(this));
            recycleBitmaps();
            // Two replies are expected, one for the list and one for my score.
            pendingCount = 2;

            if (allScopeButton.isSelected()) {
                listRequestId = ApiClient.getLeaderboardScores(appId, leaderboardId, period, 0);
                myRequestId = ApiClient.getMyLeaderboardScore(appId, leaderboardId, period);
            } else if (friendsScopeButton.isSelected()) {
                listRequestId = ApiClient.getFriendScores(appId, leaderboardId, period, 0);
                myRequestId = ApiClient.getMyFriendScore(appId, leaderboardId, period);
            } else if (localScopeButton.isSelected()) { // local
                if (AppContext.isLocationEnabled() && AppContext.hasLocation()) {
                    listRequestId = ApiClient.getNearbyScores(appId, leaderboardId, period, AppContext.getLatitude(), AppContext.getLongitude(), 0);
                } else {
                    // With no usable location, no list request is sent, so only the my-score reply
                    // is awaited and the count drops to 1.
                    pendingCount--;
                }
                myRequestId = ApiClient.getMyNearbyScore(appId, leaderboardId, period, AppContext.getLatitude(), AppContext.getLongitude());
            }
        }
    }

    /**
     * Static entry point that lets helper classes change the private mode.
     */
    static void changeMode(ScoreList list, int mode) {
        list.setMode(mode);
    }

    private void recycleBitmaps() {
        for (Object o : bitmapCache.values()) {
            Bitmap b = (Bitmap) o;
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        bitmapCache.clear();
    }

    final void refreshAdapter() {
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    // refreshes the list once no request is pending any more
    static void refreshIfDone(ScoreList list) {
        // After a reload, pendingCount is 2: the first reply leaves 1 and causes no refresh, and
        // the second reaches 0, which refreshes the list and hides the spinner.
        if (list.pendingCount == 0) {
            list.refreshAdapter();
            ImageLoader.hideLoading(list.contentView);
        }
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        // Results may arrive off the main thread, so all list and view work is posted with runOnUiThread.
        switch (response.type) {
            case 11:
                // The id check runs on the calling thread; only matching replies are posted.
                if (response.requestId == listRequestId) {
                    runOnUiThread(() -> {
                        if (!response.failed) {
                            List l = (List) response.data;
                            // Ranks continue from the current size: with 25 entries loaded, the
                            // first row of the next page gets rank 26.
                            int rank = entries.size() + 1;
                            for (Object o : l) {
                                LeaderboardEntry entry = (LeaderboardEntry) o;
                                entry.setRank(rank);
                                ++rank;
                            }
                            entries.addAll(l);
                            totalCount = response.totalCount;
                        }
                        // The count drops even on failure, so a failed request still lets the
                        // spinner be hidden.
                        --pendingCount;
                        new ScoreListRefreshTask(this).run();
                    });
                }
                break;

            case 12:
                if (response.requestId == myRequestId) {
                    runOnUiThread(() -> {
                        if (!response.failed) {
                            myEntry = (LeaderboardEntry) response.data;
                        }
                        --pendingCount;
                        new ScoreListRefreshTask(this).run();
                    });
                }
                break;

            case 7:
                // The outcome is passed on as 1 when the response failed and 2 when it succeeded,
                // the same numbers as the two mode values.
                if (response.failed) {
                    runOnUiThread(new LoadCompleteTask(this, 1));
                } else {
                    runOnUiThread(new LoadCompleteTask(this, 2));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The three scope buttons act as a radio group; clicking the one already selected returns
        // without a reload.
        if (id == ResIds.scopeAll
                || id == ResIds.scopeFriends
                || id == ResIds.scopeLocal) {
            if (v.isSelected()) {
                return;
            }
            allScopeButton.setSelected(false);
            friendsScopeButton.setSelected(false);
            localScopeButton.setSelected(false);
            v.setSelected(true);
        } else if (id == ResIds.periodAllTime
                || id == ResIds.periodDaily
                || id == ResIds.periodWeekly
                || id == ResIds.periodMonthly) {
            if (v.isSelected()) {
                return;
            }
            allTimeButton.setSelected(false);
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            monthlyButton.setSelected(false);
            v.setSelected(true);

            // The period code is taken from whichever period button is now selected.
            if (allTimeButton.isSelected()) {
                period = "A";
            } else if (dailyButton.isSelected()) {
                period = "D";
            } else if (weeklyButton.isSelected()) {
                period = "W";
            } else if (monthlyButton.isSelected()) {
                period = "M";
            }
        } else {
            // Clicks on any other view do nothing and skip the reload.
            return;
        }
        reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_score_list"));

        // These defaults must agree with the buttons preselected below: all scope and daily
        // period.
        period = "D";
        entries = new ArrayList();
        bitmapCache = new HashMap();
        dateFormatter = new DateFormatter(false);
        // Mode 3 lasts until onPostCreate chooses a mode, or until the login outcome arrives.
        setMode(3);

        Intent intent = getIntent();
        leaderboardId = intent.getStringExtra("leaderboard_id");
        appId = intent.getStringExtra("app_id");

        setTitle(intent.getStringExtra("leaderboard_name"));

        IntentFilter imageFilter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        // Avatar downloads are announced by this broadcast, which imageReceiver handles while the
        // activity is alive.
        registerReceiver(imageReceiver, imageFilter);

        EventBus.getInstance().addEventListener(this);

        contentView = (FrameLayout) findViewById(android.R.id.content);
        hintView = findViewById(ResIds.hint);
        allScopeButton = (Button) findViewById(ResIds.scopeAll);
        allScopeButton.setOnClickListener(this);
        allScopeButton.setSelected(true);
        friendsScopeButton = (Button) findViewById(ResIds.scopeFriends);
        friendsScopeButton.setOnClickListener(this);
        localScopeButton = (Button) findViewById(ResIds.scopeLocal);
        localScopeButton.setOnClickListener(this);
        allTimeButton = (Button) findViewById(ResIds.periodAllTime);
        allTimeButton.setOnClickListener(this);
        dailyButton = (Button) findViewById(ResIds.periodDaily);
        dailyButton.setOnClickListener(this);
        dailyButton.setSelected(true);
        weeklyButton = (Button) findViewById(ResIds.periodWeekly);
        weeklyButton.setOnClickListener(this);
        monthlyButton = (Button) findViewById(ResIds.periodMonthly);
        monthlyButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the adapter is detached; bitmaps are recycled only after the
        // list no longer uses the adapter.
        clearAdapterCursor();
        setListAdapter(null);

        ImageLoader.hideLoading(contentView);
        unregisterReceiver(imageReceiver);
        EventBus.getInstance().removeEventListener(this);

        recycleBitmaps();

        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch (getItemType(position)) {
            case TYPE_SCORE:
                LeaderboardEntry entry = (LeaderboardEntry) getItem(position);
                // Only the myEntry object itself, compared by identity, opens the current user's
                // own details; the same user appearing among the entries uses that entry's fields.
                if (entry == myEntry) {
                    User user = AppContext.getCurrentUser();
                    openUserDashboard(user.getId(), user.getUsername(), user.getAvatarUrl());
                } else {
                    openUserDashboard(entry.getUserId(), entry.getUsername(), entry.getAvatarUrl());
                }
                break;

            // Fetches the next page starting at entries.size(); only the list request is sent, so
            // pendingCount is 1. Once every entry is loaded, the click does nothing.
            case TYPE_LOAD:
                if (entries.size() < totalCount) {
                    ImageLoader.showLoading(contentView);
                    int startIndex = entries.size();
                    pendingCount = 1;
                    if (allScopeButton.isSelected()) {
                        listRequestId = ApiClient.getLeaderboardScores(appId, leaderboardId, period, startIndex);
                    } else if (friendsScopeButton.isSelected()) {
                        listRequestId = ApiClient.getFriendScores(appId, leaderboardId, period, startIndex);
                    } else if (localScopeButton.isSelected()) {
                        listRequestId = ApiClient.getNearbyScores(appId, leaderboardId, period, AppContext.getLatitude(), AppContext.getLongitude(), startIndex);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (AppContext.isLoggedIn()) {
            setMode(2);
            hintView.setVisibility(View.VISIBLE);
            reload();
        } else {
            if (AppContext.isLoggingIn()) {
                // While a login is in progress, only the spinner is shown and mode stays 3; reload
                // waits for the type 7 event.
                ImageLoader.showLoading(contentView);
            } else {
                setMode(1);
                hintView.setVisibility(View.GONE);
                reload();
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the system search from opening on this screen.
        return false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView nameText = (TextView) view.findViewById(ResIds.itemName);
        TextView rankText = (TextView) view.findViewById(ResIds.itemRank);
        TextView dateText = (TextView) view.findViewById(ResIds.itemDate);
        TextView scoreText = (TextView) view.findViewById(ResIds.itemScore);
        TextView countText = (TextView) view.findViewById(ResIds.itemCount);
        ImageView profileImg = (ImageView) view.findViewById(ResIds.itemProfileImage);
        ImageView trophyImg = (ImageView) view.findViewById(ResIds.itemTrophyImage);

        // Nobody is signed in in cached mode: the built-in portrait and the "me" label.
        User me = AppContext.getCurrentUser();
        // If no user is known, the avatar is requested with a null URL and a false gender flag.
        Bitmap bm = ImageLoader.loadAvatar(bitmapCache, false, "p_",
                me == null ? null : me.getAvatarUrl(), me != null && me.getGender());
        profileImg.setImageBitmap(bm);

        String myName = me == null ? null : me.getUsername();
        if (TextUtils.isEmpty(myName)) {
            myName = ResourceUtil.getString("wy_score_list_label_me");
        }
        // Row numbers are 1-based cursor positions: position 0 shows "1. " plus the name.
        nameText.setText((cursor.getPosition() + 1) + ". " + myName);
        rankText.setVisibility(View.GONE);

        dateText.setText(String.format(ResourceUtil.getString("wy_score_list_label_achieved_at_x"),
                                       dateFormatter.format(cursor.getLong(4))));
        // The score goes through AppContext.formatScore only when appId is empty; otherwise it
        // shows the raw integer.
        scoreText
                .setText(TextUtils.isEmpty(appId) ? AppContext.formatScore(cursor.getInt(3))
                        : String.valueOf(cursor.getInt(3)));
        countText.setVisibility(View.GONE);
        trophyImg.setVisibility(View.GONE);
        return true;
    }
}
