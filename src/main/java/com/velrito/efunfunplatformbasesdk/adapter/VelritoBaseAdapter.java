/*
 * Base for list adapters whose row sizes come from the screen height and width given at
 * construction; subclasses choose a portrait or landscape layout and resize views through these
 * helpers.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类，按屏幕高宽设置条目大小
 */
public abstract class VelritoBaseAdapter extends BaseAdapter {

	protected Context context;
	protected int height;
	protected int width;

	public VelritoBaseAdapter(Context context, int height, int width) {
		this.context = context;
		this.height = height;
		this.width = width;
	}

	/**
	 * 竖屏时的条目布局
	 */
	protected abstract void setVertical();

	/**
	 * 横屏时的条目布局
	 */
	protected abstract void setLandScape();

	/**
	 * The view must already have LayoutParams, as an inflated child of a parent does; they are
	 * changed in place and then set again so the view lays out anew.
	 */
	protected void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/**
	 * 根据高度计算宽度
	 */
	protected void setViewLayoutByHeight(View view, int height) {
		// Width is set equal to height, so the view becomes a square of that size.
		setViewLayoutParams(view, height, height);
	}

}
