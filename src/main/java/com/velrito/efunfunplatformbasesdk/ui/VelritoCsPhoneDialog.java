/*
 * Plain Dialog subclass that passes its context to Dialog and adds no behaviour of its own.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 电话客服dialog
 */
public class VelritoCsPhoneDialog extends Dialog {

	public VelritoCsPhoneDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
