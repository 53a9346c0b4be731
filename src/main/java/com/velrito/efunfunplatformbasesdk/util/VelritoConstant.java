/*
 * Holds the SDK-wide mutable game code and language, and the three one-letter screen-orientation
 * codes.
 */
package com.velrito.efunfunplatformbasesdk.util;

/**
 * SDK常量
 */
public class VelritoConstant {

	/** 游戏代码，initPlatform时从字符串资源game_code读取 */
	public static String GAME_CODE;
	/** 当前语言，如 zh_TW */
	public static String VELRITO_LANGUAGE_STATE;

	/** 屏幕方向，与meta-data com.velrito.direction比较 */
	public static final String PORTRAIT = "p";
	public static final String LANDSCAPE = "l";
	public static final String UNSPECIFIED = "u";
}
