/*
 * Keeps the Activity passed to init in one static field shared by all callers.
 */
package com.dravitia.webview;

import android.app.Activity;

public class GleeWebView {

	private static Activity sActivity;

	public static void init(Activity activity) {
		sActivity = activity;
	}
}
