/*
 * Feeds a gallery with screenshots from one of two owners: each constructor sets exactly one of
 * detail and gallery, and each method branches on gallery being null. Each image comes from
 * ImageLoader using the "ss_" key prefix and the owner's bitmap cache. When no bitmap is returned,
 * the placeholder drawable is shown instead.
 */
package com.wiyun.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.wiyun.game.data.Screenshot;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The screenshots of AppDetail's gallery (none until its app info arrives) or of FullImageGallery,
 * each an ImageView as large as the gallery; the placeholder shows until the image has arrived.
 */
class ScreenshotAdapter extends BaseAdapter {
	private final Context context;
	private final AppDetail detail;
	private final FullImageGallery gallery;

	ScreenshotAdapter(AppDetail detail) {
		this.context = detail;
		this.detail = detail;
		this.gallery = null;
	}

	ScreenshotAdapter(FullImageGallery gallery) {
		this.context = gallery;
		this.detail = null;
		this.gallery = gallery;
	}

	private List getScreenshots() {
		if (gallery != null)
			return gallery.screenshots;
		// Until AppDetail's appInfo arrives, the empty list makes the count 0 and the gallery
		// stays empty.
		return detail.appInfo == null ? Collections.EMPTY_LIST : detail.appInfo.getScreenshots();
	}

	public int getCount() {
		return getScreenshots().size();
	}

	public Object getItem(int position) {
		return getScreenshots().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be cast safely because this adapter only ever creates ImageViews.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each image fills the whole gallery cell; FIT_CENTER keeps its aspect ratio inside
			// it.
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Map cache = gallery != null ? gallery.bitmapCache : detail.bitmapCache;
		Bitmap bitmap = ImageLoader.loadImage(cache, "ss_", ((Screenshot) getItem(position)).getUrl());
		// A null result from loadImage means no bitmap is available yet, so the placeholder stands
		// in for it.
		if (bitmap == null)
			view.setImageResource(DrawableIds.placeholder);
		else
			view.setImageBitmap(bitmap);
		return view;
	}
}
