/*
 * Splash screen that starts three analytics SDKs, asks the server for a language setting, checks
 * whether the installed build is out of date, and then either hands control to the game or shows
 * update and retry dialogs. Chartboost starts at once from onCreate, while AppsFlyer and AdWords
 * start two seconds later through a handler message. Both requests answer through requestSuccess
 * or requestFail, which tell them apart by request type. Several fields are shared across these
 * callbacks: initTime delays the version result, languageList (filled before the language request
 * is sent) limits which locales can be applied, versionInfo feeds every update dialog, and
 * isChartboost gates the lifecycle forwarding. The result reaches the game through the platform's
 * version listener (codes 200, 300 or 400) or, when no listener exists, by starting the activity
 * named in a string resource.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLanguageAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The layout is injected by resource name through the annotation, and the image field is filled
 * the same way by its id.
 */
@ContentViewInject(name = "velrito_logo_layout",defType = "layout")
public class VelritoAdAndVersionActivity extends VelritoBaseView {

	private static final String TAG = "VelritoAdAndVersionActivity";
public static String profileId ="YOUR_PROFILE_ID";

	@ActionInject
	VelritoCheckVersionAction action;

	/**
	 * Taken from the singleton at construction, then read again after initPlatform so the field
	 * holds whatever instance exists after initialisation.
	 */
	private VelritoBasePlatform mPlatform = VelritoBasePlatform.getInstance();
	
	@ActionInject
	VelritoLanguageAction languageAction;
	
	// 控件--------start---------------
	@ViewInject(defType = "id",name = "eff_first_bg")
	private ImageView image;
	// 控件--------end---------------

	private Handler handler = new Handler() {
		// The handler is created with the activity, so this runs on the main thread; only message
		// 0, sent by the delay thread in onCreate, does anything.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				onAdCount();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取开始检查的时间
		initTime = System.currentTimeMillis();
		
		// Sleeps two seconds off the main thread, then posts message 0 so AppsFlyer and AdWords
		// start later; if the sleep is interrupted the message is never sent and those two never
		// start.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2*1000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		// Runs before the network check, so Chartboost starts even when the offline branch below
		// returns early.
		onNativeCount();
		
		// 初始化插件平台
		mPlatform.initPlatform(this);
		mPlatform=VelritoBasePlatform.getInstance();
		
		// 检查当前网络状态
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			
			// When offline, neither the language list nor the version check is requested; the
			// dialog's retry button reruns only checkVersion, so the language request is not
			// repeated.
			showToast(getResString("velrito_no_network"));
			showUpdateExceptionDialog();
			return;
		}
		
