/*
 * Account-binding screen that collects an account, a password and a confirmation, then sends a
 * bind request. onCreate reads the user, server, bind type and role from the Intent. bindUser runs
 * isInvalid, checks the network and the machine code, then calls action.userBind. The reply
 * arrives in requestSuccess as request type 4 with a numeric code. On code 10000 it notifies the
 * bind listener, saves the login and bind state, writes the state to external storage, and for the
 * pay or customer-service bind types opens that page before finishing. The orientation hooks size
 * and place the views as fractions of the screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Map;

/**
 * 账号绑定界面类
 */
@ContentViewInject(defType = "layout", name = "velrito_bind")
public class VelritoBindActivity extends VelritoBaseView {

	private String TAG = this.getClass().getSimpleName();

	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;

	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;

	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;

	@ViewInject(name = "eff_bind_title")
	private TextView eff_bind_title;

	@ViewInject(name = "eff_bind_input_name")
	private EditText account;

	@ViewInject(name = "eff_bind_input_pw")
	private EditText password;

	@ViewInject(name = "eff_bind_input_conpw")
	private EditText sec_password;

	@ViewInject(defType = "id", name = "eff_bind_submit", onClick = "onClick")
	private Button submit;

	@ViewInject(defType = "id", name = "eff_bind_name_layout")
	private RelativeLayout accountLayout;

	@ViewInject(defType = "id", name = "eff_bind_password_layout")
	private RelativeLayout passwordLayout;

	@ViewInject(defType = "id", name = "eff_reg_confirm_password")
	private RelativeLayout sec_passwordLayout;

	@ActionInject
	private VelritoBindAction action;

	private VelritoUser userInfo;

	private VelritoServerInfo server;

	private String bindType;

	private String role;
	
