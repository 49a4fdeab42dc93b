/*
 * Shows the posts of one forum topic in pages of 25, with the current user's own posts drawn in a
 * separate layout. Setup reads the topic id, title and starred flag from the launching intent.
 * requestPage asks ApiClient for the page at offset page * 25, and the list is filled only when
 * the type-57 response reaches onServerEvent, which replaces posts and resizes the seek bar. The
 * page field is shared by the prev/next buttons, the seek bar and the floor numbering, and each
 * navigation path updates it before calling requestPage. A context menu on any post offers
 * replies, viewing the author and following or unfollowing the topic.
 */
package com.wiyun.game;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.data.ForumPost;

import java.util.ArrayList;
import java.util.List;

public class PostList extends BaseListActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Raw list of ForumPost objects for the current page only; it is cleared and refilled on each
     * page load, so list positions are page-relative.
     */
    List posts;
    SeekBar seekBar;
    TextView pageIndicator;
    View pagerBar;
    /**
     * Zero-based page index; the request offset and the floor numbers are both derived from it as
     * page * 25.
     */
    int page;
    private String topicTitle;
    private String topicId;
    /**
     * Whether the current user follows the topic; it picks follow or unfollow in the context menu
     * and is set by the type-59 and type-60 responses.
     */
    private boolean starred;
    
    /**
     * Page-relative index of the post the context menu acts on, set by a tap or by the menu's
     * adapter info.
     */
    private int selectedPosition;
    private TextView skipHint;
    
    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_post_list");
    }

    @Override
    protected final void requestPage() {
        // Passes an offset, not a page number: page 3 asks for posts starting at index 75.
        ApiClient.loadPosts(appId, topicId, page * 25);
    }
    
    @Override
    protected final void readIntent(Intent intent) {
        super.readIntent(intent);
        topicId = intent.getStringExtra("topic_id");
        starred = intent.getBooleanExtra("starred", false);
        topicTitle = intent.getStringExtra("topic_title");
    }

    @Override
    protected final boolean isPaged() {
        return true;
    }
    
    @Override
    protected final void initData() {
        super.initData();
        setTitle(topicTitle);
        posts = new ArrayList();
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        seekBar = (SeekBar) findViewById(ResIds.seekBar);
        pageIndicator = (TextView) findViewById(ResIds.primaryText);
        pagerBar = findViewById(ResIds.pagerBar);
    }
    
    /**
     * Returns null instead of throwing for a position past the loaded posts; callers that
     * dereference the result still need a valid position.
     */
    private Object getPost(int position) {
        return position < posts.size() ? posts.get(position) : null;
    }

    @Override
    protected final int getCount() {
        return posts.size();
    }

    // 11 for the current user's own posts, 10 for everyone else's
    @Override
    protected final int getItemViewType(int position) {
        // Rejects positions past the loaded posts rather than returning a type that getView could
        // not draw.
        if (position >= posts.size()) {
            throw new IllegalArgumentException("post position is out of bound");
        } else {
            final ForumPost post =(ForumPost) getPost(position);
            // The comparison is called on the current user id, so that id must be non-null while
            // posts are shown.
            return AppContext.getUserId().equals(post.getUserId()) ? 11 : 10;
        }
    }
    
    @Override
    protected final void bindButtons() {
        ((Button) findViewById(ResIds.leftButton)).setOnClickListener(this);
        ((Button) findViewById(ResIds.rightButton)).setOnClickListener(this);
    }
    
    @Override
    protected final void setupSeekBar() {
        super.setupSeekBar();
        skipHint = (TextView) findViewById(ResIds.secondaryText);
        skipHint.setVisibility(View.GONE);
        // The activity itself receives drag events so the skip hint can follow the thumb and a
        // page load can start on release.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected final View getView(int itemViewType, int position, View convertView)    {
        switch (itemViewType) {
            case 10: {
                final ForumPost post = (ForumPost) getPost(position);
                ViewHolder holder = null;
                View view = null;
                // A recycled view is reused only if its holder was built for this same type;
                // otherwise a fresh layout is inflated, since the two layouts hold different
                // views.
                if (convertView != null && ((ViewHolder) convertView.getTag()).type == 10) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_user_post"), null);
                    holder = new ViewHolder();
                    holder.type = 10;
                    holder.floorText = (TextView) view.findViewById(ResIds.primaryText);
                    holder.nameText = (TextView) view.findViewById(ResIds.secondaryText);
                    holder.timeText = (TextView) view.findViewById(ResIds.tertiaryText);
                    holder.contentText = (TextView) view.findViewById(ResIds.detailText);
                    holder.avatarImage = (ImageView) view.findViewById(ResIds.avatarImage);
    
                    view.setTag(holder);
                }
                // Reads the holder back from the tag so the reused and the newly inflated view are
                // bound the same way.
                holder = (ViewHolder) view.getTag();
                // On the first page rows 0 to 2 get the host, first and second floor labels and
                // row n shows n; on later pages the number is page * 25 + position + 1, e.g. page
                // 2, row 0 shows 51.
                if (page == 0) {
                    if (position == 0) {
                        holder.floorText.setText(ResourceUtil.getString("wy_label_floor_host"));
                    } else if (position == 1) {
                        holder.floorText.setText(ResourceUtil.getString("wy_label_first_floor"));
                    } else if (position == 2) {
                        holder.floorText.setText(ResourceUtil.getString("wy_label_second_floor"));
                    } else {
                        holder.floorText.setText(String.format(ResourceUtil.getString("wy_label_x_floor"), position));
                    }
                } else {
                    holder.floorText.setText(String.format(ResourceUtil.getString("wy_label_x_floor"), (page*25+position+1)));
                }
                holder.nameText.setText(post.getUsername());
                holder.timeText.setText(TextFormatter.formatTime(post.getTime()));
                holder.contentText.setText(post.getContent());
                // Avatars go through the shared bitmapCache with the p_ prefix, and the post's
                // gender is passed along with its avatar URL.
                holder.avatarImage.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", post.getAvatarUrl(), post.getGender()));

                return view;
            }
            case 11: {
                final ForumPost post = (ForumPost) getPost(position);
                ViewHolder holder = null;
                View view = null;
                // Same reuse check as the other branch, keyed on type 11.
                if (convertView != null && ((ViewHolder) convertView.getTag()).type == 11) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_my_post"), null);
                    holder = new ViewHolder();
                    holder.type = 11;
                    holder.nameText = (TextView) view.findViewById(ResIds.secondaryText);
                    holder.timeText = (TextView) view.findViewById(ResIds.tertiaryText);
                    holder.contentText = (TextView) view.findViewById(ResIds.detailText);
                    holder.avatarImage = (ImageView) view.findViewById(ResIds.avatarImage);
                    view.setTag(holder);
                }
                holder = (ViewHolder) view.getTag();
                // This layout gets no username; its secondary, tertiary and detail views receive
                // the time, the content and the floor label.
                holder.nameText.setText(TextFormatter.formatTime(post.getTime()));
                holder.timeText.setText(post.getContent());

                // Floor label uses the same numbering as for other users' posts.
                if (page == 0) {
                    if (position == 0) {
                        holder.contentText.setText(ResourceUtil.getString("wy_label_floor_host"));
                    } else if (position == 1) {
                        holder.contentText.setText(ResourceUtil.getString("wy_label_first_floor"));
                    } else if (position == 2) {
                        holder.contentText.setText(ResourceUtil.getString("wy_label_second_floor"));
                    } else {
                        holder.contentText.setText(String.format(ResourceUtil.getString("wy_label_x_floor"), position));
                    }
                } else {
                    holder.contentText.setText(String.format(ResourceUtil.getString("wy_label_x_floor"), (page*25+position+1)));
                }

                holder.avatarImage.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", post.getAvatarUrl(), post.getGender()));

                return view;
            }
            default: {
                // Only the two types returned by getItemViewType can be drawn.
                throw new IllegalArgumentException("unknown tag");
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Stored before the menu opens so onContextItemSelected knows which post to act on.
        selectedPosition = position;
        int type = getItemViewType(position);
        switch (type) {
            case 10: {
                // A plain tap opens the same context menu as a long press, for either post type.
                openContextMenu(v);
                break;
            }
            case 11: {
                openContextMenu(v);
                break;
            }
            
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info != null) {
            // When menu info is present it overrides the position stored by a tap.
            selectedPosition = info.position;
        }
        if (!AppContext.standalone) {
            HomeV3.contextMenuHost = this;
        }
        menu.add(Menu.NONE, 1, Menu.NONE, ResourceUtil.getString("wy_context_item_reply_floor_host"));
        // A reply-to-floor item is offered for every post except the host post on the first page;
        // its floor number uses the same formula as the list labels.
        if (page == 0) {
            if (selectedPosition > 0) {
                menu.add(Menu.NONE, 2, Menu.NONE, String.format(ResourceUtil.getString("wy_context_item_reply_x_floor"), selectedPosition));
            }
        } else {
            menu.add(Menu.NONE, 2, Menu.NONE, String.format(ResourceUtil.getString("wy_context_item_reply_x_floor"), (page*25+selectedPosition+1)));
        }
        menu.add(Menu.NONE, 5, Menu.NONE, ResourceUtil.getString("wy_post_list_context_item_view_user"));
        // Only one of follow (3) or unfollow (4) is shown, chosen by the starred flag.
        if (starred) {
            menu.add(Menu.NONE, 4, Menu.NONE, ResourceUtil.getString("wy_context_item_remove_focus"));
        } else {
            menu.add(Menu.NONE, 3, Menu.NONE, ResourceUtil.getString("wy_context_item_focus_topic"));
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                // Replies take the title from posts.get(0), so at least one post must be loaded or
                // this throws IndexOutOfBoundsException.
                ForumPost topic = (ForumPost) posts.get(0);
                Intent payload = new Intent();
                payload.putExtra("app_id", appId);
                payload.putExtra("id", topicId);
                payload.putExtra("title", topic.getTitle());
                AppContext.navigator.open(ComposeReply.class, payload);
                break;
            }
            case 2: {
                ForumPost topic = (ForumPost) posts.get(0);
                Intent payload = new Intent();
                payload.putExtra("app_id", appId);
                payload.putExtra("id", topicId);
                payload.putExtra("title", topic.getTitle());
                // Floor number matches the menu label: selectedPosition on page 0, otherwise page
                // * 25 + selectedPosition + 1, e.g. page 1, row 4 gives 30.
                payload.putExtra("content", String.format(ResourceUtil.getString("wy_label_reply_x_floor"), page == 0 ? selectedPosition : (page*25+selectedPosition+1)));
                AppContext.navigator.open(ComposeReply.class, payload);
                break;
            }
            case 3: {
                // Only the loading overlay is shown here; starred changes when the type-59
                // response arrives.
                ImageLoader.showLoading(container);
                ApiClient.focusTopic(topicId);
                break;
            }
            case 4: {
                // The type-60 response clears starred.
                ImageLoader.showLoading(container);
                ApiClient.unfocusTopic(topicId);
                break;
            }
            case 5: {
                // Uses the position chosen for the menu; getPost returns null past the loaded
                // posts.
                ForumPost post = (ForumPost) getPost(selectedPosition);
                Intent payload = new Intent();
                payload.putExtra("user_id", post.getUserId());
                payload.putExtra("username", post.getUsername());
                payload.putExtra("avatar_url", post.getAvatarUrl());
                AppContext.navigator.open(UserDashboard.class, payload);
                break;
            }
            default: {
                // Unknown ids go to the superclass, which decides the return value.
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResIds.leftButton) {
            if (page > 0) {
                page--;
                // The seek bar is moved first so its thumb matches the page being requested.
                seekBar.setProgress(page);
                ImageLoader.showLoading(container);
                requestPage();
            } else {
                Toast.makeText(this, ResourceUtil.getString("wy_toast_already_first_page"), Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResIds.rightButton) {
            // Another page exists only if its first offset is below totalCount: with 50 posts on
            // page 1, 2 * 25 = 50 is not below 50, so the last-page toast shows.
            if ((page+1) * 25 < totalCount) {
                page++;
                seekBar.setProgress(page);
                ImageLoader.showLoading(container);
                requestPage();
            } else {
                Toast.makeText(this, ResourceUtil.getString("wy_toast_already_last_page"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the 1-based page the drag starts from; onProgressChanged then tracks the thumb.
        skipHint.setText(String.format(ResourceUtil.getString("wy_label_skip_to_page_x"), page+1));
        skipHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        skipHint.setText(String.format(ResourceUtil.getString("wy_label_skip_to_page_x"), progress+1));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        skipHint.setVisibility(View.GONE);
        // Releasing on the page already shown loads nothing.
        if (page != seekBar.getProgress()) {
            page = seekBar.getProgress();
            // Indicator shows the 1-based page over the page count, e.g. progress 2 with max 4
            // reads 3/5.
            pageIndicator.setText(String.format("%d/%d", page+1, seekBar.getMax()+1));
            ImageLoader.showLoading(container);
            requestPage();
        }
        
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 57: {
                // All view and list changes go through runOnUiThread; a failure shows an error and
                // leaves the current posts in place.
                if (response.failed) runOnUiThread(new ShowErrorRunnable(this, response));
                else {
                    // Captured before posting so the UI runnable works on this response's page.
                    List pagePosts = (List) response.data;
                    runOnUiThread(() -> {
                        posts.clear();
                        posts.addAll(pagePosts);
                        // On every page after the first, the first returned item is dropped before
                        // display.
                        if (page >0) {
                            posts.remove(0);
                        }
                        totalCount = response.totalCount;
                        // Rounds up to whole pages: totalCount 51 gives (51 + 24) / 25 = 3 pages,
                        // so the seek bar max becomes 2.
                        int count = (totalCount + 24) / 25;
                        if (count != seekBar.getMax() + 1) {
                            seekBar.setMax(count - 1);
                        }
                        // Run directly because this lambda already executes on the UI thread.
                        new UpdatePageRunnable(this, count).run();
                    });
                }
                break;
            }
            case 59: {
                if (response.failed) runOnUiThread(new ShowErrorRunnable(this, response));
                else {
                    // The flag is set at once, outside the UI runnable, so the next context menu
                    // offers unfollow.
                    starred = true;
                    runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_topic_followed"), false));
                }
                break;
            }
            case 60: {
                if (response.failed) runOnUiThread(new ShowErrorRunnable(this, response));
                else {
                    starred = false;
                    runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_topic_unfollowed"), false));
                }
                break;
            }
        }
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
            case 58: {
                if (!response.failed) {
                    // This local topicId shadows the field, hence this.topicId; only successful
                    // events for the shown topic trigger a refresh.
                    String topicId = response.getParam("topic_id");
                    if (this.topicId.equals(topicId)) {
                        runOnUiThread(new RefreshRunnable(this));
                    }
                }
                break;
            }
        }
        
    }
}
