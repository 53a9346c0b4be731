/*
 * Wraps Android Base64: encoding gives one line without breaks (NO_WRAP), and decoding uses
 * DEFAULT flags.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Base64;

public class VelritoBase64 {

	public static String encode(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
