/*
 * Posts a reply. The intent supplies the app id, the id being replied to, a title shown after a
 * "reply" label, and content that prefills the input. Send trims the input, rejects empty content,
 * and otherwise shows a loading indicator and calls ApiClient.postReply; cancel just finishes. The
 * activity is registered with the EventBus from onCreate until onDestroy. It handles response type
 * 58 by posting either an error or a TopicSuccess message to the UI thread.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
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

public class ComposeReply extends Activity implements View.OnClickListener, EventListener {

    // root content view
    FrameLayout contentRoot;

    // argument input via intent
    private String replyId;
    private String replyTitle;
    private String replyContent;
    private String targetAppId;

    // all widgets appearing in this activity
    private EditText contentInput;

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == ResIds.button1) {
            final String content = contentInput.getText().toString().trim();
            // Whitespace-only content trims to "" and is rejected without a request.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_toast_content_cannot_be_empty"), Toast.LENGTH_SHORT).show();
            } else {
                ImageLoader.showLoading(contentRoot);
                // The progress overlay goes when the reply comes back.
                ApiClient.postReply(targetAppId, replyId, content);
            }
        } else if (viewId == ResIds.button2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_compose_reply"));

        final Intent intent = getIntent();
        // getStringExtra gives null for a missing extra. A null title appears as the text "null"
        // in the heading, and null content leaves the input empty.
        targetAppId = intent.getStringExtra("app_id");
        replyId = intent.getStringExtra("id");
        replyTitle = intent.getStringExtra("title");
        replyContent = intent.getStringExtra("content");

        // Registration happens before any request can be sent, so the reply to postReply is not
        // missed.
        EventBus.getInstance().addEventListener(this);
        contentRoot = (FrameLayout) findViewById(android.R.id.content);

        contentInput = (EditText) findViewById(ResIds.editText1);
        contentInput.setText(replyContent);
        ((TextView) findViewById(ResIds.textView1)).setText(ResourceUtil.getString("wy_label_reply") + ": " + replyTitle);

        ((Button) findViewById(ResIds.button1)).setOnClickListener(this);
        ((Button) findViewById(ResIds.button2)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the loading indicator if the screen is left while a post is pending.
        ImageLoader.hideLoading(contentRoot);
        EventBus.getInstance().removeEventListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search key does nothing on this screen.
        return false;
    }

    @Override
    public final void onServerEvent(ApiResponse r) {
        switch (r.type) {
        case 58:
            // Unlike the plain error path, the error runnable here is also given the content root.
            if (r.failed) runOnUiThread(new ShowErrorRunnable(this, contentRoot, r));
            else runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_reply_posted"), true));
            break;
        }
    }
}
