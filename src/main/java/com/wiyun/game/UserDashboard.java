/*
 * Shows a user's profile page. onCreate builds a User from the intent extras and shows the name
 * and avatar at once. onPostCreate then asks ApiClient for the full profile and keeps the request
 * id. Replies come through the EventBus listeners: onServerEvent refreshes the views, and
 * onServerEventDone copies returned profile fields into user or clears the friend flag before
 * refreshing. Buttons open messaging, toggle friendship through a remark panel, or, on the current
 * user's own page, change the portrait. List rows open the friend list, the game list or a map.
 * The receiver and EventBus listeners registered in onCreate are removed in onDestroy.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

/**
 * 用户信息Activity
 */
public class UserDashboard extends ListActivity implements View.OnClickListener, ActionListener, EventListener {

    /**
     * 用户数据
     */
    User user;

    /**
     * 是否是自己
     */
    boolean isSelf;

    /**
     * 当前列表操作的id
     */
    long requestId;

    /**
     * Frame used for the loading indicator and error display.
     */
    FrameLayout container;
    ImageView portrait;
    TextView levelView;
    TextView nameView;
    TextView signatureView;
    TextView ageView;
    Button friendButton;
    private EditText remarkInput;
    private View actionPanel;
    private LinearLayout remarkPanel;

    private Bitmap cachedBitmap;

    /**
     * Registered in onCreate for the image-downloaded broadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

    /**
     * Static refresh helper for collaborators that hold this activity. It does nothing once
     * onDestroy has cleared the adapter.
     */
    static void notifyListChanged(UserDashboard dashboard) {
        ListAdapter listAdapter = dashboard.getListAdapter();
        if (listAdapter != null) {
            ((BaseAdapter)listAdapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_user_dashboard"));

        user = new User();
        Intent intent = getIntent();
        user.setId(intent.getStringExtra("user_id"));
        user.setUsername(intent.getStringExtra("username"));
        user.setAvatarUrl(intent.getStringExtra("avatar_url"));
        // A missing user_id extra leaves the id null, and this comparison would then throw.
        isSelf = user.getId().equals(AppContext.getUserId());

        IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(imageReceiver, filter);
        EventBus.getInstance().addEventListener(this);
        EventBus.getInstance().addActionListener(this);

        container = (FrameLayout)findViewById(ResIds.contentFrame);
        portrait = (ImageView)findViewById(ResIds.image1);
        levelView = (TextView)findViewById(ResIds.text1);
        nameView = (TextView)findViewById(ResIds.text2);
        signatureView = (TextView)findViewById(ResIds.text3);
        ageView = (TextView)findViewById(ResIds.text4);
        remarkPanel = (LinearLayout)findViewById(ResIds.inputPanel);
        remarkInput = (EditText)findViewById(ResIds.input);
        actionPanel = findViewById(ResIds.actionPanel);
        // Friend and message actions are hidden on the current user's own profile.
        actionPanel.setVisibility(isSelf ? View.GONE : View.VISIBLE);

        if (isSelf) {
            // Only the current user's portrait is clickable; onClick sends the image1 id to
            // ChangeMyPortrait.
            portrait.setClickable(true);
            portrait.setOnClickListener(this);
        }

        Button sendMessageButton = (Button)findViewById(ResIds.messageButton);
        sendMessageButton.setOnClickListener(this);

        friendButton = (Button)findViewById(ResIds.friendButton);
        friendButton.setOnClickListener(this);

        Button acceptButton = (Button)findViewById(ResIds.acceptButton);
        acceptButton.setOnClickListener(this);

        Button okButton = (Button)findViewById(ResIds.okButton);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button)findViewById(ResIds.cancelButton);
        cancelButton.setOnClickListener(this);

        setListAdapter(new UserDashboardAdapter(this));

        nameView.setText(user.getUsername());
        // Gender is not read from the intent here, so the avatar uses the new User's default
        // gender.
        portrait.setImageBitmap(ImageLoader.loadAvatar(null, false, "p_", user.getAvatarUrl(), user.getGender()));
    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter first turns notifyListChanged into a no-op for any late callbacks.
        setListAdapter(null);
        ImageLoader.hideLoading(container);
        unregisterReceiver(imageReceiver);
        EventBus.getInstance().removeEventListener(this);
        EventBus.getInstance().removeActionListener(this);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The profile is fetched once the views exist. Its id is kept so that onServerEvent
        // accepts only this response.
        ImageLoader.showLoading(container);
        requestId = ApiClient.getUserInfo(user.getId());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row 1 passes the four extras that UserAppList.readIntent reads. Row 2 builds a map query
        // from the user's coordinates and name, for example 39.9,116.4(name).
        switch (position) {
            case 0: {
                Intent intent = new Intent();
                intent.putExtra("user_id", user.getId());
                intent.putExtra("username", user.getUsername());
                AppContext.navigator.open(FriendList.class, intent);
                break;
            }

            case 1: {
                Intent intent = new Intent();
                intent.putExtra("user_id", user.getId());
                intent.putExtra("username", user.getUsername());
                intent.putExtra("avatar_url", user.getAvatarUrl());
                intent.putExtra("gender", user.getGender());
                AppContext.navigator.open(UserAppList.class, intent);
                break;
            }

            case 2: {
                StringBuilder sb = new StringBuilder();
                sb.append("http://maps.google.com/maps?q=");
                sb.append(user.getLatitude());
                sb.append(',');
                sb.append(user.getLongitude());
                sb.append('(').append(user.getUsername()).append(')');
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(sb.toString()));
                startActivity(intent);
                break;
            }
                
            default:
                break;
        }
    }

