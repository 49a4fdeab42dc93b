/*
 * Shows the current account's username and, when the action button is pressed, locks the screen
 * and asks the server to unbind the current user. The type-3 reply either shows an error, or
 * re-fetches the user's info and reports that settings were saved, both on the UI thread. The
 * activity registers with the EventBus in onCreate and unregisters in onDestroy.
 */
package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

public class UnbindAccount extends Activity implements View.OnClickListener, EventListener {
    FrameLayout rootView;
    private TextView accountLabel;

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            // Any type-3 reply is handled; there is no request-id check.
            case 3:
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                } else {
                    // the player's record again, now unbound
                    ApiClient.fetchUserInfo(AppContext.getUserId());
                    runOnUiThread(new ShowSettingsSavedRunnable(this));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResIds.actionButton) {
            ImageLoader.lock(rootView);
            ApiClient.unbindUser(AppContext.getUserId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_unbind_account"));

        EventBus.getInstance().addEventListener(this);

        // The window's content frame serves as the view that gets locked while a request is
        // pending.
        rootView = (FrameLayout) findViewById(android.R.id.content);

        accountLabel = (TextView) findViewById(ResIds.title);
        accountLabel.setText(String.format(
                ResourceUtil.getString("wy_label_current_account_is_x"),
                AppContext.getCurrentUser().getUsername()));

        Button b = (Button) findViewById(ResIds.actionButton);
        b.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // rootView is unlocked here even if no reply arrived after the lock in onClick.
        ImageLoader.unlock(rootView);
        EventBus.getInstance().removeEventListener(this);

        super.onDestroy();
    }
}
