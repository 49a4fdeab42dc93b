/*
 * Shows the payment page for an Alipay or PayPal recharge in a WebView. The URL, the purchase flag
 * and the purchase extras come from the starting intent. Pages load with JavaScript enabled, and
 * navigation goes through RedirectWebViewClient. The in-page back button walks the WebView
 * history, while the close button and the hardware back key finish the screen. On destroy, the
 * client is detached, loading stops, and the current user's info is requested again.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

/**
 * The Alipay/PayPal recharge UI
 * 
 */
public class RechargeRedirect extends Activity implements View.OnClickListener {

	private WebView alipayEbankWebView;

	/**
	 * The progress panel
	 */
	View progressPanel;

	/**
	 * The main panel
	 */
	ViewGroup mainPanel;

	private boolean fromPurchase;

	private Bundle purchaseExtra;

	/**
	 * Read from the intent's "url" extra and loaded once in onCreate.
	 */
	private String payUrl;

	public void onClick(View v) {
		final int id = v.getId();
		if (id == ResourceUtil.getViewId("wy_b_close")) {
			finish();
		} else if (id == ResourceUtil.getViewId("wy_b_back")) {
			// Once the history is empty, the user gets a toast instead of leaving the screen.
			if (alipayEbankWebView.canGoBack()) {
				alipayEbankWebView.goBack();
			} else {
				Toast.makeText(this,
						ResourceUtil.getStringId("wy_toast_already_first_page"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		fromPurchase = intent.getBooleanExtra("from_purchase", false);
		purchaseExtra = intent.getParcelableExtra("purchase_extra");
		payUrl = intent.getStringExtra("url");
		// Orientation depends on whether the recharge came from a purchase.
		setRequestedOrientation(fromPurchase ? AppContext.purchaseOrientation
				: AppContext.orientation);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_recharge_redirect"));

		progressPanel = findViewById(ResourceUtil.getViewId("wy_ll_progress_panel"));
		mainPanel = (ViewGroup) findViewById(ResourceUtil.getViewId("wy_ll_main_panel"));

		((Button) findViewById(ResourceUtil.getViewId("wy_b_close")))
				.setOnClickListener(this);
		((Button) findViewById(ResourceUtil.getViewId("wy_b_back")))
				.setOnClickListener(this);

		alipayEbankWebView = (WebView) findViewById(ResourceUtil
				.getViewId("wy_wv_recharge"));
		final WebSettings settings = alipayEbankWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Set before loadUrl so the first page already goes through the client.
		alipayEbankWebView.setWebViewClient(new RedirectWebViewClient(this));
		alipayEbankWebView.loadUrl(payUrl);
	}

	@Override
	protected void onDestroy() {
		// The client is removed before loading stops, so later page callbacks do not reach the
		// finishing activity.
		alipayEbankWebView.setWebViewClient(null);
		alipayEbankWebView.stopLoading();

		// Sent every time the screen closes, whether or not a payment was completed.
		ApiClient.fetchUserInfo(AppContext.getUserId());

		super.onDestroy();
	}

	private boolean backKeyPressed;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in Recharge, the first back press is only recorded, and the screen finishes on the
		// matching release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backKeyPressed = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
			backKeyPressed = false;
			finish();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
}
