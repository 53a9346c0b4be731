/*
 * Shows the guest, Facebook and account login choices and sends each one to an injected action
 * object; the results come back through requestSuccess and requestFail. A successful result saves
 * the user through VelritoBasePlatform and closes the screen, unless a user in state "1" still
 * needs a guest login record. Guest login checks the machine code, the network and the
 * bound-account state, and applies a three-day confirmation window. The bound-account state lives
 * in preferences and is mirrored in files under filePath. Facebook login opens a Session, and its
 * state callback issues a me-request whose user id feeds the partner login action.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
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
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 登录界面（游客、fb、账号登录）
 * 
 */
@ContentViewInject(name = "velrito_login_layout")
public class VelritoLoginActivity extends VelritoBaseView implements
		View.OnClickListener {
	public final String TAG = "VelritoLoginAcitvity";
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	// logo
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	// 游客登录
	@ViewInject(name = "eff_guest_login_layout")
	private RelativeLayout eff_guest_login_layout;
	// fb登录
	@ViewInject(name = "eff_fb_login_layout")
	private RelativeLayout eff_fb_login_layout;
	// 账号登录
	@ViewInject(name = "eff_account_login")
	private Button eff_account_login;
	// 或者这图
	@ViewInject(name = "eff_or")
	private ImageView eff_or;
	@ViewInject(name = "eff_privacy_page")
	private TextView eff_privacy_page;

	@ActionInject
	private VelritoLoginAction action;
	/**
	 * Used only when a successful login returns a user in state "1" and the recovery image or
	 * stored game name calls for a new record.
	 */
	@ActionInject
	private VelritoGuestLoginRecordAction guestRecordAction;
	@ActionInject
	private VelritoGuestLoginAction guestAction;
	@ActionInject
	private VelritoPartnerLoginAction partyAction;

	/**
	 * One directory per game code on external storage. It holds the bind-state, bind-account and
	 * game-name files and the recovery and account images, so these survive the loss of
	 * preferences.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
			+ VelritoConstant.GAME_CODE;
	private final String autoUseNameField = "userNameHistory";
	private final String VELRITO_USER = "velrito_user";
	/**
	 * Read from the launching intent's "logintype" extra. It is passed on to the record action, to
	 * saveLoginInfo and to the account login screen.
	 */
	private String loginType;
	private String longhistory;
	private Session currentSession;
	private SessionTracker sessionTracker;
	/**
	 * Acts as a guard: while it is non-null, further open-state callbacks do not start a second
	 * me-request. fbLogin resets it to null when the session is already open, so a fresh request
	 * is made.
	 */
	private Request fb_request;
	private String loginRequest;
	/**
	 * Passed to the open request in fbLogin. Because it is public and static, other code can read
	 * or replace the list before login.
	 */
	public static List<String> fbPermissions = Arrays.asList(

	"email", "public_profile", "user_friends", "publish_actions");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginType = getIntent().getStringExtra("logintype");
		// The callback field is set by its initializer before onCreate runs, so it is non-null
		// here. uiHelper must exist before the lifecycle overrides below forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

	}

	@Override
	public void init() {
		super.init();
		// Only the exact value "NO" hides the guest option. Any other result, including null,
		// leaves the option visible and clickable.
		String isGuest = VelritoSDKUtil.isGuest(this);
		if ("NO".equals(isGuest))
			eff_guest_login_layout.setVisibility(View.GONE);
		else
			eff_guest_login_layout.setOnClickListener(this);
		eff_fb_login_layout.setOnClickListener(this);
		eff_account_login.setOnClickListener(this);
		eff_privacy_page.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		uiHelper.onResume();
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Portrait variant: loads the _s background and passes ratio values for each control's size
	 * and top margin. They are written as fractions such as 768/864f ≈ 0.889 and 54/864f = 0.0625.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setVertical() {
		super.setVertical();

		float margLeftWrap = su.getScreenWidth() * 0.041666668f;
		// 设置背景
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_s"));
		// logo
		su.setViewLayoutParams(eff_logo, 300 / 864f, 0.1796875f);
		// 游客登录
		su.setViewLayoutParams(eff_guest_login_layout, 768 / 864f, 54 / 864f);
		// fb登录
		su.setViewLayoutParams(eff_fb_login_layout, 768 / 864f, 54 / 864f);
		// 账号登录
		su.setViewLayoutParams(eff_account_login, 768 / 864f, 54 / 864f);
		// 或者这图
		su.setViewLayoutWidth(eff_or, 684 / 864f);

		// 设置间距
		// logo
		su.setViewLayoutMagin(eff_logo, 0.1328125f, su.Top);
		// 游客登录
		su.setViewLayoutMagin(eff_guest_login_layout, 126 / 360f, su.Top);
		// fb登录
		su.setViewLayoutMagin(eff_fb_login_layout, 0.4171875f, su.Top);
		// 账号登录
		su.setViewLayoutMagin(eff_account_login, 0.53125f, su.Top);
		// 或者这图
		su.setViewLayoutMagin(eff_or, 4.5f / 180f, su.Top);

	}

	/**
	 * Landscape variant: loads the _h background. The account, guest and Facebook rows share the
	 * same 0.7984375f by 0.1f values, and only their top margins differ.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setLandScape() {
		super.setLandScape();

		// 设置背景
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_h"));
		// logo
		 su.setViewLayoutParams(eff_logo, 0.1953125f, 92 / 288f);
		// 账号登录
		su.setViewLayoutParams(eff_account_login, 0.7984375f, 0.1f);
		// 游客登录
		su.setViewLayoutParams(eff_guest_login_layout, 0.7984375f, 0.1f);
		// fb登录
		su.setViewLayoutParams(eff_fb_login_layout, 0.7984375f, 0.1f);
		// 或者这图
		su.setViewLayoutWidth(eff_or, 0.740625f);

		// 设置间距
		// logo
		su.setViewLayoutMagin(eff_logo, 20/288f, su.Top);
		// 账号登录
		su.setViewLayoutMagin(eff_account_login, 0.7416667f, su.Top);
		// 游客登录
		su.setViewLayoutMagin(eff_guest_login_layout,120/288f, su.Top );
		// fb登录
		su.setViewLayoutMagin(eff_fb_login_layout, 152 / 288f, su.Top);
		// 或者这图
		su.setViewLayoutMagin(eff_or, 16 / 288f, su.Top);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView#requestSuccess(com
	 * .velrito.core.Form)
	 */
	@Override
	public void requestSuccess(Form form) {
		// 获取
		Map<String, Object> map = form.getData();
		// 获取状态码
		int code = Integer.valueOf(map.get("code").toString());

		// Both 1000 and 10000 are treated as success. Every other code falls to the error branch,
		// which dismisses the loading dialog first.
		if (code == 1000 || code == 10000) {
			// 获取用户信息
			VelritoUser user = (VelritoUser) map.get("userinfo");

			// A user in state "1" goes through the extra guest-record checks below before the
			// login is saved. Any other state is saved immediately.
			if ("1".equals(user.getState())) {
				// 获取当前游客登录的机器码
				String machineId = VelritoSDKUtil.getMachineCode(this);
				if ("".equals(machineId)) {
					showToast(getResString("velrito_guest_record_machineid_null"));
					return;
				}
				// 记录文件不存在或游戏名不一致时调用游客登录记录
				if (!FileUtil.isFileExist(filePath, "velrito_uid_recovery.png")
						|| !getResString("game_name").equals(getGameName())) {
					guestRecordAction.setVelritoUser(user);
					guestRecordAction.setLoginType(loginType);
					guestRecordAction.getGuestLoginRecord(user.getLoginId(),
							machineId);
					// Returns without saving the user or finishing, so this screen stays open
					// while the record request runs.
					return;
				}

			}
			// 保存用户信息
			VelritoBasePlatform.getInstance().saveLoginInfo(this, user, false,
					loginType);
			// Reached only after saveLoginInfo, so the screen closes only once the user has been
			// stored.
			finish();
		} else {
			// 隐藏dialog
			disLoading();

			// 按请求类型提示错误
			if (form.getRequestType() == 6) {
				// Request type 6 maps codes 1004 to 1006 to velrito_partner_* messages. Other
				// codes show the generic text with the code appended.
				if (code == 1004)
					showToast(getResString("velrito_partner_1004"));
				else if (code == 1005)
					showToast(getResString("velrito_partner_1005"));
				else if (code == 1006)
					showToast(getResString("velrito_partner_1006"));

				else
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
			} else if (form.getRequestType() == 1 || form.getRequestType() == 3)
			{
				if (code == 1004)
					showToast(getResString("velrito_login_1004"));
				else if (code == 1005)
					showToast(getResString("velrito_login_1005"));
				else if (code == 1006)
					showToast(getResString("velrito_login_1006"));
				else if (code == 1007)
					showToast(getResString("velrito_login_1007"));
				else
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
			} else {
				// For any request type other than 1, 3 or 6, only 10001 gets its own message. For
				// example, code 10002 shows the fail-login text, the error-code label and then
				// "10002".
				if (code == 10001)
					showToast(getResString("velrito_login_params_error"));
				else if (code == 10002)
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}

			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView#requestFail(com
	 * .velrito.core.Form)
	 */
	@Override
	public void requestFail(Form form) {
		// 游客登录记录失败时，登录照常进行
		if (form.getRequestType() != 22) {
			// Every request type except 22 dismisses the loading dialog and shows the
			// network-failure text. For type 22 the dialog stays up and no message appears.
			disLoading();
			showToast(getResString("velrito_network_fail"));
		}
	}

	@Override
	public void onClick(View v) {
		// 游客登录
		if (v == eff_guest_login_layout) {
			guestLogin();
		}
		// fb登录
		else if (v == eff_fb_login_layout) {
			fbLogin();
		}
		// 账号登录
		else if (v == eff_account_login) {
			// Forwards loginType and finishes this screen, so the account screen replaces it. The
			// privacy page below instead opens on top of it.
			Intent intent = new Intent();
			intent.putExtra("logintype", loginType);
			intent.setClass(this, VelritoAccountLoginActivity.class);
			startActivity(intent);
			finish();

		} else if (v == eff_privacy_page) {
			Intent intent = new Intent(this, VelritoPrivatcyPageActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 游客登录
	 */
	private void guestLogin() {
		// 获取机器码
		final String guestCode = VelritoSDKUtil.getMachineCode(this);
		// A missing machine code stops guest login before any network or bind check.
		if (guestCode == null || guestCode.equals("")) {
			showToast(getResString("velrito_get_mac_fail"));
			return;
		}
		// 检测网络
		if (!VelritoSDKUtil.checkNetworkState(this)) {

			showAlertDialog();
			return;
		}
		// 测试是否绑定账号
		if (isBind()) {
			// A bound device is steered to the account screen instead of logging in as a guest.
			// The dialog's button opens that screen with the bound name.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResString("eff_find_back_have_account"))
					.setMessage(getResString("eff_find_back_for_safe"))
					.setPositiveButton(getResString("velrito_retry"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// getBindAccount calls disLoading before it returns, so this
									// loading dialog is closed again before the account screen
									// starts.
									showLoading();
									focusPass(getBindAccount());
								}
							}).show();
		} else {
			// A stored time of 0 means the user has never confirmed. Example: a confirmation made
			// 2 days ago gives 172,800,000 ms, which is under 259,200,000, so login runs directly.
			// After 4 days the dialog appears again.
			long lastTime = getLoginTime();
			// 上次确认时间在有效期内则直接登录
			if (lastTime != 0) {

				if (System.currentTimeMillis() - lastTime < timeDistance()) {
					showLoading();
					guestAction.guestLogin(guestCode);
					return;
				}

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResString("eff_find_back_dialog_title"))
					.setMessage(getResString("eff_find_back_dialog_message"))
					.setPositiveButton(getResString("velrito_retry"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only a confirmation through the dialog resets the window.
									// Direct logins inside the window do not extend it.
									saveCurrentTime();
									showLoading();
									guestAction.guestLogin(guestCode);
								}
							}).show();

		}

	}

	/**
	 * Marks the account screen as opened for a bound name. This screen is not finished and stays
	 * underneath.
	 */
	private void focusPass(String uname) {
		Intent intent = new Intent(this, VelritoAccountLoginActivity.class);
		intent.putExtra("isBinded", true);
		intent.putExtra("bindedName", uname);
		startActivity(intent);
	}

	/**
	 * Reconciles the preference flag with the file copy. If the preference is false and the file
	 * exists, a stored "true" promotes the flag and writes it back to preferences. If the file is
	 * missing, the current flag is written as "true" or "false". Read or write errors are printed
	 * and leave the flag unchanged.
	 */
	private boolean isBind() {
		boolean isBind = VelritoBasePlatform.getInstance().isBind(this);
		boolean fileExist = FileUtil.isFileExist(filePath,
				"isBindState_file.db");
		if (!isBind && fileExist) {
			// Without an SD card the existing file is not read, and the preference value is
			// returned as is.
			if (FileUtil.isSdCardAvailable()) {
				try {
					String success = FileUtil.readFile(filePath,
							"isBindState_file.db");
					if ("true".equals(success)) {
						isBind = true;
						VelritoBasePlatform.getInstance().setIsBindState(this,
								isBind);

					}
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		} else {
			if (!fileExist) {
				try {
					FileUtil.writeFile(
							filePath,
							"isBindState_file.db",
							isBind + "");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return isBind;

	}

	/**
	 * Applies the same preference-and-file reconciliation to the bound account name. It also makes
	 * sure the account image exists, and it always calls disLoading before returning.
	 */
	private String getBindAccount() {
		String account = VelritoBasePlatform.getInstance().getBindAccount(this);
		boolean isFileExist = FileUtil.isFileExist(filePath,
				"bindAccount_file.db");
		try {
			if ("".equals(account) && isFileExist) {

				account = FileUtil.readFile(filePath,
						"bindAccount_file.db");
				// A null read becomes "", so the empty checks below and the caller always get a
				// non-null name.
				if (account == null)
					account = "";

				if (!"".equals(account))
					VelritoBasePlatform.getInstance().setBindAccount(this,
							account);
			} else {
				if (!isFileExist)
					FileUtil.writeFile(filePath,
							"bindAccount_file.db",
							account);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any file error discards the account, even one already read from preferences, and
			// returns "".
			account = "";
		}
		// Example: for account "abc" the code checks for velrito_abc.png and, if it is missing,
		// renders and saves it again from the drawable.
		if (!"".equals(account)
				&& !FileUtil.isFileExist(filePath, "velrito_" + account
						+ ".png")) {
			Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),
					getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
			String success = VelritoBitmapUtil.saveVelritoCountBitmap(this, srcBitmap,
					account);
			VelritoLog.e("VelritoLoginAcitvity", "save account again is success:"
					+ success);
		}
		disLoading();
		return account;

	}

	private long getLoginTime() {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// Returns 0 when guest login has never been confirmed, and guestLogin treats 0 as "ask
		// again".
		return sp.getLong("guest_login_time", 0);

	}

	// 3天的毫秒时间
	private long timeDistance() {

		// 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms. The long literal keeps the product in long
		// arithmetic.
		return 1000l * 60 * 60 * 24 * 3;

	}

	private void saveCurrentTime() {
		long time = System.currentTimeMillis();
		SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
		// commit writes synchronously, so the time is stored before the guest login request
		// starts.
		sp.edit().putLong("guest_login_time", time).commit();
	}

	private String getGameName() {
		String gameName = "";
		try {
			if (!FileUtil.isSdCardAvailable())
				return gameName;

			if (!FileUtil.isFileExist(filePath,
					"game_name_file.db"))
				return gameName;

			gameName = FileUtil.readFile(filePath,
					"game_name_file.db");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return gameName;
	}

	// 公开隐藏菊花方法
	public void myDisLoading() {
		disLoading();
	}

	// fb登录
	// ActionButton登录回调
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private UiLifecycleHelper uiHelper;

	/**
	 * Reuses the tracked session when it is still usable. Otherwise it builds a new active session
	 * from the "app_id" string resource before opening.
	 */
	private void fbLogin() {

		if (sessionTracker == null) {
			sessionTracker = new SessionTracker(this, callback, null, false);
		}

		currentSession = sessionTracker.getSession();
		if (currentSession == null || currentSession.getState().isClosed()) {
			sessionTracker.setSession(null);
			Session session = new Session.Builder(this).setApplicationId(
					getString(getResources().getIdentifier("app_id", "string",
							getPackageName()))).build();
			Session.setActiveSession(session);
			currentSession = session;
		}

		PackageInfo packageInfo = null;
		try {
			// A failed lookup leaves packageInfo null. That selects web login without single
			// sign-on, while an installed package allows single sign-on with fallback.
			packageInfo = getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (!currentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				openRequest.setPermissions(fbPermissions);
				if (packageInfo == null)
					openRequest
							.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				else
					openRequest
							.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				currentSession.openForPublish(openRequest);
			}
		} else {
			fb_request = null;
			// An already open session skips the login UI and goes straight to the me-request, with
			// the guard cleared first.
			onSessionStateChange(currentSession, currentSession.getState(), null);
		}

	}

	/**
	 * FBbutton result back
	 * 
	 * @param session
	 * @param state
	 * @param exception
	 */

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// 判断回调
		if (state.isOpened()) {
			// Only the opened state acts. Closing, failed or transitional states are ignored here.
			if (fb_request == null) {
				loginRequest = "fblogin";
				fb_request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// A null user or a blank id shows a fixed English toast and stops
								// without calling the partner login.
								if (user != null) {

									if (user.getId() != null
											&& !user.getId().trim().equals("")) {
										showLoading();
										// The result of this partner login arrives in
										// requestSuccess or requestFail like the other login
										// paths.
										partyAction.partyLogin(user.getId(),
												"GET/allGame/fblogin.do",
												"fb");
									} else {
										showToast("facebook GraphUser is null.");
									}
								} else {
									showToast("facebook GraphUser is null.");
								}

							}
						});
				fb_request.executeAsync();
			}

		}

	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning before super means the activity never handles the back key, so this screen
		// stays until a login finishes it or the account screen replaces it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

}
