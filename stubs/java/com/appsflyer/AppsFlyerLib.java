// Stand-in for the AppsFlyer tracking SDK: every call only logs what it was given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib sInstance;

	public static AppsFlyerLib getInstance() {
		if (sInstance == null)
			sInstance = new AppsFlyerLib();
		return sInstance;
	}

	public void startTracking(Application application, String devKey) {
		Log.d(TAG, "startTracking(" + application.getClass().getName() + ", " + devKey + ")");
	}

	public void setDebugLog(boolean debugLog) {
		Log.d(TAG, "setDebugLog(" + debugLog + ")");
	}

	public void setCurrencyCode(String currencyCode) {
		Log.d(TAG, "setCurrencyCode(" + currencyCode + ")");
	}

	/**
	 * Nothing is sent here; the real SDK reports the event and its values to its servers.
	 */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "trackEvent(" + context.getClass().getName() + ", " + eventName + ", " + eventValues + ")");
	}
}
