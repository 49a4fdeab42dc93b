/*
 * Shows a paged list of forum topics for appId, with a trailing load-more row, a message row when
 * the list is empty, and a context menu to follow or unfollow a topic. requestPage asks
 * ApiClient.getTopics for the next page, using the current topic count as the offset. The type-55
 * reply appends that page and updates hasMore on the UI thread. For types 59 and 60, onServerEvent
 * shows a success message or an error, and onServerEventDone flips the topic's starred flag and
 * redraws. Successful types 56 and 58 run RefreshTopicsRunnable. Tapping a topic opens PostList;
 * the action button or the empty-list row opens ComposeTopic.
 */
package com.wiyun.game;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.Topic;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicList extends BaseListActivity {
    /**
     * Holds Topic objects in the order received. The list is created in initData.
     */
    List topics;

    private Button newTopicButton;
    /**
     * Position of the row last long-pressed or tapped. onContextItemSelected reads it to find the
     * topic to follow or unfollow.
     */
    private int selectedPosition;

    /**
     * With no topics, every position maps to the no-topics message string. Otherwise a position
     * below topics.size() gives a Topic, and the one extra position gives null. With 3 topics, for
     * example, positions 0 to 2 are topics and position 3 is the load-more row.
     */
    private Object getItem(int position) {
        return topics.isEmpty() ? ResourceUtil.getString("wy_label_no_topics") :
                position < topics.size() ? topics.get(position) : null;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_topic_list");
    }

    @Override
    protected final int getItemViewType(int position) {
        // Mirrors getItem: 2 for the message row when the list is empty, 14 for a topic, and 1 for
        // the trailing row. getCount is always the topic count plus one, so an empty list shows
        // exactly one row, of type 2.
        return topics.isEmpty() ? 2 :
                position < topics.size() ? 14 : 1;
    }

    @Override
    protected final View getView(int type, int position, View convertView) {
        switch (type) {
            case 1:
                return getLoadMoreView(convertView);

            case 2:
                return getMessageView(convertView, (String) getItem(position));

            case 14:
                Topic topic = (Topic) getItem(position);

                View v;
                // A recycled view is reused only if its holder was built for type 14.
                if (convertView == null || ((ViewHolder) convertView.getTag()).type != 14) {
                    v = LayoutInflater.from(this).inflate(
                            ResourceUtil.getLayoutId("wy_list_item_topic"), null);

                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.type = 14;
                    viewHolder.title = (TextView) v.findViewById(ResIds.title);
                    viewHolder.subtitle = (TextView) v.findViewById(ResIds.subtitle);
                    viewHolder.icon = (ImageView) v.findViewById(ResIds.icon);
                    viewHolder.badge = (ImageView) v.findViewById(ResIds.badge);

                    v.setTag(viewHolder);
                } else {
                    v = convertView;
                }

                ViewHolder holder = (ViewHolder) v.getTag();

                holder.title.setText(topic.getTitle());

                // A topic with no last poster shows its author and creation time. Otherwise it
                // shows the last poster and last post time, using the same format string.
                if (TextUtils.isEmpty(topic.getLastPoster())) {
                    String s = String.format(ResourceUtil.getString("wy_label_last_post_by"),
                            topic.getAuthor(), TextFormatter.formatTime(topic.getCreatedTime()));
                    holder.subtitle.setText(s);
                } else {
                    String s = String.format(ResourceUtil.getString("wy_label_last_post_by"),
                            topic.getLastPoster(), TextFormatter.formatTime(topic.getLastPostTime()));
                    holder.subtitle.setText(s);
                }

                // equals is called on the constant, so a null category does not throw. Null or
                // unknown categories fall through to the general icon.
                if ("idea".equals(topic.getCategory())) {
                    holder.icon.setImageResource(DrawableIds.topicIdea);
                } else
                    if ("praise".equals(topic.getCategory())) {
                        holder.icon.setImageResource(DrawableIds.topicPraise);
                    } else
                        if ("problem".equals(topic.getCategory())) {
                            holder.icon.setImageResource(DrawableIds.topicProblem);
                        } else
                            if ("question".equals(topic.getCategory())) {
                                holder.icon.setImageResource(DrawableIds.topicQuestion);
                            } else {
                                holder.icon.setImageResource(DrawableIds.topicGeneral);
                            }

                // Visibility is set both ways because a recycled row may still be showing the
                // badge.
                holder.badge.setVisibility(topic.isStarred() ? View.VISIBLE : View.GONE);

                return v;

            default:
                throw new IllegalArgumentException("unknown tag");
        }
    }

    /**
     * Linear search by id. Returns null if no topic in the list has that id.
     */
    private final Topic findTopicById(String id) {
        for (Iterator i = topics.iterator(); i.hasNext();) {
            Topic topic = (Topic) i.next();
            if (topic.getId().equals(id)) {
                return topic;
            }
        }
        return null;
    }

    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 55:
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                } else {
                    // The page is taken here but added on the UI thread, so topics changes only on
                    // the thread where getView reads it.
                    List l = (List) response.data;

                    runOnUiThread(() -> {
                        // hasMore is inherited. It is updated in the same UI-thread step as the
                        // list.
                        hasMore = response.hasMore;

                        topics.addAll(l);

                        // Runs directly rather than being posted, because this lambda already runs
                        // on the UI thread.
                        new ListChangedRunnable(this).run();
                    });
                }
                break;

            case 59:
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                } else {
                    runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_topic_followed"), false));
                }
                break;

            case 60:
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                } else {
                    runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_topic_unfollowed"), false));
                }
                break;
        }
    }

    @Override
    protected final void requestPage() {
        // The current size is the offset, so each call asks for the page after the topics already
        // held. With 20 topics loaded, for example, the next request starts at 20.
        ApiClient.getTopics(appId, topics.size());
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
            // A successful 56 or 58 reloads through RefreshTopicsRunnable rather than editing the
            // list in place.
            case 56:
            case 58:
                if (!response.failed) {
                    runOnUiThread(new RefreshTopicsRunnable(this));
                }
                break;

            case 59:
                if (!response.failed) {
                    runOnUiThread(() -> {
                        // The topic id comes from the request's topic_id parameter. If no topic in
                        // the list has that id, nothing is redrawn.
                        String topicId = response.getParam("topic_id");
                        Topic topic = findTopicById(topicId);
                        if (topic != null) {
                            topic.setStarred(true);
                            new ListChangedRunnable(this).run();
                        }
                    });
                }
                break;

            case 60:
                if (!response.failed) {
                    runOnUiThread(() -> {
                        String topicId = response.getParam("topic_id");
                        Topic topic = findTopicById(topicId);
                        if (topic != null) {
                            topic.setStarred(false);
                            new ListChangedRunnable(this).run();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected final boolean isSelectable() {
        return true;
    }

    @Override
    protected final boolean isTitleBarVisible() {
        return false;
    }

    protected final void initData() {
        super.initData();

        topics = new ArrayList();
    }

    /**
     * The one extra row is the load-more row, or the message row when the list is empty.
     */
    protected final int getCount() {
        return topics.size() + 1;
    }

    protected final int getDataCount() {
        return topics.size();
    }

    protected final void bindButtons() {
        newTopicButton = (Button) findViewById(ResIds.actionButton);
        newTopicButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == ResIds.actionButton) {
            Intent intent = new Intent();
            intent.putExtra("app_id", appId);
            AppContext.navigator.open(ComposeTopic.class, intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                ImageLoader.lock(container);
                // The cast holds because onCreateContextMenu adds these items only for positions
                // below topics.size().
                ApiClient.focusTopic(((Topic) getItem(selectedPosition)).getId());
                return true;
            case 2:
                ImageLoader.lock(container);
                ApiClient.unfocusTopic(((Topic) getItem(selectedPosition)).getId());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position is recorded before the menu is built. The trailing row and the message row
        // get no items.
        selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        if (selectedPosition < topics.size()) {
            if (!AppContext.standalone) {
                HomeV3.contextMenuHost = this;
            }
            Topic topic = (Topic) getItem(selectedPosition);
            // Only the item matching the topic's current starred state is offered. Its ids, 1 and
            // 2, are the cases handled in onContextItemSelected.
            if (topic.isStarred()) {
                menu.add(0, 2, 0, ResourceUtil.getStringId("wy_topic_list_context_item_remove_focus"));
            } else {
                menu.add(0, 1, 0, ResourceUtil.getStringId("wy_topic_list_context_item_focus_topic"));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int type = getItemViewType(position);
        switch (type) {
            case 14:
                selectedPosition = position;

                Topic topic = (Topic) getItem(position);

                Intent intent = new Intent();
                intent.putExtra("app_id", appId);
                intent.putExtra("topic_id", topic.getId());
                intent.putExtra("topic_title", topic.getTitle());
                intent.putExtra("starred", topic.isStarred());
                AppContext.navigator.open(PostList.class, intent);
                break;

            case 1:
                // loadMore is inherited and handles the trailing row.
                loadMore();
                break;

            case 2:
                // Tapping the empty-list message acts like pressing the new-topic button.
                onClick(newTopicButton);
                break;
        }
    }
}
