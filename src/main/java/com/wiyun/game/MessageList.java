/*
 * Shows a private-message conversation with one other user and sends new messages to that user.
 * Row 0 of the list is always the load-more row, and row n shows messages.get(n - 1), so getCount,
 * getItem and the item type all shift by one. Older pages come from ApiClient.getMessages, which
 * uses messages.size() as the offset, arrive as type 64 events and are placed ahead of the loaded
 * messages. A sent message comes back as a type 66 event and is appended. The other user's name,
 * avatar and gender come from the launching intent; the current user's avatar and gender come from
 * AppContext.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.PrivateMessage;
import com.wiyun.game.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageList extends BaseListActivity {
    private String userId;
    /**
     * Oldest message first, so new messages go at the end and older pages at the front.
     */
    List messages;
    EditText inputField;

    private String username;
    private String avatar;

    private boolean male;

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_message_list");
    }

    private Object getItem(int position) {
        Object o = null;

        switch (position) {
        case 0:
            // the loading row
            break;
        default:
            // Row n maps to messages.get(n - 1), and past the end it gives null. Example: 3
            // messages, position 2 → messages.get(1); position 4 → null.
            o = position - 1 < messages.size() ? messages.get(position - 1)
                    : null;
            break;
        }

        return o;
    }

    @Override
    protected final int getItemViewType(int position) {
        int tag;
        switch (position) {
        case 0:
            // Tag 1 is the load-more row. Message rows are tagged by who sent them.
            tag = 1;
            break;
        default:
            PrivateMessage message = (PrivateMessage) getItem(position);
            // 6: sent by the current user, 5: sent by the other user
            tag = AppContext.getUserId().equals(message.getSenderId()) ? 6 : 5;
            break;
        }
        return tag;
    }

    @Override
    protected final View getView(int tag, int position, View view) {
        switch (tag) {
        case 5: {
            PrivateMessage message = (PrivateMessage) getItem(position);

            // A recycled row is reused only when its holder type matches, because types 5 and 6
            // inflate different layouts. A type 6 holder has no nameView.
            if (view == null || ((ViewHolder) view.getTag()).type != 5) {
                view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_user_message"), null);

                ViewHolder holder = new ViewHolder();
                holder.type = 5;
                holder.nameView = (TextView) view.findViewById(ResIds.tvName);
                holder.timeView = (TextView) view.findViewById(ResIds.tvTime);
                holder.contentView = (TextView) view.findViewById(ResIds.tvContent);
                holder.avatarView = (ImageView) view.findViewById(ResIds.ivAvatar);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.nameView.setText(username);
            holder.timeView.setText(TextFormatter.formatTime(message.getTime()));
            holder.contentView.setText(message.getContent());
            holder.avatarView.setImageBitmap(ImageLoader.loadAvatar(bitmapCache,
                    false, "p_", avatar, male));
            break;
        }
        case 6: {
            PrivateMessage message = (PrivateMessage) getItem(position);

            if (view == null || ((ViewHolder) view.getTag()).type != 6) {
                view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_my_message"), null);

                ViewHolder holder = new ViewHolder();
                holder.type = 6;
                holder.timeView = (TextView) view.findViewById(ResIds.tvTime);
                holder.contentView = (TextView) view.findViewById(ResIds.tvContent);
                holder.avatarView = (ImageView) view.findViewById(ResIds.ivAvatar);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            User user = AppContext.getCurrentUser();
            
            holder.timeView.setText(TextFormatter.formatTime(message.getTime()));
            holder.contentView.setText(message.getContent());
            holder.avatarView.setImageBitmap(ImageLoader.loadAvatar(bitmapCache,
                    false, "p_", user.getAvatarUrl(), user.getGender()));
            break;
        }
        case 1:
            view = getLoadMoreView(view);
            break;
        default:
            throw new IllegalArgumentException("unknown tag");
        }
        return view;
    }

    @Override
    protected final void readIntent(Intent intent) {
        userId = intent.getStringExtra("user_id");
        username = intent.getStringExtra("username");
        avatar = intent.getStringExtra("avatar");
        // When the extra is absent, the other user is treated as not male.
        male = intent.getBooleanExtra("gender", false);
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
        case 64:
            if (response.failed) {
                runOnUiThread(new ShowErrorRunnable(this, response));
                break;
            }

            // Marking the messages read is sent at once, before the page is posted to the UI
            // thread.
            ApiClient.markMessagesRead(userId);

            List page = (List) response.data;
            runOnUiThread(() -> {
                totalCount = response.totalCount;

                // The page's order is flipped and then placed in front. Example: messages [d, e]
                // with page [c, b, a] → [a, b, c, d, e].
                ArrayList reversed = new ArrayList(page);
                Collections.reverse(reversed);
                this.messages.addAll(0, reversed);
                new ListChangedRunnable(this).run();
            });
            break;
        case 66:
            if (response.failed) {
                runOnUiThread(new ShowErrorRunnable(this, response));
                break;
            }

            PrivateMessage message = (PrivateMessage) response.data;
            runOnUiThread(() -> {
                // The sent message goes at the end and totalCount grows by one, so it stays in
                // step with the loaded count.
                this.messages.add(message);
                totalCount++;

                new SendMessageDoneTask(this).run();
            });
            break;
        }
    }

    @Override
    protected final void requestPage() {
        // The offset is the number of messages already loaded.
        ApiClient.getMessages(userId, messages.size());
    }

    @Override
    protected final void initData() {
        super.initData();
        messages = new ArrayList();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        inputField = (EditText) findViewById(ResIds.etMessage);
    }

    @Override
    protected final int getCount() {
        // The extra row is the load-more row at position 0.
        return messages.size() + 1;
    }

    @Override
    protected final int getDataCount() {
        return messages.size();
    }

    @Override
    protected final void bindButtons() {
        ((Button) findViewById(ResIds.bSend)).setOnClickListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only the load-more row reacts to a tap; message rows do nothing.
        switch (getItemViewType(position)) {
        case 1:
            loadMore();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResIds.bSend) {
            String message = inputField.getText().toString().trim();
            // Input that is empty after trimming is not sent. Otherwise the container is locked
            // while the send is in flight.
            if (!TextUtils.isEmpty(message)) {
                ImageLoader.lock(container);

                ApiClient.sendMessage(
                        userId, message);
            }
        }
    }
}
