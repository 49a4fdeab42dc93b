/*
 * Shows the account menu. The seven fixed string ids are filtered into visibleItemIds, dropping
 * "switch account" when AppContext disables it and "unbind" when the current user is not bound,
 * and the result is shown through a PanelMenuAdapter. Clicks are dispatched by comparing the row
 * id with each menu string id, so each row's id must equal its string id. Most entries open their
 * screen through the navigator; account retrieval and switch account are started from the app
 * context with an "embedded" flag.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

/**
 * Users come to this activity to manage their own accounts, including bound accounts of other
 * types.
 */
public class ControlPanel extends ListActivity {

    /**
     * The ids are resolved once, when the class loads. onCreate reads them by index 0 to 6, so
     * this order is fixed.
     */
    private static final int[] menuItemIds = {
            ResourceUtil.getStringId("wy_item_edit_account_retrieval"),
            ResourceUtil.getStringId("wy_item_change_name"),
            ResourceUtil.getStringId("wy_item_change_avatar"),
            ResourceUtil.getStringId("wy_item_switch_account"),
            ResourceUtil.getStringId("wy_item_unbind_account"),
            ResourceUtil.getStringId("wy_item_privacy_and_other_settings"),
            ResourceUtil.getStringId("wy_item_import_friends")
    };

    // the actual menu visible to user 
    int[] visibleItemIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_control_panel"));

        int i = 0;
        // count must be reduced by the same two conditions that skip entries below; for example,
        // switching disabled and an unbound user gives 7 - 2 = 5 rows.
        int count = menuItemIds.length;

        if (AppContext.isSwitchAccountDisabled()) --count;
        if (!AppContext.getCurrentUser().isBound()) --count;

        visibleItemIds = new int[count];
        visibleItemIds[i++] = menuItemIds[0];
        visibleItemIds[i++] = menuItemIds[1];
        visibleItemIds[i++] = menuItemIds[2];
        // The disable check is read again here and must give the same answer as above, or the
        // array size and the number of filled slots disagree.
        if (!AppContext.isSwitchAccountDisabled()) visibleItemIds[i++] = menuItemIds[3];
        if (AppContext.getCurrentUser().isBound()) {
            visibleItemIds[i++] = menuItemIds[4];
        }
        visibleItemIds[i++] = menuItemIds[5];
        visibleItemIds[i++] = menuItemIds[6];

        setListAdapter(new PanelMenuAdapter(this));
    }

    @Override
    protected void onDestroy() {
        setListAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The int resource id is widened to long to compare with the row id.
        if (id == ResourceUtil.getStringId("wy_item_edit_account_retrieval")) {
            final Intent intent = new Intent(this, AccountRetrieval.class);
            intent.putExtra("embedded", true);
            AppContext.getContext().startActivity(intent);
        } else if (id == ResourceUtil.getStringId("wy_item_change_name")) {
            AppContext.navigator.open(ChangeMyName.class, null);
        } else if (id == ResourceUtil.getStringId("wy_item_change_avatar")) {
            AppContext.navigator.open(ChangeMyPortrait.class, null);
        } else if (id == ResourceUtil.getStringId("wy_item_privacy_and_other_settings")) {
            AppContext.navigator.open(PrivacyAndOtherSettings.class, null);
        } else if (id == ResourceUtil.getStringId("wy_item_import_friends")) {
            AppContext.navigator.open(SearchUser.class, null);
        } else if (id == ResourceUtil.getStringId("wy_item_switch_account")) {
            final Intent intent = new Intent(this, SwitchAccount.class);
            intent.putExtra("embedded", true);
            // The bound_users extra is added only when the list is non-null and non-empty;
            // otherwise the intent carries no such extra.
            if (AppContext.boundUsers != null && !AppContext.boundUsers.isEmpty()) {
                intent.putExtra("bound_users", AppContext.boundUsers);
            }
            AppContext.getContext().startActivity(intent);
        } else if (id == ResourceUtil.getStringId("wy_item_unbind_account")) {
            AppContext.navigator.open(UnbindAccount.class, null);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search key does nothing on this screen.
        return false;
    }

}
