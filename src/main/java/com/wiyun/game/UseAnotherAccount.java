/*
 * Lets the player bind a username or email with a password, then logs in as the account the server
 * returns. onClick checks the input and calls ApiClient.bindUser. A successful type-6 reply
 * triggers ApiClient.loginUser with the returned user's id, and a successful type-7 reply sets
 * loginSucceeded. The next type-15 done event then opens AccountRetrieval or resumes pending
 * actions, and closes this screen. Cancel, or back in force mode, returns through launchNextScreen
 * to Login or SwitchAccount, depending on from_login.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wiyun.game.data.User;
import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.util.PasswordEncoder;

public class UseAnotherAccount extends Activity implements View.OnClickListener, ActionListener, EventListener {
    ViewGroup mainPanel;
    View progressPanel;
    private EditText usernameField;
    private EditText passwordField;

    private int mode;
    private boolean fromLogin;
    private boolean forceMode;
    private boolean promptBinding;
    private boolean embedded;
    /**
     * Set by a successful type-7 reply. The type-15 done event acts only while it is true.
     */
    private boolean loginSucceeded;
    private boolean backPressed;

    /**
     * Opens Login when this screen was reached from it, and SwitchAccount otherwise. CLEAR_TOP
     * brings back an existing instance of that screen in the task and clears the activities above
     * it.
     */
    private  void launchNextScreen() {
        final Intent intent = new Intent(this, fromLogin ? Login.class : SwitchAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!fromLogin) {
            // The extra is added only when AppContext holds bound users. SwitchAccount treats a
            // missing extra as an empty starting list.
            if (AppContext.boundUsers != null) {
                intent.putExtra("bound_users", AppContext.boundUsers);
            }
            intent.putExtra("embedded", embedded);
            intent.putExtra("prompt_binding", promptBinding);
        }
        if (fromLogin) {
            // Only Login receives the force flag.
            intent.putExtra("force", forceMode);
            intent.putExtra("prompt_binding", promptBinding);
            intent.putExtra("embedded", embedded);
        }
        startActivity(intent);
    }

    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
            case 6:
                if (response.failed) {
                    runOnUiThread(new FormErrorTask(this, response));
                } else {
                    // Binding succeeded, so this logs in straight away as the returned user. The
                    // reply to that is handled below as type 7.
                    ApiClient.loginUser(((User) response.data).getId());
                }
                break;

            case 7:
                if (response.failed) {
                    runOnUiThread(new FormErrorTask(this, response));
                } else {
                    loginSucceeded = true;
                }
                // propagate is cleared on both success and failure.
                response.propagate = false;
                break;
        }
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
            case 15:
                if (loginSucceeded) {
                    // If binding should be prompted and the now-current user is not bound,
                    // AccountRetrieval is opened with process_pending instead of resuming pending
                    // actions here.
                    if (promptBinding && !AppContext.getCurrentUser().isBound()) {
                        Intent intent = new Intent(this, AccountRetrieval.class);
                        intent.putExtra("process_pending", true);
                        intent.putExtra("embedded", embedded);
                        startActivity(intent);
                    } else {
                        AppContext.resumePendingActions();
                    }

                    // On success this screen closes either way. A failed login leaves
                    // loginSucceeded false, so the screen stays open.
                    finish();
                }
                break;
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("wy_b_submit")) {
            final String username = usernameField.getText().toString().trim();
            // Any @ makes the input count as an email, which must then pass isValidEmail. Without
            // an @ the input is sent as a username.
            boolean isEmail = username.indexOf('@') != -1;
            // Both fields are trimmed, so input made only of spaces counts as empty.
            final String password = passwordField.getText().toString().trim();

            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_please_input_bound_info"),
                        Toast.LENGTH_SHORT).show();
            } else if (isEmail && !ImageLoader.isValidEmail(username)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_email_is_invalid"),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_password_cannot_be_empty"),
                        Toast.LENGTH_SHORT).show();
            } else {
                progressPanel.setVisibility(View.VISIBLE);
                ImageLoader.lock(mainPanel);

                // Exactly one of email and username is non-null. The password is hashed with
                // ImageLoader.hash and then encoded, so the typed text is never passed to
                // bindUser.
                ApiClient.bindUser(isEmail ? username : null,
                        isEmail ? null : username,
                                PasswordEncoder.encode(ImageLoader.hash(password)));
            }
        } else if (id == ResourceUtil.getViewId("wy_b_cancel")) {
            launchNextScreen();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        fromLogin = intent.getBooleanExtra("from_login", false);
        forceMode = intent.getBooleanExtra("force", false);
        promptBinding = intent.getBooleanExtra("prompt_binding", false);
        embedded = intent.getBooleanExtra("embedded", false);
        // embedded is read before this call because it chooses the orientation.
        setRequestedOrientation(embedded ? AppContext.embeddedOrientation : AppContext.orientation);

        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_use_another_account"));
        mode = 1;

        EventBus.getInstance().addEventListener(this);
        EventBus.getInstance().addActionListener(this);

        progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));
        usernameField = (EditText) findViewById(ResourceUtil.getViewId("wy_et_username"));
        passwordField = (EditText) findViewById(ResourceUtil.getViewId("wy_et_password"));

        Button b = (Button) findViewById(ResourceUtil.getViewId("wy_b_cancel"));
        b.setOnClickListener(this);
        b = (Button) findViewById(ResourceUtil.getViewId("wy_b_submit"));
        b.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeEventListener(this);
        EventBus.getInstance().removeActionListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // In force mode, back never simply closes the screen. The key-up sends the player on
        // through launchNextScreen instead.
        if (forceMode) {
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

        if (forceMode) {
            if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
                backPressed = false;

                launchNextScreen();
                finish();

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
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search on this screen.
        return false;
    }
}
