package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 网页储值页
 */
@ContentViewInject(defType = "layout", name = "velrito_web_layout")
public class VelritoWebPayActivity extends VelritoBaseView {

	@ViewInject(name = "velrito_web_view")
	private WebView webView;
	@ViewInject(name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(name = "velrito_login_header_root")
	private RelativeLayout top;
	@ViewInject(name = "velrito_header_logo")
	private ImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logo.setImageResource(getVelritoResIdForDrawable("eff_logo"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				disLoading();
				super.onPageFinished(view, url);
			}
		});
		webView.addJavascriptInterface(this, "javatojs");

		showLoading();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 储值页通知储值完成，上报储值点数
	 */
	@JavascriptInterface
	public void payFinish(String epoint) {
		VelritoAdUtilNew.getInstance().doVelritoWebPayActivityPurchase(
				getApplicationContext(), epoint);
	}

	@Override
	public void setVertical() {
		su.setViewLayoutParams(top, 1.0f, 0.0828125f);
		su.setViewLayoutParams(back, 0.20833333f, 0.0390625f);
		back.setTextSize(0, 0.036458336f * su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(top, 1.0f, 0.14583333f);
		su.setViewLayoutParams(back, 0.1171875f, 0.06944445f);
		back.setTextSize(0, 0.036458336f * su.getScreenHeight());
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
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
