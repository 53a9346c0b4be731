/*
 * Customer-service hub screen offering phone, online and case-submission support. onCreate reads
 * the user, server and role name from the launching Intent and, when the user's state is "1", asks
 * popBindAction for a bind pop-up. requestSuccess and requestFail route replies by request type:
 * 20 for the phone list and 26 for the bind check. Tapping the phone row fetches the list through
 * action, which ends in either a tappable dialog (showPhoneList, then onItemClick) or a plain-text
 * alert (showNoPhone) when no IMEI is available. The online and case rows store a VelritoCSUser on
 * the platform singleton and open their own screens, while setVertical and setLandScape size every
 * view from the screen dimensions.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 客服中心
 */
@ContentViewInject(defType = "layout", name = "velrito_cs_index")
public class VelritoCsCenterActivity extends VelritoBaseView implements
		AdapterView.OnItemClickListener {

	@ViewInject(defType = "id", name = "eff_top")
	private RelativeLayout top;
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	// 客服中心
	@ViewInject(name = "eff_cs_center_title")
	private TextView title;
	@ViewInject(name = "eff_cs_phone", onClick = "onClick")
	private RelativeLayout csPhone;
	@ViewInject(name = "eff_cs_online", onClick = "onClick")
	private RelativeLayout csOnline;
	@ViewInject(name = "eff_cs_case", onClick = "onClick")
	private RelativeLayout csCase;
	@ViewInject(name = "eff_cs_logo")
	private ImageView csLogo;
	@ViewInject(name = "eff_cs_phone_image")
	private ImageView phoneImage;
	@ViewInject(name = "eff_cs_online_image")
	private ImageView onlineImage;
	@ViewInject(name = "eff_cs_case_image")
	private ImageView caseImage;

	@ViewInject(name = "eff_cs_phone_text")
	private TextView phoneText;
	@ViewInject(name = "eff_cs_phone_right")
	private ImageView phoneRightImage;
	@ViewInject(name = "eff_cs_phone_line")
	private TextView phoneLine;
	@ViewInject(name = "eff_cs_online_text")
	private TextView onlineText;
	@ViewInject(name = "eff_cs_online_right")
	private ImageView onlineRightImage;
	@ViewInject(name = "eff_cs_online_line")
	private TextView onlineLine;

	@ViewInject(name = "eff_cs_case_text")
	private TextView caseText;
	@ViewInject(name = "eff_cs_case_right")
	private ImageView caseRightImage;
	@ViewInject(name = "eff_cs_case_line")
	private TextView caseLine;
	/**
	 * Fetches the phone list; its reply is handled in requestSuccess as request type 20.
	 */
	@ActionInject
	private VelritoCsPhoneAction action;
	/**
	 * Phone entries from the last successful type 20 reply; showPhoneList appends a cancel row to
	 * this same object, so positions in onItemClick line up with the dialog's rows.
	 */
	private ArrayList<VelritoCsPhoneInfo> list;
	// 客服电话列表对话框
	private Dialog dialog;
	// 用户信息
	private VelritoUser user;
	// 服务器信息
	private VelritoServerInfo server;
	// 角色名称
	private String roleName;
	/**
	 * Checks whether to show the bind pop-up; its reply arrives in requestSuccess or requestFail
	 * as request type 26.
	 */
	@ActionInject
	private VelritoPopBindAction popBindAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// user and server from these extras are dereferenced directly here and in onClick, so the
		// launching Intent has to supply both.
		Intent intent = getIntent();
		user = intent
				.getParcelableExtra("userinfo");
		server = intent
				.getParcelableExtra("serverinfo");
		roleName = intent.getStringExtra("rolename");
		// Only a user whose state is "1" triggers the bind check; the loading indicator stays up
		// until requestSuccess or requestFail calls disLoading.
		if ("1".equals(user.getState())) {
			showLoading();
			popBindAction.getPopUpBind(user.getLoginId(), server.getServerid(),
					VelritoConstant.GAME_CODE);// 请求弹窗活动
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Only a successful type 20 reply reaches the phone-list branch; every other reply falls
		// to the else branch, where a type 26 reply is checked whether or not isSuccess is true.
		if (form.isSuccess() && form.getRequestType() == 20) {
			// 获取电话列表
			if (form.getData() != null) {
				if (form.getData().get("cslist") != null) {
					list = (ArrayList<VelritoCsPhoneInfo>) form.getData().get("cslist");
					String imei = VelritoSDKUtil.getIMEI(VelritoCsCenterActivity.this);
					// An empty or null IMEI is taken to mean the device cannot dial, so the
					// numbers are shown as text instead of a tappable list.
					if (imei == null || "".equals(imei)) {
						// 无法拨号时以文字显示电话列表
						showNoPhone(list);
						return;
					}
					showPhoneList(list);
				}
			}
		} else {
			// status is read through toString and Integer.valueOf, so it must be present and
			// numeric; only the value 1 starts the guest-binding flow with "cs_bind_type" and the
			// platform's bind listener, after which this screen closes.
			if (form.getRequestType() == 26) {
				// 弹窗绑定
				if (Integer.valueOf(form.getData().get("status").toString()) == 1) {
					VelritoBasePlatform.getInstance().velritoBindGuestUser(this,
							roleName, null,
							VelritoBasePlatform.getInstance().getBindListener(),
							user, server, "cs_bind_type");
					finish();
				}
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
		// A failed bind check closes the screen, while a failed phone-list request leaves the user
		// here with only the toast.
		if (form.getRequestType() == 26) {
			finish();
		}
	}

	public void onClick(View v) {
		// Back is handled before the network check so the screen can be left while offline.
		if (v == eff_back) {
			finish();
			return;
		}
		if (!VelritoSDKUtil.checkNetworkState(this)) {// 检查网络状态
			showAlertDialog();
			return;
		}
		// Each tap fetches a fresh list that replaces the list field; the spinner shown here is
		// cleared by disLoading in requestSuccess or requestFail.
		if (v == csPhone) {
			// 电话客服
			showLoading();
			action.getCsPhone();
		}
		// The VelritoCSUser is built from the current user, server and role name and stored on the
		// platform singleton before startActivity; the user also travels in the Intent as
		// userinfo.
		if (v == csOnline) {
			// 在线客服
			VelritoCSUser csuser = new VelritoCSUser(user.getLoginId(),
					user.getSessionid(), server.getName(), roleName,
					getResString("game_name"), VelritoConstant.GAME_CODE,
					server.getServerid());
			VelritoBasePlatform.getInstance().setCsuser(csuser);
			Intent intent = new Intent(this, VelritoOnlineCSActivity.class);
			intent.putExtra("userinfo", user);
			startActivity(intent);
		}
		// Same setup as the online path, differing only in the screen that is started.
		if (v == csCase) {
			// 提交问题
			VelritoCSUser csuser = new VelritoCSUser(user.getLoginId(),
					user.getSessionid(), server.getName(), roleName,
					getResString("game_name"), VelritoConstant.GAME_CODE,
					server.getServerid());
			VelritoBasePlatform.getInstance().setCsuser(csuser);
			Intent intent = new Intent(this, VelritoCsCaseActivity.class);
			intent.putExtra("userinfo", user);
			startActivity(intent);
		}
	}

	@Override
	public void init() {
		super.init();
		// Hides the phone row at start-up; onClick still handles it if the row is made visible.
		csPhone.setVisibility(View.GONE);
	}

	@Override
	public void setVertical() {
		super.setVertical();
		// Portrait layout: sizes are given as fractions of the screen or as pixel ratios of a
		// 720-wide design.
		eff_layout_root.setBackground(ResLoader.getDrawable(
				VelritoCsCenterActivity.this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, su.Top);
		su.setViewLayoutMagin(eff_back, 0.055555556f, su.Right);
		su.setViewLayoutMagin(title, 0.03125f, su.Top);

		su.setViewLayoutMagin(csLogo, 0.03125f, su.Top);
		su.setViewLayoutMagin(csPhone, 0.0546875f, su.Top);
		su.setViewLayoutMagin(csOnline, 0.027777778f, su.Top);
		su.setViewLayoutMagin(csCase, 0.027777778f, su.Top);

		// Multiplying before dividing keeps the ratio's precision; on a 720 px wide screen the
		// logo becomes 680 by 200 (720*5780/20808 = 200).
		su.setViewLayoutParams(csLogo, su.getScreenWidth(this) * 680
				/ 720, su.getScreenWidth(this) * 5780 / 20808);
		csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo"));
		su.setViewLayoutParams(csPhone,
				su.getScreenWidth(this) * 680 / 720,
				su.getScreenWidth(this) * 100 / 720);
		su.setViewLayoutParams(csOnline,
				su.getScreenWidth(this) * 680 / 720,
				su.getScreenWidth(this) * 100 / 720);
		su.setViewLayoutParams(csCase,
				su.getScreenWidth(this) * 680 / 720,
				su.getScreenWidth(this) * 100 / 720);
		su.setViewLayoutParams(phoneImage,
				su.getScreenWidth(this) * 85 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(onlineImage,
				su.getScreenWidth(this) * 85 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(caseImage,
				su.getScreenWidth(this) * 85 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(phoneText,
				su.getScreenWidth(this) * 450 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 620
				/ 720, 2);
		su.setViewLayoutParams(onlineText,
				su.getScreenWidth(this) * 450 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 620
				/ 720, 2);
		su.setViewLayoutParams(caseText,
				su.getScreenWidth(this) * 450 / 720,
				su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 620
				/ 720, 2);

		// Text sizes scale with screen width in pixels: at 720 px the title is 50 px and the row
		// labels 35 px.
		float userTextSize = 0.06944445f * su.getScreenWidth();
		float textSize = 0.048611112f * su.getScreenWidth();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTextSize);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		// Landscape layout uses the horizontal background and logo and scales against a 1280 by
		// 720 design.
		eff_layout_root.setBackground(ResLoader.getDrawable(
				VelritoCsCenterActivity.this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutMagin(eff_logo, 0.020833334f, su.Top);
		su.setViewLayoutMagin(eff_back, 0.1f, su.Right);
		su.setViewLayoutMagin(title, 0.041666668f, su.Top);
		// These fractional row sizes are set again in pixels further down, and those later calls
		// run last.
		su.setViewLayoutParams(csPhone, 0.8125f, 0.11666667f);
		su.setViewLayoutParams(csOnline, 0.8125f, 0.11666667f);
		su.setViewLayoutParams(csCase, 0.8125f, 0.11666667f);
		su.setViewLayoutMagin(csLogo, 0.0234375f, su.Top);
		csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo_lan"));
		su.setViewLayoutMagin(csPhone, 0.0546875f, su.Top);
		su.setViewLayoutMagin(csOnline, 0.027777778f, su.Top);
		su.setViewLayoutMagin(csCase, 0.027777778f, su.Top);
		// The logo is sized from screen height alone: at 720 px high it is 720*13/72 = 130 px tall
		// and about 949 px wide.
		su.setViewLayoutParams(csLogo,
				su.getScreenHeight(this) * 443 / 336,
				su.getScreenHeight(this) * 13 / 72);
		// At 1280 by 720 each row is 1040 by 80, icons 60 square and dividers 1000 by 2; the phone
		// label is 75 px tall while the other two are 85.
		su.setViewLayoutParams(csPhone,
				su.getScreenWidth(this) * 1040 / 1280,
				su.getScreenHeight(this) * 80 / 720);
		su.setViewLayoutParams(csOnline,
				su.getScreenWidth(this) * 1040 / 1280,
				su.getScreenHeight(this) * 80 / 720);
		su.setViewLayoutParams(csCase,
				su.getScreenWidth(this) * 1040 / 1280,
				su.getScreenHeight(this) * 80 / 720);
		su.setViewLayoutParams(phoneImage,
				su.getScreenHeight(this) * 60 / 720,
				su.getScreenHeight(this) * 60 / 720);
		su.setViewLayoutParams(onlineImage,
				su.getScreenHeight(this) * 60 / 720,
				su.getScreenHeight(this) * 60 / 720);
		su.setViewLayoutParams(caseImage,
				su.getScreenHeight(this) * 60 / 720,
				su.getScreenHeight(this) * 60 / 720);
		su.setViewLayoutParams(phoneText,
				su.getScreenWidth(this) * 600 / 1280,
				su.getScreenHeight(this) * 75 / 720);
		su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 1000
				/ 1280, 2);
		su.setViewLayoutParams(onlineText,
				su.getScreenWidth(this) * 600 / 1280,
				su.getScreenHeight(this) * 85 / 720);
		su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 1000
				/ 1280, 2);
		su.setViewLayoutParams(caseText,
				su.getScreenWidth(this) * 600 / 1280,
				su.getScreenHeight(this) * 85 / 720);
		su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 1000
				/ 1280, 2);

		// Text sizes follow screen height here: at 720 px the title is 50 px and the labels 25 px.
		float userTextSize = 0.06944445f * su.getScreenHeight();
		float textSize = 0.034722224f * su.getScreenHeight();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTextSize);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	}

	/**
	 * 客服电话列表
	 * 
	 * @param list
	 */
	public void showPhoneList(ArrayList<VelritoCsPhoneInfo> list) {
		// A new dialog is built on each call and replaces the field that onItemClick dismisses.
		dialog = new Dialog(VelritoCsCenterActivity.this,
				getVelritoResId("CustomProgressDialog", "style"));
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(
				getVelritoResId("velrito_cs_phone", "layout"), null); // 得到加载view
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent); // 设置透明背景
		dialog.setContentView(view);
		// Outside touches don't close the dialog; the cancel row dismisses it through onItemClick.
		dialog.setCanceledOnTouchOutside(false);
		ListView phoneView = (ListView) view
				.findViewById(getVelritoResId("eff_cs_phone_list", "id"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		phoneView.setLayoutParams(lp);
		// A cancel entry with an empty number is appended; onItemClick treats an empty number as
		// the signal to dismiss rather than dial.
		VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
		info.setArea(getResString("velrito_canel"));
		info.setPhoneNumner("");
		list.add(info);
		VelritoCsPhoneAdapter adapter = new VelritoCsPhoneAdapter(this,
				su.getScreenHeight(), su.getScreenWidth(), list);
		phoneView.setAdapter(adapter);
		phoneView.setOnItemClickListener(this);
		phoneView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * 无法拨号时以文字显示电话列表
	 * 
	 * @param list
	 *            客服列表
	 */
	public void showNoPhone(ArrayList<VelritoCsPhoneInfo> list) {
		// Builds one "area:number" line per entry, so area A with number 123 gives "A:123\n"; an
		// empty list yields an empty string.
		StringBuffer s = new StringBuffer();
		for (VelritoCsPhoneInfo i : list) {
			s.append(i.getArea());
			s.append(":");
			s.append(i.getPhoneNumner());
			s.append("\n");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				VelritoCsCenterActivity.this);
		builder.setTitle(getResString("velrito_hint"));
		// The joined lines are formatted into the eff_no_phone resource text.
		builder.setMessage(String.format(
				getResString("eff_no_phone"), s.toString()));
		builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		// The button only calls dissAlertDialog, so this screen stays open.
		builder.setNegativeButton(getResString("velrito_retry"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dissAlertDialog();
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the list field directly, which matches the rows because the adapter was
		// built on that same list.
		String number = list.get(position).getPhoneNumner();
		if (!"".equals(number)) {
			// A non-empty number starts ACTION_CALL, which needs the CALL_PHONE permission; the
			// dialog stays open after dialing.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ number));
			startActivity(intent);
		} else {
			dialog.dismiss();
		}
	}
}
