package com.wiyun.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View and image helpers of the SDK screens: the loading overlay, locking a panel while a request
 * runs, images fetched in the background (com.wiyun.game.IMAGE_DOWNLOADED is broadcast when one
 * arrives), bitmaps, intents for pictures, and a few parsers.
 */
public final class ImageLoader {
	public static final String ACTION_IMAGE_DOWNLOADED = "com.wiyun.game.IMAGE_DOWNLOADED";

	private static final ExecutorService downloader = Executors.newFixedThreadPool(2);
	private static final Set<String> downloading = new HashSet<String>();

	/** Covers the frame with a progress overlay that takes the touches. */
	public static void showLoading(View root) {
		ViewGroup frame = (ViewGroup) root;
		if (frame.findViewWithTag(ImageLoader.class) != null)
			return;
		FrameLayout overlay = new FrameLayout(frame.getContext());
		overlay.setTag(ImageLoader.class);
		overlay.setClickable(true);
		overlay.setBackgroundColor(0x66000000);
		overlay.addView(new ProgressBar(frame.getContext()), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frame.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void hideLoading(View root) {
		ViewGroup frame = (ViewGroup) root;
		View overlay = frame.findViewWithTag(ImageLoader.class);
		if (overlay != null)
			frame.removeView(overlay);
	}

	/** Disables the view and everything in it. */
	public static void lock(View v) {
		setEnabled(v, false);
	}

	public static void unlock(View v) {
		setEnabled(v, true);
	}

	private static void setEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				setEnabled(g.getChildAt(i), enabled);
		}
	}

	/**
	 * The image at url, from the map or the cache folder; when neither has it, null is returned and
	 * the image is fetched in the background.
	 */
	public static Bitmap loadImage(Map cache, String prefix, String url) {
		if (TextUtils.isEmpty(url))
			return null;
		String key = prefix + hash(url);
		if (cache != null && cache.get(key) != null)
			return (Bitmap) cache.get(key);
		File file = CacheManager.getFile(key);
		if (file != null && file.exists()) {
			Bitmap b = BitmapFactory.decodeFile(file.getPath());
			if (cache != null && b != null)
				cache.put(key, b);
			return b;
		}
		if (file != null)
			download(url, file);
		return null;
	}

	/**
	 * A player's portrait: the image at url, else the built-in portrait for the gender flag (true
	 * for female). refresh drops the copy held in the map first.
	 */
	public static Bitmap loadAvatar(Map cache, boolean refresh, String prefix, String url, boolean female) {
		if (refresh && cache != null && !TextUtils.isEmpty(url))
			cache.remove(prefix + hash(url));
		Bitmap b = loadImage(cache, prefix, url);
		if (b != null)
			return b;
		String key = female ? "wy_portrait_female_1" : "wy_portrait_male_1";
		if (cache != null && cache.get(key) != null)
			return (Bitmap) cache.get(key);
		Context context = AppContext.getContext();
		b = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(key));
		if (cache != null)
			cache.put(key, b);
		return b;
	}

	private static void download(final String url, final File file) {
		synchronized (downloading) {
			if (!downloading.add(url))
				return;
		}
		downloader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = c.getInputStream();
					byte[] data = readBytes(in);
					in.close();
					File tmp = new File(file.getPath() + ".tmp");
					OutputStream out = new FileOutputStream(tmp);
					out.write(data);
					out.close();
					tmp.renameTo(file);
					AppContext.getContext().sendBroadcast(new Intent(ACTION_IMAGE_DOWNLOADED));
				} catch (IOException e) {
					// no image: the screen keeps its placeholder
				} finally {
					synchronized (downloading) {
						downloading.remove(url);
					}
				}
			}
		});
	}

	/** Great-circle distance in kilometres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The status icon for a player's icon type; online players get the "_on" variant. */
	public static int getIconResource(int iconType, boolean online) {
		return ResourceUtil.getDrawableId("wy_icon_status_" + iconType + (online ? "_on" : ""));
	}

	/** The bid typed in, or 0 when it is not a number. */
	public static int parseBid(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The amount typed in, or 0 when it is not a number. */
	public static float parseFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static byte[] bitmapToBytes(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static byte[] readBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} catch (IOException e) {
			// what was read so far
		}
		return out.toByteArray();
	}

	public static InputStream openResource(Context context, int id) {
		return context.getResources().openRawResource(id);
	}

	public static Bitmap scaleBitmap(Bitmap b, int width, int height) {
		return Bitmap.createScaledBitmap(b, width, height, true);
	}

	public static Drawable scaleDrawable(Drawable d, int width, int height) {
		if (d instanceof BitmapDrawable) {
			Bitmap b = scaleBitmap(((BitmapDrawable) d).getBitmap(), width, height);
			return new BitmapDrawable(AppContext.getContext().getResources(), b);
		}
		d.setBounds(0, 0, width, height);
		return d;
	}

	/** Takes a picture into uri. */
	public static Intent createCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/** Crops the picture at uri, or one picked from the gallery when uri is null; the result carries the "data" Bitmap. */
	public static Intent createCropIntent(Uri uri) {
		Intent intent;
		if (uri == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** Hex MD5 of a string. */
	public static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isValidEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
