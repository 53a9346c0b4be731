/*
 * Reports registration, login and purchase events to AppsFlyer through a lazily created singleton.
 * Purchase events carry the given amount string under AppsFlyer's revenue parameter. Registration
 * and login events send no values, and their keyword argument appears only in the log lines around
 * the call. Both payment methods send the same "purchase" event, so the two payment paths are
 * indistinguishable in the reported data.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class VelritoAdUtilNew {

	private final String TAG = "VelritoAdUtilNew";

	private static final String REGISTRATION = "registration";

	private static final String PURCHASE = "purchase";

	private static final String LOGIN = "login";

	private static VelritoAdUtilNew velritoAdUtilNew;

	private VelritoAdUtilNew() {

	}

	/**
	 * Created on first use and then reused; the class holds no state besides the constants.
	 */
	public static VelritoAdUtilNew getInstance() {
		if (velritoAdUtilNew == null) {
			velritoAdUtilNew = new VelritoAdUtilNew();
		}
		return velritoAdUtilNew;
	}

	public void doVelritoGooglePayActivityPurchase(Context context, String epoint) {
		VelritoLog.e(TAG, "doVelritoGooglePayActivityPurchase start--> epoint:" + epoint);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// The amount string is passed unchanged as the revenue value, with no conversion and no
		// currency attached.
		eventValue.put(AFInAppEventParameterName.REVENUE, epoint);
		// 上传应用内事件
		AppsFlyerLib.getInstance().trackEvent(context, PURCHASE, eventValue);
		VelritoLog.e(TAG, "doVelritoGooglePayActivityPurchase end--> epoint:" + epoint);
	}

	public void doVelritoRegistActivityRegistration(Context context, String keyword) {
		VelritoLog.e(TAG, "doVelritoRegistActivityRegistration start--> keyword:" + keyword);
		// Registration carries no event values; the keyword only shows up in the start and end log
		// lines.
		AppsFlyerLib.getInstance().trackEvent(context, REGISTRATION, null);
		VelritoLog.e(TAG, "doVelritoRegistActivityRegistration end--> keyword:" + keyword);
	}

	public void doVelritoWebPayActivityPurchase(Context context, String epoint) {
		VelritoLog.e(TAG, "doVelritoWebPayActivityPurchase start--> epoint:" + epoint);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Builds the same revenue map and event name as the Google Play variant above.
		eventValue.put(AFInAppEventParameterName.REVENUE, epoint);
		// 上传应用内事件
		AppsFlyerLib.getInstance().trackEvent(context, PURCHASE, eventValue);
		VelritoLog.e(TAG, "doVelritoGooglePayActivityPurchase end--> epoint:" + epoint);
	}

	public void doVelritoBasePlatformLogin(Context context, String keyword) {
		VelritoLog.e(TAG, "doVelritoBasePlatformLogin start--> keyword:" + keyword);
		// Login, like registration, is tracked with null event values.
		AppsFlyerLib.getInstance().trackEvent(context, LOGIN, null);
		VelritoLog.e(TAG, "doVelritoBasePlatformLogin end--> keyword:" + keyword);
	}

}
