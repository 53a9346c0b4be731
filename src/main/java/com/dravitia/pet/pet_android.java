/*
 * Runs the game's Android activity and bridges it to a native Lua game and a Velrito
 * account/payment platform. On start it shows a loading image over a placeholder GL view and asks
 * the platform for a version check. A suitable result starts a one-time background setup that
 * unpacks resources and then builds the real game view. Static methods called from the game reach
 * this activity through the `self` reference and forward work to the platform or to device
 * services. Platform results go back to Lua as named global functions run on the GL thread.
 * `mUser`, `mServerInfo` and `roleInfo` are shared state filled by login, server switching and
 * role submission, and later read by pay, feedback and the server queries.
 */
package com.dravitia.pet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbevo.monster.R;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.dravitia.push.NotificationHelp;
import com.dravitia.util.UnzipHelper;
import com.dravitia.webview.GleeWebView;
import com.igexin.sdk.PushManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * One live instance is assumed: every static entry point works through `self`, so each one needs
 * `onCreate` to have run first.
 */
public class pet_android extends Cocos2dxActivity {

	private ImageView mLauncherView;
	/**
	 * Guards the setup task so it starts once even if the version callback reports success more
	 * than once.
	 */
	private boolean mLoad = false;
	private Handler mLauncherLogicHandler;
	/**
	 * Start of the launcher timing; `InitTask` resets it, and `getTimeOfLauncherViewStay` measures
	 * from it. It is volatile because the background task writes it.
	 */
	private volatile long time = System.currentTimeMillis();
	/**
	 * Value of the platform's sensor-landscape orientation constant, which needs API level 9;
	 * hence the level check in `onCreate`.
	 */
	private static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private static final int ANDROID_BUILD_GINGERBREAD = 9;

	VelritoUser mUser;
	VelritoServerInfo mServerInfo;
	VelritoBindListener mBindListener;
	
	/**
	 * Set in `onCreate` before anything else so the static bridge methods can reach the activity.
	 * `app` backs `getUUID`.
	 */
	public static pet_android self = null;
	public static Application app;
	private String mLogSdkUid;