		// 初始化语言
		initLanguageList();
		// 获取语言
		languageAction.getLanguageList(VelritoConstant.GAME_CODE);
		// 检查版本
		this.checkVersion();
	}
	
	/**
	 * @Title: onAdCount
	 * @Description: 前台类统计
	 */
	public void onAdCount() {
		initAppsFlyer();
		initAdmob();
	}
	
	/**
	 * @Title: onNativeCount
	 * @Description: 后台类统计
	 */
	public void onNativeCount() {
		initChartboost();
	}

	/**
	 * 初始化admob统计，只在onAdCount中调用
	 */
	public void initAdmob(){
		
		String admob_strings = null;
		try {
			// A missing or failing resource lookup is swallowed, leaving null, and nothing is
			// reported.
			admob_strings = getResString("velrito_admob_strings");
		} catch (Exception e) {
		}
		if(admob_strings!=null){
			// Needs exactly two colon-separated parts: "a:b" reports with "a" and "b", while "a"
			// or "a:b:c" reports nothing; the value "1.00" and the non-repeatable flag are fixed.
			String[]str = admob_strings.split(":");
			if(str!=null&&str.length==2){
				AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
						str[0], str[1], "1.00", false);
		}
			
		}
		
	}
	
	/**
	 * Becomes true only after Chartboost is started, and every lifecycle override below forwards
	 * to Chartboost only while it is set.
	 */
	private boolean isChartboost = false;
	/**
	 * 初始化chartboost统计，只在onNativeCount中调用
	 */
	private void initChartboost(){
		String chartboost_strings =null;
		try {
			chartboost_strings = getResString("velrito_chartboost_strings");
		} catch (Exception e) {
		}

		if(chartboost_strings!=null){
			String[]str = chartboost_strings.split(":");
			// The same two-part rule applies: "id:sig" starts Chartboost with str[0] and str[1];
			// any other shape leaves isChartboost false.
			if(str!=null&&str.length==2){
				isChartboost = true;
				Chartboost.startWithAppId(VelritoAdAndVersionActivity.this, str[0], str[1]);
			}
			
			
		}
		
	}
	
	private boolean isAppsFlyer = false;
	/**
	 * 初始化AppsFlyer统计，只在onAdCount中调用
	 */
	public void initAppsFlyer(){
		String isappsflyer = null;
		try {
			isappsflyer = getResString("velrito_isappsflyer");
		} catch (Exception e) {
		}
		
		// A missing resource (null) or "yes" in any letter case enables tracking; for example
		// "Yes" becomes "YES" and enables it, while "no" disables it.
		if(isappsflyer==null||("YES".equals(isappsflyer.toUpperCase()))){
			// 本游戏app的id
			String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
			AppsFlyerLib.getInstance().startTracking(getApplication(), DEV_KEY);
			AppsFlyerLib.getInstance().setDebugLog(true);
			AppsFlyerLib.getInstance().setCurrencyCode("USD");
		}
		
	}
	
		@Override
		public void onStart() {
			super.onStart();
			if(isChartboost){
				Chartboost.onStart(this);
			}
			
		}

		@Override
		public void onResume() {
			super.onResume();
			if(isChartboost){
				Chartboost.onResume(this);
			}
			
			
		}

		@Override
		public void onPause() {
			super.onPause();
			if(isChartboost){
				Chartboost.onPause(this);
			}
			
			
		}

		@Override
		public void onStop() {
			super.onStop();
			if(isChartboost){
				Chartboost.onStop(this);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if(isChartboost){
				Chartboost.onDestroy(this);
			}
		}

		@Override
		public void onBackPressed() {
			if(isChartboost){
				// When Chartboost reports that it handled the back press, the activity stays open;
				// otherwise normal back handling runs.
				if (!Chartboost.onBackPressed())
					super.onBackPressed();
			}else{
				 super.onBackPressed();
			}
		}

	@Override
	public void setVertical() {
		// Loads the named drawable as a bitmap and sets it as the image background; setLandScape
		// does the same with the other logo resource.
		Bitmap bitmap = VelritoSDKUtil.readBitMap(this,
				getVelritoResId("velrito_logo_su", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	@Override
	public void setLandScape() {
		Bitmap bitmap = VelritoSDKUtil.readBitMap(this,
				getVelritoResId("velrito_logo_heng", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	public void checkVersion() {
		PackageInfo pi;
		try {
			// The installed versionCode is sent as a string, so 14 is sent as "14".
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			action.checkVersion(VelritoConstant.GAME_CODE,
					"GET/Updol.do/getVersionInfo_appandroid",
					pi.versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			showUpdateExceptionDialog();
		}
	}

	public void goGameMain() {
		// 回调游戏层OnCheckVersionListener接口
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(
					200, true);
		}else{
			Intent intent = new Intent();
			intent.setClassName(this,
					getString(getVelritoResId("game_main", "string")));
			startActivity(intent);
		}
		// Runs in both branches, so this screen always closes once the game is reached.
		finish();
	}

	private long initTime;
	public String localtime;
	public String deviceid;
	public String MacA;
	private List<String> languageList;

	public void showUpdateExceptionDialog() {
		// Prevents showing a dialog on an activity that is already closing.
		if (isFinishing()) {
			return;
		}
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getResString("velrito_update_error_title"))
				.setMessage(getResString("velrito_update_error_content"))
				.setIcon(getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(getResString("velrito_update_retry"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								checkVersion();
							}
						})
				.setNegativeButton(getResString("velrito_update_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The activity is finished before the listener hears 300 and
								// false.
								finish();
								// 回调游戏层OnCheckVersionListener接口
								if (mPlatform.getVersionListener() != null) {
									mPlatform
											.getVersionListener()
											.onCheckVersionResult(
													300,
													false);
								}
							}
						}).create();
		alert.show();
	}

	@Override
	public void requestSuccess(final Form form) {
		Map<String, Object> map = form.getData();
		
		// Type 10 carries the version check result.
		if (form.getRequestType() == 10) {

			// 防止版本检查太快，关闭页面太快
			if (System.currentTimeMillis() - initTime < (2 * 1000)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initTime = 0;
						requestSuccess(form);
					}
				}, 2 * 1000);
				return;
			}

			// Only code 1000 is treated as a valid version answer; any other code shows the retry
			// dialog.
			if (Integer.valueOf(map.get("code").toString()) == 1000) {

				versionInfo = (VelritoVersionInfo) map.get("versionInfo");

				// isForce "2" goes straight into the game without comparing version numbers.
				if (versionInfo != null && "2".equals(versionInfo.getIsForce())) {
					// 无需更新，直接进入游戏
					goGameMain();

				} else if (versionInfo == null) {

					showUpdateExceptionDialog();

				} else {
					// 服务器返回版本
					try {

						PackageInfo pi = getPackageManager().getPackageInfo(
								getPackageName(), 0);

						// The server's realVersion is parsed as an int and compared to the local
						// versionCode: "15" against 14 shows the update dialog, while "14" or a
						// null realVersion enters the game.
						if (versionInfo != null
								&& versionInfo.getRealVersion() != null
								&& Integer.parseInt(versionInfo
										.getRealVersion()) > pi.versionCode) {
							showVersionUpdateDailog();
						} else {
							goGameMain();
						}

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else {// 不是1000，则为服务器出现错误
				showUpdateExceptionDialog();
			}

		}else if (form.getRequestType() == 12) {
			
			// Type 12 carries the language result.
			int code = Integer.valueOf(map.get("code").toString());
			
			if(code==91000){
				
				/* 判断是否自定义语言：
				 * 如果是自定义语言，则语言取值取该值；
				 * 如果不是自定义语言，则取系统语言；
				 */
				if("0".equals(map.get("flag").toString())){
					
					if("".equals(map.get("customlanguage"))){ //自定义语言为空则使用系统语言
						
						setDefualtLanguage();
						
					}else{//自定义语言匹配使用
						
						String lanStr = map.get("customlanguage").toString();
						if(lanStr==null||"".equals(lanStr)){
							//自定义语言为空，取系统语言
							setDefualtLanguage();
						}else{
							
							// The raw string is stored globally before it is split, so "zh_TW"
							// calls setLanguage("zh","TW"); "en" has one part and falls to the
							// default, which overwrites the stored value only if the system locale
							// is in languageList.
							VelritoConstant.VELRITO_LANGUAGE_STATE = lanStr;
							String []lan = lanStr.split("_");
							
							if(lan.length==2){
								setLanguage(lan[0],lan[1]);
							}else{
								//设置系统默认语言
								setDefualtLanguage();
							}
						}
					}
				}else{//使用系统语言，如果本地有此语言，则使用之；如果无此语言，则不处理；
					
					// The value is a comma-separated list, and the first entry found in
					// languageList wins: "en_US,zh_TW" selects zh_TW; if no entry matches, nothing
					// is set.
					String langString = map.get("systemlanguage").toString();
					
					if(!"".equals(langString)){
					
						String []lanArray = langString.split(",");
						
						for(int i=0;i<lanArray.length;i++){
							
							if(languageList.contains(lanArray[i])){
							
								VelritoConstant.VELRITO_LANGUAGE_STATE = lanArray[i];
								String []lan = lanArray[i].split("_");
								
								if(lan.length==2){
									setLanguage(lan[0],lan[1]);
									break;
								}else{
									setDefualtLanguage();
									break;
								}
								
							}
						}
					}else{
						
						setDefualtLanguage();
					}
				}
				
			}else if (code==11000) {
				
				// Codes 11000 and 21000, and any other unknown code, each log an error and fall
				// back to the system language.
				VelritoLog.e(TAG, "获取语言：无对应结果！");
				//设置默认语言
				setDefualtLanguage();
				
			}else if (code==21000) {
				
				VelritoLog.e(TAG, "获取语言：参数无效！");
				//设置默认语言
				setDefualtLanguage();
				
			}else{
				
				VelritoLog.e(TAG, "获取语言失败！");
				//设置默认语言
				setDefualtLanguage();
			}
		}
	}
	
	private void setDefualtLanguage(){
		
		// Only the first locale of the current configuration is consulted.
		Locale locale = getResources().getConfiguration().locale;
		
			
		// The state changes only when the system locale's language_country string appears in
		// languageList; with the list holding just "zh_TW", any other device locale leaves the
		// state and resources untouched.
		if(languageList!=null && languageList.contains(locale.getLanguage()+"_"+locale.getCountry())){
			
			VelritoConstant.VELRITO_LANGUAGE_STATE =  locale.getLanguage()+"_"+locale.getCountry();
		}
	}
	
	private void setLanguage(String language,String country) {

		
		Resources resources = getResources();// 获得res资源对象   
		Configuration config = resources.getConfiguration();// 获得设置对象   
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。   
		// "zh" with "CN" gives simplified Chinese, and "zh" with any other country gives
		// traditional Chinese; other languages keep only the language part, so "en_US" becomes
		// Locale("en").
		if("zh".equals(language)){
			if("CN".equals(country)){
				config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
			}else{
				//繁体中文
				config.locale = Locale.TRADITIONAL_CHINESE;
			}
		}else{
			config.locale = new Locale(language);
		}
		
		// Pushes the locale into this Resources object, so later getResString calls, such as
		// dialog texts, read the new language.
		resources.updateConfiguration(config, dm);       
	}
	
	private void initLanguageList(){
		// Must run before the language request returns, because both language branches call
		// contains on this list.
		languageList = new ArrayList<String>();
		languageList.add("zh_TW");
	}

	@Override
	public void requestFail(Form form) {
		// A failure of either request, including the language request, shows the version retry
		// dialog.
		showUpdateExceptionDialog();
	}

	/**
	 * Set only by a type 10 result with code 1000; the update dialogs and their listeners read it
	 * afterwards.
	 */
	private VelritoVersionInfo versionInfo;

	private void showVersionUpdateDailog() {
		if (isFinishing()) {
			return;
		}
		AlertDialog alert = null;
		// isForce "1" uses the dialog without a cancel button; any other value gets a cancel
		// button that leads into the game.
		if ("1".equals(versionInfo.getIsForce())) {
			alert = getUpdateDialog();
		} else {
			alert = this.getUpdateDialogCancel();
		}
		String update_c = versionInfo.getUpdateContent();
		String correct_c = versionInfo.getAddContent();
		String message = "";
		// With both texts present the message is "*" + label + update text + "\n *." + label + fix
		// text; with only one, just that label and text; with neither, the default string.
		if (update_c != null && !"".equals(update_c) && correct_c != null
				&& !"".equals(correct_c)) {
			message = "*" + getResString("velrito_update_content") + update_c
					+ "\n *." + getResString("velrito_modify_content")
					+ correct_c;
		} else if (update_c != null && !"".equals(update_c)) {
			message = getResString("velrito_update_content") + update_c;
		} else if (correct_c != null && !"".equals(correct_c)) {
			message = getResString("velrito_modify_content") + correct_c;
		} else {
			message = getResString("velrito_version_update_default");
		}

		// Cancelling with the back key takes the same path as the cancel button, so a forced
		// update still ends with 400 and finish.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUpdate(dialog, versionInfo);
			}
		});
		alert.setMessage(message);
		alert.show();

	}

	private AlertDialog getUpdateDialogCancel() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(
						getResString("velrito_text_newversion")
								+ versionInfo.getVersion())
				.setIcon(getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(getResString("velrito_button_update"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// When Google Play is installed, the store page opens and this
								// screen finishes; otherwise the dialog closes and the prompt
								// appears, and this screen stays open until the prompt is
								// confirmed.
								if (installedGooglePay()) {

									go2DownloadGoodPlay();

								} else {

									dialog.dismiss();
									
									showDownloadTypeDialog();
									return;
								}
								finish();
							}
						})
				.setNegativeButton(getResString("velrito_button_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelUpdate(dialog, versionInfo);
							}
						}).create();

		return alert;
	}

	private AlertDialog getUpdateDialog() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(
						getResString("velrito_text_newversion")
								+ versionInfo.getVersion())
				.setIcon(getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(getResString("velrito_button_update"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (installedGooglePay()) {

									go2DownloadGoodPlay();

								} else {

									dialog.dismiss();
									
									showDownloadTypeDialog();
									return;
								}
								finish();
							}
						}).create();

		return alert;
	}
	
	private void cancelUpdate(DialogInterface dialog,
			VelritoVersionInfo versionInfo) {
		if (dialog != null) {
			// A forced update reports 400 and false and closes; a non-forced one enters the game
			// instead.
			if ("1".equals(versionInfo.getIsForce())) {
				// 不能取消更新
				dialog.dismiss();
				// 回调游戏层OnCheckVersionListener接口
				if (mPlatform.getVersionListener() != null) {
					mPlatform
							.getVersionListener()
							.onCheckVersionResult(
									400, false);
				}
				finish();
			} else {
				dialog.dismiss();
				goGameMain();
			}
		}

	}

	/**
	 * 是否安装google play
	 * 
	 * @return
	 */
	private boolean installedGooglePay() {
		// Scans every installed package for com.android.vending, which is the Google Play store
		// package.
		List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
		boolean isEsist = false;
		for (int i = 0; i < pInfo.size(); i++) {
			PackageInfo packageInfo = pInfo.get(i);
			String packagename = packageInfo.packageName;
			if ("com.android.vending".equals(packagename)) {
				isEsist = true;
				break;
			}
		}
		return isEsist;
	}

	private void go2DownloadGoodPlay() {
		Uri uri = null;
		// A non-empty gameParkage opens its https details page; otherwise a market search runs for
		// the string in the velrito_package_name resource.
		if (versionInfo.getGameParkage() != null && !"".equals(versionInfo.getGameParkage())) {
			uri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ versionInfo.getGameParkage());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			uri = Uri.parse("market://search?q="+ResLoader.getString(this, "velrito_package_name"));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

		// 回调游戏层OnCheckVersionListener接口
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(
					400, false);
		}
	}

	public void showDownloadTypeDialog() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(getResString("velrito_text_prompt"))
				.setIcon(getVelritoResId("eff_logo_small", "drawable"))
				.setMessage(getResString("velrito_prompt_content"))
				.setPositiveButton(getResString("velrito_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener already received 400 and false when the prompt was
								// shown, so confirming only closes the dialog and finishes the
								// activity.
								dialog.cancel();
								finish();
							}
						}).create();
		alert.show();
		
		// 回调游戏层OnCheckVersionListener接口
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(
					400, false);
		}
	}
}
