// Stand-in for the Facebook SDK 3.x app event logger: only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.d("AppEventsLogger", "activateApp(" + context.getClass().getName() + ")");
	}

	public static void deactivateApp(Context context) {
		Log.d("AppEventsLogger", "deactivateApp(" + context.getClass().getName() + ")");
	}
}
