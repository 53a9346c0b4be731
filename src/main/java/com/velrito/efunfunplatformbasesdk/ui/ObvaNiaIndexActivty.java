/*
 * Shows the payment-method screen for one user, server and role, all read from the launching
 * intent in init. onCreate checks the network and then takes one of two request paths. Guests
 * (state "1") first get a bind check. Other users get a session check and a pay-list request
 * together. requestSuccess and requestFail dispatch on the request type of each reply, and a
 * successful pay-list reply fills payEntryList and the ListView adapter. A list item click builds
 * a payment URL and opens VelritoWebPayActivity, and the Google option opens
 * VelritoGooglePayActivity with the same user, server and role values.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGetPayListAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.ObvaNiaItemAdapter;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 支付列表界面
 */
@ContentViewInject(defType = "layout", name = "velrito_pay_root")
public class ObvaNiaIndexActivty extends VelritoBaseView implements
		AdapterView.OnItemClickListener {

	/**
	 * Views are injected by resource name; eff_back and the Google layout send clicks to onClick,
	 * and the list sends item clicks to onItemClick.
	 */
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_pay_role")
	private TextView roleView;
	@ViewInject(name = "eff_pay_server")
	private TextView serverView;
	@ViewInject(name = "eff_pay_index_title")
	private TextView title;
	@ViewInject(defType = "id", itemClick = "onItemClick", name = "eff_pay_list")
	private ListView list;
	@ViewInject(defType = "id", name = "eff_pay_role_layout")
	private LinearLayout role_serverLayout;
	@ViewInject(defType = "id", name = "eff_pay_list_root")
	private RelativeLayout listLayout;
	@ViewInject(defType = "id", name = "eff_paylist_loading")
	private ProgressBar listLoading;
	@ViewInject(defType = "id", name = "eff_pay_google", onClick = "onClick")
	private LinearLayout googlePlayLayout;
	@ViewInject(defType = "id", name = "eff_google_logo")
	private ImageView googleLogo;
	@ViewInject(name = "eff_google_text")
	private TextView googleText;

	/** 请求支付列表Action */
	@ActionInject
	private VelritoGetPayListAction payListaction;
	/** 检测SessionAction */
	@ActionInject
	private VelritoCheckSessionAction checkSessionAction;
	/** 检测用户是否是游客方法 */
	@ActionInject
	private VelritoPopBindAction bindAction;

	/** 支付方式实体 */
	private List<ObvaNiaEntry> payEntryList;
	/** 服务器信息实体 */
	private VelritoServerInfo server;
	/** 用户信息实体 */
	private VelritoUser user;
	/** 支付列表适配器 */
	private ObvaNiaItemAdapter newPayAdapter;

	/** 角色名称 */
	private String roleName = "";
	/** 角色id */
	private String roleId = "";

	/**
	 * Reads user and server, which are assigned only in init, so init must already have run when
	 * this body executes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the screen shows a toast and closes before any request is made.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showToast(getResString("velrito_email_net_not_use"));
			this.finish();
		} else {
			showLoading();
			// For a guest only the bind check is sent here; the pay list is requested later from
			// requestSuccess, once the bind reply (type 26) says the user is not a guest.
			if (user.getState().equals("1")) {
				bindAction.getPopUpBind(user.getLoginId(), server.getServerid(),
						VelritoConstant.GAME_CODE);
			} else {
				// The session check and pay-list request are sent together, and their replies are
				// handled independently in requestSuccess.
				checkSessionAction.checkSession(user);
				payListaction
						.getPayList(
								VelritoSDKUtil.checkNetworkType(this),
								user.getLoginId(), server.getServerid());
				listLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void requestSuccess(Form form) {
		// The loading dialog is dismissed for every reply type before dispatching.
		disLoading();
		// 9: session check, 13: pay list, 26: guest bind check
		if (form.getRequestType() == 9) {
			String code = (String) form.getData().get("code");
			// Any code other than "1000", including a missing code, opens the login page; this
			// screen stays open behind it.
			if (!"1000".equals(code)) {
				toLogingPage("switchaccount");
			}
		} else if (form.getRequestType() == 13) {
			listLoading.setVisibility(View.GONE);
			Map<String, Object> resultMap = form.getData();
			String code = (String) resultMap.get("code");
			VelritoLog.e("tag", "code = " + code);
			// Only "91000" shows the list area. If that reply carries an empty or missing item
			// list, the area is shown but no adapter is set here.
			if ("91000".equals(code)) {
				listLayout.setVisibility(View.VISIBLE);
				payEntryList = (List<ObvaNiaEntry>) resultMap.get("payitem");
				if (payEntryList != null && payEntryList.size() > 0) {
					VelritoLog.e("tag", "payEntryList = " + payEntryList.size());
					list.setVisibility(View.VISIBLE);
					newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList,
							screenHeight, screenWidth);
					list.setAdapter(newPayAdapter);
					list.setOnItemClickListener(this);
					newPayAdapter.notifyDataSetChanged();
				}
			} else {
				listLayout.setVisibility(View.GONE);
			}
		} else if (form.getRequestType() == 26) {
			// The status is parsed from its string form, so a non-numeric value throws
			// NumberFormatException.
			int is_guest = Integer.valueOf(form.getData().get("status")
					.toString());
			// A guest (status 1) is sent to the bind flow with the "pay_bind_type" tag and this
			// screen closes. Any other status shows loading again and requests the pay list.
			if (is_guest == 1) {
				VelritoBasePlatform.getInstance().velritoBindGuestUser(this,
						roleName, roleId,
						VelritoBasePlatform.getInstance().getBindListener(),
						user, server, "pay_bind_type");
				this.finish();
			} else {
				showLoading();
				payListaction
						.getPayList(
								VelritoSDKUtil.checkNetworkType(this),
								user.getLoginId(), server.getServerid());
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// A failed pay-list request only hides the list, so the Google option stays usable. Any
		// other failed request shows a toast and closes the screen.
		if (form.getRequestType() == 13) {
			listLayout.setVisibility(View.GONE);
		} else {
			showToast(getResString("eff_no_network"));
			finish();
		}
	}

	/**
	 * Session过期，跳转到登陆界面
	 * 
	 * @param loginType
	 *            switchaccount
	 */
	private void toLogingPage(String loginType) {
		// The platform-wide flag is cleared before the login activity starts.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(this, VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);
	}

	@Override
	public void init() {
		// Extras read: "serverinfo", "role", "rid" and "userinfo". roleName and roleId become null
		// if the caller omits them.
		this.server = this.getIntent().getParcelableExtra(
				"serverinfo");
		this.roleName = this.getIntent().getStringExtra("role");
		this.roleId = getIntent().getStringExtra("rid");
		this.user = this.getIntent().getParcelableExtra(
				"userinfo");
		roleView.setVisibility(View.GONE);
		String isGoogleModule = VelritoSDKUtil.isGoogleModule(this);
		// Only the exact value "NO" hides the Google option; any other value leaves it visible.
		if ("NO".equals(isGoogleModule)) {
			googlePlayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes are fractions of the screen. For a 720 px high screen, title text is about 50 px, role
	 * and server text 30 px, and the divider 720/75 = 9 px (integer division). The Google row is
	 * 720/7 = 102 px high.
	 */
	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutMagin(eff_logo, 0.020833334f, su.Top);
		su.setViewLayoutMagin(eff_back, 0.1f, su.Right);
		su.setViewLayoutParams(title, 1.0f, 0.11666667f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());
		su.setViewLayoutParams(googlePlayLayout,
				su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 35 / 100,
				su.getScreenHeight() * 1 / 7);
		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, su.Top);
		list.setDividerHeight(su.getScreenHeight() / 75);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenHeight());
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.041666668f);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenHeight() * 0.041666668f);
		// Rebuilds the adapter from whatever payEntryList holds at this point so rows take the
		// current screen size; requestSuccess builds another adapter from screenHeight and
		// screenWidth when the list arrives.
		newPayAdapter = new ObvaNiaItemAdapter(ObvaNiaIndexActivty.this,
				payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();

	}

	/**
	 * Portrait layout scales text by screen width rather than height. A 720 px wide screen gives
	 * 50 px title text. On a 1280 px high screen the Google row is 1280*104/1280 = 104 px high.
	 */
	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, su.Top);
		su.setViewLayoutMagin(eff_back, 0.055555556f, su.Right);
		su.setViewLayoutParams(title, 1.0f, 0.065625f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());
		su.setViewLayoutParams(googlePlayLayout,
				su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 104
				/ 1280);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 45 / 100,
				su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, su.Top);
		list.setDividerHeight(su.getScreenHeight() / 75);
		// Only the portrait layout gives the Google row a top margin.
		su.setViewLayoutMagin(googlePlayLayout, 0.013333334f, su.Top);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenWidth());
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenWidth() * 0.041666668f);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				su.getScreenWidth() * 0.041666668f);
		newPayAdapter = new ObvaNiaItemAdapter(ObvaNiaIndexActivty.this,
				payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Back notifies the page-close listener with 1, closes the screen and consumes the event;
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VelritoBasePlatform.getInstance().getPageCloseListener()
					.onPageClosed(1);
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void onClick(View v) {
		// The two checks are independent, so a view that matches neither does nothing.
		if (v == eff_back) {
			VelritoBasePlatform.getInstance().getPageCloseListener()
					.onPageClosed(1);
			finish();
		}
		if (v == googlePlayLayout) {
			Intent intent = new Intent(this,
					VelritoGooglePayActivity.class);
			intent.putExtra("uid", user.getLoginId());
			intent.putExtra("sv", server.getServerid());
			intent.putExtra("gameCode", VelritoConstant.GAME_CODE);
			intent.putExtra("serverName", server.getName());
			intent.putExtra("roleName", roleName);
			intent.putExtra("rid", roleId);
			this.startActivity(intent);
			// Focus is removed after launching Google pay and given back in onResume when the user
			// returns.
			googlePlayLayout.setFocusable(false);
		}
	}

	/**
	 * Type 0 entries get a full query string appended; any other type opens its skip_url
	 * unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ObvaNiaEntry entry = payEntryList.get(position);
		String url;
		if (entry.getType() == 0) {
			if (entry.getSkip_url() == null || entry.getSkip_url().equals("")) {
				// The resource URL gets no separator added, so the parameters are joined directly
				// onto the resource value.
				url = getString(getVelritoResId("eff_newpay_weburl", "string"));
			} else {
				// A "?" is added unless one appears after the first character. For example, "pay"
				// becomes "pay?" and "pay?a=1" becomes "pay?a=1&".
				url = entry.getSkip_url()
						+ ((entry.getSkip_url().indexOf("?") > 0) ? "&" : "?");
			}
			String roleEnStr = "";
			String scEnStr = "";
			// Only the role name and server name are URL-encoded. If encoding fails, both stay
			// empty strings and the other values are still inserted raw.
			try {
				roleEnStr = URLEncoder.encode(roleName, "utf-8");
				scEnStr = URLEncoder.encode(server.getName(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String languageCode = VelritoSDKUtil.getLanguageCode();
			// ram gets a new Math.random value on each click, so repeated clicks produce different
			// URLs.
			url += "gameCode=" + VelritoConstant.GAME_CODE + "&glodCode="
					+ entry.getGold_code() + "&wireless="
					+ VelritoSDKUtil.checkNetworkType(this) + "&languageCode="
					+ languageCode + "&sessionID=" + user.getSessionid()
					+ "&uid=" + user.getLoginId() + "&sc="
					+ server.getServerid() + "&roleName=" + roleEnStr
					+ "&roleid=" + roleId + "&scName=" + scEnStr
					+ "&areaCode=" + entry.getAreacode() + "&ram="
					+ Math.random();

		} else {
			url = entry.getSkip_url();
		}
		Intent intent = new Intent(this, VelritoWebPayActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Gives the Google row back the focus removed when Google pay was launched.
	 */
	protected void onResume() {
		super.onResume();
		googlePlayLayout.setFocusable(true);
	}

}