    @Override
    public final void onServerEvent(final ApiResponse response) {
        // A type 26 reply for the stored request refreshes the views without reloading the avatar.
        switch (response.type) {
            case 26:
                if (response.requestId != requestId) {
                    break;
                }

                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, container, response));
                    break;
                }

                runOnUiThread(new UserInfoLoadedRunnable(this, false));
                break;

            default:
                break;
        }
    }

    @Override
    public final void onServerEventDone(final ApiResponse response) {
        switch (response.type) {
            case 15: {
                // Replies are matched by their user_id parameter, so results for other users are
                // ignored.
                String userId = response.getParam("user_id");
                if (TextUtils.equals(user.getId(), userId)) {
                    if (response.failed) {
                        if (response.requestId == requestId) {
                            runOnUiThread(new ShowErrorRunnable(this, container, response));
                        }
                        break;
                    }

                    User profile = (User)response.data;
                    // Fields are copied into the existing user so its id and the intent-supplied
                    // values stay in place.
                    user.setUsername(profile.getUsername());
                    user.setSignature(profile.getSignature());
                    user.setAge(profile.getAge());
                    user.setLevel(profile.getLevel());
                    user.setRelation(profile.getRelation());
                    user.setFriend(profile.isFriend());
                    user.setLatitude(profile.getLatitude());
                    user.setLongitude(profile.getLongitude());
                    user.setCity(profile.getCity());
                    // Null URLs count as empty so they can be compared. For example, old null and
                    // new null both become "", so the avatar is not updated. The flag tells
                    // UserInfoLoadedRunnable whether to reload the portrait.
                    String oldAvatarUrl = user.getAvatarUrl() == null ? "" : user.getAvatarUrl();
                    String newAvatarUrl = profile.getAvatarUrl() == null ? "" : profile.getAvatarUrl();
                    boolean avatarUrlUpdated = !oldAvatarUrl.equals(newAvatarUrl);
                    if (avatarUrlUpdated) {
                        user.setAvatarUrl(profile.getAvatarUrl());
                    }
                    runOnUiThread(new UserInfoLoadedRunnable(this, avatarUrlUpdated));
                }
                break;
            }

            case 27: {
                String userId = response.getParam("user_id");
                if (TextUtils.equals(user.getId(), userId)) {
                    if (response.failed) {
                        if (response.requestId == requestId) {
                            runOnUiThread(new ShowErrorRunnable(this, container, response));
                        }
                        break;
                    }

                    // The friend flag is cleared and the views refreshed at once. Fresh profile
                    // data is requested too, and its new id lets a later error be shown.
                    user.setFriend(false);
                    requestId = ApiClient.getUserInfo(user.getId());
                    runOnUiThread(new UserInfoLoadedRunnable(this, false));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Dispatches on the clicked view's id. The accept button's id falls through without any
     * action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResIds.messageButton) {
            Intent intent = new Intent();
            intent.putExtra("user_id", user.getId());
            intent.putExtra("username", user.getUsername());
            intent.putExtra("avatar", user.getAvatarUrl());
            intent.putExtra("gender", user.getGender());
            AppContext.navigator.open(MessageList.class, intent);
        } else if (id == ResIds.friendButton) {
            // A friend is removed right away. For a non-friend, the remark panel opens first, and
            // okButton sends the request.
            if (user.isFriend()) {
                ImageLoader.showLoading(container);
                requestId = ApiClient.removeFriend(user.getId());
            } else {
                remarkPanel.setVisibility(View.VISIBLE);
                remarkPanel.startLayoutAnimation();
                remarkInput.requestFocus();
            }
        } else if (id != ResIds.acceptButton) {
            if (id == ResIds.okButton) {
                ImageLoader.showLoading(container);
                // The panel is hidden before sending, and the remark is trimmed (it may be empty).
                remarkPanel.setVisibility(View.GONE);
                String userId = user.getId();
                String remark = remarkInput.getText().toString().trim();
                requestId = ApiClient.addFriend(userId, remark);
            } else if (id == ResIds.cancelButton) {
                remarkPanel.setVisibility(View.GONE);
            } else if (id == ResIds.image1) {
                AppContext.navigator.open(ChangeMyPortrait.class, null);
            }
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search key from starting a search on this screen.
        return false;
    }

}
