/*
 * Lets a user type an account name and password and log in, keeping up to ten recently used names
 * in SharedPreferences as a comma-terminated list that feeds the name field's drop-down. onCreate
 * reads the bind extras and loads that history; velritoLogin checks the input and the network,
 * saves the name and hands both values to the injected action, whose result comes back through
 * requestSuccess or requestFail. A success code passes the user to VelritoBasePlatform, while any
 * other code ends the loading state and shows a message chosen by request type and code. The back
 * button, the back key, register and forgot-password each start another activity, and the first
 * two also finish this one.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

/**
 * 输入账号密码功能Activity类
 *
 */
@ContentViewInject(name = "velrito_account_login_layout")
public class VelritoAccountLoginActivity extends VelritoBaseView implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * 输入账号按钮
     */
    @ViewInject(defType = "id", name = "velrito_login_down", onClick = "onClick")
    private ImageButton downButton;

    /**
     * action
     */
    @ActionInject
    private VelritoLoginAction action;
    /**
     * 标题ImageView
     */
    @ViewInject(name = "eff_title")
    private ImageView eff_title;

    /**
     * LOGO ImageView
     */
    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;

    /**
     * 登录按钮
     */
    @ViewInject(name = "eff_login_button")
    private Button eff_login_button;

    /**
     * Back button; a click opens VelritoLoginActivity and finishes this activity, the same as
     * pressing the back key.
     */
    @ViewInject(name = "eff_back")
    private Button eff_back;

    /**
     * 账号输入框布局RelativeLayout
     */
    @ViewInject(name = "eff_login_username_layout")
    private RelativeLayout eff_login_username_layout;

    /**
     * 密码输入框布局RelativeLayout
     */
    @ViewInject(name = "eff_login_password_layout")
    private RelativeLayout eff_login_password_layout;

    /**
     * 账号输入框
     */
    @ViewInject(name = "eff_login_username_input")
    private AutoCompleteTextView eff_login_username_input;

    /**
     * 密码输入框
     */
    @ViewInject(name = "eff_login_password_input")
    private EditText eff_login_password_input;
    @ViewInject(name = "eff_account_login_text")
    private TextView eff_account_login_text;

    /**
     * 忘记密码
     */
    @ViewInject(name = "eff_forget_password")
    private TextView eff_forget_password;

    /**
     * 背景RelativeLayout
     */
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    @ViewInject(name = "eff_regist")
    private TextView eff_regist;

    /**
     * Set only when the intent extra isBinded is true, and then copied into the name field.
     */
    private String bindName;
    private boolean isBinded;

    private final String VELRITO_USER = "velrito_user";

    /**
     * Preference key for the name history: names joined with commas, each followed by a comma,
     * newest first, for example "amy,bob,".
     */
    private final String autoUseNameField = "userNameHistory";

    /**
     * Filled only by initAutoComplete; saveUserHistory reads the preference into a local variable
     * of the same name, so this field is not refreshed after a save.
     */
    private String longhistory;
    /**
     * Read from the intent only when isBinded is false, so it stays null for bound accounts;
     * goLoginPage, the register intent and saveLoginInfo all receive it as it is.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so the activity must be
        // started with a bundle or getBoolean below throws; a missing isBinded key reads as false.
        Bundle bundle = intent.getExtras();
        // Needs the injected name field to be set by the time super.onCreate returns; otherwise
        // this call throws.
        initAutoComplete(eff_login_username_input);
        isBinded = bundle.getBoolean("isBinded");
        if (isBinded) {
            bindName = bundle.getString("bindedName");
            setBindedName(bindName);
        } else {
            loginType = getIntent().getStringExtra("logintype");
        }
    }

    /**
     * 设置已有绑定账号
     *
     * @param bindedName
     */
    private void setBindedName(String bindedName) {
        eff_login_username_input.setText(bindedName);
        eff_login_username_input.setFocusableInTouchMode(true);
        eff_login_username_input.requestFocus();
        // 0.5秒后弹出输入法
        eff_login_username_input.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) eff_login_username_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(eff_login_username_input, 0);
            }
        }, 500);

    }

    /**
     * 初始化界面和监听
     */
    @Override
    public void init() {
        super.init();
        this.eff_login_button.setOnClickListener(this);
        // 返回按钮监听
        this.eff_back.setOnClickListener(this);
        // 忘记密码监听
        this.eff_forget_password.setOnClickListener(this);
        // 注册按钮
        this.eff_regist.setOnClickListener(this);
        // Only IME_ACTION_NEXT is handled, in onEditorAction; the login button, back,
        // forgot-password and register clicks all go to onClick.
        this.eff_login_username_input.setOnEditorActionListener(this);

    }

    /**
     * 给指定的AutoCompleteTextView设置历史纪录
     *
     * @param auto
     */
    private void initAutoComplete(AutoCompleteTextView auto) {
        // 历史记录
        SharedPreferences sp = this.getSharedPreferences(VELRITO_USER, 0);
        longhistory = sp.getString(autoUseNameField, "");
        // Splitting "" yields one empty element, so an empty history still has length 1; splitting
        // "amy,bob," drops the trailing empty string and gives length 2.
        String[] hisArrays = longhistory.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, hisArrays);
        auto.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        auto.setDropDownHeight(250);
        auto.setThreshold(1);
        // The empty case is handled apart because hisArrays.length would report 1 for a history
        // that holds no names.
        if ("".equals(longhistory)) {
            auto.setCompletionHint(this.getResString("velrito_account_lately") + "0" + this.getResString("velrito_account_record"));
        } else {
            auto.setCompletionHint(this.getResString("velrito_account_lately") + hisArrays.length + this.getResString("velrito_account_record"));
        }
    }

    /**
     * 返回结果成功
     *
     * @param form 请求
     */
    @Override
    public void requestSuccess(Form form) {

        Map<String, Object> map = form.getData();
        // Throws if the map has no "code" entry (NullPointerException) or if the code is not an
        // integer (NumberFormatException).
        int resultCode = Integer.valueOf(map.get("code").toString());

        if (resultCode == 1000
                || resultCode == 10000) { // 登录响应码返回1000或10000
            // 接口调用成功
            // 解析用户信息
            VelritoUser user = (VelritoUser) map.get("userinfo");
            // This branch does not call disLoading, unlike every other outcome of this method.
            VelritoBasePlatform.getInstance().saveLoginInfo(this, user, false, loginType);
        } else {
            this.disLoading();
            // Messages depend on the request type first: for type 6 the velrito_partner_ texts
            // cover 1004 to 1006; for types 1 and 3 the velrito_login_ texts cover 1004 to 1007.
            // Example: code 1007 on type 6 falls through to the general failure text ending in
            // 1007.
            if (form.getRequestType() == 6) {
                if (resultCode == 1004) {
                    this.showToast(this.getResString("velrito_partner_1004"));
                } else if (resultCode == 1005) {
                    this.showToast(this.getResString("velrito_partner_1005"));
                } else if (resultCode == 1006) {
                    this.showToast(this.getResString("velrito_partner_1006"));
                } else {
                    this.showToast(this.getResString("velrito_fail_login") + this.getResString("velrito_error_code") + resultCode);
                }
                return;
            } else if ((form.getRequestType() == 1)
                    || (form.getRequestType() == 3)) {
                if (resultCode == 1004) {
                    this.showToast(this.getResString("velrito_login_1004"));
                } else if (resultCode == 1005) {
                    this.showToast(this.getResString("velrito_login_1005"));
                } else if (resultCode == 1006) {
                    this.showToast(this.getResString("velrito_login_1006"));
                } else if (resultCode == 1007) {
                    this.showToast(this.getResString("velrito_login_1007"));
                } else {
                    this.showToast(this.getResString("velrito_fail_login") + this.getResString("velrito_error_code") + resultCode);
                }
                return;

            } else if (resultCode == 10001) { // 响应码为10001
                this.showToast(this.getResString("velrito_login_params_error"));
            } else {
                this.showToast(this.getResString("velrito_fail_login") + this.getResString("velrito_error_code") + resultCode);
            }
        }

    }

    /**
     * 返回结果失败
     *
     * @param form 请求
     */
    @Override
    public void requestFail(Form form) {
        // Covers transport failure, as opposed to a server reply with an error code, so one
        // network message is shown whatever the request was.
        this.disLoading();
        this.showToast(this.getResString("velrito_network_fail"));
    }

    /**
     * 设置竖屏时的参数
     */
    @Override
    public void setVertical() {
        super.setVertical();
        // 根布局
        this.eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        // 标题
        this.su.setViewLayoutHeight(this.eff_title, 0.09375f);
        // LOGO
        this.su.setViewLayoutParams(this.eff_logo, 0.3888889f, 0.0578125f);
        // 登录按钮
        this.su.setViewLayoutParams(this.eff_login_button, 0.8888889f, 0.0625f);
        // 账号输入框布局
        this.su.setViewLayoutParams(this.eff_login_username_layout, 0.8888889f, 0.0625f);
        // 密码输入框布局
        this.su.setViewLayoutParams(this.eff_login_password_layout, 0.8888889f, 0.0625f);

        // 设置边距
        // LOGO
        this.su.setViewLayoutMagin(this.eff_logo, 0.015625f, su.Top);
        // The literal 18f makes this a float division of about 0.0556; with both operands as ints,
        // 1 / 18 would be 0.
        this.su.setViewLayoutMagin(this.eff_back, 1 / 18f, su.Right);
        // 账号登录
        this.su.setViewLayoutMagin(this.eff_account_login_text, 1 / 8f, su.Top);
        // 账号输入框布局
        this.su.setViewLayoutMagin(this.eff_login_username_layout, 0.203125f, su.Top);
        // 密码输入框布局
        this.su.setViewLayoutMagin(this.eff_login_password_layout, 0.2734375f, su.Top);
        // 登录按钮
        this.su.setViewLayoutMagin(this.eff_login_button, 0.375f, su.Top);

    }

    /**
     * 设置横屏时的参数
     */
    @Override
    public void setLandScape() {
        super.setLandScape();
        // 根布局
        this.eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        // 标题
        this.su.setViewLayoutHeight(this.eff_title, 0.125f);
        // LOGO
        this.su.setViewLayoutParams(this.eff_logo, 0.1828125f, 0.083333336f);
        // 登录按钮
        this.su.setViewLayoutParams(this.eff_login_button, 0.7984375f, 0.1f);
        // 账号输入框布局
        this.su.setViewLayoutParams(this.eff_login_username_layout, 0.7984375f, 0.1f);
        // 密码输入框布局
        this.su.setViewLayoutParams(this.eff_login_password_layout, 0.7984375f, 0.1f);

        // 设置边距
        // LOGO
        this.su.setViewLayoutMagin(this.eff_logo, 0.020833334f, su.Top);
        // As in the portrait case, the float literal gives 0.1 rather than the integer result 0.
        this.su.setViewLayoutMagin(this.eff_back, 1 / 10f, su.Right);
        // 账号登录
        this.su.setViewLayoutMagin(this.eff_account_login_text, 0.15277778f, su.Top);
        // 账号输入框布局
        this.su.setViewLayoutMagin(this.eff_login_username_layout, 0.26944444f, su.Top);
        // 密码输入框布局
        this.su.setViewLayoutMagin(this.eff_login_password_layout, 0.38055557f, su.Top);
        // 登录按钮
        this.su.setViewLayoutMagin(this.eff_login_button, 0.5555556f, su.Top);

    }

    /**
     * 控件触发事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // downButton gets its click through the onClick attribute of its injection annotation, not
        // through init, so it needs that annotation to keep it working.
        if (v == this.downButton) {
            this.eff_login_username_input.showDropDown();
        } else if (v == this.eff_login_button) {
            // 登录按钮
            this.velritoLogin();
        } else if (v == this.eff_back) {
            // The login page is started before finish so that this screen does not stay on the
            // back stack beneath it.
            this.goLoginPage();
            this.finish();
        } else if (v == this.eff_forget_password) {
            // 进入找回密码的页面
            Intent intent = new Intent(this, VelritoFindBackAccountActivity.class);
            this.startActivity(intent);
        } else if (v == this.eff_regist) {
            // 注册按钮
            Intent intent = new Intent();
            intent.setClass(this, VelritoRegistActivity.class);
            // The login type is passed on so the register screen can send it back the same way; it
            // may be null for bound accounts.
            intent.putExtra("logintype", loginType);
            this.startActivity(intent);

        }

    }

    /**
     * 返回键特殊处理
     *
     * @param keyCode 返回键
     * @param event   返回参数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check makes only the first event of a held key navigate;
        // super.onKeyDown still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.goLoginPage();
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录操作
     */
    private void velritoLogin() {
        // Both values are trimmed before the empty checks, so input made only of spaces counts as
        // empty.
        String userName = this.eff_login_username_input.getText().toString().trim();
        String password = this.eff_login_password_input.getText().toString().trim();

        // The checks run in order and show only the first failure; the network is checked only
        // once both fields are filled.
        if ("".equals(userName)) { // 账号空
            this.showToast(this.getResString("velrito_account_limit"));
        } else if ("".equals(password)) { // 密码空
            this.showToast(this.getResString("velrito_password_limit"));
        } else {
            boolean network = VelritoSDKUtil.checkNetworkState(this);// 判断是否有 网络
            if (!network) {// 无网络提示对话框
                // With no network nothing is saved and no request is sent.
                showAlertDialog();
            } else {
                // 保存用户的账号
                this.saveUserHistory(this.eff_login_username_input);
                // Loading is ended by disLoading in requestFail or in the non-success branches of
                // requestSuccess.
                this.showLoading();
                this.action.userLogin(userName, password);

            }
        }
    }

    /**
     * 将用户账号存入本地SharedPreferences
     *
     * @param auto 保存用户输入的账户信息
     */
    private void saveUserHistory(AutoCompleteTextView auto) {
        String text = auto.getText().toString();
        SharedPreferences sp = this.getSharedPreferences(VELRITO_USER, 0);
        String longhistory = sp.getString(autoUseNameField, "");
        String[] tmpHistory = longhistory.split(",");
        // Adding a leading comma lets the first entry match too: with history "bob,amy," and text
        // "amy", ",bob,amy," contains ",amy,", so nothing changes.
        if (!("," + longhistory).contains("," + text + ",")) {
            StringBuilder sb;
            // With ten entries the oldest is dropped: "j,...,b,a," minus its last comma has its
            // last comma before "a", and cutting just after it leaves "j,...,b,". Prepending the
            // new name keeps ten entries.
            if (tmpHistory.length >= 10) {
                // pop old user name
                sb = new StringBuilder(longhistory.substring(0, longhistory.substring(0, longhistory.length() - 1).lastIndexOf(",") + 1));

            } else {
                // For an empty history the split length is 1, so the string is used whole and
                // becomes just "text,".
                sb = new StringBuilder(longhistory);
            }
            sb.insert(0, text + ",");
            // commit writes synchronously and returns a success flag, which this code does not
            // check.
            sp.edit().putString(autoUseNameField, sb.toString()).commit();
        }
    }

    /**
     * 跳转到登录界面
     */
    private void goLoginPage() {
        Intent intent = new Intent(this, VelritoLoginActivity.class);
        intent.putExtra("logintype", loginType);
        this.startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next from the name field moves focus to the forgot-password text rather than the
        // password field; returning false leaves the event unconsumed.
        if (EditorInfo.IME_ACTION_NEXT == actionId) {
            this.eff_forget_password.setFocusable(true);
            this.eff_forget_password.setFocusableInTouchMode(true);
            this.eff_forget_password.requestFocus();
            this.eff_forget_password.requestFocusFromTouch();
        }
        return false;
    }

}
