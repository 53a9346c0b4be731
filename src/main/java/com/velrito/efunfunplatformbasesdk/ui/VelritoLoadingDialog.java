/*
 * Dialog that shows only a ProgressBar, with no title and no way to dismiss it by back or by
 * touching outside, in the given theme.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class VelritoLoadingDialog extends Dialog {

	public VelritoLoadingDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

}
