/*
 * Signs in with Google through a web page: a WebView loads the page, receives a user identity from
 * it through a JavaScript bridge, and then signs in to the platform with that identity. onCreate
 * reads the "logintype" extra and calls setWebView. setWebView enables JavaScript, registers this
 * activity as "javatojs", shows the loader and loads the page, and onPageFinished hides the
 * loader. getIdentity returns to the login screen on a blank identity, or moves to the UI thread
 * to run the partner login. requestSuccess saves the user on code 1000 and otherwise shows a
 * code-specific toast. The header back button and the hardware back key both lead to the login
 * screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

@ContentViewInject(defType = "layout",name = "velrito_google_login")
public class VelritoGoogleLoginActivity extends VelritoBaseView {
    private final String tag = "VelritoGoogleLoginActivity";
    protected VelritoBasePlatform mVelritoPlatform;
    /**
     * Loaded once, by setWebView during onCreate.
     */
    private final String LOAD_URL = "http://mport.gameportal.example/GameAccess/mobileGoogleAuth.jsp?efunfunauth=true";

    @ViewInject(defType = "id",name = "velrito_google_login_webview")
    private WebView webView;

    @ViewInject(defType = "id",name = "velrito_header_back",onClick = "onClick")
    private Button backButton;
    @ViewInject(defType = "id",name = "velrito_login_header_root")
    private RelativeLayout headerLayout;
    @ViewInject(defType = "id",name = "velrito_header_logo")
    private ImageView logoView;


    @ActionInject
    private VelritoPartnerLoginAction action;

    /**
     * Set by getIdentity before partnerLogin reads it for the request.
     */
    private String identity;

    /**
     * Taken from the "logintype" intent extra. It is passed on unchanged to the login page and to
     * saveLoginInfo, and is null if the extra is absent.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVelritoPlatform=VelritoBasePlatform.getInstance();

        loginType=getIntent().getStringExtra("logintype");

        setWebView();
    }

    @Override
    public void setVertical() {
        super.setLandScape();

        su.setViewLayoutParams(backButton,0.16666667f,0.0390625f);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036458336f*su.getScreenWidth());
        su.setViewLayoutParams(logoView,0.20833333f,0.0625f);
        su.setViewLayoutParams(headerLayout,1f,0.08203125f);

        su.setViewLayoutParams(webView,1f,0.91796875f);
    }

    @Override
    public void setLandScape() {

        su.setViewLayoutParams(backButton,0.09375f,0.06944445f);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036458336f*su.getScreenHeight());
        su.setViewLayoutParams(logoView,0.1171875f,0.11111111f);
        su.setViewLayoutParams(headerLayout,1f,0.14583333f);

        su.setViewLayoutParams(webView,1f,0.8541667f);
    }

    private void setWebView(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                disLoading();
                super.onPageFinished(view, url);
            }
        });
        // Exposes this activity to page script under the name "javatojs". Only
        // @JavascriptInterface methods are callable on newer platform levels, and getIdentity is
        // the only one declared here.
        webView.addJavascriptInterface(this, "javatojs");

        // The loader is hidden again in onPageFinished.
        showLoading();
        webView.loadUrl(LOAD_URL);
    }


    /**
     * 获取用户标识
     */
    @JavascriptInterface
    public void getIdentity(String identity){
        // Bridge calls arrive on a WebView background thread, which is why partnerLogin is posted
        // with runOnUiThread below.
        this.identity=identity;

        if(isEmptyString(identity)){
            toLoginPage();
        }else{
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    partnerLogin();
                }
            });
        }
    }

    /**
     * 跳转到登录界面(带登录标志)
     */
    private void toLoginPage() {
        VelritoBasePlatform.LOGIN_TYPE_FLAG = false;

        Intent intent=new Intent();
        intent.setClass(this, VelritoLoginActivity.class);
        intent.putExtra("logintype", loginType);
        startActivity(intent);
        // Finishing removes this page from the back stack, so returning from the login page does
        // not reopen it.
        finish();
    }

    protected boolean isEmptyString(String str){
        if(null==str || "".equals(str.trim())){
            return true;
        }

        return false;
    }

    private void partnerLogin(){
        showLoading();
        // On code 1000 the loader stays up while saveLoginInfo runs. Other codes hide it in
        // requestSuccess, and network failures hide it in requestFail.
        action.partyLogin(identity, "GET/allGame/go.do", "go");
    }

    public void onClick(View v) {
        if(v==backButton){
            toLoginPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish is replaced by the jump to
        // the login page.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            toLoginPage();
            return true;

        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void requestSuccess(Form form) {
        Map<String,Object> map=form.getData();
        // The code is cast to Integer and unboxed. For example, 1005 selects the
        // velrito_partner_1005 toast, and an unlisted code such as 1010 gets the generic login
        // failure message.
        int resultCode=(Integer)map.get("code");
        if(resultCode==1000){
            VelritoBasePlatform.getInstance().saveLoginInfo(this, (VelritoUser)map.get("userinfo"), false,loginType);
        }else {
            disLoading();

            if(1004==resultCode){
                showToast(getResString("velrito_partner_1004"));
            }else if(1005==resultCode){
                showToast(getResString("velrito_partner_1005"));
            }else if(1006==resultCode){
                showToast(getResString("velrito_partner_1006"));
            }else{
                showToast(getResString("velrito_fail_login"));
            }
        }
    }

    @Override
    public void requestFail(Form form) {
        disLoading();
        showToast(getResString("velrito_network_fail"));
    }
}
