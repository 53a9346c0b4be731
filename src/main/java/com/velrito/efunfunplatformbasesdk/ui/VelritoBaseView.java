/*
 * Base Activity for the platform's screens. onCreate fills the game code if it is unset, makes the
 * window fullscreen, and fixes the orientation from a cached direction or the manifest meta-data.
 * It then runs the view injection, measures the screen, calls init(), and calls setVertical() or
 * setLandScape() depending on which side is longer. Subclasses register as observers of a
 * BaseAction through setAction, and update() routes each notified Form to requestSuccess or
 * requestFail. The class also keeps a loading dialog, one reused Toast and a lazily built
 * no-network dialog; onDestroy closes both dialogs.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrito.core.BaseAction;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.utils.GlobalUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.facebook.AppEventsLogger;

import java.util.Observable;
import java.util.Observer;

/**
 * 视图基类，所有平台使用的视图都必须继承自本类，在requestSuccess(Form form)和requestFail(Form
 * form)两个方法中进行页面处理
 */
public abstract class VelritoBaseView extends Activity implements Observer {

	public ScreenUtil su;
	protected int screenWidth;
	protected int screenHeight;
	private AlertDialog alert = null;

	protected VelritoLoadingDialog loadingDialog;

	protected Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGamecodeFromStrings();
		// A window feature has to be requested before the window's content is set, so this stays
		// ahead of the injection step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setScreenDirection();
		ViewUtil.inject(this);
		su = new ScreenUtil();
		su.setWidthAndHighByActivity(this);
		screenHeight = su.getScreenHeight();
		screenWidth = su.getScreenWidth();
		// By the time init runs, su, screenWidth and screenHeight are already filled, but neither
		// orientation hook has run yet.
		init();
		// A 720x1280 screen has height greater than width, so it gets setVertical; a square
		// screen, where the sides are equal, falls to setLandScape.
		if (screenHeight > screenWidth) {
			setVertical();
		} else {
			setLandScape();
		}
		// The dialog style is looked up by resource name in the host package, so the style only
		// applies if the app defines "loading_dialog".
		loadingDialog = new VelritoLoadingDialog(this, getResources()
				.getIdentifier("loading_dialog", "style", getPackageName()));
		loadingDialog.setCancelable(false);
		VelritoBasePlatform.getInstance().addActivity(this);
	}

	/**
	 * 设置横竖屏
	 */
	private void setScreenDirection() {
		// The direction is resolved once and cached in GlobalUtil, so later activities skip the
		// meta-data lookup. A missing meta-data bundle, or a missing or empty key, falls back to
		// "u".
		if (GlobalUtil.getDirection() == null
				|| GlobalUtil.getDirection().isEmpty()) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData == null) {
					GlobalUtil.setDirection("u");
				} else {
					String direction = appInfo.metaData
							.getString("com.velrito.direction");
					if (direction == null || direction.isEmpty()) {
						direction = "u";
					}
					GlobalUtil.setDirection(direction);
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A direction that matches none of the three constants leaves the requested orientation
		// unchanged.
		if (GlobalUtil.getDirection().equals(VelritoConstant.PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (GlobalUtil.getDirection().equals(VelritoConstant.LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (GlobalUtil.getDirection().equals(
				VelritoConstant.UNSPECIFIED)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These Facebook app-event calls are paired: activateApp in onResume and deactivateApp in
		// onPause.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		/* 判断当前屏幕是横屏还是竖屏 */
		super.onConfigurationChanged(newConfig);
		// Only su is remeasured here; screenWidth and screenHeight keep the values taken in
		// onCreate, so the layout hooks should read sizes from su.
		su.setWidthAndHighByActivity(this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setVertical();
		}
	}

	/**
	 * Returns false and registers nothing when action is null.
	 */
	public boolean setAction(BaseAction action) {
		if (action != null) {
			action.addObserver(this);
			return true;
		}
		return false;
	}

	public void changeView(Class<? extends VelritoBaseView> clazz, Form param) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The Form travels as a Serializable extra under the key "param" for the target view to
		// read.
		b.putSerializable("param", param);
		intent.putExtras(b);
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	/**
	 * 视图初始化函数，在该函数中，VelritoBaseView已经获取了屏幕的宽度和高度，如需未作修改前的窗口布局信息，在 init函数中获取
	 */
	public void init() {
	};

	/**
	 * 界面处理函数，当屏幕横屏的时候，调用该函数
	 */
	public void setLandScape() {
	};

	/**
	 * 界面处理函数，当屏幕竖屏的时候，调用该函数
	 */
	public void setVertical() {
	};

	/**
	 * 请求成功调用的函数
	 * 
	 * @param form
	 */
	public abstract void requestSuccess(Form form);

	/**
	 * 请求失败调用的函数
	 * 
	 * @param form
	 */
	public abstract void requestFail(Form form);

	@Override
	public void update(Observable observable, Object data) {
		// Observers here expect every notification to carry a Form; anything else fails the cast.
		Form forms = (Form) data;
		if (forms.isSuccess()) {
			requestSuccess(forms);
		} else {
			requestFail(forms);
		}
	}

	/**
	 * 显示正在加载框
	 */
	public void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 关闭正在加载框
	 */
	protected void disLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param str
	 */
	public void showToast(String str) {
		// One Toast is reused, so a new message replaces the visible text instead of queueing
		// another toast.
		if (toast == null) {
			toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

	private AlertDialog initDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResString("velrito_hint"));
		dialogBuilder.setMessage(getResString("velrito_no_network"));
		dialogBuilder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		// The button labelled retry opens the system wireless settings and then closes this
		// dialog.
		dialogBuilder.setNegativeButton(getResString("velrito_retry"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
						dissAlertDialog();
					}
				});
		return dialogBuilder.create();
	}

	public void showAlertDialog() {
		// The dialog is built once and reused; a second call while it is showing does nothing.
		if (alert == null) {
			alert = initDialog();
		}
		if (!alert.isShowing()) {
			alert.show();
		}
	}

	protected void dissAlertDialog() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are closed before the Activity is torn down, so neither outlives its
		// window.
		disLoading();
		dissAlertDialog();
		super.onDestroy();
	}

	/**
	 * 设置默认时的GAMECODE
	 */
	private void setGamecodeFromStrings() {
		// The code from resources is used only when no code is set yet, and a null string leaves
		// the code unset.
		if (VelritoConstant.GAME_CODE == null) {
			String code = getResString("game_code");
			if (code != null) {
				VelritoConstant.GAME_CODE = code;
			}
		}
	}

	/**
	 * 根据名称获取字符串
	 * 
	 * @param name
	 * @return
	 */
	public String getResString(String name) {
		// getString throws Resources.NotFoundException when the name is not found, because
		// getIdentifier then returns 0.
		return getString(getResources().getIdentifier(name, "string",
				getPackageName()));
	}

	protected int getVelritoResId(String resName, String defType) {
		return getResources().getIdentifier(resName, defType, getPackageName());
	}

	protected int getVelritoResIdForDrawable(String resName) {
		return getResources().getIdentifier(resName, "drawable",
				getPackageName());
	}

}
