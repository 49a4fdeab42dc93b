/*
 * Shows system notices of several kinds in a paged list and sends each kind to its own screen when
 * tapped. getItemViewType and getItem map positions to an empty-list hint, notice rows and a
 * trailing load-more row, and getView fills each notice row by its type string. Page loads, single
 * clears and clear-all all go through the server. onServerEvent handles their replies on the UI
 * thread: a page is appended, while a successful clear empties the list and reloads it. The row
 * chosen for the context menu passes from onCreateContextMenu to onContextItemSelected through
 * selectedPosition.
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

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.NoticeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paged list of system notices. A single requestId tracks the latest request of any kind, whether a
 * page load or a clear, and replies carrying another id are dropped.
 */
public class NoticeList extends BaseListActivity {
    /**
     * Holds the loaded notices in arrival order, appended page by page and emptied as a whole
     * after a successful clear.
     */
    private List notices;
    /**
     * Set to the row the context menu was opened on, and read when one of its items is chosen.
     */
    private int selectedPosition;
    private long requestId;
    
    /**
     * Returns the hint string whenever the list is empty, a notice for positions inside the list,
     * and null for the load-more position. Callers cast the result by the kind getItemViewType
     * gives for the same position.
     */
    private Object getItem(int position) {
        if (notices.isEmpty()) {
            return ResourceUtil.getString("wy_label_no_system_notices");
        }
        if (position < notices.size()) {
            return notices.get(position);
        }
        
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_notice_list");
    }

    @Override
    protected final int getItemViewType(int position) {
        if (notices.isEmpty()) {
            return 2;
        } else if (position < notices.size()) {
            return 9;
        } else {
            return 1;
        }
    }

