/*
 * Lists accounts the player can switch to and logs in as the one tapped, filling in
 * BaseListActivity's hooks (initData, initViews, bindButtons, requestPage, getView). The list
 * starts from the bound_users intent extra and grows when the type-4 reply to requestPage's
 * getBoundUsers request arrives, matched through requestId. Tapping a row locks the panel and
 * calls ApiClient.loginUser. A successful type-7 reply then sets refreshPending, and the next
 * type-15 done event runs FinishAccountSwitchRunnable. In force mode with no accounts, the back
 * key closes this screen and the AppContext activity. The buttons lead on to UseAnotherAccount or
 * Login.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccount extends BaseListActivity {
    ViewGroup mainPanel;
    View progressPanel;
    private TextView progressHint;
    private Button newAccountButton;

    /**
     * Holds User objects, which getView and onListItemClick cast each row to. It is created in
     * initData, so it is non-null once initData has run.
     */
    private List accounts;
    /**
     * Id of the latest getBoundUsers request. Type-4 replies carrying any other id are ignored.
     */
    private long requestId;
    /**
     * forceMode and promptBinding are read from the intent in readIntent. embedded is set in
     * getOrientation.
     */
    boolean forceMode;
    boolean promptBinding;
    boolean embedded;
    /**
     * Set by a back key-down in force mode with an empty list, and cleared by the matching key-up.
     */
    private boolean backPressed;
    /**
     * Set when a type-7 reply succeeds. A type-15 done event finishes the switch only after that.
     */
    private boolean refreshPending;

    private Object getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtil.getLayoutId("wy_activity_switch_account");
    }

    @Override
    protected final int getItemViewType(int position) {
        // Every row is an account row, so a single view type covers the whole list. getView needs
        // 13 to choose its branch.
        return 13;
    }

    /**
     * "type" carries the view type from getItemViewType, and position carries the index into
     * accounts.
     */
    @Override
    protected final View getView(int type, int position, View convertView) {
        View v;
        switch (type) {
            case 13:
                User account = (User) getAccount(position);

                // A recycled view is reused only if its holder says it was built for type 13.
                // Otherwise a fresh item is inflated and its holder filled.
                if (convertView == null || ((ViewHolder) convertView.getTag()).type != 13) {
                    v = LayoutInflater.from(this).inflate(
                            ResourceUtil.getLayoutId("wy_list_item_account"), null);

                    ViewHolder holder = new ViewHolder();
                    holder.type = 13;
                    holder.title = (TextView) v.findViewById(ResourceUtil.getViewId("wy_tv_name"));
                    holder.subtitle = (TextView) v.findViewById(ResourceUtil.getViewId("wy_tv_hint"));
                    holder.detail = (TextView) v.findViewById(ResourceUtil.getViewId("wy_tv_honor"));
                    holder.icon = (ImageView) v.findViewById(ResourceUtil.getViewId("wy_iv_portrait"));
                    v.setTag(holder);
                } else {
                    v = convertView;
                }

                ViewHolder holder = (ViewHolder) v.getTag();

                holder.title.setText(account.getUsername());

                // The subtitle's visibility is set in both branches, because a reused view may
                // still carry the other state.
                if (TextUtils.isEmpty(account.getLastPlayed())) {
                    holder.subtitle.setVisibility(View.GONE);
                } else {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(String.format(
                            ResourceUtil.getString("wy_label_last_played_x"), account.getLastPlayed()));
                }

                holder.detail.setText(String.valueOf(account.getPoints()));

                // bitmapCache is inherited from BaseListActivity and shared by all rows.
                holder.icon.setImageBitmap(
                        ImageLoader.loadAvatar(bitmapCache, false, "p_",
                                account.getAvatarUrl(), account.getGender()));

                return v;

            default:
                throw new IllegalArgumentException("unknown tag");
        }
    }

    @Override
    protected final void readIntent(Intent intent) {
        super.readIntent(intent);

        forceMode = intent.getBooleanExtra("enable_force", false);
        promptBinding = intent.getBooleanExtra("prompt_binding", false);
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 4:
                // Only the reply to the request from requestPage is handled. A String result
                // means a message instead of a list, and a list is appended to accounts.
                if (response.requestId == requestId) {
                    if (response.failed) {
                        runOnUiThread(new FormErrorTask(this, response));
                    } else {
                        if (response.data instanceof String) {
                            runOnUiThread(new RefreshAccountListRunnable(this));
                        }
                        else {
                            // Replies are appended rather than replacing the list, so accounts
                            // taken from the intent extra stay at the front.
                            accounts.addAll((List) response.data);

                            runOnUiThread(new RefreshAccountListRunnable(this));
                        }
                    }
                }
                break;

            // Any type-7 reply is handled, whatever its request id, and it is kept from
            // propagating on both success and failure.
            case 7:
                if (response.failed) {
                    runOnUiThread(new FormErrorTask(this, response));
                } else {
                    refreshPending = true;
                }
                response.propagate = false;
                break;
        }
    }

    @Override
    protected final void requestPage() {
        ImageLoader.lock(mainPanel);
        progressPanel.setVisibility(View.VISIBLE);
        progressHint.setText(ResourceUtil.getStringId("wy_progress_checking_account"));

        // Storing the new id makes replies to any earlier getBoundUsers request fail the check in
        // onServerEvent.
        requestId = ApiClient.getBoundUsers();
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
            case 15:
                // A type-15 event on its own does nothing here.
                if (refreshPending) {
                    runOnUiThread(new FinishAccountSwitchRunnable(this));
                }
                break;
        }
    }

    @Override
    protected final boolean isSelectable() {
        return true;
    }

    @Override
    protected final boolean isListEmpty() {
        return accounts.isEmpty();
    }

    protected final void initData() {
        super.initData();

        accounts = new ArrayList();

        // The extra may be missing or empty. In either case the list starts empty.
        ArrayList l = getIntent().getParcelableArrayListExtra("bound_users");
        if (l != null && !l.isEmpty()) {
            accounts.addAll(l);
        }
    }

    /**
     * getCount equals getDataCount because there is no header row and no footer item.
     */
    protected final int getCount() {
        return accounts.size();
    }

    protected final int getDataCount() {
        return accounts.size();
    }

    protected final boolean hasHeaderRow() {
        return false;
    }

    protected final void bindButtons() {
        Button b = (Button) findViewById(ResourceUtil.getViewId("wy_b_use_bound_account"));
        b.setOnClickListener(this);
        b = (Button) findViewById(ResourceUtil.getViewId("wy_b_cancel"));
        b.setOnClickListener(this);
        b = (Button) findViewById(ResourceUtil.getViewId("wy_b_new_account"));
        b.setOnClickListener(this);
    }

    protected final void initViews() {
        super.initViews();

        mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));
        progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));
        progressHint = (TextView) findViewById(ResourceUtil.getViewId("wy_tv_progress_hint"));

        newAccountButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_new_account"));
        // Reads embedded, which getOrientation sets; if initViews ran before it, embedded would
        // still be false. Embedded screens hide the new-account button.
        newAccountButton.setVisibility(embedded ? View.GONE : View.VISIBLE);
    }

    protected final int getOrientation() {
        // Besides choosing the orientation, this is where embedded is read from the intent.
        embedded = getIntent().getBooleanExtra("embedded", false);
        return embedded ? AppContext.embeddedOrientation : AppContext.orientation;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both navigation buttons pass promptBinding and embedded on and close this screen.
        // from_login false makes UseAnotherAccount return here rather than to Login.
        if (id == ResourceUtil.getViewId("wy_b_use_bound_account")) {
            Intent intent = new Intent(this, UseAnotherAccount.class);
            intent.putExtra("from_login", false);
            intent.putExtra("prompt_binding", promptBinding);
            intent.putExtra("embedded", embedded);
            startActivity(intent);
            finish();
        } else if (id == ResourceUtil.getViewId("wy_b_cancel")) {
            finish();
        } else if (id == ResourceUtil.getViewId("wy_b_new_account")) {
            Intent intent = new Intent(this, Login.class);
            intent.putExtra("prompt_binding", promptBinding);
            intent.putExtra("embedded", embedded);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Back is intercepted only when the list is empty and forceMode is set. Repeated key-downs
        // from a held key go to the default handling.
        if (accounts.isEmpty() && forceMode) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backPressed = true;

                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        if (accounts.isEmpty() && forceMode) {
            // backPressed ensures the key-up acts only after a key-down seen here. It closes this
            // screen and, if AppContext's context is an Activity, that one too.
            if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
                backPressed = false;

                finish();
                if (AppContext.getContext() instanceof Activity) {
                    ((Activity) AppContext.getContext()).finish();
                }

                handled = true;
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only the account's id is sent. The outcome comes back through the type-7 and type-15
        // events handled above.
        final User account = (User) getAccount(position);

        ImageLoader.lock(mainPanel);
        progressPanel.setVisibility(View.VISIBLE);
        progressHint.setText(ResourceUtil.getStringId("wy_progress_logging_in"));

        ApiClient.loginUser(account.getId());
    }

    protected final boolean hasFooterItem() {
        return false;
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }

}
