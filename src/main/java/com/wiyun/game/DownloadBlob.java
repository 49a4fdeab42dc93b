package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the blob at the extra blob_url while showing the extra message, then broadcasts
 * com.wiyun.game.BLOB_DOWNLOADED and finishes. The broadcast carries the bytes as the extra "blob"
 * (byte[]), or, when the extra use_tmp_file is true, the path of a temporary file holding them as
 * the extra "blob_file". A failed download shows the server-error text and finishes.
 */
public class DownloadBlob extends Activity {
	public static final String ACTION_BLOB_DOWNLOADED = "com.wiyun.game.BLOB_DOWNLOADED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("wy_activity_download_blob"));

		final Intent i = getIntent();
		((TextView) findViewById(ResourceUtil.getViewId("wy_tv_progress_hint"))).setText(i.getStringExtra("message"));
		final String url = i.getStringExtra("blob_url");
		final boolean useTmpFile = i.getBooleanExtra("use_tmp_file", false);
		new Thread(() -> download(url, useTmpFile)).start();
	}

	private void download(String url, boolean useTmpFile) {
		final Intent result = new Intent(ACTION_BLOB_DOWNLOADED);
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			final InputStream in = c.getInputStream();
			final byte[] data = ImageLoader.readBytes(in);
			in.close();
			if (useTmpFile) {
				final File file = File.createTempFile("wy_blob", null, getCacheDir());
				final FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				result.putExtra("blob_file", file.getPath());
			} else {
				result.putExtra("blob", data);
			}
		} catch (IOException e) {
			runOnUiThread(() -> {
				Toast.makeText(this, ResourceUtil.getString("wy_toast_server_error"), Toast.LENGTH_SHORT).show();
				finish();
			});
			return;
		}
		sendBroadcast(result);
		runOnUiThread(this::finish);
	}
}