    @Override
    protected final View getView(int tag, int position, View convertView) {
        View ret;
        
        switch (tag) {
        case 9:
            NoticeItem notice = (NoticeItem)getItem(position);
            // A recycled view is reused only when its holder was built for a notice row. Otherwise
            // a new row is inflated and its six child views are cached.
            if (convertView == null || ((ViewHolder)convertView.getTag()).type != 9) {
                ret = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_notice"), null);
                ViewHolder holder = new ViewHolder();
                holder.type = 9;
                holder.title = (TextView)ret.findViewById(ResIds.title);
                holder.subtitle = (TextView)ret.findViewById(ResIds.subtitle);
                holder.detail = (TextView)ret.findViewById(ResIds.detail);
                holder.icon = (ImageView)ret.findViewById(ResIds.icon);
                holder.avatar = (ImageView)ret.findViewById(ResIds.avatar);
                holder.appIcon = (ImageView)ret.findViewById(ResIds.appIcon);
                ret.setTag(holder);
            } else {
                ret = convertView;
            }
            ViewHolder holder = (ViewHolder)ret.getTag();
            String type = notice.getType();
            String timestamp = TextFormatter.formatTime(notice.getTime());
            
            // All six views are made visible first, because a recycled row may carry views hidden
            // by another notice type. Each branch below then hides the views its type does not
            // use.
            holder.title.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.detail.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.appIcon.setVisibility(View.VISIBLE);
            // Of the handled types, only app_share fills the app icon. Its detail line shows only
            // when the notice carries a message.
            if ("app_share".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_recommend_y"), notice.getSenderName(),
                        notice.getAppName()));
                holder.subtitle.setText(timestamp);
                holder.detail.setVisibility(TextUtils.isEmpty(notice.getMessage()) ? View.GONE : View.VISIBLE);
                holder.detail.setText(notice.getMessage());
                holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", notice.getSenderAvatar(),
                        notice.getSenderGender()));
                // App icons are loaded under the "app_" cache prefix, apart from avatars under
                // "p_".
                holder.appIcon.setImageBitmap(ImageLoader.loadImage(bitmapCache, "app_", notice.getAppIconUrl()));
                holder.icon.setVisibility(View.GONE);
            } else if ("friends_accept".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_accept_you"), notice.getSenderName()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageBitmap(ImageLoader.loadImage(bitmapCache, "p_", notice.getSenderAvatar()));
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("friends_invite".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_want_to_add_you"), notice.getSenderName()));
                holder.subtitle.setText(timestamp);
                holder.detail.setVisibility(TextUtils.isEmpty(notice.getMessage()) ? View.GONE : View.VISIBLE);
                holder.detail.setText(notice.getMessage());
                holder.avatar.setImageBitmap(ImageLoader.loadImage(bitmapCache, "p_", notice.getSenderAvatar()));
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("join_accept".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_join_wiyun"), notice.getSenderName(),
                        notice.getSourceName()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageBitmap(ImageLoader.loadImage(bitmapCache, "p_", notice.getSenderAvatar()));
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("messages_received".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_send_message_to_you"), notice.getSenderName()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageBitmap(ImageLoader.loadImage(bitmapCache, "p_", notice.getSenderAvatar()));
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("comment_new_reply".equals(type)) {
                // A reply notice shows the topic title and a fixed reply icon in place of a sender
                // avatar.
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_has_new_reply"), notice.getTopicTitle()));
                holder.subtitle.setText(timestamp);
                holder.icon.setImageResource(DrawableIds.commentReply);
                holder.detail.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("challenge_to_user".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_send_challenge_to_you"), notice.getSenderName()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", notice.getSenderAvatar(),
                        notice.getSenderGender()));
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("challenge_completed".equals(type)) {
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_x_complete_challenge"), notice.getSenderName()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", notice.getSenderAvatar(),
                        notice.getSenderGender()));
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            } else if ("unlock_sys_achievement".equals(type)) {
                // The title format takes two arguments, the achievement name and its points. The
                // avatar slot shows a fixed drawable.
                holder.title.setText(String.format(ResourceUtil.getString("wy_label_complete_x_sys_achievement"),
                        notice.getAchievementName(), notice.getAchievementPoints()));
                holder.subtitle.setText(timestamp);
                holder.avatar.setImageResource(DrawableIds.systemAchievement);
                holder.detail.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
            }
            break;

        case 1:
            ret = getLoadMoreView(convertView);
            break;

        case 2:
            ret = getMessageView(convertView, (String)getItem(position));
            break;

        default:
            throw new IllegalArgumentException("unknown tag");
        }
        
        return ret;
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
        case 67:
            if (response.requestId == requestId) {
                if (!response.failed) {
                    // The reply data is taken into a local first. The count, the append and the
                    // refresh then run together in one UI-thread task.
                    List items = (List)response.data;
                    runOnUiThread(() -> {
                        totalCount = response.totalCount;
                        notices.addAll(items);
                        new ListChangedRunnable(this).run();
                    });
                } else {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                }
            }
            break;
            
        case 68:
            // A successful clear empties the list and reloads from offset 0. The reload takes over
            // requestId, and its reply refills the list through case 67.
            if (response.requestId == requestId) {
            	if (!response.failed) { 
                    runOnUiThread(() -> {
                        notices.clear();
                        totalCount = 0;
                        notifyListChanged();
                    });
                    requestId = ApiClient.listNotices(0);
            	} else {
            	    runOnUiThread(new ShowErrorRunnable(this, response));
            	}
            }
            break;
        }
    }

    @Override
    protected final void requestPage() {
        // The offset is the number of notices already loaded, so with 20 loaded the next page
        // starts at 20. Storing the new id here also means the reply to any clear still pending is
        // ignored.
        requestId = ApiClient.listNotices(notices.size());
    }

    @Override
    protected final void initData() {
        super.initData();
            
        notices = new ArrayList();
    }

    @Override
    protected final int getCount() {
        return notices.size() + 1;
    }

    @Override
    protected final int getDataCount() {
        return notices.size();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        StringBuilder sb;
        NoticeItem notice;
        switch (item.getItemId()) {
        case 1:
            // Clears only the notice on the row the menu was opened on. A loading indicator is
            // shown over the container, and the reply comes back as type 68 in onServerEvent.
            notice = (NoticeItem)getItem(selectedPosition);
            ImageLoader.showLoading(container);
            requestId = ApiClient.clearNotices(notice.getId());
            return true;
            
        case 2:
            // Joins the ids of all loaded notices with commas and then trims the trailing comma,
            // so ids 5, 9 and 12 become "5,9,12". This item is offered only when more than one
            // notice is loaded, so the string is not empty here.
            sb = new StringBuilder();
            Iterator it = notices.iterator();
            while (it.hasNext()) {
                notice = (NoticeItem)it.next();
                sb.append(notice.getId()).append(',');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            ImageLoader.showLoading(container);
            requestId = ApiClient.clearNotices(sb.toString());
            return true;
        }
        
        // Any other menu item is left to the base class.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Outside standalone mode, the activity stores itself in HomeV3's static contextMenuHost
        // field before building the menu.
        if (!AppContext.standalone) {
            HomeV3.contextMenuHost = this;
        }
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // A null menu info leaves selectedPosition at its previous value.
        if (info != null) {
            selectedPosition = info.position;
        }
        // Only a notice row can be cleared on its own; the hint and load-more rows hold no notice.
        if (getItemViewType(selectedPosition) == 9) {
            menu.add(0, 1, 0, ResourceUtil.getStringId("wy_context_item_clear"));
        }
        // Clear all is offered only when at least two notices are loaded.
        if (notices.size() > 1) {
            menu.add(0, 2, 0, ResourceUtil.getStringId("wy_context_item_clear_all"));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Each notice type opens its own screen and passes the ids that screen needs. Tapping the
        // hint row does nothing.
        int tag = getItemViewType(position);
        NoticeItem notice;
        
        switch (tag) {
        case 9:
            notice = (NoticeItem)getItem(position);
            
            String type = notice.getType();
            if ("app_share".equals(type)) {
                Intent intent = new Intent();
                intent.putExtra("app_id", notice.getAppId());
                intent.putExtra("app_name", notice.getAppName());
                AppContext.navigator.open(AppDetail.class, intent);
            } else if ("friends_accept".equals(type) ||
                       "join_accept".equals(type)) {
                Intent intent = new Intent();
                intent.putExtra("user_id", notice.getSenderId());
                intent.putExtra("username", notice.getSenderName());
                intent.putExtra("avatar_url", notice.getSenderAvatar());
                AppContext.navigator.open(UserDashboard.class, intent);
            } else if ("friends_invite".equals(type)) {
                // An invite opens the current user's own friend list, not the sender's, starting
                // on tab id 2.
                Intent intent = new Intent();
                intent.putExtra("user_id", AppContext.getUserId());
                intent.putExtra("username", AppContext.getCurrentUser().getUsername());
                intent.putExtra("init_tab_id", 2);
                AppContext.navigator.open(FriendList.class, intent);
            } else if ("messages_received".equals(type)) {
                Intent intent = new Intent();
                intent.putExtra("user_id", notice.getSenderId());
                intent.putExtra("username", notice.getSenderName());
                intent.putExtra("avatar", notice.getSenderAvatar());
                intent.putExtra("gender", notice.getSenderGender());
                AppContext.navigator.open(MessageList.class, intent);
            } else if ("comment_new_reply".equals(type)) {
                // A reply notice opens the topic's post list with starred set to true.
                Intent intent = new Intent();
                intent.putExtra("app_id", notice.getAppId());
                intent.putExtra("topic_id", notice.getTopicId());
                intent.putExtra("topic_title", notice.getTopicTitle());
                intent.putExtra("starred", true);
                AppContext.navigator.open(PostList.class, intent);
            } else if ("challenge_to_user".equals(type) ||
                       "challenge_completed".equals(type)) {
                Intent intent = new Intent();
                intent.putExtra("app_id", notice.getAppId());
                intent.putExtra("challenge_id", notice.getChallengeId());
                AppContext.navigator.open(ChallengeDetail.class, intent);
            } else if ("unlock_sys_achievement".equals(type)) {
                // Opens the achievement list for the notice's app, starting on tab id 2.
                Intent intent = new Intent();
                intent.putExtra("app_id", notice.getAppId());
                intent.putExtra("init_tab_id", 2);
                AppContext.navigator.open(AchievementList.class, intent);
            }
            // A click on any notice row, whatever its type, also sends a clear for that notice.
            // That clear takes over requestId, so any page reply still pending is then ignored.
            requestId = ApiClient.clearNotices(notice.getId());
            break;
            
        case 1: // load more
            loadMore();
            break;
        }
    }
}