	/**
	 * Captured when the request is sent rather than read back from the field, so edits made while
	 * waiting do not change the account that gets saved.
	 */
	private String accountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs injection and both layout hooks before these extras are read, so
		// setLandScape and setVertical must not use userInfo, server, bindType or role.
		super.onCreate(savedInstanceState);
		userInfo = getIntent().getParcelableExtra("userinfo");
		server = getIntent().getParcelableExtra("serverinfo");
		bindType = getIntent().getStringExtra("bindtype");
		role = getIntent().getStringExtra("role");
		// Pressing the keyboard's Go action on the confirmation field submits the form. Returning
		// false leaves the editor's default handling in place.
		sec_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					bindUser();
				}
				return false;
			}
		});
	}

	public void onClick(View v) {
		// These are two separate checks rather than if/else; a view is never both buttons, so at
		// most one branch runs.
		if (v == eff_back) {
			finish();
		}
		if (v == submit) {
			bindUser();
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		// All sizes are fractions of the current screen. On a 1280x720 landscape screen, the
		// submit text becomes 0.06944445 * 720 = 50 px and the input text 0.041666668 * 720 = 30
		// px.
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125F);
		su.setViewLayoutParams(eff_logo, 0.1828125F, 0.083333336F);
		su.setViewLayoutParams(accountLayout, 0.7984375F, 0.1F);
		su.setViewLayoutParams(passwordLayout, 0.7984375F, 0.1F);
		su.setViewLayoutParams(sec_passwordLayout, 0.7984375F, 0.1F);
		su.setViewLayoutParams(submit, 0.7984375F, 0.1F);
		su.setViewLayoutMagin(eff_logo, 0.020833334F, su.Top);
		su.setViewLayoutMagin(eff_back, 0.1F, su.Right);
		su.setViewLayoutMagin(eff_bind_title, 0.15277778F,
				su.Top);
		su.setViewLayoutMagin(accountLayout, 0.2638889F,
				su.Top);
		su.setViewLayoutMagin(passwordLayout, 0.38333333F,
				su.Top);
		su.setViewLayoutMagin(sec_passwordLayout, 0.50555557F,
				su.Top);
		su.setViewLayoutMagin(submit, 0.7638889F, su.Top);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F * su.getScreenHeight());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.041666668F);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.041666668F);
		sec_password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.041666668F);
	}

	@Override
	public void setVertical() {
		// Text here is scaled from the screen width instead of the height. A 720x1280 portrait
		// screen therefore gives the same 50 px and 30 px as the landscape layout on that device.
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375F);
		su.setViewLayoutParams(eff_logo, 0.3888889F, 0.0578125F);
		su.setViewLayoutParams(accountLayout, 0.8888889F, 0.0625F);
		su.setViewLayoutParams(passwordLayout, 0.8888889F, 0.0625F);
		su.setViewLayoutParams(sec_passwordLayout, 0.8888889F, 0.0625F);
		su.setViewLayoutParams(submit, 0.8888889F, 0.0625F);
		su.setViewLayoutMagin(eff_logo, 0.015625F, su.Top);
		su.setViewLayoutMagin(eff_back, 0.055555556F, su.Right);
		su.setViewLayoutMagin(eff_bind_title, 0.125F,
				su.Top);
		su.setViewLayoutMagin(accountLayout, 0.1984375F,
				su.Top);
		su.setViewLayoutMagin(passwordLayout, 0.26875F,
				su.Top);
		su.setViewLayoutMagin(sec_passwordLayout, 0.3390625F,
				su.Top);
		su.setViewLayoutMagin(submit, 0.5F, su.Top);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F * su.getScreenWidth());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenWidth() * 0.041666668F);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenWidth() * 0.041666668F);
		sec_password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenWidth() * 0.041666668F);
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Only request type 4 is handled; for any other type the method just closes the loading
		// dialog.
		if (form.getRequestType() == 4) {
			Map<String, Object> map = form.getData();
			int code = (Integer) map.get("code");
			// Code 10000 is success. Codes 10003, 10004 and 10005 each have their own message, and
			// any other code shows the generic failure text followed by the number, for example
			// 10002.
			if (code == 10000) {
				showToast(getResString("eff_bind_suc"));
				VelritoUser bindUser = (VelritoUser) map.get("user");
				// The bind listener is optional; the bind state is saved whether or not one is
				// set.
				if (VelritoBasePlatform.getInstance().getBindListener() != null) {
					VelritoBasePlatform.getInstance().getBindListener()
							.onBindResult(bindUser);
				}
					// 试玩绑定后，修改本地保存的账号密码信息
					VelritoBasePlatform
							.getInstance()
							.saveLoginInfo(this, bindUser, true, "");
					//本地保存绑定账号与绑定状态
					VelritoBasePlatform.getInstance().setIsBindState(this, true);
					VelritoBasePlatform.getInstance().setBindAccount(this, accountName);
					// These writes happen only when the SD card is available. An IOException is
					// only printed, and the bind still counts as successful.
					if (FileUtil.isSdCardAvailable()) {
						try {
							FileUtil.writeFile(FileUtil.getSdCardPath() + "/"
									+ "velrito/"
									+ VelritoConstant.GAME_CODE,
									"isBindState_file.db", "true");
							FileUtil.writeFile(FileUtil.getSdCardPath() + "/"
									+ "velrito/"
									+ VelritoConstant.GAME_CODE,
									"bindAccount_file.db", accountName);
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
							String bitmapName = VelritoBitmapUtil.saveVelritoCountBitmap(
									VelritoBindActivity.this, bitmap, accountName);
							VelritoLog.e(TAG, "save bind info : " + bitmapName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// equals is called on the literal, so a missing bindType simply matches
					// neither branch, and the screen just finishes.
					if ("pay_bind_type".equals(bindType)) {
						VelritoBasePlatform.getInstance().velritoPay(this,
								userInfo, server, role,
								getIntent().getStringExtra("rid"),
								VelritoBasePlatform.getInstance()
										.getBindListener(),
								VelritoBasePlatform.getInstance()
										.getPageCloseListener());
					} else if ("cs_bind_type".equals(bindType)) {
						VelritoBasePlatform.getInstance().velritoCSCenter(this,
								userInfo, server, role,
								VelritoBasePlatform.getInstance()
										.getBindListener());
					}
					// finish runs after the follow-up page is started, so this bind screen drops
					// out of the back stack.
					finish();
			} else if (code == 10003) {
				showToast(getResString("eff_bind_fail_10003"));
			} else if (code == 10004) {
				showToast(getResString("eff_bind_fail_10004"));
			} else if (code == 10005) {
				showToast(getResString("eff_bind_fail_10005"));
			} else {
				showToast(getResString("eff_bind_fail")
						+ getResString("velrito_error_code") + code);
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// A transport failure gets one fixed message; server error codes are handled in
		// requestSuccess instead.
		showToast(getResString("velrito_network_fail"));
	}

	private boolean isInvalid() {
		// Returns true when the input is invalid. The flag starts as true and is cleared only when
		// every check passes; each failing path shows exactly one toast.
		boolean invalid = true;
		String accountTemp = account.getText().toString().trim();
		String passwordTemp = password.getText().toString().trim();
		String conPassWorld = sec_password.getText().toString().trim();
		// After trimming, the account must be 6 to 32 characters long; "abc12", at 5 characters,
		// fails here.
		if (accountTemp == null || accountTemp.equals("")
				|| accountTemp.length() < 6 || accountTemp.length() > 32) {
			showToast(getResString("eff_reg_account_format_hint"));
		} else if (accountTemp.length() > 32) {
			showToast(getResString("eff_reg_input_name_email"));
		} else {
			// Input containing both '@' and '.' is validated as an email; anything else is
			// validated as a plain account name.
			if (accountTemp.contains("@") && accountTemp.contains(".")) {
				if (!VelritoSDKUtil.validateEmail(accountTemp)) {
					showToast(getResString("eff_reg_email_format_error"));
					return invalid;
				}
			} else { // 用户名模式
				if (!VelritoSDKUtil.validateAccount(accountTemp)) {
					showToast(getResString("eff_reg_account_format_error"));
					return invalid;
				}
			}

			// The password and the confirmation must each be at least 6 characters after trimming,
			// and they must be equal.
			if (passwordTemp.equals("") || passwordTemp.length() < 6) {
				showToast(getResString("velrito_password_limit"));
			} else if (conPassWorld.equals("") || conPassWorld.length() < 6) {
				showToast(getResString("eff_reg_se_pw_limit"));
			} else if (!conPassWorld.equals(passwordTemp)) {
				showToast(getResString("eff_reg_conpw_error"));
			} else {
				invalid = false;
			}
		}
		return invalid;
	}

	private void bindUser() {
		// Checks run in order: field validation, then network state, then machine code; the
		// request is sent only if all three pass.
		if (!isInvalid()) {
			if (!VelritoSDKUtil.checkNetworkState(this)) {
				showAlertDialog();
			} else {
				String machineId = VelritoSDKUtil.getMachineCode(this);
				if (machineId != null && !"".equals(machineId)) {
					showLoading();
					accountName = account.getText().toString().trim();
					// The trimmed password is sent together with the current user's login id, the
					// machine code and the platform key.
					action.userBind(accountName, password
							.getText().toString().trim(), userInfo.getLoginId(),
							machineId, VelritoBasePlatform.getInstance()
									.getKey());
				} else {
					showToast(getResString("velrito_get_mac_fail"));
				}
			}
		}
	}
}
