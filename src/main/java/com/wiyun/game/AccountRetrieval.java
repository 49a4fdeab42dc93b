package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.util.PasswordEncoder;

/**
 * Account recovery: binds an e-mail address and a password to the signed-in player, so that the
 * account can be had again through UseAnotherAccount. Extras: "embedded" (the embedded screens'
 * orientation) and "process_pending" (the actions waiting for the sign-in resume when the screen
 * closes, bound or not).
 */
public class AccountRetrieval extends Activity implements View.OnClickListener, EventListener {
	FrameLayout rootView;
	private EditText emailField;
	private EditText passwordField;
	private boolean processPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		processPending = intent.getBooleanExtra("process_pending", false);
		setRequestedOrientation(intent.getBooleanExtra("embedded", false) ? AppContext.embeddedOrientation : AppContext.orientation);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_account_retrieval"));

		rootView = (FrameLayout) findViewById(android.R.id.content);
		emailField = (EditText) findViewById(ResourceUtil.getViewId("wy_et_email"));
		passwordField = (EditText) findViewById(ResourceUtil.getViewId("wy_et_password"));
		findViewById(ResourceUtil.getViewId("wy_b_submit")).setOnClickListener(this);
		findViewById(ResourceUtil.getViewId("wy_b_cancel")).setOnClickListener(this);
		EventBus.getInstance().addEventListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getViewId("wy_b_submit")) {
			String email = emailField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			if (!ImageLoader.isValidEmail(email)) {
				Toast.makeText(this, ResourceUtil.getStringId("wy_toast_email_is_invalid"), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, ResourceUtil.getStringId("wy_toast_password_cannot_be_empty"), Toast.LENGTH_SHORT).show();
			} else {
				ImageLoader.showLoading(rootView);
				ApiClient.bindUser(email, null, PasswordEncoder.encode(ImageLoader.hash(password)));
			}
		} else if (id == ResourceUtil.getViewId("wy_b_cancel")) {
			finish();
		}
	}

	@Override
	public void onServerEvent(ApiResponse response) {
		if (response.type == 6) {
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
			} else {
				// the player's record again, now bound
				ApiClient.fetchUserInfo(AppContext.getUserId());
				runOnUiThread(new ShowSettingsSavedRunnable(this));
			}
		}
	}

	@Override
	protected void onDestroy() {
		ImageLoader.hideLoading(rootView);
		EventBus.getInstance().removeEventListener(this);
		if (processPending && isFinishing()) {
			AppContext.resumePendingActions();
		}
		super.onDestroy();
	}
}
