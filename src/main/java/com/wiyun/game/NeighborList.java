/*
 * Lists nearby players as a paged list built from the user's current location. One trailing row
 * follows the players: a hint when the list is empty, or a load-more control otherwise. Each page
 * request stores its request id, and onServerEvent accepts only the reply with that id, appending
 * it and refreshing the list on the UI thread. Rows show the player's name, an online marker, last
 * played text, distance and points, and tapping a player opens their dashboard.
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
import com.wiyun.game.data.User;

import java.util.ArrayList;
import java.util.List;

public class NeighborList extends BaseListActivity {
    private List neighbors;
    private long requestId;
    
    /**
     * When the list is empty, the hint depends on the location: a no-neighbors message when a
     * location is known, and a cannot-locate message when it is not.
     */
    private Object getItem(int position) {
        if (neighbors.isEmpty()) {
            return getString(AppContext.hasLocation() ? ResourceUtil.getStringId(
                    "wy_label_no_neighbors"
                          ) : ResourceUtil.getStringId("wy_label_cannot_locate_myself")
            );
        }
        if (position < neighbors.size()) {
            return neighbors.get(position);
        }
        
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_neighbor_list");
    }

    @Override
    protected final int getItemViewType(int position) {
        if (neighbors.isEmpty()) {
            return 2;
        } else if (position < neighbors.size()) {
            return 8;
        } else {
            return 1;
        }
    }

    @Override
    protected final View getView(int tag, int position, View convertView) {
        View ret;
        
        switch (tag) {
        case 8:
            User neighbor = (User)getItem(position);
            // A recycled view is reused only when its holder was built for a neighbor row.
            // Otherwise a new row is inflated and its seven child views are cached in a
            // ViewHolder.
            if (convertView == null || ((ViewHolder)convertView.getTag()).type != 8) {
                ret = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_neighbor"), null);
                ViewHolder holder = new ViewHolder();
                holder.type = 8;
                holder.title = (TextView)ret.findViewById(ResIds.title);
                holder.subtitle = (TextView)ret.findViewById(ResIds.subtitle);
                holder.detail = (TextView)ret.findViewById(ResIds.detail);
                holder.info = (TextView)ret.findViewById(ResIds.info);
                holder.count = (TextView)ret.findViewById(ResIds.count);
                holder.icon = (ImageView)ret.findViewById(ResIds.icon);
                holder.avatar = (ImageView)ret.findViewById(ResIds.avatar);
                ret.setTag(holder);
            } else {
                ret = convertView;
            }
            ViewHolder holder = (ViewHolder)ret.getTag();
            holder.title.setText(neighbor.getUsername());
            // Each optional view is set to visible in one branch and gone in the other. Rows are
            // recycled, so without this a reused row could keep the previous neighbor's state.
            holder.subtitle.setVisibility(
                    neighbor.getOnlineState() == 1 ? View.VISIBLE
                                   : View.GONE
            );
            if (TextUtils.isEmpty(neighbor.getLastPlayed())) {
                holder.detail.setVisibility(View.GONE);
            } else {
                holder.detail.setVisibility(View.VISIBLE);
                holder.detail.setText(String.format(ResourceUtil.getString("wy_neighbor_list_label_last_played_x"),
                        neighbor.getLastPlayed()));
            }
            // The distance runs from the user's coordinates to the neighbor's and fills the format
            // argument. Online neighbors get the "now" wording and the rest get the "recently"
            // wording. Without a location the line is hidden.
            if (AppContext.hasLocation()) {
                boolean online = (neighbor.getOnlineState() == 1);
                double distance = ImageLoader.distance(AppContext.getLatitude(), AppContext.getLongitude(),
                        neighbor.getLatitude(), neighbor.getLongitude());
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(String.format(
                        getString(
                                online ? ResourceUtil.getStringId(
                                        "wy_label_now_from_me_x_kilometers"
                                     ) : ResourceUtil.getStringId("wy_label_recently_from_me_x_kilometers")
                        ),
                        distance
                ));
            } else {
                holder.info.setVisibility(View.GONE);
            }
            holder.count.setText(String.valueOf(neighbor.getPoints()));
            holder.icon.setImageResource(ImageLoader.getIconResource(neighbor.getIconType(), neighbor.isOnline()));
            holder.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", neighbor.getAvatarUrl(),
                    neighbor.getGender()));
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
        case 22:
            // A reply with any other id than the latest page request is dropped, so an older page
            // cannot be appended.
            if (response.requestId == requestId) {
                if (!response.failed) {
                    totalCount = response.totalCount;
                    neighbors.addAll((List)response.data);
                    runOnUiThread(new ListChangedRunnable(this));
                } else {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                }
            }
            break;
        }
    }

    @Override
    protected final void requestPage() {
        // The returned request id is stored for matching in onServerEvent. The offset is the number of
        // neighbors already loaded.
        requestId = ApiClient.listNeighbors(AppContext.getLatitude(), AppContext.getLongitude(),
                neighbors.size());
    }

    @Override
    protected final boolean hasLocation() {
        return AppContext.hasLocation();
    }

    @Override
    protected final void initData() {
        super.initData();
   
        neighbors = new ArrayList();
    }

    @Override
    protected final int getCount() {
        // The count is one row more than the data, for the hint or the load-more row.
        return neighbors.size() + 1;
    }

    @Override
    protected final int getDataCount() {
        return neighbors.size();
    }
    
    @Override
    protected final boolean isRefreshable() {
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int type = getItemViewType(position);
        
        // Tapping the hint row does nothing.
        switch (type) {
        case 8: // neighbor
            User neighbor = (User)getItem(position);
            
            Intent intent = new Intent();
            intent.putExtra("user_id", neighbor.getId());
            intent.putExtra("username", neighbor.getUsername());
            intent.putExtra("avatar_url", neighbor.getAvatarUrl());
            AppContext.navigator.open(UserDashboard.class, intent);
            break;
            
        case 1: // load more
            loadMore();
            break;
        }
    }
}
