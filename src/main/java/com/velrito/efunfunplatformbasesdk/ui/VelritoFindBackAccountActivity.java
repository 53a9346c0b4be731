/*
 * Recovers a lost account on two swipeable pages, the official page and the trial-play page, which
 * VelritoFindBackBody builds and a ViewPager shows under two title tabs. Server replies arrive in
 * requestSuccess. Request type 8 turns a result code into a toast. Type 23 handles the trial-play
 * bind result: code 10000 runs a dialog, then saveUnameBitmap, then saveBindInfo, which stores the
 * bind state and opens the login screen. Codes 10007 and 10008 instead recover the stored name
 * through getBindAccount before going to login.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_findback_acount")
public class VelritoFindBackAccountActivity extends VelritoBaseView {
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(defType = "id", name = "eff_tv_official_findback", onClick = "onClick")
	private TextView officialTile;
	@ViewInject(defType = "id", name = "eff_tv_try_play_find_back", onClick = "onClick")
	private TextView tryPlayTitle;
	@ViewInject(defType = "id", name = "eff_vp_vPager")
	private ViewPager viewPage;
	@ViewInject(defType = "id", name = "eff_ly_findback_title")
	private LinearLayout titleLayout;
	@ActionInject
	private VelritoTryPlayFindbackAction tryPlayAction;
	@ActionInject
	private VelritoForgetPassAction officialAction;
	/**
	 * Pages in ViewPager position order: index 0 is the official page and index 1 is the
	 * trial-play page; MyAdapter reads this list directly.
	 */
	private List<View> views;
	private VelritoFindBackBody body;
	/**
	 * Mirrors the selected page (0 or 1); it is updated both by swipes in onPageSelected and by
	 * tab clicks in onClick.
	 */
	private int currentPage = 0;
	/**
	 * Per-game directory on external storage; getBindAccount reads and writes bindAccount_file.db
	 * and the account PNG here, and saveBindInfo rebuilds the same path itself.
	 */
	public final String filePath = FileUtil.getSdCardPath()+"/velrito/"+ VelritoConstant.GAME_CODE;
	
	@Override
	public void requestSuccess(Form form) {
		// The loading indicator is cleared before branching, so every reply type, including
		// unhandled ones, stops it.
		disLoading();
		// Type 8 looks the code up in getVelritoMsgMap; an unmapped code yields null and falls to
		// the generic failure toast. Code 9905 maps to the success text and also calls
		// body.holdSubmit().
		if(form.getRequestType()==8){
			String code=form.getData().get("code").toString();
			String message=getErrorMsg(code);
			if(message!=null){
				showToast(message);
				if("9905".equals(code)){
					body.holdSubmit();
				}
			}else{
				showToast(getResString("velrito_request_faile"));
			}
		}else if(form.getRequestType()==23){
			String code = form.getData().get("code").toString();
			String msg = form.getData().get("msg").toString();
			String title;
			// uname is final so both listeners can use it; the positive button and the cancel
			// listener both call saveUnameBitmap, so the name is saved however the dialog closes.
			if("10000".equals(code)){
				final String uname = form.getData().get("uname").toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResString("eff_find_back_dialog_title_10000"))
						.setMessage(getResString("eff_find_back_dialog_message_10000"))
						.setPositiveButton(getResString("velrito_retry"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveUnameBitmap(uname);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								saveUnameBitmap(uname);
							}
						})
						.show();					
			}else if("10008".equals(code) || "10007".equals(code)){
				if("10008".equals(code)){
					title = getResString("eff_find_back_code_10008");
				}else{
					title = getResString("eff_find_back_dialog_title_10007");
				}				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title)
						.setMessage(getResString("eff_find_back_dialog_message_10007"))
						.setPositiveButton(getResString("velrito_retry"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								gotoLoginPage(getBindAccount());
								dialog.dismiss();
								finish();
							}
						}).show();
			}else{
				if("10004".equals(code)){
					msg = getResString("eff_find_back_bind_fail")+","+getResString("velrito_error_code")+code;
				}else if("10009".equals(code)){
					msg = getResString("eff_find_back_code_10009");
				}else if("10006".equals(code) || "11111".equals(code)){
					msg = msg +","+getResString("velrito_error_code")+code;
				}
				showToast(msg);
			}
		}
	}

	/**
	 * Decodes a bundled drawable and passes it with uname to VelritoBitmapUtil; the returned
	 * string "has_exception" marks failure. On success saveBindInfo runs after the confirmation
	 * dialog closes, by button or by cancel. On failure it runs right after the toast, so binding
	 * never depends on the image being saved.
	 */
	private void saveUnameBitmap(final String uname) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("eff_guest_tryplay_findback_account_save", "drawable", getPackageName()));
		String result = VelritoBitmapUtil.saveVelritoCountBitmap(VelritoFindBackAccountActivity.this, bitmap, uname);
		if(!result.equals("has_exception")){
			AlertDialog.Builder builder = new AlertDialog.Builder(VelritoFindBackAccountActivity.this);
			builder.setPositiveButton(getResString("eff_find_back_picture_have_save"),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveBindInfo(uname);
					
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					saveBindInfo(uname);								
				}
			}).show();
		}else{
			showToast(getResString("eff_find_back_save_img_fail"));
			saveBindInfo(uname);
		}
	}

	private void saveBindInfo(final String uname) {
		// The platform is updated before the files, so the bind holds for this session even when
		// no SD card is present.
		VelritoBasePlatform.getInstance().setIsBindState(VelritoFindBackAccountActivity.this, true);
		VelritoBasePlatform.getInstance().setBindAccount(VelritoFindBackAccountActivity.this, uname);
		if(FileUtil.isSdCardAvailable()){
			String eff_filepath = FileUtil.getSdCardPath()+"/velrito/"+ VelritoConstant.GAME_CODE;
			String bindStateName = "isBindState_file.db";
			String accountName = "bindAccount_file.db";
			// The state file is written before the account file; if the first write throws, the
			// second is skipped. The IOException is only printed, so login still proceeds.
			try {
				FileUtil.writeFile(eff_filepath, bindStateName, "true");
				FileUtil.writeFile(eff_filepath, accountName, uname);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Login opens with the bound name and this screen finishes, so back navigation does not
		// return here.
		gotoLoginPage(uname);
		finish();
	}
	
	@Override
	public void requestFail(Form form) {
		// Any network failure shows one generic toast, whatever the request type.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	private String getErrorMsg(String code) {
		return getVelritoMsgMap().get(code);
	}

	/**
	 * Rebuilt on every lookup from string resources; codes 1001 and 1021 share the same text.
	 */
	private Map<String, String> getVelritoMsgMap() {
		Map<String, String> velritoForgetMap = new HashMap<String, String>();
		velritoForgetMap.put("1006", getResString("velrito_verify_fail"));
		velritoForgetMap.put("1001", getResString("velrito_email_err"));
		velritoForgetMap.put("1005", getResString("velrito_email_format"));
		velritoForgetMap.put("1022", getResString("velrito_email_notequals"));
		velritoForgetMap.put("1020", getResString("velrito_email_sendfail"));
		velritoForgetMap.put("1021", getResString("velrito_email_err"));
		velritoForgetMap.put("9905", getResString("velrito_email_suc"));
		return velritoForgetMap;
	}

	@Override
	public void init() {
		super.init();
		// A guest-check result of "NO" hides the official tab; onClick repeats the same check for
		// the trial-play tab.
		String guest = VelritoSDKUtil.isGuest(VelritoFindBackAccountActivity.this);
		if("NO".equals(guest)){
			officialTile.setVisibility(View.GONE);
		}
		views = new ArrayList<View>();
		body = new VelritoFindBackBody(this);
		body.setOfficialAction(officialAction);
		body.setTryPlayAction(tryPlayAction);
		// Insertion order fixes the page positions that onPageSelected and onClick test: 0 for
		// official, 1 for trial-play.
		views.add(body.getOfficial());
		views.add(body.getTryPlay());
		viewPage.setAdapter(new MyAdapter());
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				VelritoLog.i("FindBackAccount", "onPageSelected:" + position);
				// The selected tab gets white text and the blue background variant, and the other
				// tab gets the eff_findback color and the plain background.
				if (position == 0) {
					currentPage = 0;
					officialTile.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_white"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_findback"));
					officialTile.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official_blue"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play"));
				} else if (position == 1) {
					currentPage = 1;
					officialTile.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_findback"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_white"));
					officialTile.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play_blue"));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	public void onClick(View v) {
		// Views are compared by identity against the injected fields. The official tab always
		// switches to page 0; the trial-play tab switches to page 1 only when the guest check is
		// not "NO".
		if (v == eff_back) {
			this.finish();
		} else if(v == officialTile){
			viewPage.setCurrentItem(0);
			currentPage = 0;
		} else if (v == tryPlayTitle) {
			String guest = VelritoSDKUtil.isGuest(VelritoFindBackAccountActivity.this);
			if(!"NO".equals(guest)){
				viewPage.setCurrentItem(1);
				currentPage = 1;
			}
		}
	}
	
	private void gotoLoginPage(String uname){
		Intent intent = new Intent(VelritoFindBackAccountActivity.this,
				VelritoLoginActivity.class);
		// The login screen receives the recovered name under the extra key "findback_name".
		intent.putExtra("findback_name", uname);
		startActivity(intent);
	}
	 
	/**
	 * Serves the fixed pages in views. instantiateItem adds the page to viewPage and returns the
	 * page itself as the key, so isViewFromObject is a plain identity check.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPage.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	@Override
	public void setVertical() {
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375F);
		su.setViewLayoutParams(eff_logo, 0.3888889F, 0.0578125F);
		su.setViewLayoutMagin(eff_logo, 0.015625F, su.Top);
		su.setViewLayoutMagin(eff_back, 0.055555556F, su.Right);
		su.setViewLayoutParams(titleLayout, 0.8888889F, 0.0625F);
		officialTile.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.055555556F);
		tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.055555556F);
		su.setViewLayoutMagin(titleLayout, 0.097222224F, su.Top);
		body.setVertical(true);
		body.setVertical(false);
	}

	@Override
	public void setLandScape() {
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125F);
		su.setViewLayoutParams(eff_logo, 0.1828125F, 0.083333336F);
		su.setViewLayoutMagin(eff_logo, 0.020833334F, su.Top);
		su.setViewLayoutMagin(eff_back, 0.1F, su.Right);
		su.setViewLayoutParams(titleLayout, 0.7984375F, 0.11111111F);
		officialTile.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.03125F);
		tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.03125F);
		su.setViewLayoutMagin(titleLayout, 0.013888889F, su.Top);
		body.setLandScape(true);
		body.setLandScape(false);
	}

	/**
	 * The platform value is tried first. If it is empty and the file exists, the file is read,
	 * null becomes "", and a non-empty result is cached back into the platform. If the file is
	 * missing, the current value is written to it, even when empty. Any IOException resets the
	 * account to "".
	 */
	private String getBindAccount(){
		String account = VelritoBasePlatform.getInstance().getBindAccount(VelritoFindBackAccountActivity.this);
		String bindAccName = "bindAccount_file.db";
		boolean isFileExist = FileUtil.isFileExist(filePath, bindAccName);
		try {
			if("".equals(account) && isFileExist){
				account = FileUtil.readFile(filePath, bindAccName);
				if(account == null){
					account = "";
				}
				if(!"".equals(account)){
					VelritoBasePlatform.getInstance().setBindAccount(this, account);
				}
			}else{
				if(!isFileExist){
					FileUtil.writeFile(filePath, bindAccName, account);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			account = "";
		}
		// For a non-empty account, velrito_<account>.png is created from the bundled drawable if
		// absent; e.g. account "abc" checks velrito_abc.png in filePath.
		if(!"".equals(account)){
			boolean exitFile = FileUtil.isFileExist(filePath, "velrito_"+account+".png");
			if(!exitFile){
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
				VelritoBitmapUtil.saveVelritoCountBitmap(VelritoFindBackAccountActivity.this, bitmap, account);
			}
		}
		// getBindAccount also clears the loading indicator before returning.
		disLoading();
		return account;
	}
	
	/**
	 * Exposes the screen size fields that the base class holds, read as-is with no recomputation.
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
}
