/*
 * The WebView calls these hooks for each page: onPageStarted shows progressPanel, and both
 * onPageFinished and onReceivedError hide it, so the panel comes down after a failed load as well.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/** RechargeRedirect's pages load in its WebView, with the progress panel up while one loads. */
class RedirectWebViewClient extends WebViewClient {
	private final RechargeRedirect activity;

	RedirectWebViewClient(RechargeRedirect activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressPanel.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.progressPanel.setVisibility(View.GONE);
		// One generic server-error toast is shown; errorCode, description and failingUrl go
		// unused.
		Toast.makeText(activity, ResourceUtil.getStringId("wy_toast_server_error"), Toast.LENGTH_SHORT).show();
	}
}
