/*
 * Posts a new topic for the app id from the intent, with an optional title, required content, and
 * one of four types. The four type buttons act as a single-choice group. Their selected state is
 * the source of truth, and topicType is recomputed from it on each change, starting as "question"
 * with the first button selected. Send trims the input, rejects empty content, and otherwise calls
 * ApiClient.postTopic behind a loading indicator. The activity listens on the EventBus from
 * onCreate to onDestroy and handles response type 56 on the UI thread.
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
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

public class ComposeTopic extends Activity implements View.OnClickListener, EventListener {

    // root content view
    FrameLayout contentRoot;

    // argument input via intent
    private String appId;

    // all widgets appearing in this activity
    private EditText titleInput;
    private EditText contentInput;
    private Button questionButton;
    private Button problemButton;
    private Button ideaButton;
    private Button praiseButton;

    // selected topic type
    private String topicType;

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == ResIds.button5) {
            final String content = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, ResourceUtil.getStringId("wy_compose_topic_toast_content_cannot_be_empty"),
                        Toast.LENGTH_SHORT).show();
            } else {
                ImageLoader.showLoading(contentRoot);
                // The title is read only at send time and is not validated, so an empty title is
                // sent as "".
                final String title = titleInput.getText().toString().trim();
                ApiClient.postTopic(appId, title, content, topicType);
            }
        } else if (viewId == ResIds.button6) {
            finish();
        } else if (viewId == ResIds.button1 || viewId == ResIds.button2 || viewId == ResIds.button3 || viewId == ResIds.button4) {
            // Tapping the already selected type does nothing, so exactly one button stays
            // selected.
            if (!v.isSelected()) {
                // All four are cleared before the tapped one is selected; in the other order the
                // tapped button would end up unselected.
                questionButton.setSelected(false);
                problemButton.setSelected(false);
                ideaButton.setSelected(false);
                praiseButton.setSelected(false);
                v.setSelected(true);

                // topicType follows whichever button is now selected; for example, tapping button3
                // selects ideaButton and sets "idea".
                if (questionButton.isSelected()) topicType = "question";
                else if (problemButton.isSelected()) topicType = "problem";
                else if (ideaButton.isSelected()) topicType = "idea";
                else if (praiseButton.isSelected()) topicType = "praise";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceUtil.getLayoutId("wy_activity_compose_topic"));

        final Intent intent = getIntent();
        appId = intent.getStringExtra("app_id");
        // This default must match the button selected below; changing one without the other would
        // send a type the screen does not show.
        topicType = "question";

        EventBus.getInstance().addEventListener(this);
        contentRoot = (FrameLayout) findViewById(android.R.id.content);

        titleInput = (EditText) findViewById(ResIds.editText1);
        contentInput = (EditText) findViewById(ResIds.editText2);
        questionButton = (Button) findViewById(ResIds.button1);
        questionButton.setOnClickListener(this);
        questionButton.setSelected(true);
        problemButton = (Button) findViewById(ResIds.button2);
        problemButton.setOnClickListener(this);
        ideaButton = (Button) findViewById(ResIds.button3);
        ideaButton.setOnClickListener(this);
        praiseButton = (Button) findViewById(ResIds.button4);
        praiseButton.setOnClickListener(this);
        ((Button) findViewById(ResIds.button5)).setOnClickListener(this);
        ((Button) findViewById(ResIds.button6)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the loading indicator if the screen closes with a post pending.
        ImageLoader.hideLoading(contentRoot);
        EventBus.getInstance().removeEventListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search key does nothing while composing.
        return false;
    }

    @Override
    public final void onServerEvent(ApiResponse r) {
        switch (r.type) {
        case 56:
            // On success TopicSuccess is posted with the "topic posted" text; on failure an error
            // is shown over the content root.
            if (r.failed) runOnUiThread(new ShowErrorRunnable(this, contentRoot, r));
            else runOnUiThread(new TopicSuccess(this, ResourceUtil.getString("wy_toast_topic_posted"), true));
            break;
        }
    }
}
