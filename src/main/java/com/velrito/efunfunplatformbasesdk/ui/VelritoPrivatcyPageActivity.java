/*
 * Web page that loads the URL held in the velrito_privacy_url string resource.
 */
package com.velrito.efunfunplatformbasesdk.ui;

/**
 * 隐私政策页
 */
public class VelritoPrivatcyPageActivity extends VelritoWebBaseView {

	@Override
	protected void loadPage() {
		webView.loadUrl(getResString("velrito_privacy_url"));
	}

}
