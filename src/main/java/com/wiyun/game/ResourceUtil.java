package com.wiyun.game;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, in the package of the context handed to AppContext.
 */
public final class ResourceUtil {
	private static int getIdentifier(String name, String type) {
		Context context = AppContext.getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public static String getString(String name) {
		return AppContext.getContext().getString(getStringId(name));
	}

	public static int getViewId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}
}
