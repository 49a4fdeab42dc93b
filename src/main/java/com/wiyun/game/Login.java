/*
 * Signs up a new player: the player picks a gender, one of four built-in portraits or a cropped
 * gallery picture, and a nickname, then submits. Submitting calls ApiClient.register. A successful
 * type 2 event passes the returned nickname on to ApiClient.login, and a successful type 7 event
 * sets submitted and uploads the chosen portrait's bytes. When a type 15 event completes after
 * submission, the screen either opens AccountRetrieval to bind the account or resumes pending
 * actions, and then finishes. With the force extra set, cancel is hidden and the back key exits
 * the host activity as well.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.wiyun.game.event.ActionListener;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.io.InputStream;

public class Login extends Activity implements View.OnClickListener,
        ActionListener, EventListener {
    /**
     * Portraits 1 to 4 show built-in images for the selected gender; portrait 5 shows the
     * thumbnail of the picked picture.
     */
    private ImageButton portraitButton1, portraitButton2, portraitButton3,
            portraitButton4, portraitButton5;
    private Button maleButton;
    private Button femaleButton;
    private EditText usernameInput;
    private View indicator;
    private View hookView;
    /**
     * From the "force" extra. It hides cancel and turns back into quitting the game.
     */
    private boolean forceLogin;
    /**
     * From the "prompt_binding" extra. When set, an unbound user is sent to AccountRetrieval after
     * sign-up.
     */
    private boolean promptBinding;
    private boolean embedded;
    /**
     * 1 to 4 pick a built-in portrait; 5 means avatarBitmap holds the picture to upload.
     */
    private int portraitIndex;
    /**
     * Set by the first back key-down in forced mode, so only a matching key-up exits.
     */
    private boolean backPressed;
    /**
     * Guards the type 15 handler, so that handler only finishes this screen after login succeeded
     * here.
     */
    private boolean submitted;
    private String nickname;
    View progressPanel;
    ViewGroup mainPanel;
    /**
     * Full cropped picture kept for upload. It is recycled when replaced, after its bytes are
     * taken for upload, and in onDestroy.
     */
    private Bitmap avatarBitmap;

    private void selectPortrait(int index) {
        portraitIndex = index;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hookView
                .getLayoutParams();
        // The hook mark moves 50 dip per portrait from a 40 dip start. Example: index 3 → 40 + 2 ×
        // 50 = 140 dip left margin.
        params.leftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40 + ((portraitIndex - 1) * 50),
                getResources().getDisplayMetrics());
        hookView.requestLayout();

        if (index == 5) {
            // load from image gallery
            try {
                // The crop result comes back to onActivityResult under request code 1.
                Intent intent = ImageLoader.createCropIntent((Uri) null);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        ResourceUtil.getStringId("wy_toast_no_image_gallery"),
                        Toast.LENGTH_SHORT).show();
                // No gallery, no picture: back to portrait 1.
                selectPortrait(1);
            }
        }
    }

    @Override
    public final void onServerEvent(ApiResponse response) {
        switch (response.type) {
        case 2: {
            if (response.failed) {
                runOnUiThread(new FormErrorTask(this, response));
                break;
            }

            // The nickname the server returned is used for the login call rather than the typed
            // text.
            nickname = (String) response.data;

            ApiClient.login(nickname);
            break;
        }
        case 7: {
            if (response.failed) {
                runOnUiThread(new FormErrorTask(this, response));
            } else {
                // Marks that the upload step has begun; onServerEventDone finishes the screen on action
                // 15 only after this.
                submitted = true;

                if (portraitIndex == 5) {
                    // The bytes are taken before the bitmap is recycled, and the field is nulled
                    // so onDestroy does not recycle it a second time.
                    byte[] blob = ImageLoader.bitmapToBytes(avatarBitmap);
                    avatarBitmap.recycle();
                    avatarBitmap = null;

                    ApiClient.uploadPortrait(blob);
                } else {
                    // built-in portrait from resources
                    String portrait = String.format(maleButton.isSelected() ? "wy_portrait_male_%d"
                            : "wy_portrait_female_%d", portraitIndex);
                    int resourceId = ResourceUtil.getDrawableId(portrait);
                    InputStream is = ImageLoader
                            .openResource(this, resourceId);
                    byte[] blob = ImageLoader.readBytes(is);

                    ApiClient.uploadPortrait(blob);
                }
            }
            // Set on every type 7 response handled here, whether it failed or not.
            response.propagate = false;
            break;
        }
        }
    }

    @Override
    public final void onServerEventDone(ApiResponse response) {
        switch (response.type) {
        case 15:
            if (submitted) {
                // Binding is only offered when the caller asked for it and the current user is
                // still unbound; AccountRetrieval then receives process_pending and the embedded
                // flag.
                if (promptBinding && !AppContext.getCurrentUser().isBound()) {
                    Intent intent = new Intent(this, AccountRetrieval.class);
                    intent.putExtra("process_pending", true);
                    intent.putExtra("embedded", embedded);
                    startActivity(intent);
                } else {
                    AppContext.resumePendingActions();
                }
                // The screen closes on both paths.
                finish();
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A previously picked picture is recycled before the new one replaces it.
                    if (avatarBitmap != null) {
                        avatarBitmap.recycle();
                        avatarBitmap = null;
                    }

                    // 36 dip converted to pixels for the square thumbnail. The button shows a
                    // scaled copy, and the full bitmap stays in avatarBitmap for upload.
                    int size = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 36, getResources()
                                    .getDisplayMetrics());

                    avatarBitmap = extras.getParcelable("data");
                    Bitmap b = ImageLoader.scaleBitmap(avatarBitmap, size,
                            size);
                    portraitButton5.setImageBitmap(b);
                }
            }
            // Picker cancelled, or no picture, with no earlier picture: the selection falls back
            // to portrait 1 so index 5 is not left without a bitmap.
            if (avatarBitmap == null) {
                selectPortrait(1);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("wy_b_male")) {
            // The gender indicator sits at -20 dip for male and 70 dip for female. Only portraits
            // 1 to 4 change image; portrait 5 keeps any picked picture.
            maleButton.setSelected(true);
            femaleButton.setSelected(false);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator
                    .getLayoutParams();
            params.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, -20, getResources()
                            .getDisplayMetrics());
            indicator.requestLayout();

            portraitButton1.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_male_1"));
            portraitButton2.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_male_2"));
            portraitButton3.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_male_3"));
            portraitButton4.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_male_4"));
        } else if (id == ResourceUtil.getViewId("wy_b_female")) {
            maleButton.setSelected(false);
            femaleButton.setSelected(true);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator
                    .getLayoutParams();
            params.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
                            .getDisplayMetrics());
            indicator.requestLayout();

            portraitButton1.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_female_1"));
            portraitButton2.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_female_2"));
            portraitButton3.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_female_3"));
            portraitButton4.setImageResource(ResourceUtil
                    .getDrawableId("wy_portrait_female_4"));
        } else if (id == ResourceUtil.getViewId("wy_b_cancel")) {
            onBackPressed();
        } else if (id == ResourceUtil.getViewId("wy_b_submit")) {
            // The trimmed nickname must not be empty. Otherwise the progress panel shows, the
            // panel is locked, and register is sent with gender "M" or "F" from the male button's
            // selected state.
            String username = usernameInput.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this,
                        ResourceUtil.getStringId("wy_toast_nickname_cannot_be_empty"),
                        Toast.LENGTH_SHORT).show();
            } else {
                progressPanel.setVisibility(View.VISIBLE);
                ImageLoader.lock(mainPanel);

                String gender = maleButton.isSelected() ? "M" : "F";
                ApiClient.register(username, gender);
            }
        } else if (id == ResourceUtil.getViewId("wy_b_use_bound_account")) {
            // Hands the force and prompt_binding flags to the account-switch screen, with
            // from_login set, and closes this one.
            Intent intent = new Intent(this, UseAnotherAccount.class);
            intent.putExtra("from_login", true);
            intent.putExtra("force", forceLogin);
            intent.putExtra("prompt_binding", promptBinding);
            startActivity(intent);
            finish();
        } else if (id == ResourceUtil.getViewId("wy_ib_portrait_1")) {
            selectPortrait(1);
        } else if (id == ResourceUtil.getViewId("wy_ib_portrait_2")) {
            selectPortrait(2);
        } else if (id == ResourceUtil.getViewId("wy_ib_portrait_3")) {
            selectPortrait(3);
        } else if (id == ResourceUtil.getViewId("wy_ib_portrait_4")) {
            selectPortrait(4);
        } else if (id == ResourceUtil.getViewId("wy_ib_portrait_5")) {
            selectPortrait(5);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the orientation stored in AppContext.
        setRequestedOrientation(AppContext.orientation);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_login"));

        Intent intent = getIntent();
        // All three flags default to false when the launcher omits them.
        forceLogin = intent.getBooleanExtra("force", false);
        promptBinding = intent.getBooleanExtra("prompt_binding", false);
        embedded = intent.getBooleanExtra("embedded", false);

        // Starts on portrait 1, matching the male portraits 1 to 4 the buttons show once male is
        // selected below.
        portraitIndex = 1;

        // singleton
        EventBus.getInstance().addEventListener(this);
        EventBus.getInstance().addActionListener(this);

        maleButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_male"));
        femaleButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_female"));
        progressPanel = findViewById(ResourceUtil
                .getViewId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResourceUtil
                .getViewId("wy_ll_main_panel"));
        usernameInput = (EditText) findViewById(ResourceUtil.getViewId("wy_et_username"));

        indicator = findViewById(ResourceUtil.getViewId("wy_iv_indicator"));
        hookView = findViewById(ResourceUtil.getViewId("wy_iv_hook"));

        portraitButton1 = ((ImageButton) findViewById(ResourceUtil
                .getViewId("wy_ib_portrait_1")));
        portraitButton2 = ((ImageButton) findViewById(ResourceUtil
                .getViewId("wy_ib_portrait_2")));
        portraitButton3 = ((ImageButton) findViewById(ResourceUtil
                .getViewId("wy_ib_portrait_3")));
        portraitButton4 = ((ImageButton) findViewById(ResourceUtil
                .getViewId("wy_ib_portrait_4")));
        portraitButton5 = ((ImageButton) findViewById(ResourceUtil
                .getViewId("wy_ib_portrait_5")));

        portraitButton1.setOnClickListener(this);
        portraitButton2.setOnClickListener(this);
        portraitButton3.setOnClickListener(this);
        portraitButton4.setOnClickListener(this);
        portraitButton5.setOnClickListener(this);

        // Male is the default, so a submit without touching the gender buttons registers "M".
        maleButton.setSelected(true);
        maleButton.setOnClickListener(this);

        femaleButton = (Button) findViewById(ResourceUtil.getViewId("wy_b_female"));
        femaleButton.setOnClickListener(this);

        Button button = ((Button) findViewById(ResourceUtil.getViewId("wy_b_cancel")));
        button.setOnClickListener(this);
        // A forced login has no cancel button.
        button.setVisibility(forceLogin ? View.GONE : View.VISIBLE);

        button = (Button) findViewById(ResourceUtil.getViewId("wy_b_submit"));
        button.setOnClickListener(this);

        button = (Button) findViewById(ResourceUtil
                .getViewId("wy_b_use_bound_account"));
        button.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Frees a picked picture that was never uploaded.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        EventBus.getInstance().removeEventListener(this);
        EventBus.getInstance().removeActionListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is consumed and remembered, so the exit in
        // onKeyUp needs a full press and release.
        if (forceLogin && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (forceLogin && keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            // Exit the game
            finish();
            // Besides this screen, the activity held in AppContext is finished when it is an
            // Activity.
            if (AppContext.getContext() instanceof Activity) {
                ((Activity) AppContext.getContext()).finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Cancelled: what waited for this sign-in is dropped, so the next report opens Login again.
        AppContext.cancelPendingActions();
        super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from opening search on this screen.
        return false;
    }

}
