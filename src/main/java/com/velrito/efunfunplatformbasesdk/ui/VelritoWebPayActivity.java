/*
 * Web payment page loaded from the url Intent extra and scaled to fit the screen width.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.webkit.JavascriptInterface;

import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;

/**
 * 网页储值页
 */
public class VelritoWebPayActivity extends VelritoWebBaseView {

	@Override
	protected void loadPage() {
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Makes this activity available to page JavaScript as javatojs, so the page can call
		// payFinish.
		webView.addJavascriptInterface(this, "javatojs");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 储值页通知储值完成，上报储值点数
	 */
	@JavascriptInterface
	public void payFinish(String epoint) {
		// Called from page JavaScript on a WebView background thread; passes the reported points
		// on to the ad utility with the application context.
		VelritoAdUtilNew.getInstance().doVelritoWebPayActivityPurchase(
				getApplicationContext(), epoint);
	}

}
