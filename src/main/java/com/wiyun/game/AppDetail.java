/*
 * Shows one app's details and the stores it can be obtained from. onPostCreate shows a loading
 * indicator and sends two requests: one for the app detail (response type 71) and one for the
 * store list (type 87). onServerEvent stores each result in appInfo or packages, filters the store
 * list down to installed stores, and posts an AppDetailUpdateTask to the UI thread. updateViews
 * fills the header, price, summary, screenshots and description from appInfo and rebuilds the link
 * rows through populateMarketLinks. onCreate and onDestroy pair up the image receiver, the
 * EventBus listener, the bitmap cache and CacheManager.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;
import com.wiyun.game.data.AppInfo;
import com.wiyun.game.data.Download;
import com.wiyun.game.data.MarketStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * To show the App info with market links.
 * 
 */
public class AppDetail extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, EventListener {
	/**
	 * Taken from the app_id extra in onCreate and used only for the detail request in
	 * onPostCreate.
	 */
	private String appId;
	private ImageView iconView;
	TextView titleView;
	TextView sellerView;
	TextView priceView;
	TextView summaryView;
	TextView descriptionView;
	View screenshotsSection;
	View infoSection;
	private LinearLayout marketLinksLayout;
	Gallery screenshotGallery;
	AppInfo appInfo;
	FrameLayout rootView;
	/**
	 * Holds bitmaps loaded through ImageLoader for the app icon and the direct-download market
	 * icons; onDestroy recycles them and clears the map.
	 */
	Map bitmapCache;
	/**
	 * Holds the ids returned by the two requests sent in onPostCreate; each response removes its
	 * own id.
	 */
	List pendingRequests;
	/**
	 * Store apps from the packages response, filtered in onServerEvent to installed ones, each
	 * narrowed to one package name.
	 */
	private List packages;
	private static final String IMAGE_DOWNLOADED = "com.wiyun.game.IMAGE_DOWNLOADED";
	/**
	 * Registered for IMAGE_DOWNLOADED in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

	/**
	 * Returns the icon of the first package name the PackageManager resolves, skipping uninstalled
	 * names, or null when none resolves. After onServerEvent, each store has a single installed
	 * name.
	 */
	private Drawable getAppIcon(MarketStore ps) {
		final PackageManager pm = getPackageManager();
		for (String pkgName : ps.getPackageNames()) {
			try {
				return pm.getApplicationIcon(pkgName);
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			}
		}

		return null;
	}

