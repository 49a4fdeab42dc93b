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

/**
 * Paged list of nearby players. Rows are the neighbors followed by a load-more row, or a single
 * hint row when empty.
 */
public class NeighborList extends BaseListActivity {
    private List neighbors;
    private long pageCursor;
    
    /**
     * The empty hint depends on location: with a known location it says there are no neighbors,
     * otherwise it says the device cannot be located.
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

    /**
     * Row types are 8 for a neighbor, 1 for load-more and 2 for the hint. getView and
     * onListItemClick switch on the same numbers.
     */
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
            // A recycled view is reused only if its holder was built for type 8.
            if (convertView == null || ((ViewHolder)convertView.getTag()).type != 8) {
                ret = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_neighbor"), null);
                ViewHolder h8 = new ViewHolder();
                h8.type = 8;
                h8.title = (TextView)ret.findViewById(ResIds.title);
                h8.subtitle = (TextView)ret.findViewById(ResIds.subtitle);
                h8.detail = (TextView)ret.findViewById(ResIds.detail);
                h8.info = (TextView)ret.findViewById(ResIds.info);
                h8.count = (TextView)ret.findViewById(ResIds.count);
                h8.icon = (ImageView)ret.findViewById(ResIds.icon);
                h8.avatar = (ImageView)ret.findViewById(ResIds.avatar);
                ret.setTag(h8);
            } else {
                ret = convertView;
            }
            ViewHolder h8 = (ViewHolder)ret.getTag();
            h8.title.setText(neighbor.getUsername());
            // Only an online state of 1 shows the subtitle; any other value hides it with GONE.
            h8.subtitle.setVisibility(
                    neighbor.getOnlineState() == 1 ? View.VISIBLE
                                   : View.GONE
            );
            // Visibility is set on both branches because a recycled row may still hold the
            // previous neighbor's state.
            if (TextUtils.isEmpty(neighbor.getLastPlayed())) {
                h8.detail.setVisibility(View.GONE);
            } else {
                h8.detail.setVisibility(View.VISIBLE);
                h8.detail.setText(String.format(ResourceUtil.getString("wy_neighbor_list_label_last_played_x"),
                        neighbor.getLastPlayed()));
            }
            // The distance line needs the device's own position. Online state picks between the
            // "now" and "recently" wording.
            if (AppContext.hasLocation()) {
                boolean online = (neighbor.getOnlineState() == 1);
                double distance = ImageLoader.distance(AppContext.getLatitude(), AppContext.getLongitude(),
                        neighbor.getLatitude(), neighbor.getLongitude());
                h8.info.setVisibility(View.VISIBLE);
                h8.info.setText(String.format(
                        getString(
                                online ? ResourceUtil.getStringId(
                                        "wy_label_now_from_me_x_kilometers"
                                     ) : ResourceUtil.getStringId("wy_label_recently_from_me_x_kilometers")
                        ),
                        distance
                ));
            } else {
                h8.info.setVisibility(View.GONE);
            }
            h8.count.setText(String.valueOf(neighbor.getPoints()));
            h8.icon.setImageResource(ImageLoader.getIconResource(neighbor.getIconType(), neighbor.isOnline()));
            h8.avatar.setImageBitmap(ImageLoader.loadAvatar(bitmapCache, false, "p_", neighbor.getAvatarUrl(),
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
            // Only the reply to the latest page request is used. A reply with any other request id
            // is dropped, so a stale page is never appended.
            if (response.requestId == pageCursor) {
                if (!response.failed) {
                    totalCount = response.totalCount;
                    List items = (List)response.data;
                    neighbors.addAll(items);
                    runOnUiThread(new RechargeHistoryLoadedRunnable(this));
                } else {
                    runOnUiThread(new ShowSettingsErrorRunnable(this, response));
                }
            }
            break;
        }
    }

    @Override
    protected final void requestPage() {
        // The returned request id is stored for matching in onServerEvent. The offset is the number of
        // neighbors already loaded.
        pageCursor = ApiClient.listNeighbors(AppContext.getLatitude(), AppContext.getLongitude(),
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
        
        // The hint row (type 2) has no click action here.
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
