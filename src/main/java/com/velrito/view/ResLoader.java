/*
 * Loads drawables, colors and strings by name from the app's own package. An unknown name gives id
 * 0, and the Context getter then throws Resources.NotFoundException. getDrawable needs API 21 and
 * getColor needs API 23.
 */
package com.velrito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 根据名称加载资源
 */
public class ResLoader {

	private static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getDrawable(getId(context, name, "drawable"));
	}

	public static int getColor(Context context, String name) {
		return context.getColor(getId(context, name, "color"));
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

}