	static {
		// Loads the native game library when the class loads, before any activity code runs.
		System.loadLibrary("game");
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `self` and `app` are assigned before `super.onCreate` so any static call made while the
		// base class sets up already finds them.
		self = this;
		app = getApplication();

		super.onCreate(savedInstanceState);
		mLauncherLogicHandler = new Handler();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mGameView = new FrameLayout(this);
		mGameView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// A throwaway GL view whose renderer draws nothing; it only fills the layout until
		// `InitTask` replaces it.
		GLSurfaceView gl = new GLSurfaceView(this) {
			@Override
			protected void onDetachedFromWindow() {
				Log.d("Test","------------------onDetachedFromWindow---------------------");
				super.onDetachedFromWindow();
			}
			
		};
		gl.setRenderer(new GLSurfaceView.Renderer() {
			
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				
			}
			
			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				
			}
			
			@Override
			public void onDrawFrame(GL10 gl) {
				
			}
		});
		
		// Added at width and height 0, so it takes no visible space under the launcher image.
		mGameView.addView(gl, 0, 0);
		setContentView(mGameView);
		// The loading image is added on top of the game layout and stays until `mOnLaunchFinish`
		// hides it.
		mLauncherView = createLauncherView();
		addContentView(mLauncherView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// `initSDK` starts the version check that eventually launches `InitTask`, so nothing else
		// starts the game view.
		initSDK();
		NotificationHelp.init(this);
		PushManager.getInstance().initialize(getApplicationContext());
		// Level 9 is the lowest level at which orientation value 6 exists.
		if (android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		getHashKey(getPackageName());
	}

	private void initSDK() {
		VelritoBasePlatform.initPlatform(this);
		VelritoBasePlatform.getInstance().velritoAdAndVersion(this,
				new VelritoCheckVersionListener() {

					@Override
					public void onCheckVersionResult(int statusCode,
							boolean iserror) {
						Log.d("Test", "onCheckVersionResult:" + statusCode);
						// Only three combinations act: 400 without error exits, 200 with error
						// starts setup once, and 300 without error shows a toast. Any other pair
						// is only logged.
						if (statusCode == 400 && !iserror) {
							exit();
						} else if (statusCode == 200 && iserror) {
							if (!mLoad) {
								new InitTask().execute();
								mLoad = true;
							}
						} else if (statusCode == 300 && !iserror) {
							Toast.makeText(pet_android.this, R.string.check_version_error, Toast.LENGTH_LONG).show();
						}

					}
				});
		// Shared by pay, feedback and guest binding. A null user only shows a toast; otherwise the
		// bound user replaces `mUser` and Lua is told on the GL thread.
		mBindListener = new VelritoBindListener() {
			
			@Override
			public void onBindResult(VelritoUser user) {
			    if(user==null){
			    	Toast.makeText(pet_android.this, "Not a Visitor", Toast.LENGTH_LONG).show();
			    }else{
			    	mUser=user;
			    	runOnGLThread(new Runnable() {
			    		public void run() {
			    			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onVisitorBindSuccess", "");
			    		}
			    	});
			    }
			}
		};
	}

	/**
	 * Stretches the loading drawable to fill the whole screen regardless of its aspect ratio.
	 */
	public ImageView createLauncherView() {
		ImageView launcherView = new ImageView(this);
		launcherView.setImageResource(R.drawable.img_loading);
		launcherView.setScaleType(ImageView.ScaleType.FIT_XY);
		launcherView.setVisibility(View.VISIBLE);
		return launcherView;
	}

	@Override
	public void onBackPressed() {
		Log.d("Test", "OnBackPressed");
		// Replaces the default back action: `super` is never called, so back only opens this
		// confirm dialog, and Cancel just closes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(R.drawable.icon);
		dialog.setMessage(R.string.exit_dialog_title);
		dialog.setPositiveButton(R.string.ok_btn_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pet_android.exit();
					}
				});
		dialog.setNegativeButton(R.string.cancel_btn_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();

	}

	@Override
	protected void onResume() {
		Log.d("Test", "----------onResume---------");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("Test", "----------onStart---------");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("Test", "----------onStop---------");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.d("Test", "----------onPause---------");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("Test", "----------onDestroy---------");
		super.onDestroy();
		// Ends the whole process after the activity is destroyed, so a new launch gets fresh
		// statics and loads the native library again.
		System.exit(0);
	}

	/**
	 * Hides the launcher and drops the reference, so later runs from `onGLViewLoaded` or
	 * `doSdkLogin` do nothing.
	 */
	private Runnable mOnLaunchFinish = new Runnable() {
		public void run() {
			if (mLauncherView != null) {
				mLauncherView.setVisibility(View.GONE);
				mLauncherView = null;
			}
		}
	};

	private FrameLayout mGameView;
	private long getTimeOfLauncherViewStay() {
		// Remaining time for the launcher to reach 3000 ms on screen. For example, after 1200 ms
		// have passed it returns 1800; past 3000 ms it returns 0.
		long t = 3000 - (System.currentTimeMillis() - time);
		return t > 0 ? t : 0;
	}

	@SuppressLint("NewApi")
	private class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Restarts the launcher clock at the start of setup, so the 3000 ms budget counts from
			// here and not from activity creation.
			time = System.currentTimeMillis();
			UnzipHelper.init(pet_android.this);

			try {
				// If the unzip step took less than 2000 ms, the thread sleeps a full 2000 ms; if
				// it took 2000 ms or more, it does not sleep.
				long shouldWait = 2000;
				Thread.sleep(System.currentTimeMillis() - time >= shouldWait ? 0
						: shouldWait);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the background work: it removes the placeholder GL view
			// before `init` fills the same layout with the game view.
			mGameView.removeAllViews();
			init(mGameView);
			GleeWebView.init(pet_android.this);
		}
		
	}

	/**
	 * Reads a value from the `<meta-data>` entries of the application manifest. It returns null
	 * when the package lookup fails.
	 */
	private Object getMetaData(String key) {
		Object value = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			value = bundle.get(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * These getters cast the metadata value directly, so each key must exist in the manifest with
	 * the matching type.
	 */
	public static int getPlatformID() {
		return (Integer) self.getMetaData("PlatformID");
	}

	public static int getChannelID() {
		return (Integer) self.getMetaData("ChannelID");
	}

	public static int getRkChannelID() {
		return (Integer) self.getMetaData("RkChannelID");
	}

	public static int getRkGid() {
		return (Integer) self.getMetaData("RK_GAMEID");
	}

	public static String getChannelName() {
		return (String) self.getMetaData("REKOO_CHANNEL");
	}

	// Builds a device identifier from the Android ID, device ID and SIM serial.
	public static String getUUID() {
		// Reads telephony and settings values through `app`, so `onCreate` must have set it.
		TelephonyManager tm = (TelephonyManager) app.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a missing ID into the text "null", which still hashes, so the
		// UUID is still built.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber() + "";
		androidId = Settings.Secure.getString(
						app.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		// The Android ID hash forms the high 64 bits. The device ID hash, shifted left 32 bits and
		// ORed with the SIM serial hash, forms the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

	public static void sdkLogin() {
		// The work is moved to the UI thread because the platform login UI is shown from
		// `doSdkLogin`.
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				self.doSdkLogin();
			}

		});
	}

	/**
	 * Blocks repeated logins: a successful login clears it, and `sdkLogout` sets it again so the
	 * next `sdkLogin` shows the platform login.
	 */
	boolean needSdkLogin = true;

	public static void sdkLogout() {
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Lua must run on the GL thread, so the notice is posted there from the UI thread.
				self.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge
								.callLuaGlobalFunctionWithString(
										"onSdkLogout", "");
					}
				});
				self.needSdkLogin = true;
			}

		});
	}
	public void doSdkLogin() {
		// When a login is already active, the call does nothing and no callback reaches Lua.
		if (needSdkLogin) {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					VelritoBasePlatform.getInstance().velritoLogin(
							pet_android.this, new VelritoLoginListener() {
								@Override
								public void onLoginResult(VelritoUser user,
										VelritoServerInfo serverinfo) {
									mUser = user;
									mServerInfo = serverinfo;
									// A missing server info counts as a failed login: only a toast
									// is shown, `needSdkLogin` stays true, and Lua gets no success
									// call.
									if (mServerInfo==null) {
										Toast.makeText(pet_android.this, R.string.servernull, Toast.LENGTH_LONG).show();
									}else {
										Log.d("Test", serverinfo.toString());

										runOnGLThread(new Runnable() {

											@Override
											public void run() {
												Cocos2dxLuaJavaBridge
												.callLuaGlobalFunctionWithString(
														"onSdkLogout", "");

											}
										});

										// Cleared only on this success path, so a failed login can
										// be tried again.
										needSdkLogin = false;
										String pushClientID = PushManager
												.getInstance().getClientid(
														pet_android.this);
										mLogSdkUid = user.getLoginId();

										// Fields are joined with `&` in a fixed order for Lua:
										// login ID, value, session ID, state, then the prefixed
										// push client ID. For example, "u1", "v", "s", "1" give
										// "u1&v&s&1&" followed by the prefixed ID.
										StringBuilder sb = new StringBuilder();
										sb.append(mLogSdkUid).append("&")
										.append(user.getValue()).append("&")
										.append(user.getSessionid()).append("&")
										.append(user.getState()).append("&")
										.append(String.format("android.getui://%s", pushClientID));
										final String loginInfo = sb.toString();
										Log.d("Test", "LoginInfo:" + loginInfo);
										runOnGLThread(new Runnable() {
											public void run() {
												Cocos2dxLuaJavaBridge
												.callLuaGlobalFunctionWithString(
														"onSdkLoginSuccess",
														loginInfo);
											}
										});
									}

								}
							});
				}
			};
			// Waits out the rest of the launcher's 3000 ms, hides it, then opens the login screen
			// 100 ms later.
			mLauncherLogicHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOnLaunchFinish.run();
					mLauncherLogicHandler.postDelayed(r, 100);
				}
			}, getTimeOfLauncherViewStay());

		}

	}
	/**
	 * Filled by `submitRoleInfo`; `pay` and `feedback` read the name and ID from it, so a role
	 * must be submitted first.
	 */
	static Map<String, String> roleInfo;

	/**
	 * Only changes the name in the current map; `submitRoleInfo` must have created the map first.
	 */
	public static void sendRoleCreateInfo(String rolename) {
		roleInfo.put("Role_Name", rolename);
	}

	public static void submitRoleInfo(int roleid, String rolename,
			int roellevel, int balance, int vip, String party_name,
			String server_name, int server_id) {
		// Each call starts a new map, so values from an earlier role do not carry over.
		roleInfo = new HashMap<String, String>();
		roleInfo.put("Role_Id", String.valueOf(roleid));
		roleInfo.put("Role_Name", rolename);
		roleInfo.put("Role_Grade", String.valueOf(roellevel));
		roleInfo.put("Role_Balance", String.valueOf(balance));
		roleInfo.put("Role_Vip", String.valueOf(vip));
		roleInfo.put("Role_UserParty", party_name);
		roleInfo.put("Server_Name", server_name);
		roleInfo.put("Server_Id", String.valueOf(server_id));
	}

	/**
	 * Uses the user and server from login or server switching and the role saved by
	 * `submitRoleInfo`. The page-close result is ignored.
	 */
	public static void pay() {
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VelritoBasePlatform.getInstance().velritoPay(
						self,
						self.mUser,
						self.mServerInfo,
						roleInfo.get("Role_Name"), 
						roleInfo.get("Role_Id"),
						 self.mBindListener,
                         new VelritoPageCloseListener() {
                 			
                 			@Override
                 			public void onPageClosed(int result) {
                 			}
                 		}
						);
			}

		});
	}

	public static void exit() {
		self.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// `onPause` is called directly before `finish`, which leads on to `onDestroy` and
				// the process exit.
				self.onPause();
				self.finish();
			}

		});
	}

	public static String getDeviceUID() {
		return getUUID();
	}

	public static String getOsVersion() {
		StringBuilder osSb = new StringBuilder("android-");
		osSb.append(Build.VERSION.RELEASE);
		return osSb.toString();
	}

	public static String getDeviceName() {
		StringBuilder sb = new StringBuilder();
		sb.append(android.os.Build.MANUFACTURER).append("-")
				.append(android.os.Build.PRODUCT);
		return sb.toString();
	}

	/**
	 * Returns an empty string when there is no connectivity service or no active network.
	 */
	public static String getNetType() {
		String NetType = "";
		ConnectivityManager manager = (ConnectivityManager)self.getSystemService(CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// No active network: keep the empty type name.
			if (networkinfo != null) {
				NetType = networkinfo.getTypeName();
			}

		}
		return NetType;
	}

	/**
	 * Returns an empty string when there is no telephony service or no device ID.
	 */
	public static String getImei() {
		String Imei = "";
		TelephonyManager tm = (TelephonyManager) self
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getDeviceId() != null) {
				Imei = tm.getDeviceId();

			}

		}
		return Imei;
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			versionName = self.getPackageManager().getPackageInfo(
					self.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * Hides the launcher 2000 ms after the game reports its view is loaded, unless the login path
	 * hid it first.
	 */
	public static void onGLViewLoaded() {
		self.mLauncherLogicHandler.postDelayed(self.mOnLaunchFinish, 2000);
	}

	/**
	 * Only logs the event; nothing is sent anywhere.
	 */
	public static void recordEvent(String mes, String event, float size) {
		Log.d("Test", "RecordEvent:" + mes + " " + event + " " + size);
	}

	/**
	 * Runs on the caller's thread, unlike the calls wrapped in `runOnUiThread`, and reads the role
	 * name saved by `submitRoleInfo`.
	 */
	public static void feedback() {
		VelritoBasePlatform.getInstance().velritoCSCenter(self, self.mUser,
				self.mServerInfo, roleInfo.get("Role_Name"), self.mBindListener);
	}
	/**
	 * A result code of 0 calls Lua on the GL thread; any other code shows the platform's message
	 * as a toast.
	 */
	public static void serverLogin() {
		VelritoBasePlatform.getInstance().velritoUserServiceLogin(self, self.mUser,
				self.mServerInfo,
		new VelritoUserServiceListener() {
			
			@Override
			public void onUserServiceResult(int resultcode, String resultmessage , VelritoServerInfo serverinfo) {
				Log.d("Test", "Result:"+resultcode+"  msg:"+resultmessage);
				if (resultcode==0) {
					self.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onServerLoginCheckSuccess", "");
						}
					});
				}else {
					Toast.makeText(self, resultmessage	, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	public static void serverSwitch() {
		VelritoBasePlatform.getInstance().velritoChangeService(self, self.mUser, new VelritoChangeServiceListener() {
			
			@Override
			public void changeSuccess(VelritoServerInfo serverinfo) {
				// Replaces the stored server, so later `pay`, `getServerName` and `getServerId`
				// calls use the new one.
				self.mServerInfo = serverinfo;
				self.runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onServerSwitchSuccess", "");
					}
				});
			}
		});
	}

	/**
	 * Needs `mServerInfo` from a login or server switch.
	 */
	public static String getServerName() {
		Log.d("Test", "ServerName:"+self.mServerInfo.getName());
		return self.mServerInfo.getName();
	}
	
	public static String getServerId(){
		String idString = self.mServerInfo.getServerid();
		String servID = null;
		// Takes the trailing digits of the server ID. For example, "s12" gives "12"; an ID without
		// trailing digits gives null.
		Pattern p = Pattern.compile("\\d+$");
		Matcher m = p.matcher(idString);
		if (m.find()) {
			servID = m.group();
			Log.d("Test", "ServerId:"+servID);
		}
		return servID;
	}

	public static void onFacebookBtnClick() {
		self.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Opens a fixed web page in whatever app handles the view intent.
				Uri uri = Uri.parse("https://www.facebook.com/examplegamepage/");
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				self.startActivity(it);
			}});
      
	}

	/**
	 * Opens the platform's account switch UI on the UI thread.
	 */
	public static void onAccountSwitchBtnClick() {
		self.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				VelritoBasePlatform.getInstance().velritoSwitchAccount(self);
			}
		});
	}

	/**
	 * Opens guest binding; the result goes to `mBindListener`, which updates `mUser` and tells
	 * Lua.
	 */
	public static void onVisitorBindingBtnClick() {
		self.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				VelritoBasePlatform.getInstance().velritoBindGuestUser(self,self.mBindListener,self.mUser);
			}
		});
	}
	// Logs the Base64 SHA hash of each signing certificate of the package.
	public void getHashKey(String packageName) {
		
		try {
			// Called from `onCreate` with the app's own package name.
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			
			for (Signature signature : info.signatures) {
			    // A new digest is made for each certificate, so each logged hash covers only that
			    // certificate.
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
			
		} catch (NameNotFoundException e) {
			Log.e("main", "NameNotFoundException");
		} catch (NoSuchAlgorithmException e) {
			Log.e("main", "NoSuchAlgorithmException");
		}
		
	}
	
}
