/*
 * Delegates to efunfunplatformbasesdk's MD5, so both give identical hashes.
 */
package com.velrito.trade.util;

public class MD5 {

	public static String getMD5(String source) {
		return com.velrito.efunfunplatformbasesdk.util.MD5.getMD5(source);
	}
}
