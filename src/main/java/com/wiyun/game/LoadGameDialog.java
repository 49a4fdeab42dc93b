/*
 * Lists the player's saved game slots from the server page by page, and lets the player load a
 * slot through a blob download or delete it after a confirm dialog. onPostCreate locks the main
 * panel and asks for the first page at offset savedGames.size(). A type 72 server event appends a
 * page and records totalSlots, and a type 73 event removes the slot at selectedPosition after a
 * delete. selectedPosition is shared state: a row tap or the context menu sets it, and the load
 * item, the delete dialog and the delete result all read it. Everything onCreate sets up
 * (receiver, event listener, bitmap cache, CacheManager) is released again in onDestroy.
 */
package com.wiyun.game;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.data.SavedGame;
import com.wiyun.game.ui.ActivityCallback;
import com.wiyun.game.util.DateFormatter;
import com.wiyun.game.ui.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadGameDialog extends ListActivity implements View.OnClickListener, EventListener, ActivityCallback {
    /**
     * Slots fetched so far, in server order. List positions index straight into it, and its size
     * is the offset for the next page request.
     */
    List savedGames;
    /**
     * Slot count reported with the last page. The more button compares savedGames.size() against
     * it, and a successful delete lowers it by one so that comparison stays in step.
     */
    protected int totalSlots;
    /**
     * Screenshot bitmaps filled by ImageLoader.loadImage under the "ss_" prefix. onDestroy
     * recycles every non-null, unrecycled entry and then clears the map.
     */
    protected Map bitmapCache;
    protected DateFormatter dateFormatter;
    ViewGroup mainPanel;
    View loadingPanel;
    /**
     * Row the load, delete and delete-result steps act on. It is set by onListItemClick or
     * onCreateContextMenu before any of them runs.
     */
    private int selectedPosition; 
    /**
     * Registered in onCreate for the two download actions and unregistered in onDestroy, so it
     * only receives broadcasts while the activity exists.
     */
    private BroadcastReceiver receiver = new DownloadReceiver(this);

    // Fills a list row with a saved game slot, reusing the given view when possible
    View getSlotView(View convertView, SavedGame slot) {
        View view;
        // A new row is inflated once and its child views are cached in a SlotViewHolder tag. A
        // recycled row skips the inflate and reuses the holder already stored on it.
        if (convertView == null) {
            view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId("wy_list_item_slot"), null);

            SlotViewHolder holder = new SlotViewHolder();
            holder.nameView = (TextView) view.findViewById(ResourceUtil.getViewId("wy_tv_name"));
            holder.timeView = (TextView) view.findViewById(ResourceUtil.getViewId("wy_tv_time"));
            holder.descView = (TextView) view.findViewById(ResourceUtil.getViewId("wy_tv_desc"));
            holder.screenshotView = (ImageView) view.findViewById(ResourceUtil.getViewId("wy_iv_screenshot"));

            view.setTag(holder);
        } else {
            view = convertView;
        }

        SlotViewHolder holder = (SlotViewHolder) view.getTag();
        // Each label is a resource format string with one placeholder, filled with the slot's
        // name, its formatted save time and its description.
        holder.nameView.setText(String.format(ResourceUtil.getString("wy_label_slot_name_x"), slot.getName()));
        String time = dateFormatter.format(slot.getTime());
        holder.timeView.setText(String.format(ResourceUtil.getString("wy_label_slot_save_time_x"), time));
        holder.descView.setText(String.format(ResourceUtil.getString("wy_label_slot_desc_x"), slot.getDescription()));
        // The screenshot is looked up through bitmapCache with the "ss_" prefix, so onDestroy can
        // recycle it later.
        holder.screenshotView.setImageBitmap(ImageLoader.loadImage(bitmapCache, "ss_", slot.getScreenshot()));
        return view;
    }

    /**
     * Does nothing while no adapter is set, which is the case before onCreate attaches
     * SlotListAdapter and after onDestroy clears it. The cast assumes the adapter is a
     * BaseAdapter.
     */
    protected final void refreshList() {
        ListAdapter adapter = getListAdapter();

        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public final void onDialogResult(int dialogId) {
        switch (dialogId) {
        // Dialog 1 is the delete confirmation built in onCreateDialog. On OK, the loading panel is
        // shown, the panel is locked and the delete for the slot at selectedPosition is sent; its
        // result comes back as event type 73.
        case 1:
            loadingPanel.setVisibility(View.VISIBLE);
            ImageLoader.lock(mainPanel);
            ApiClient.deleteSavedGame(((SavedGame) savedGames.get(selectedPosition))
                    .getId());
            break;
        }
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
        // Page result. On failure the error task is posted; on success the list changes are posted
        // with runOnUiThread, so savedGames and the adapter are only changed on the UI thread.
        case 72: {
            if (response.failed) {
                runOnUiThread(new FormErrorTask(this, response));
                break;
            }

            // The page is read from the response before posting, and the posted code captures it
            // together with the total count.
            List games = (List) response.data;
            runOnUiThread(() -> {
                totalSlots = response.totalCount;

                savedGames.addAll(games);

                new LoadSlotsDoneTask(this).run();
            });
            break;
        }
        // Delete result. The removal uses selectedPosition as it stands when the posted code runs.
        case 73: {
            if (response.failed) {
                runOnUiThread(new FormErrorTask(this, response));
                break;
            }

            runOnUiThread(() -> {
                totalSlots--;
                savedGames.remove(selectedPosition);
                // If the delete emptied the list, a fresh page is requested from offset 0;
                // otherwise the adapter is told to redraw. Example: 1 slot shown of 5, delete
                // succeeds → totalSlots 4, list empty, loadSavedGames(0).
                if (savedGames.isEmpty()) {
                    int offset = savedGames.size();
                    ApiClient.loadSavedGames(offset);
                } else {
                    new LoadSlotsDoneTask(this).run();
                }
            });
            break;
        }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("wy_b_more_games")) {
            // Example: 10 of 25 slots loaded → request at offset 10. 25 of 25 loaded → only the
            // toast is shown.
            if (savedGames.size() < totalSlots) {
                loadingPanel.setVisibility(View.VISIBLE);
                int offset = savedGames.size();
                ApiClient.loadSavedGames(offset);
            } else {
                Toast.makeText(this,
                        ResourceUtil.getStringId("wy_toast_no_more_saved_games"),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceUtil.getViewId("wy_b_close")) {
            finish();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Load the saved game
            SavedGame slot = ((SavedGame) savedGames.get(selectedPosition));

            // Opens DownloadBlob with the slot's blob URL, a progress message and the use_tmp_file
            // flag; this activity stays open underneath.
            Intent intent = new Intent(this, DownloadBlob.class);
            intent.putExtra("blob_url", slot.getBlob());
            intent.putExtra("message", ResourceUtil
                    .getString("wy_label_downloading_saved_game"));
            intent.putExtra("use_tmp_file", true);
            startActivity(intent);
            break;
        case 2:
            // Delete the saved game
            showDialog(1);
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_load_game_dialog"));

        // Created before the adapter is set and before onPostCreate reads its size for the first
        // page offset.
        savedGames = new ArrayList();

        IntentFilter filter = new IntentFilter(
                "com.wiyun.game.BLOB_DOWNLOADED");
        filter.addAction("com.wiyun.game.IMAGE_DOWNLOADED");
        // Listens for both blob and image download broadcasts through one receiver.
        registerReceiver(receiver, filter);

        bitmapCache = new HashMap();
        // The screenshots' cache folder, released in onDestroy.
        CacheManager.init(getFilesDir());
        dateFormatter = new DateFormatter(true);
        // Server events reach onServerEvent from here on. The listener is removed in onDestroy.
        EventBus.getInstance().addEventListener(this);
        loadingPanel = findViewById(ResourceUtil.getViewId("wy_ll_loading_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceUtil
                .getViewId("wy_ll_main_panel"));
        ((Button) findViewById(ResourceUtil.getViewId("wy_b_more_games")))
                .setOnClickListener(this);
        ((Button) findViewById(ResourceUtil.getViewId("wy_b_close")))
                .setOnClickListener(this);
        setListAdapter(new SlotListAdapter(this));
        // Long-presses on rows also open the load/delete menu built in onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // onListItemClick opens the menu on the tapped row, so menuInfo names that row too. When
        // menuInfo is null, selectedPosition keeps the value set there.
        if (info != null) {
            selectedPosition = info.position;
        }
        // Item ids 1 and 2 must match the cases handled in onContextItemSelected.
        menu.add(0, 1, 0, ResourceUtil.getStringId("wy_context_item_load_slot"));
        menu.add(0, 2, 0, ResourceUtil.getStringId("wy_context_item_delete_slot"));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 1:
            // The dialog reports its result back to this activity as the callback, which lands in
            // onDialogResult with the same id 1.
            dialog = DialogFactory
                    .createConfirmDialog(this, id, ResourceUtil
                            .getString("wy_label_confirm_delete"), ResourceUtil
                            .getString("wy_label_delete_game_slot"), ResourceUtil
                            .getStringId("wy_button_ok"), ResourceUtil
                            .getStringId("wy_button_cancel"), this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached first, so no row is redrawn with a bitmap that is about to be
        // recycled below.
        setListAdapter(null);

        unregisterReceiver(receiver);
        EventBus.getInstance().removeEventListener(this);
        if (bitmapCache != null) {
            Bitmap bitmap;
            // Entries may be null, and some may already be recycled, hence the check before each
            // recycle.
            for (Iterator i = bitmapCache.values().iterator(); i.hasNext();) {
                bitmap = (Bitmap) i.next();

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
        CacheManager.release();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Recorded before the menu opens, so the menu items act on the tapped row.
        selectedPosition = position;
        openContextMenu(v);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has set up all views and savedGames. The panel stays locked until
        // the first page result is handled.
        ImageLoader.lock(mainPanel);

        int offset = savedGames.size();
        ApiClient.loadSavedGames(offset);
    }
}
