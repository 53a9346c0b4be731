/*
 * Sizes and places views as fractions of the screen. setWidthAndHighByActivity caches the display
 * width and height, and the ratio methods multiply by those cached values and truncate to whole
 * pixels. Before caching, both values are 0, so every ratio gives 0.
 */
package com.velrito.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕比例设置控件大小和边距
 */
public class ScreenUtil {

	/** 上边距，按屏幕高度计算 */
	public static final int Top = 1;
	/** 返回按钮的左边距，按屏幕宽度计算 */
	public static final int Right = 3;

	private int screenWidth;
	private int screenHeight;

	public void setWidthAndHighByActivity(Activity activity) {
		screenWidth = getScreenWidth(activity);
		screenHeight = getScreenHeight(activity);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	@SuppressWarnings("deprecation")
	public int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	public void setViewLayoutParams(View view, float widthRatio, float heightRatio) {
		// For example, ratios 0.5 and 0.1 on a 1080x1920 screen give 540 by 192 pixels.
		setViewLayoutParams(view, (int) (widthRatio * screenWidth), (int) (heightRatio * screenHeight));
	}

	public void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public void setViewLayoutWidth(View view, float widthRatio) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) (widthRatio * screenWidth);
		view.setLayoutParams(lp);
	}

	public void setViewLayoutHeight(View view, float heightRatio) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int) (heightRatio * screenHeight);
		view.setLayoutParams(lp);
	}

	/** 根据高度计算宽度 */
	public void setViewLayoutByHeight(View view, int height) {
		// Height is passed as the width too, so the view becomes a square.
		setViewLayoutParams(view, height, height);
	}

	/**
	 * @param side Top: 上边距 = ratio * 屏幕高度; Right: 左边距 = ratio * 屏幕宽度
	 */
	public void setViewLayoutMagin(View view, float ratio, int side) {
		// The view's layout params must be margin params, or the cast throws ClassCastException. A
		// side other than Top or Right changes nothing but still reapplies the params.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (side == Top) {
			lp.topMargin = (int) (ratio * screenHeight);
		} else if (side == Right) {
			lp.leftMargin = (int) (ratio * screenWidth);
		}
		view.setLayoutParams(lp);
	}

	public void setViewLayoutMagin(View view, float left, float top, float right, float bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.setMargins((int) (left * screenWidth), (int) (top * screenHeight),
				(int) (right * screenWidth), (int) (bottom * screenHeight));
		view.setLayoutParams(lp);
	}

}
