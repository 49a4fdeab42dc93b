/*
 * Lets the current user toggle whether they are searchable and whether they show as online,
 * editing the shared User from AppContext as the boxes change. Nothing reaches the server until
 * the left button is pressed; then ApiClient.saveSettings sends both values and the type-16 event
 * from the EventBus reports success or failure. The activity registers with the bus in onCreate
 * and unregisters in onDestroy.
 */
package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.data.User;

public class PrivacyAndOtherSettings extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, EventListener {
    /**
     * Set by any checkbox toggle, even one that flips a box back to its first state.
     */
    private boolean changed;
    FrameLayout rootView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_privacy_and_other_settings"));
        ((Button) findViewById(ResIds.leftButton)).setOnClickListener(this);
        User user = AppContext.getCurrentUser();
        CheckBox box = (CheckBox) findViewById(ResIds.searchableCheckBox);
        // Boxes are checked before their listeners are attached, so the initial values do not mark
        // the screen as changed.
        box.setChecked(user.isSearchable());
        box.setOnCheckedChangeListener(this);
        box = (CheckBox) findViewById(ResIds.showOnlineCheckBox);
        box.setChecked(user.isShowOnline());
        box.setOnCheckedChangeListener(this);
        EventBus.getInstance().addEventListener(this);
        // Content root used as the parent for the loading overlay shown while saving.
        rootView = (FrameLayout) findViewById(android.R.id.content);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The shared User is updated right away; the server only gets the values when
        // leaving through the left button.
        User user = AppContext.getCurrentUser();
        final int id = buttonView.getId();
        if (id == ResIds.searchableCheckBox) {
            user.setSearchable(isChecked);
        } else if (id == ResIds.showOnlineCheckBox) {
            user.setShowOnline(isChecked);
        }
        changed = true;
    }

    // Settings are only sent when a checkbox was toggled; otherwise the screen just closes
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResIds.leftButton) {
            if (changed) {
                // The screen stays open while the save runs; the outcome arrives in onServerEvent.
                ImageLoader.showLoading(rootView);
                User user = AppContext.getCurrentUser();
                ApiClient.saveSettings(user.isSearchable(), user.isShowOnline());
            } else {
                finish();
            }
        }
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 16: {
                if (response.failed) {
                    runOnUiThread(new ShowErrorRunnable(this, response));
                } else {
                    runOnUiThread(new ShowSettingsSavedRunnable(this));
                }
                break;
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Removes any loading overlay still showing and unregisters the listener added in
        // onCreate.
        ImageLoader.hideLoading(rootView);
        EventBus.getInstance().removeEventListener(this);
        super.onDestroy();
    }
}
