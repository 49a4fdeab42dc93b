/*
 * Shows the screenshots from the intent in a Gallery through a ScreenshotAdapter, starting at the
 * "start" index. onCreate sets up CacheManager before the adapter is created and registers an
 * ImageDownloadReceiver, so each ImageLoader download broadcast calls notifyDataSetChanged on the
 * adapter. onDestroy unregisters the receiver and then releases the cache.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An app's screenshots at full size, one a screen, from the "screenshots" extra (a list of
 * data.Screenshot), showing the one at "start" first.
 */
public class FullImageGallery extends Activity {
	List screenshots;
	Map bitmapCache = new HashMap();
	BaseAdapter adapter;
	/**
	 * On each download broadcast it calls notifyDataSetChanged on adapter, so adapter must be set
	 * before the first broadcast can arrive.
	 */
	private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CacheManager.init(getFilesDir());
		setContentView(ResourceUtil.getLayoutId("wy_activity_full_image_gallery"));
		screenshots = (List) getIntent().getSerializableExtra("screenshots");
		adapter = new ScreenshotAdapter(this);
		Gallery gallery = (Gallery) findViewById(ResIds.gallery);
		gallery.setAdapter(adapter);
		// Without a "start" extra the first screenshot is shown.
		gallery.setSelection(getIntent().getIntExtra("start", 0));
		registerReceiver(imageReceiver, new IntentFilter(ImageLoader.ACTION_IMAGE_DOWNLOADED));
	}

	@Override
	protected void onDestroy() {
		// Stop receiving broadcasts before the cache goes, so no redraw runs against a released
		// cache.
		unregisterReceiver(imageReceiver);
		CacheManager.release();
		super.onDestroy();
	}
}
