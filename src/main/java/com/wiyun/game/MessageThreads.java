/*
 * Shows the user's message conversations as a paged list and opens a conversation when its row is
 * tapped. getItemViewType, getItem and getView share one position rule: an empty list shows only a
 * hint row, otherwise the loaded conversations come first and a load-more row follows them.
 * requestPage asks the server for the next page, starting at the current list size. onServerEvent
 * appends each successful page and updates totalCount. onServerEventDone sets a conversation's
 * unread count to zero after a type 65 request succeeds, and both methods then refresh the list on
 * the UI thread.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageThreads extends BaseListActivity {
    private List threads;

    /**
     * Returns the hint string whenever nothing is loaded, whatever the position. A position inside
     * the list gives a conversation, and the trailing load-more position gives null. getView and
     * onListItemClick cast this result by the kind getItemViewType reports, so the two methods
     * must keep the same position rules.
     */
    private Object getItem(int position) {
        if (threads.isEmpty()) {
            return ResourceUtil.getString("wy_label_no_threads");
        }
        if (position < threads.size()) {
            return threads.get(position);
        }
        
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_message_threads");
    }

    @Override
    protected final int getItemViewType(int position) {
        if (threads.isEmpty()) {
            return 2;
        } else if (position < threads.size()) {
            return 7;
        } else {
            return 1;
        }
    }

    @Override
    protected final View getView(int tag, int position, View convertView) {
        View ret;
        
        switch (tag) {
        case 7:
            Conversation thread = (Conversation)getItem(position);
            // A recycled view is reused only when its holder was built for a conversation row.
            // Otherwise a new row is inflated and its child views are cached in a ViewHolder tag,
            // so later binds skip findViewById.
            if (convertView == null || ((ViewHolder)convertView.getTag()).type != 7) {
                ret = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_thread"), null);
                ViewHolder holder = new ViewHolder();
                holder.type = 7;
                holder.title = (TextView)ret.findViewById(ResIds.title);
                holder.subtitle = (TextView)ret.findViewById(ResIds.subtitle);
                holder.detail = (TextView)ret.findViewById(ResIds.detail);
                holder.icon = (ImageView)ret.findViewById(ResIds.icon);
                holder.avatar = (ImageView)ret.findViewById(ResIds.avatar);
                ret.setTag(holder);
            } else {
                ret = convertView;
            }
            ViewHolder holder = (ViewHolder)ret.getTag();
            holder.title.setText(thread.getUsername());
            holder.subtitle.setText(TextFormatter.formatTime(thread.getLastTime()));
            holder.detail.setText(thread.getLastMessage());
            // The unread marker is hidden rather than removed, so the row keeps its layout; it
            // shows only while the unread count is above zero.
            holder.icon.setVisibility(thread.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", thread.getAvatarUrl(),
                    thread.getGender()));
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
        case 63:
            if (!response.failed) {
                totalCount = response.totalCount;
                // Each successful page is appended after the rows already loaded.
                threads.addAll((List)response.data);
                runOnUiThread(new ListChangedRunnable(this));
            } else {
                runOnUiThread(new ShowErrorRunnable(this, response));
            }
            break;
        }
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
        case 65:
            if (!response.failed) {
                // The reply's user_id param picks the conversation. The first loaded conversation
                // with an equal user id gets an unread count of 0, which hides its marker on the
                // next refresh. An empty id, or no match, changes nothing.
                String userId = response.getParam("user_id");
                if (!TextUtils.isEmpty(userId)) {
                    Conversation thread = null;
                    Iterator it = threads.iterator();
                    while (it.hasNext()) {
                        Conversation candidate = (Conversation)it.next();
                        if (candidate.getUserId().equals(userId)) {
                            thread = candidate;
                            break;
                        }
                    }
                    if (thread != null) {
                        thread.setUnreadCount(0);
                        runOnUiThread(new ListChangedRunnable(this));
                    }
                }
            }
            break;
        }
    }

    @Override
    protected final boolean isPaged() {
        return true;
    }

    @Override
    protected final void initData() {
        super.initData();
            
        threads = new ArrayList();
    }

    @Override
    protected final int getCount() {
        // The count is one row more than the data: that row is the hint when the list is empty and
        // the load-more row otherwise.
        return threads.size() + 1;
    }

    @Override
    protected final int getDataCount() {
        return threads.size();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int tag = getItemViewType(position);
        
        switch (tag) {
        case 2: // no threads yet: open own friend list
            Intent intent = new Intent();
            intent.putExtra("user_id", AppContext.getUserId());
            intent.putExtra("username", AppContext.getCurrentUser().getUsername());
            AppContext.navigator.open(FriendList.class, intent);
            break;
            
        case 1: // load more
            loadMore();
            break;

        case 7:
            // Opens the conversation with the other user's id, name, avatar URL and gender.
            Conversation thread = (Conversation)getItem(position);
            Intent threadIntent = new Intent();
            threadIntent.putExtra("user_id", thread.getUserId());
            threadIntent.putExtra("username", thread.getUsername());
            threadIntent.putExtra("avatar", thread.getAvatarUrl());
            threadIntent.putExtra("gender", thread.getGender());
            AppContext.navigator.open(MessageList.class, threadIntent);
            break;
        }
        
    }
    
    @Override
    protected final void requestPage() {
        // The offset is the number of conversations already loaded, so with 20 shown the next
        // request starts at 20.
        ApiClient.listThreads(threads.size());
    }
}
