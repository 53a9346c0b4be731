/*
 * Process-wide static holder for one direction string, null until setDirection is called.
 */
package com.velrito.utils;

public class GlobalUtil {

	private static String direction;

	public static String getDirection() {
		return direction;
	}

	public static void setDirection(String direction) {
		GlobalUtil.direction = direction;
	}

}