	private View createHelpView(String msg) {
		final View view = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId("wy_list_item_help"), null);
		((TextView) view.findViewById(ResIds.title)).setText(msg);
		return view;
	}

	final void updateIcon() {
		iconView.setImageBitmap(ImageLoader.loadImage(bitmapCache,
				"app_", appInfo.getAppIcon()));
	}

	/**
	 * Same search as getAppIcon, but returns the application label.
	 */
	private CharSequence getAppLabel(MarketStore ps) {
		final PackageManager pm = getPackageManager();
		for (String pkgName : ps.getPackageNames()) {
			try {
				final ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
				if (ai != null) {
					return pm.getApplicationLabel(ai);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			}
		}
		return null;
	}

	/**
	 * Clears the link area first, so each call rebuilds it rather than adding to it. It then shows
	 * exactly one of: an already-installed notice, the store and download rows, a no-links notice
	 * when no row qualified, or a no-Android-version notice.
	 */
	final void populateMarketLinks() {
		marketLinksLayout.removeAllViews();

		final PackageManager pm = getPackageManager();
		boolean alreadyInstalled = false;
		// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
		// alreadyInstalled false; an empty package id skips the lookup.
		try {
			alreadyInstalled = !TextUtils.isEmpty(appInfo.getPackageId())
					&& pm.getPackageInfo(appInfo.getPackageId(), 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		if (alreadyInstalled) {
			View view = createHelpView(String.format(ResourceUtil
					.getString("wy_label_app_already_installed"), appInfo
					.getAppName()));
			marketLinksLayout.addView(view, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} else if (appInfo.supportsAndroid()) {
			int linkCount = 0;
			// hasPrev puts a divider only between rows, never before the first one; linkCount counts the
			// rows added.
			boolean hasPrev = false;
			// Set once any store passes isLenovoStore. That store still gets its row, but the
			// direct download rows below are then skipped.
			boolean lenovoAdded = false;

			// Store rows need the package id to fill the URL template, so without one only direct
			// downloads can appear.
			if (!TextUtils.isEmpty(appInfo.getPackageId())) {
				for (Object o : packages) {
					MarketStore ps = (MarketStore) o;
					if (!lenovoAdded) {
						lenovoAdded = isLenovoStore(ps);
					}
					if (hasPrev) {
						View view = createDivider();
						marketLinksLayout.addView(view,
								new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
					}

					Drawable icon = getAppIcon(ps);
					// onServerEvent kept only entries whose package name is installed, so the label
					// lookup finds one.
					String name = getAppLabel(ps).toString();
					final View view = LayoutInflater.from(this).inflate(
							ResourceUtil.getLayoutId("wy_list_item_market_link"), null);
					TextView titleTxtView = (TextView) view
							.findViewById(ResIds.title);
					TextView sellerTxtView = (TextView) view
							.findViewById(ResIds.seller);
					TextView priceTxtView = (TextView) view
							.findViewById(ResIds.price);
					ImageView iconImgView = (ImageView) view
							.findViewById(ResIds.icon);

					titleTxtView.setText(String.format(ResourceUtil
							.getString("wy_label_from_x_market"), name));
					sellerTxtView.setVisibility(View.GONE);
					priceTxtView.setVisibility(View.GONE);

					// Converts 48 dip to pixels for this screen, e.g. 72 px at density 1.5, so
					// every store icon is scaled to the same square.
					int size = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
									.getDisplayMetrics());
					icon = ImageLoader.scaleDrawable(icon, size, size);
					iconImgView.setImageDrawable(icon);
					view.setOnClickListener(this);

					final Download dl = new Download();
					dl.setPackageName(ps.getTargetPackage());
					// Every %pn% in the store's template is replaced with the app's package id;
					// onClick later reads this Download back from the row tag.
					dl.setUrl(ps.getUrlTemplate().replace("%pn%",
							appInfo.getPackageId()));

					view.setTag(dl);

					marketLinksLayout.addView(view, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					linkCount++;
					hasPrev = true;
				}
			}
			if (!lenovoAdded) {
				for (Object o : appInfo.getDownloads()) {
					Download dl = (Download) o;
					if ("android".equals(dl.getPlatform())
							&& dl.getUrl().startsWith("http://")) {
						if (hasPrev) {
							View view = createDivider();
							marketLinksLayout.addView(view,
									new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT,
											LayoutParams.WRAP_CONTENT));
						}
						final View view = LayoutInflater.from(this).inflate(
								ResourceUtil.getLayoutId("wy_list_item_market_link"), null);
						TextView titleTxtView = (TextView) view
								.findViewById(ResIds.title);
						TextView sellerTxtView = (TextView) view
								.findViewById(ResIds.seller);
						TextView priceTxtView = (TextView) view
								.findViewById(ResIds.price);
						ImageView iconImgView = (ImageView) view
								.findViewById(ResIds.icon);

						titleTxtView.setText(String.format(ResourceUtil
								.getString("wy_label_from_x_market"), dl
								.getMarketName()));
						if (TextUtils.isEmpty(dl.getSeller())) {
							sellerTxtView.setVisibility(View.GONE);
						} else {
							sellerTxtView.setVisibility(View.VISIBLE);
							sellerTxtView.setText(dl.getSeller());
						}
						if (TextUtils.isEmpty(dl.getPrice())) {
							priceTxtView.setVisibility(View.GONE);
						} else {
							priceTxtView.setVisibility(View.VISIBLE);
							priceTxtView.setText(dl.getPrice());
						}

						iconImgView.setImageBitmap(ImageLoader.loadImage(
								bitmapCache, "mrk_", dl.getIcon()));

						view.setOnClickListener(this);
						view.setTag(dl);

						marketLinksLayout.addView(view, new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						linkCount++;
						hasPrev = true;
					}
				}
			}
			if (linkCount == 0) {// no market links
				View view = createHelpView(ResourceUtil
						.getString("wy_label_no_proper_market_links"));
				marketLinksLayout.addView(view, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		} else {// no android version
			View view = createHelpView(String.format(ResourceUtil
					.getString("wy_label_no_android_version"), appInfo
					.getAppName()));
			marketLinksLayout.addView(view, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View createDivider() {
		final View ret = new View(this);
		ret.setBackgroundResource(DrawableIds.shape_divider);
		return ret;
	}

	/**
	 * True when any of the store's package names equals either of the two names checked here.
	 */
	private static boolean isLenovoStore(MarketStore ps) {
		for (String pkgName : ps.getPackageNames()) {
			if ("com.lenovo.leos.appstore".equals(pkgName)
					|| "com.lenovo.appstore".equals(pkgName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing until the detail response sets appInfo. It touches views, so it belongs on the
	 * UI thread, and it also rebuilds the link rows, which read packages.
	 */
	static void updateViews(AppDetail detail) {
		if (detail.appInfo != null) {
			detail.titleView.setText(detail.appInfo.getAppName());
			detail.sellerView.setText(String.format(
					ResourceUtil.getString("wy_label_seller_x"),
					detail.appInfo.getSeller()));
			// Zero or less shows the free label. rmb and usd get their symbol with two decimals,
			// e.g. 1.5 usd becomes $1.50, and any other currency hides the price.
			if (detail.appInfo.getPrice() <= 0.0F) {
				detail.priceView.setVisibility(View.VISIBLE);
				detail.priceView.setText(ResourceUtil
						.getStringId("wy_app_detail_label_free"));
			} else if ("rmb".equals(detail.appInfo.getCurrency())) {
				detail.priceView.setVisibility(View.VISIBLE);
				detail.priceView.setText(String.format("\u00a5%.02f",
						Float.valueOf(detail.appInfo.getPrice())));
			} else if ("usd".equals(detail.appInfo.getCurrency())) {
				detail.priceView.setVisibility(View.VISIBLE);
				detail.priceView.setText(String.format("$%.02f",
						Float.valueOf(detail.appInfo.getPrice())));
			} else {
				detail.priceView.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(detail.appInfo.getSummary())) {
				detail.summaryView.setVisibility(View.GONE);
			} else {
				detail.summaryView.setVisibility(View.VISIBLE);
				detail.summaryView.setText(detail.appInfo.getSummary());
			}
			detail.updateIcon();
			detail.populateMarketLinks();
			// An empty screenshot list hides the section; otherwise the gallery adapter is told to
			// reload.
			if (detail.appInfo.getScreenshots().isEmpty()) {
				detail.screenshotsSection.setVisibility(View.GONE);
			} else {
				detail.screenshotsSection.setVisibility(View.VISIBLE);
				((BaseAdapter) detail.screenshotGallery.getAdapter())
						.notifyDataSetChanged();
			}
			if (TextUtils.isEmpty(detail.appInfo.getDescription())) {
				detail.infoSection.setVisibility(View.GONE);
			} else {
				detail.infoSection.setVisibility(View.VISIBLE);
				detail.descriptionView.setText(detail.appInfo.getDescription());
			}
		}
	}

	@Override
	public final void onServerEvent(ApiResponse evt) {
		// Both cases first drop their id from pendingRequests, then post either AppDetailErrorTask
		// or AppDetailUpdateTask through runOnUiThread, so view work happens on the UI thread.
		switch (evt.type) {
		case 87:
			pendingRequests.remove(evt.requestId);
			if (evt.failed) {
				runOnUiThread(new AppDetailErrorTask(this, evt));
			} else {
				// The response list is filtered in place. Removals walk indices from the end, so
				// removing an entry does not shift the entries not yet visited.
				packages = (List) evt.data;
				/*
				 * Step 1. remove the ones that do not support android.
				 */
				for (int i = packages.size() - 1; i >= 0; i--) {
					MarketStore ps = (MarketStore) packages.get(i);
					if (!ps.supportsAndroid()) {
						packages.remove(i);
					}
				}
				/*
				 * Step 2. keep only the package name that is installed on the device.
				 */
				final PackageManager pm = getPackageManager();
				for (Object o : packages) {
					MarketStore ps = (MarketStore) o;
					for (String pkgName : ps.getPackageNames()) {
						try {
							// getPackageGids throws NameNotFoundException for an uninstalled name,
							// so the first installed name wins: a store listing x and y with only
							// y installed is marked installed and keeps just y.
							if (pm.getPackageGids(pkgName) != null) {
								ps.setInstalled();
								ps.setPackageNames(new String[] { pkgName });
								break;
							}
						} catch (PackageManager.NameNotFoundException e) {
							// ignore
						}
					}
				}
				/*
				 * Step 3. remove the ones that are not installed.
				 */
				for (int i = packages.size() - 1; i >= 0; i--) {
					MarketStore ps = (MarketStore) packages.get(i);
					if (!ps.isInstalled()) {
						packages.remove(i);
					}
				}
				/*
				 * Step 4. remove the dup ones.
				 */
				List ids = new ArrayList();
				// Duplicate ids are gathered from all remaining stores before any removal, so if A
				// lists B and B lists A, both are removed.
				for (Object o : packages) {
					MarketStore ps = (MarketStore) o;
					for (String id : ps.getDuplicateIds()) {
						if (!TextUtils.isEmpty(id)) {
							ids.add(id);
						}
					}
				}
				// For each id, the backward scan stops at its first hit, so at most one entry, the
				// last with that id, is removed per gathered id.
				for (Object o : ids) {
					String id = (String) o;
					for (int i = packages.size() - 1; i >= 0; i--) {
						MarketStore ps = (MarketStore) packages.get(i);
						if (id.equals(ps.getId())) {
							packages.remove(i);
							break;
						}
					}
				}
				runOnUiThread(new AppDetailUpdateTask(this));
			}
			break;
		case 71:
			pendingRequests.remove(evt.requestId);
			if (evt.failed) {
				runOnUiThread(new AppDetailErrorTask(this, evt));
			} else {
				// The detail response replaces appInfo, and the refresh is posted the same way as
				// for the store list.
				appInfo = (AppInfo) evt.data;
				runOnUiThread(new AppDetailUpdateTask(this));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each link row carries its Download as the tag, set in populateMarketLinks.
		Download dl = (Download) v.getTag();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(dl.getUrl()));
		// A package name limits the intent to that store app; direct downloads without one go to
		// any handler of the URL.
		if (!TextUtils.isEmpty(dl.getPackageName())) {
			intent.setPackage(dl.getPackageName());
		}
		// startActivity throws ActivityNotFoundException, a RuntimeException, when nothing can
		// handle the intent; a short toast naming the market is shown instead.
		try {
			startActivity(intent);
		} catch (RuntimeException e) {
			Toast.makeText(
					this,
					String.format(ResourceUtil
							.getString("wy_toast_x_market_is_not_available"),
							dl.getMarketName()), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourceUtil.getLayoutId("wy_activity_app_info"));
		Intent intent = getIntent();
		appId = intent.getStringExtra("app_id");
		this.setTitle(intent.getStringExtra("app_name"));

		bitmapCache = new HashMap();
		pendingRequests = new ArrayList();
		// CacheManager is initialised with the files directory here and released in onDestroy.
		CacheManager.init(getFilesDir());

		// The receiver and EventBus listener are registered here, before onPostCreate sends the
		// requests; both are removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter(IMAGE_DOWNLOADED);
		registerReceiver(imageReceiver, intentFilter);
		EventBus.getInstance().addEventListener(this);

		rootView = (FrameLayout) findViewById(android.R.id.content);
		iconView = (ImageView) findViewById(ResIds.icon);
		titleView = (TextView) findViewById(ResIds.title);
		sellerView = (TextView) findViewById(ResIds.seller);
		priceView = (TextView) findViewById(ResIds.price);
		summaryView = (TextView) findViewById(ResIds.summary);
		descriptionView = (TextView) findViewById(ResIds.description);
		screenshotsSection = findViewById(ResIds.screenshotsSection);
		infoSection = findViewById(ResIds.infoSection);
		marketLinksLayout = (LinearLayout) findViewById(ResIds.marketsLayout);
		screenshotGallery = (Gallery) findViewById(ResIds.gallery);
		screenshotGallery.setAdapter(new ScreenshotAdapter(this));
		screenshotGallery.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		ImageLoader.hideLoading(rootView);
		// Detaching the adapter and unregistering first stops further callbacks before the cached
		// bitmaps are recycled.
		screenshotGallery.setAdapter(null);
		unregisterReceiver(this.imageReceiver);
		EventBus.getInstance().removeEventListener(this);

		for (Object o : bitmapCache.values()) {
			Bitmap b = (Bitmap) o;
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		bitmapCache.clear();
		CacheManager.release();
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent == screenshotGallery) {
			final Intent intent = new Intent(this, FullImageGallery.class);
			// The screenshot list is cast to ArrayList so the Serializable putExtra overload
			// applies; start is the tapped position.
			intent.putExtra("screenshots", (ArrayList)appInfo.getScreenshots());
			intent.putExtra("start", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The loading indicator shown here is also hidden in onDestroy; the returned ids let
		// onServerEvent match and remove each request.
		ImageLoader.showLoading(rootView);
		pendingRequests.add(ApiClient.requestAppDetail(appId));
		pendingRequests.add(ApiClient.requestPackages());
	}
}
