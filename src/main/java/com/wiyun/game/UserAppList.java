/*
 * Shows a paged list that switches between two data types: a user's games (type 1) and the current
 * user's game invitations (type 2). For the current user's own list, game rows map straight to the
 * apps list. For another user, a header row comes first, followed by rows that compare that user's
 * points and favourites with the current user's. requestPage asks ApiClient for the next page and
 * stores the returned request id. Replies arrive on onServerEvent (pages) and onServerEventDone
 * (favourite and invitation actions), which use that id to drop stale pages and to show only this
 * screen's errors. Shared state is changed on the UI thread through runOnUiThread. Row clicks
 * either open a context menu or navigate; the context menu builds its choices from the row type.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.model.GameInvitation;
import com.wiyun.game.data.GameSummary;
import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户的游戏列表Activity
 */
public class UserAppList extends BaseListActivity {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户昵称
     */
    private String username;

    /**
     * 用户头像url
     */
    private String avatarUrl;

    /**
     * 用户性别
     */
    private boolean gender;

    /**
     * 是否是自己
     */
    private boolean isSelf;

    /**
     * apps数据
     */
    private List<GameSummary> apps;
    
    /**
     * invitations数据
     */
    List<GameInvitation> invitations;

    /**
     * 当前列表操作的id
     */
    long requestId;

    /**
     * Row the context menu acts on. It is set by onListItemClick, or by onCreateContextMenu on a
     * long press, and read by onContextItemSelected.
     */
    private int selectedPosition;

