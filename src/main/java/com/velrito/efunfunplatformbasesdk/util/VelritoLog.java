/*
 * Passes error, info and debug messages to android.util.Log only while inDevelope is true, which
 * holds until setInDevelope(false) is called. String.valueOf turns a null tag or message into the
 * text null.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * 日志，发布时关闭
 */
public class VelritoLog {

	private static boolean inDevelope = true;

	public static void setInDevelope(boolean inDevelope) {
		VelritoLog.inDevelope = inDevelope;
	}

	public static void e(String tag, String msg) {
		if (inDevelope) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (inDevelope) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (inDevelope) {
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
