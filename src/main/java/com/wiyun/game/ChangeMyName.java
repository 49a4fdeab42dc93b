/*
 * Lets the signed-in user rename themselves. The screen shows the current user name and prefills
 * the input with it, and the button checks the trimmed input locally before sending it with
 * ApiClient.changeName. The activity is registered with the EventBus from onCreate until
 * onDestroy. A response of type 18 reaches onServerEvent, where success writes the sent name into
 * the cached current user and failure shows an error, both posted to the UI thread.
 */
package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

public class ChangeMyName extends Activity implements View.OnClickListener, EventListener {

    // root content view
    FrameLayout contentRoot;

    // all widgets appearing in this activity
    private EditText nameInput;
    private TextView currentNameView;

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Only button1 is handled; clicks from any other view fall through and do nothing.
        if (viewId == ResIds.button1) {
            final String newName = nameInput.getText().toString().trim();
            final String currentName = AppContext.getCurrentUser().getUsername();
            // Trimming first means whitespace-only input such as "   " becomes "" and is rejected
            // here, without a server call.
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_new_name_cannot_be_empty"), Toast.LENGTH_SHORT).show();
            } else if (newName.equals(currentName)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_new_name_is_same_as_old"), Toast.LENGTH_SHORT).show();
            } else {
                // The loading indicator goes up before the request; onDestroy hides it if the
                // screen closes while it is still showing.
                ImageLoader.showLoading(contentRoot);
                ApiClient.changeName(newName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_change_my_name"));

        EventBus.getInstance().addEventListener(this);
        contentRoot = (FrameLayout) findViewById(android.R.id.content);

        nameInput = (EditText) findViewById(ResIds.editText1);
        currentNameView = (TextView) findViewById(ResIds.textView1);
        currentNameView.setText(AppContext.getCurrentUser().getUsername());
        nameInput.setText(AppContext.getCurrentUser().getUsername());
        ((Button) findViewById(ResIds.button1)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        ImageLoader.hideLoading(contentRoot);
        EventBus.getInstance().removeEventListener(this);

        super.onDestroy();
    }

    @Override
    public final void onServerEvent(ApiResponse r) {
        switch (r.type) {
        case 18:
            // UI work is posted through runOnUiThread so it runs on the main thread, whichever
            // thread delivers the event.
            if (r.failed) runOnUiThread(new ShowErrorRunnable(this, r));
            else {
                // The name is the value that was sent, not the input as it reads now.
                final String newName = r.getParam("username");
                // Updating the cached user means the next time this screen opens, it shows and
                // prefills the new name.
                AppContext.getCurrentUser().setUsername(newName);
                runOnUiThread(new ShowSettingsSavedRunnable(this));
            }
            break;
        }
    }
}