    /**
     * Maps an adapter position to its data item and must stay in step with getItemViewType and
     * getCount. For another user's games, position 0 is the header, so position p maps to
     * apps[p-1]: with 3 apps, position 2 gives apps[1] and position 4 (the load-more row) gives
     * null. For the current user's games, the row after the last app gives null. An empty
     * invitation list on the current user's own list returns the text shown in the message row.
     */
    private Object getItem(int position) {
        if (isSelf) {
            if (dataType == 1) {
                return position < apps.size() ? apps.get(position) : null;
            }

            if (invitations.isEmpty()) {
                return ResourceUtil.getString("wy_label_no_game_shared");
            }

            return position < invitations.size() ? invitations.get(position) : null;
        } else {
            if (dataType == 1) {
                switch (position) {
                    case 0:
                        return null;
                    default:
                        return position - 1 < apps.size() ? apps.get(position - 1) : null;
                }
            } else {
                return position < invitations.size() ? invitations.get(position) : null;
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_user_app_list");
    }

    /**
     * Row types are 1 load-more, 2 message, 8 header, 12 own game, 24 invitation and 25 compare.
     * Each is chosen by the same position arithmetic as getItem. For example, the current user
     * with 2 apps gets 12, 12, then 1 at position 2. Another user with 2 apps gets 8, 25, 25, then
     * 1 at position 3.
     */
    @Override
    protected final int getItemViewType(int position) {
        if (isSelf) {
            if (dataType == 1) {
                return position < apps.size() ? 12 : 1;
            }

            if (invitations.isEmpty()) {
                return 2;
            }

            return position < invitations.size() ? 24 : 1;
        } else {
            if (dataType == 1) {
                switch (position) {
                    case 0:
                        return 8;
                    default:
                        return position - 1 < apps.size() ? 25 : 1;
                }
            } else {
                return position < invitations.size() ? 24 : 1;
            }
        }
    }

    /**
     * Each branch reuses convertView only when its ViewHolder carries the same type, and otherwise
     * inflates that type's layout and caches the child views in a new holder. A type not listed
     * here throws, so a new type from getItemViewType needs its own case.
     */
    @Override
    protected final View getView(int viewType, int position, View convertView) {
        View view;
        switch (viewType) {
            case 1:
                view = getLoadMoreView(convertView);
                break;

            case 2:
                view = getMessageView(convertView, (String)getItem(position));
                break;

            case 8: {
                if (convertView != null && ((ViewHolder)convertView.getTag()).type == 8) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_app_user"), null);
                    ViewHolder holder = new ViewHolder();
                    holder.type = 8;
                    holder.text1 = (TextView)view.findViewById(ResIds.text1);
                    holder.image1 = (ImageView)view.findViewById(ResIds.image1);
                    holder.image2 = (ImageView)view.findViewById(ResIds.image2);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder)view.getTag();
                // The header puts the viewed user's avatar in image1 and the current user's avatar
                // in image2, above the compare rows.
                holder.text1.setText(String.format(ResourceUtil.getString("wy_label_x_games"), username));
                holder.image1.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", avatarUrl, gender));
                User currentUser = AppContext.getCurrentUser();
                holder.image2.setImageBitmap(ImageLoader.loadImage(bitmapCache, "p_", currentUser.getAvatarUrl()));
                break;
            }

            case 12: {
                GameSummary item = (GameSummary)getItem(position);
                if (convertView != null && ((ViewHolder)convertView.getTag()).type == 12) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_app_style1"), null);
                    ViewHolder holder = new ViewHolder();
                    holder.type = 12;
                    holder.text1 = (TextView)view.findViewById(ResIds.text1);
                    holder.text2 = (TextView)view.findViewById(ResIds.text2);
                    holder.image2 = (ImageView)view.findViewById(ResIds.image2);
                    holder.image3 = (ImageView)view.findViewById(ResIds.image3);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder)view.getTag();
                // Own game row: name, point total and icon, with the favourite marker shown only
                // when the game is a favourite.
                holder.text1.setText(item.getName());
                holder.text2.setText(String.valueOf(item.getPoint()));
                holder.image2.setImageBitmap(ImageLoader.loadImage(bitmapCache, "app_", item.getIcon()));
                holder.image3.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
                break;
            }

            case 24: {
                GameInvitation item = (GameInvitation)getItem(position);
                if (convertView != null && ((ViewHolder)convertView.getTag()).type == 24) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_game_invitation"), null);
                    ViewHolder holder = new ViewHolder();
                    holder.type = 24;
                    holder.text1 = (TextView)view.findViewById(ResIds.text1);
                    holder.text2 = (TextView)view.findViewById(ResIds.text2);
                    holder.text3 = (TextView)view.findViewById(ResIds.text3);
                    holder.image1 = (ImageView)view.findViewById(ResIds.image1);
                    holder.image2 = (ImageView)view.findViewById(ResIds.image2);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder)view.getTag();
                // The format string takes the sender's name first and the game's name second.
                holder.text1.setText(String.format(
                        ResourceUtil.getString("wy_user_app_list_label_x_recommend_y"), 
                        item.getUsername(), item.getAppName()));
                holder.text2.setText(TextFormatter.formatTime(item.getSentTime()));
                holder.text3.setText(item.getMessage());
                holder.image1.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", item.getAvatarUrl(), item.getGender()));
                holder.image2.setImageBitmap(ImageLoader.loadImage(bitmapCache, "app_", item.getAppIcon()));
                break;
            }
            
            case 25: {
                GameSummary item = (GameSummary)getItem(position);
                if (convertView != null && ((ViewHolder)convertView.getTag()).type == 25) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_app_compare"), null);
                    ViewHolder holder = new ViewHolder();
                    holder.type = 25;
                    holder.text1 = (TextView)view.findViewById(ResIds.text1);
                    holder.text2 = (TextView)view.findViewById(ResIds.text2);
                    holder.text3 = (TextView)view.findViewById(ResIds.text3);
                    holder.image1 = (ImageView)view.findViewById(ResIds.image1);
                    holder.image2 = (ImageView)view.findViewById(ResIds.image2);
                    holder.image3 = (ImageView)view.findViewById(ResIds.image3);
                    holder.image4 = (ImageView)view.findViewById(ResIds.image4);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder)view.getTag();
                // Compare row: text1 and image1 hold the viewed user's point total and favourite
                // mark. text2, image2 and image3 belong to the current user.
                holder.text3.setText(item.getName());
                holder.image4.setImageBitmap(ImageLoader.loadImage(bitmapCache, "app_", item.getIcon()));
                holder.text1.setText(String.valueOf(item.getPoint()));
                holder.image1.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
                // A negative myPoint shows image2 in place of a number. onListItemClick uses the
                // same test to choose between Dashboard and AppDetail.
                if (item.getMyPoint() >= 0) {
                    holder.text2.setText(String.valueOf(item.getMyPoint()));
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.GONE);
                } else {
                    holder.text2.setVisibility(View.GONE);
                    holder.image2.setVisibility(View.VISIBLE);
                }
                holder.image3.setVisibility(item.isMyFavorite() ? View.VISIBLE : View.GONE);
                break;
            }
            
            default: {
                throw new IllegalArgumentException("unknown tag");
            }
        }

        return view;
    }

    /**
     * Gender defaults to false when the extra is absent. username and avatarUrl feed the header
     * row.
     */
    @Override
    protected final void readIntent(Intent intent) {
        super.readIntent(intent);
        userId = intent.getStringExtra("user_id");
        username = intent.getStringExtra("username");
        avatarUrl = intent.getStringExtra("avatar_url");
        gender = intent.getBooleanExtra("gender", false);
    }

    /**
     * Handles page replies: type 32 for games and type 34 for invitations. The list is changed
     * inside the runOnUiThread block, so the adapter sees the append and the refresh together.
     */
    @Override
    public final void onServerEvent(final ApiResponse response) {
        switch (response.type) {
            case 32: // 游戏列表
                // Drops a page answering an earlier request, since requestPage replaces requestId
                // on every call.
                if (response.requestId != requestId) {
                    break;
                }

                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                    break;
                }

                final List items = (List)response.data;
                runOnUiThread(() -> {
                    // total feeds hasMore. The page is appended, not inserted, because requestPage
                    // asked for the offset equal to the current list size.
                    totalCount = response.totalCount;
                    apps.addAll(items);
                    new ListChangedRunnable(this).run();
                });
                break;

            case 34: // 邀请列表
                // Same stale-page filter as for games.
                if (response.requestId != requestId) {
                    break;
                }

                // A failed page leaves the list unchanged and only shows the error.
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                    break;
                }

                final List newInvitations = (List)response.data;
                runOnUiThread(() -> {
                    // The new total is what hasMore compares against the invitation count.
                    totalCount = response.totalCount;
                    invitations.addAll(newInvitations);
                    new ListChangedRunnable(this).run();
                });
                break;

            default:
                break;
        }
    }

    /**
     * The offset is the number of items already loaded, so each page continues where the last
     * stopped. After clearItems it is 0 and loading starts over.
     */
    @Override
    protected final void requestPage() {
        if (dataType == 1) {
            requestId = ApiClient.getUserApps(userId, apps.size());
        } else {
            requestId = ApiClient.getInvitations(invitations.size());
        }
    }

    /**
     * Linear search over the loaded games. Returns the first game whose id equals appId, or null
     * when it is not loaded.
     */
    private GameSummary findAppById(String appId) {
        GameSummary item = null;
        for (Iterator iter = apps.iterator(); iter.hasNext();) {
            GameSummary app = (GameSummary)iter.next();
            if (app.getAppId().equals(appId)) {
                item = app;
                break;
            }
        }
        return item;
    }

    /**
     * Handles action replies: 36 deletes invitations, 37 adds a favourite and 38 removes one.
     * Errors are shown only when the reply's id equals the last stored requestId. A successful
     * deletion is handed to InvitationClearedRunnable whatever its id.
     */
    @Override
    public final void onServerEventDone(final ApiResponse response) {
        switch (response.type) {
            case 36: // 删除邀请
                if (response.failed) {
                    if (response.requestId == requestId) {
                        runOnUiThread(new ShowErrorRunnable(this, response));
                    }
                } else {
                    runOnUiThread(new InvitationClearedRunnable(this, response));
                }
                break;

            case 37: // 加为收藏
                if (response.failed) {
                    if (response.requestId == requestId) {
                        runOnUiThread(new ShowErrorRunnable(this, response));
                    }
                } else {
                    // The local favourite flag is patched only when this list belongs to the
                    // current user, because only then are its apps the current user's games. The
                    // game is located through the favorite_app_id parameter, and nothing changes
                    // if it is not loaded.
                    if (TextUtils.equals(userId, AppContext.getUserId())) {
                        runOnUiThread(() -> {
                            GameSummary app = findAppById(response.getParam("favorite_app_id"));
                            if (app != null) {
                                app.setFavorite(true);
                                new ListChangedRunnable(this).run();
                            }
                        });
                    }

                    // A request made from this screen also gets a refresh of its own.
                    if (response.requestId == requestId) {
                        runOnUiThread(new ListChangedRunnable(this));
                    }
                }
                break;

            case 38: // 取消收藏
                if (response.failed) {
                    if (response.requestId == requestId) {
                        runOnUiThread(new ShowErrorRunnable(this, response));
                    }
                } else {
                    // Mirror of the add-favourite branch, clearing the flag instead.
                    if (TextUtils.equals(userId, AppContext.getUserId())) {
                        runOnUiThread(() -> {
                            GameSummary app = findAppById(response.getParam("favorite_app_id"));
                            if (app != null) {
                                app.setFavorite(false);
                                new ListChangedRunnable(this).run();
                            }
                        });
                    }

                    if (response.requestId == requestId) {
                        runOnUiThread(new ListChangedRunnable(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final boolean isPaged() {
        return true;
    }

    /**
     * The two values match the dataType tests used across this class: 1 for games, 2 for
     * invitations.
     */
    @Override
    protected final int[] getDataTypes() {
        return new int[] {1, 2};
    }

    /**
     * Both lists are created here, before any page is requested. isSelf compares the current
     * user's id with the userId read in readIntent; a null userId makes isSelf false. The title
     * for another user re-reads the username extra.
     */
    @Override
    protected final void initData() {
        super.initData();
        apps = new ArrayList<GameSummary>();
        invitations = new ArrayList<GameInvitation>();
        isSelf = AppContext.getUserId().equals(userId);
        if (isSelf) {
            setTitle(ResourceUtil.getStringId("wy_title_my_games"));
        } else {
            setTitle(String.format(ResourceUtil.getString("wy_title_x_games"), 
                    getIntent().getStringExtra("username")));
        }
    }

    /**
     * Clears only the list for the current data type, so the other tab keeps its loaded items.
     * Because requestPage uses the list size as its offset, the next request starts again from 0.
     */
    @Override
    protected final void clearItems() {
        if (dataType == 1) {
            apps.clear();
        } else {
            invitations.clear();
        }
    }

    /**
     * Adds a trailing row (load-more or message) and, for another user's games, a leading header.
     * Another user with 3 apps gives 5 rows: header, three compare rows, and load-more at position
     * 4. Empty lists give 1 row for the current user and 2 for another user.
     */
    @Override
    protected final int getCount() {
        if (dataType == 1) {
            if (apps.isEmpty()) {
                return isSelf ? 1 : 2;
            }

            return isSelf ? apps.size() + 1 : apps.size() + 2;
        } else {
            return invitations.size() + 1;
        }
    }

    /**
     * Counts only loaded items, without the header or trailing row.
     */
    @Override
    protected final int getDataCount() {
        return dataType == 1 ? apps.size() : invitations.size();
    }

    /**
     * True while the server's total exceeds what is loaded for the current type. For example, a
     * total of 25 with 20 loaded gives true, and with 25 loaded gives false.
     */
    @Override
    protected final boolean hasMore() {
        if (dataType == 1) {
            if (totalCount > apps.size()) {
                return true;
            }
        } else {
            if (invitations.size() < totalCount) {
                return true;
            }
        }

        return false;
    }

    /**
     * The owner panel is visible only on the current user's own list.
     */
    @Override
    protected final void initViews() {
        super.initViews();
        findViewById(ResIds.ownerPanel)
                .setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by onListItemClick just before it opens the menu itself, so onCreateContextMenu keeps
     * the clicked position rather than taking one from menuInfo. It is reset after every menu
     * build.
     */
    private boolean openingContextMenu;
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item ids match those added in onCreateContextMenu. Each request id is stored so that
            // its failure is reported in onServerEventDone.
            case 1: {// 加为收藏
                // The cast relies on selectedPosition still pointing at an own game row, the only
                // type that offers ids 1, 2, 5 and 6.
                GameSummary app = (GameSummary)getItem(selectedPosition);
                ImageLoader.showLoading(container);
                requestId = ApiClient.addFavorite(app.getAppId());
                return true;
            }

            case 2: {// 取消收藏
                GameSummary app = (GameSummary)getItem(selectedPosition);
                ImageLoader.showLoading(container);
                requestId = ApiClient.removeFavorite(app.getAppId());
                return true;
            }

            case 3: {// 删除
                GameInvitation invitation = (GameInvitation)getItem(selectedPosition);
                ImageLoader.showLoading(container);
                requestId = ApiClient.deleteInvitation(invitation.getId());
                return true;
            }

            case 4: // 全部删除
                ImageLoader.showLoading(container);
                // Passing null as the invitation id asks for deletion of all invitations.
                requestId = ApiClient.deleteInvitation(null);
                return true;

            case 5: {// 进入游戏
                GameSummary app = (GameSummary)getItem(selectedPosition);
                Intent intent = new Intent();
                intent.putExtra("app_id", app.getAppId());
                intent.putExtra("app_name", app.getName());
                AppContext.navigator.open(Dashboard.class, intent);
                return true;
            }

            case 6: {// 分享游戏
                GameSummary app = (GameSummary)getItem(selectedPosition);
                Intent intent = new Intent();
                intent.putExtra("app_id", app.getAppId());
                intent.putExtra("app_name", app.getName());
                AppContext.navigator.open(ShareGame.class, intent);
                return true;
            }

            case 7: { // 查看游戏信息
                GameInvitation invitation = (GameInvitation)getItem(selectedPosition);
                Intent intent = new Intent();
                intent.putExtra("app_id", invitation.getAppId());
                intent.putExtra("app_name", invitation.getAppName());
                AppContext.navigator.open(AppDetail.class, intent);
                // This delete's id is not stored in requestId, so onServerEventDone does not show
                // a failure for it.
                ApiClient.deleteInvitation(invitation.getId());
                return true;
            }

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Choices depend on the row type at selectedPosition. Own game rows get a favourite toggle,
     * enter and share. Invitation rows get view, delete and delete all. Other types add no items.
     * Unless AppContext.standalone is set, this activity is stored in HomeV3.contextMenuHost.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if (info != null) {
            if (!openingContextMenu) {
                selectedPosition = info.position;
            }
        }

        switch (getItemViewType(selectedPosition)) {
            case 12:
                if (isSelf) {
                    if (!AppContext.standalone) {
                        HomeV3.contextMenuHost = this;
                    }
                    GameSummary app = (GameSummary)getItem(selectedPosition);
                    // A single favourite item is offered: id 2 (remove) when already a favourite,
                    // otherwise id 1 (add).
                    if (app.isFavorite()) {
                        menu.add(0, 2, 0, ResourceUtil.getStringId("wy_context_item_remove_from_favorite"));
                    } else {
                        menu.add(0, 1, 0, ResourceUtil.getStringId("wy_context_item_add_to_favorite"));
                    }
                    menu.add(0, 5, 0, ResourceUtil.getStringId("wy_context_item_enter_app_dashboard"));
                    menu.add(0, 6, 0, ResourceUtil.getStringId("wy_context_item_share_app"));
                }
                break;

            case 24:
                if (!AppContext.standalone) {
                    HomeV3.contextMenuHost = this;
                }
                menu.add(0, 7, 0, ResourceUtil.getStringId("wy_context_item_view_app"));
                menu.add(0, 3, 0, ResourceUtil.getStringId("wy_user_app_list_context_item_clear"));
                menu.add(0, 4, 0, ResourceUtil.getStringId("wy_user_app_list_context_item_clear_all"));
                break;
        }

        openingContextMenu = false;
    }

    /**
     * Load-more rows fetch the next page, and own game and invitation rows open the context menu.
     * Compare rows navigate directly. Header and message rows do nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Stored before the switch so the menu and onContextItemSelected act on this row.
        selectedPosition = position;
        switch (getItemViewType(position)) {
            case 1:
                loadMore();
                break;

            case 12:
                // The flag must be set before openContextMenu, which calls onCreateContextMenu.
                openingContextMenu = true;
                openContextMenu(l);
                break;

            case 24:
                openingContextMenu = true;
                openContextMenu(l);
                break;
                
            case 25: {
                GameSummary app = (GameSummary)getItem(position);
                // A non-negative myPoint means the current user has a score for this game, so its
                // Dashboard opens; otherwise AppDetail opens.
                if (app.getMyPoint() >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("app_id", app.getAppId());
                    intent.putExtra("app_name", app.getName());
                    AppContext.navigator.open(Dashboard.class, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("app_id", app.getAppId());
                    intent.putExtra("app_name", app.getName());
                    AppContext.navigator.open(AppDetail.class, intent);
                }
                break;
            }
                
            default:
                break;
        }
    }

}
