package com.wiyun.game;

import android.app.Activity;

/**
 * The SDK's hub. An embedded list screen that opens a context menu records itself here as the
 * menu's owner.
 */
public class HomeV3 extends Activity {
	public static Activity contextMenuHost;
}
