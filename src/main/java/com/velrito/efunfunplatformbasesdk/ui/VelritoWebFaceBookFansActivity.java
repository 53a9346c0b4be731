/*
 * Web page that loads the Facebook fans URL from a string resource; when it is closed it reports
 * result 1 to the platform's page-close listener, which must be set, before the normal close.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

/**
 * Facebook粉絲頁
 */
public class VelritoWebFaceBookFansActivity extends VelritoWebBaseView {

	@Override
	protected void loadPage() {
		webView.loadUrl(getResString("velrito_fb_fans_url"));
	}

	/**
	 * 关闭粉丝页并通知页面关闭
	 */
	@Override
	protected void closePage() {
		VelritoBasePlatform.getInstance().getPageCloseListener()
				.onPageClosed(1);
		super.closePage();
	}

}
