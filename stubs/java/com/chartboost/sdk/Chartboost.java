// Stand-in for the Chartboost ad SDK: every call only logs what it was given; no ad is ever shown.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId(" + activity.getClass().getName() + ", " + appId + ", " + appSignature + ")");
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart(" + activity.getClass().getName() + ")");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume(" + activity.getClass().getName() + ")");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause(" + activity.getClass().getName() + ")");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop(" + activity.getClass().getName() + ")");
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy(" + activity.getClass().getName() + ")");
	}

	// true would mean Back closed an ad of its own; none is showing
	public static boolean onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		return false;
	}
}
