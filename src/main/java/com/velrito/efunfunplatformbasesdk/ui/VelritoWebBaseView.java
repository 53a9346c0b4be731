/*
 * Base screen for pages shown in a WebView, with a header holding a back button and a logo.
 * onCreate sets the logo and turns on JavaScript. It installs a client that calls disLoading when
 * a page finishes, then calls showLoading and the subclass's loadPage. The header back button and
 * the hardware back key both lead to closePage, which finishes the screen unless a subclass
 * overrides it. The network callbacks are left empty.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 网页界面：隐私政策、网页储值、Facebook粉丝页
 */
@ContentViewInject(defType = "layout", name = "velrito_web_layout")
public abstract class VelritoWebBaseView extends VelritoBaseView {

	@ViewInject(name = "velrito_web_view")
	protected WebView webView;
	@ViewInject(name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(name = "velrito_login_header_root")
	private RelativeLayout top;
	@ViewInject(name = "velrito_header_logo")
	private ImageView logo;

	/**
	 * 加载本页的网址
	 */
	protected abstract void loadPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logo.setImageResource(getVelritoResIdForDrawable("eff_logo"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				disLoading();
				super.onPageFinished(view, url);
			}
		});
		// showLoading runs before loadPage so that the disLoading in onPageFinished has something
		// to close, even when a page loads at once.
		showLoading();
		loadPage();
	}

	@Override
	public void setVertical() {
		su.setViewLayoutParams(top, 1.0f, 0.0828125f);
		su.setViewLayoutParams(back, 0.20833333f, 0.0390625f);
		// In portrait the text size follows screen width, while landscape uses screen height. On a
		// 720-pixel-wide screen this gives 0.036458336 × 720 = 26.25 px.
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(top, 1.0f, 0.14583333f);
		su.setViewLayoutParams(back, 0.1171875f, 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.036458336f * su.getScreenHeight());
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
	}

	protected void closePage() {
		finish();
	}

	public void onClick(View v) {
		if (v == back) {
			closePage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			// Returning true consumes the key, so the default back handling does not also run
			// after closePage.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}

}
