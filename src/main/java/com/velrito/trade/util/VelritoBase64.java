/*
 * Base64 with NO_WRAP both ways. Android's IllegalArgumentException on bad input is rethrown as
 * the checked Base64DecoderException with the same message.
 */
package com.velrito.trade.util;

import android.util.Base64;

public class VelritoBase64 {

	public static String encode(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return Base64.decode(s, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
