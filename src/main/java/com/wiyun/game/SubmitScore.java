/*
 * Shows the player's name, avatar and formatted score for the score passed in the launching
 * intent, submits it, and waits behind a progress panel for the server's reply. onCreate reads the
 * ScoreData extra, builds the views, and registers with the EventBus and an image-download
 * broadcast receiver. onPostCreate locks the main panel and sends the request, keeping its id in
 * submitRequestId. onServerEvent picks out the type-13 reply carrying that id and hands it to
 * ShowScoreRunnable on the UI thread. onDestroy undoes the registrations made in onCreate and
 * recycles the avatar bitmaps held in bitmapCache.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubmitScore extends Activity implements View.OnClickListener, EventListener {
    /**
     * Registered for the IMAGE_DOWNLOADED broadcast in onCreate and unregistered in onDestroy. It
     * is given this activity when it is built.
     */
    private BroadcastReceiver imageDownloadReceiver = new ImageDownloadReceiver(this);

    /**
     * These four fields are package-private, unlike scoreView and usernameView, so other classes
     * in com.wiyun.game that receive this activity can reach them.
     */
    View progressPanel;
    ViewGroup mainPanel;
    TextView rankView;
    ImageView portraitView;
    private TextView scoreView;
    private TextView usernameView;

    /**
     * Read from the pending_score extra in onCreate. The extra must be present, because onCreate,
     * onClick and onPostCreate all dereference this field without a null check.
     */
    private ScoreData pendingScore;
    /**
     * Holds the id returned by ApiClient.submitScore and stays zero until onPostCreate runs.
     * onServerEvent compares against it to pick this screen's reply out of all type-13 events on
     * the bus.
     */
    private long submitRequestId;

    protected Map bitmapCache;

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 13:
                if (response.requestId == submitRequestId) {
                    // propagate is cleared only on the matching reply, so replies to other
                    // requests keep their flag.
                    response.propagate = false;
                    // Android views may only be touched on the UI thread, so the update is posted
                    // there.
                    runOnUiThread(new ShowScoreRunnable(this, response));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("wy_b_close")) {
            finish();
        } else if (id == ResourceUtil.getViewId("wy_b_open_leaderboard")) {
            AppContext.openLeaderboard(pendingScore.leaderboardId);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(AppContext.orientation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_submit_score"));

        pendingScore = (ScoreData) getIntent().getSerializableExtra("pending_score");

        AppContext.onActivityCreated();

        // CacheManager is initialised with the app's files directory here and released in
        // onDestroy, so the two calls stay paired.
        CacheManager.init(getFilesDir());
        bitmapCache = new HashMap();

        EventBus.getInstance().addEventListener(this);

        IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(imageDownloadReceiver, filter);

        progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));
        portraitView = (ImageView) findViewById(ResourceUtil.getViewId("wy_iv_portrait"));
        usernameView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_username"));
        scoreView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_score"));
        rankView = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_rank"));

        usernameView.setText(AppContext.getUsername());
        scoreView.setText(AppContext.formatScore(pendingScore.score));
        User user = AppContext.getCurrentUser();
        // bitmapCache is passed to loadAvatar, so any bitmaps stored there are recycled in
        // onDestroy.
        portraitView.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_",
                user.getAvatarUrl(), user.getGender()));

        Button b = (Button) findViewById(ResourceUtil.getViewId("wy_b_close"));
        b.setOnClickListener(this);
        b = (Button) findViewById(ResourceUtil.getViewId("wy_b_open_leaderboard"));
        b.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeEventListener(this);
        unregisterReceiver(imageDownloadReceiver);
        CacheManager.release();

        AppContext.onActivityDestroyed();

        // Detaching the bitmap first keeps the ImageView from drawing a bitmap that the loop below
        // recycles.
        portraitView.setImageBitmap(null);

        if (bitmapCache != null) {
            Iterator it = bitmapCache.values().iterator();
            Bitmap b;
            while (it.hasNext()) {
                b = (Bitmap) it.next();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmapCache.clear();
        }

        super.onDestroy();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The panel stays locked until the reply arrives. submitRequestId is assigned here, so a
        // type-13 reply that arrives earlier cannot match.
        progressPanel.setVisibility(View.VISIBLE);
        ImageLoader.lock(mainPanel);

        // submit the score; the result arrives in onServerEvent
        submitRequestId = ApiClient.submitScore(pendingScore.leaderboardId, pendingScore.score,
                pendingScore.details, pendingScore.extraData, pendingScore.tag);
    }
}
