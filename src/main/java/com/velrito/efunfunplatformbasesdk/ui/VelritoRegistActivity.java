/*
 * Registration screen. The user fills in username, password, confirmation and email, and can
 * submit with the confirm button or the Go key on the email field. Either way runs the local
 * checks in velritoRegist, and only then does VelritoRegAction send the request. requestSuccess or
 * requestFail then either saves the returned user and reports a registration event, or dismisses
 * the loading indicator and shows a message. The login type read from the launching intent in
 * onCreate is kept so it can be passed along when the login info is saved. setVertical and
 * setLandScape size and place the injected views as fractions passed to su, and set the input text
 * sizes in pixels.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

@ContentViewInject(name = "velrito_regist_layout")
public class VelritoRegistActivity extends VelritoBaseView implements View.OnClickListener {

	@ViewInject(name = "eff_back")
	private Button eff_back;

	@ViewInject(name = "eff_reg_confirm_password_input")
	private EditText eff_reg_confirm_password_input;

	@ViewInject(name = "eff_reg_confirm_password_layout")
	private RelativeLayout eff_reg_confirm_password_layout;

	@ViewInject(name = "eff_reg_email_input")
	private EditText eff_reg_email_input;

	@ViewInject(name = "eff_reg_email_layout")
	private RelativeLayout eff_reg_email_layout;

	@ViewInject(name = "eff_reg_password_input")
	private EditText eff_reg_password_input;

	@ViewInject(name = "eff_reg_password_layout")
	private RelativeLayout eff_reg_password_layout;

	@ViewInject(name = "eff_reg_username_input")
	private EditText eff_reg_username_input;

	@ViewInject(name = "eff_reg_username_layout")
	private RelativeLayout eff_reg_username_layout;

	@ViewInject(name = "eff_login_button")
	private Button eff_login_button;

	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;

	@ViewInject(name = "eff_regist_text")
	private TextView eff_regist_text;

	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;

	/**
	 * Read from the "logintype" intent extra in onCreate, so it is null when the extra is absent;
	 * it is handed unchanged to saveLoginInfo after a successful registration.
	 */
	private String loginType;
	/**
	 * Injected, not constructed here; velritoRegist calls userRegister on it once the input passes
	 * the local checks.
	 */
	@ActionInject
	private VelritoRegAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginType = getIntent().getStringExtra("logintype");
	}

	@Override
	public void init() {
		super.init();
		eff_login_button.setOnClickListener(this);
		eff_back.setOnClickListener(this);
		// Giving the email field a Go action lets the user submit from the keyboard; the listener
		// below reacts only to that action id.
		eff_reg_email_input.setImeOptions(EditorInfo.IME_ACTION_GO);
		eff_reg_email_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					velritoRegist();
				}

				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the registration attempt.
				return false;
			}
		});
	}

	@Override
	public void requestSuccess(Form form) {
		// Only request type 2 is handled here; any other type falls through with no effect.
		switch (form.getRequestType()) {
			case 2:
				Map<String, Object> map = form.getData();
				// The cast requires the code to arrive as an Integer; a missing code or a string
				// value throws at this line.
				int code = (Integer) map.get("code");
				// On 1000 the "userinfo" object from the reply is saved together with loginType
				// before the registration event is tracked.
				if (1000 == code) { // 请求成功

					// 保存登录信息
					VelritoBasePlatform.getInstance().saveLoginInfo(VelritoRegistActivity.this,
							(VelritoUser) map.get("userinfo"), false, loginType);
					// The keyword passed here is empty and is used only in the tracker's log
					// lines.
					VelritoAdUtilNew.getInstance().doVelritoRegistActivityRegistration(getApplicationContext(),
							"");
				} else { // 验证失败
					// The server message is shown as it is; a missing "message" key throws on
					// toString.
					showToast(map.get("message").toString());
					disLoading();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void requestFail(Form form) {
		// Loading is dismissed first, on every failure path. A lost connection then gets the alert
		// dialog, and any other failure gets a generic network toast.
		disLoading();
		if (!VelritoSDKUtil.checkNetworkState(VelritoRegistActivity.this)) {
			showAlertDialog();
		} else {
			showToast(getResString("velrito_network_fail"));
		}
	}

	@Override
	public void setVertical() {
		super.setVertical();
		// Portrait text size is 4/96 of the screen width in pixels, e.g. a 1080 px wide screen
		// gives 45 px.
		float inputTextSize = 4 / 96F * su.getScreenWidth();
		eff_layout_root.setBackground(ResLoader.getDrawable(VelritoRegistActivity.this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 18 / 192F);
		su.setViewLayoutParams(eff_logo, 140 / 360F, 37 / 640F);
		su.setViewLayoutParams(eff_reg_username_layout, 320 / 360F, 12 / 192F);
		su.setViewLayoutParams(eff_reg_password_layout, 320 / 360F, 12 / 192F);
		su.setViewLayoutParams(eff_reg_confirm_password_layout, 320 / 360F, 12 / 192F);
		su.setViewLayoutParams(eff_reg_email_layout, 320 / 360F, 12 / 192F);
		su.setViewLayoutParams(eff_login_button, 320 / 360F, 12 / 192F);
		su.setViewLayoutMagin(eff_logo, 3 / 192F, su.Top);
		su.setViewLayoutMagin(eff_back, 20 / 360F, su.Right);
		su.setViewLayoutMagin(eff_regist_text, 24 / 192F, su.Top);
		// All four input rows and the button share one size, and the rows' top margins step down
		// by about 45/640 each (127, 172, 217, 264) so they stack evenly.
		su.setViewLayoutMagin(eff_reg_username_layout, 127 / 640F, su.Top);
		su.setViewLayoutMagin(eff_reg_password_layout, 172 / 640F, su.Top);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 217 / 640F, su.Top);
		su.setViewLayoutMagin(eff_reg_email_layout, 264 / 640F, su.Top);
		su.setViewLayoutMagin(eff_login_button, 96 / 192F, su.Top);
		eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		// Landscape derives text size from the screen height instead, so 1080 px high again gives
		// 45 px; the username field alone uses three quarters of that, 33.75 px.
		float inputTextSize = 4 / 96F * su.getScreenHeight();
		eff_layout_root.setBackground(ResLoader.getDrawable(VelritoRegistActivity.this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 24 / 192F);
		su.setViewLayoutParams(eff_logo, 117 / 640F, 16 / 192F);
		su.setViewLayoutParams(eff_reg_username_layout, 511 / 640F, 36 / 360F);
		su.setViewLayoutParams(eff_reg_password_layout, 511 / 640F, 36 / 360F);
		su.setViewLayoutParams(eff_reg_confirm_password_layout, 511 / 640F, 36 / 360F);
		su.setViewLayoutParams(eff_reg_email_layout, 511 / 640F, 36 / 360F);
		su.setViewLayoutParams(eff_login_button, 511 / 640F, 36 / 360F);
		su.setViewLayoutMagin(eff_logo, 4 / 192F, su.Top);
		su.setViewLayoutMagin(eff_back, 36 / 360F, su.Right);
		su.setViewLayoutMagin(eff_regist_text, 55 / 360F, su.Top);
		// Landscape rows are 511/640 by 36/360, and their top margins step about 43/360 apart
		// starting at 95/360.
		su.setViewLayoutMagin(eff_reg_username_layout, 95 / 360F, su.Top);
		su.setViewLayoutMagin(eff_reg_password_layout, 138 / 360F, su.Top);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 182 / 360F, su.Top);
		su.setViewLayoutMagin(eff_reg_email_layout, 225 / 360F, su.Top);
		su.setViewLayoutMagin(eff_login_button, 275 / 360F, su.Top);
		eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize*3/4);
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
	}

	/**
	 * 注册
	 */
	private void velritoRegist() {

		String username = eff_reg_username_input.getText().toString();
		String password = eff_reg_password_input.getText().toString();
		String confirmpassword = eff_reg_confirm_password_input.getText().toString();
		String email = eff_reg_email_input.getText().toString();
		// Checks run in order and stop at the first failure, so only one toast shows: empty
		// username, empty password, empty confirmation, then a password and confirmation that
		// differ.
		if (TextUtils.isEmpty(username)) {
			showToast(ResLoader.getString(VelritoRegistActivity.this, "eff_reg_name_not_null"));
		} else if (TextUtils.isEmpty(password)) {
			showToast(ResLoader.getString(VelritoRegistActivity.this, "eff_reg_pw_not_null"));
		} else if (TextUtils.isEmpty(confirmpassword)) {
			showToast(ResLoader.getString(VelritoRegistActivity.this, "eff_reg_conpw_not_null"));
		} else if (!password.equals(confirmpassword)) {
			showToast(ResLoader.getString(VelritoRegistActivity.this, "eff_reg_conpw_error"));
		} else {
			// Even with valid input nothing is sent while offline; the alert dialog is shown
			// instead and no loading indicator starts.
			if (!VelritoSDKUtil.checkNetworkState(VelritoRegistActivity.this)) {
				showAlertDialog();
			} else {
				showLoading();
				// Only username and password go to the action. The loading indicator started just
				// before is dismissed in requestFail or in the non-1000 branch of requestSuccess.
				action.userRegister(username, password, false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity because both buttons share this activity as their click
		// listener.
		if (v == eff_login_button) { // 注册请求
			velritoRegist();
		} else if (v == eff_back) { // 返回
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
