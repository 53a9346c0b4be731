/*
 * Static helpers for device identity (ANDROID_ID, IMEI), connectivity, opening SMS and LINE share
 * screens, reading flag strings from app resources, the language code, input validation and bitmap
 * conversion. The identity and network-type getters return "" instead of null when no value is
 * available. The launchers log, rather than throw, when no app can take the intent.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * SDK工具类
 */
public class VelritoSDKUtil {

	private static final String TAG = "VelritoSDKUtil";
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Needs at least one character, so "" fails. "user_01" passes and "user-01" fails.
	 */
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]+$");

	/** 机器码：设备的ANDROID_ID，取不到时为"" */
	public static String getMachineCode(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean checkNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/** 网络类型，如 wifi / mobile，无网络时为"" */
	public static String checkNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Locale.US keeps the lowercase result independent of the device locale, so "WIFI" always
		// becomes "wifi".
		return info.getTypeName().toLowerCase(Locale.US);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null; both callers check for it.
		return cm.getActiveNetworkInfo();
	}

	/** 设备IMEI，不能打电话或无权限时为"" */
	public static String getIMEI(Context context) {
		// The broad catch also covers the SecurityException that getDeviceId throws without
		// phone-state permission.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			VelritoLog.e(TAG, "getIMEI: " + e);
			return "";
		}
	}

	/** 打开短信编辑界面 */
	public static void sendMsg(Context context, String message) {
		// "smsto:" with no number opens the composer without a recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			VelritoLog.e(TAG, "no SMS application");
		}
	}

	/** 分享文字到LINE */
	public static void shareLine(Context context, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Limiting the intent to LINE's package means ActivityNotFoundException is thrown when
		// LINE is absent, instead of a chooser being shown.
		intent.setPackage("jp.naver.line.android");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			VelritoLog.e(TAG, "LINE is not installed");
		}
	}

	/** "NO"时不提供游客登录 */
	public static String isGuest(Context context) {
		return getResString(context, "velrito_is_guest");
	}

	/** "NO"时不提供Google Play储值 */
	public static String isGoogleModule(Context context) {
		return getResString(context, "velrito_is_google_module");
	}

	private static String getResString(Context context, String name) {
		// If the string resource is missing, getIdentifier returns 0 and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/** 当前语言，如 zh_TW */
	public static String getLanguageCode() {
		// A language set in VelritoConstant wins. Otherwise the default locale is used, and one
		// without a country yields e.g. "en_".
		if (VelritoConstant.VELRITO_LANGUAGE_STATE != null) {
			return VelritoConstant.VELRITO_LANGUAGE_STATE;
		}
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public static boolean validateEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/** 用户名：字母、数字、下划线 */
	public static boolean validateAccount(String account) {
		return ACCOUNT.matcher(account).matches();
	}

	public static Bitmap readBitMap(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
