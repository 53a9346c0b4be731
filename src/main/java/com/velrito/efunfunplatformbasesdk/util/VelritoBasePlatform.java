/*
 * Coordinates the SDK's login, account binding, payment, sharing and server-selection flows from
 * one shared instance. The public entry methods store the caller's listener and then either start
 * a UI activity or start a network action that reports back through update(). The login chain runs
 * velritoLogin, then a session check (type 9), then saveLoginInfo and a count action (type 14),
 * then saveUserInfo and getUserService, then a stored record or a server lookup (type 25), and
 * ends in onLoginResult. The state shared across these steps is the static mPlatform and
 * LOGIN_TYPE_FLAG, the fields user, curentContext and currentLoginType, and one private
 * SharedPreferences file. initPlatform should run first, because it is the only method that sets
 * mContext, which the type-9 reply and the Facebook session clearing both read.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoWebFaceBookFansActivity;
import com.facebook.Session;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The instance adds itself as an Observer to every action it creates, so each network reply
 * arrives in update() as a Form.
 */
public class VelritoBasePlatform implements Observer{
	private static final String TAG = "VelritoBasePlatform";
	/**
	 * velritoLogin sets this to true before a session check, and go2LogingPage resets it to false.
	 * The result paths call finishActivity only while it is false, so a silent relogin from a
	 * stored session leaves the registered activities open.
	 */
	public static boolean LOGIN_TYPE_FLAG = false;//为false时登录流程结束后关闭SDK页面
	/**
	 * Makes the body of initPlatform run once per process, because nothing resets this flag.
	 */
	private static boolean isInitPlatform = false;//SDK是否已经初始化
	/**
	 * The single shared instance, which getInstance creates on first use. update and several other
	 * methods reach fields through it instead of through this, but both refer to the same object.
	 */
	private static VelritoBasePlatform mPlatform ;
	private VelritoLoginListener loginListener;
	private String key;//检查session返回的key
	/**
	 * The current user. saveLoginInfo replaces it through setUser, velritoLogin replaces it with
	 * the copy read from preferences, and saveUserInfo replaces it only after a successful commit.
	 * update and getUserService read it when they report a result.
	 */
	private VelritoUser user;
	private VelritoBindListener bindListener;
	private VelritoPageCloseListener pageCloseListener;
	
	private VelritoCSUser csuser;
	
	private VelritoCheckVersionListener versionListener;
	private VelritoChangeServiceListener serviceListener;
	private VelritoUserServiceListener userServiceListener;   
	private VelritoFBShareListener fbShareListener;
	private boolean isBind;
	/**
	 * Set only in initPlatform. The session-check branch of update and velritoClearFacebookSession
	 * both use it.
	 */
	private Context mContext;
	/**
	 * showToast reuses this one Toast, so a new message replaces the text of the visible toast
	 * instead of queuing a second one.
	 */
	private Toast toast;
	/**
	 * Name of the private preferences file that holds every key below.
	 */
	private final String VELRITO = "velrito";
	private final String IS_LOGINED = "isLogined";
	private final String IS_BIND = "isBind";
	private final String BIND_ACCOUNT = "bindAccountName";
	private final String LOGIN_ID = "loginId";
	private final String LOGIN_STATE = "loginState";
	private final String LOGIN_TYPE = "loginType";
	private final String LOGIN_VALUE = "loginValue";
	private final String LOGIN_SESSIONID = "sessionid";
	private final String SERVER_ID = "SERVER_ID";
	private final String SERVER_NAME = "SERVER_NAME";
	private final String SERVER_ADDRESS = "SERVER_ADDRESS";
	private final String SERVER_TYPE = "SERVER_TYPE";
	private final String SERVER_PORT = "SERVER_PORT";
	private final String SERVER_IS_WALLED = "SERVER_IS_WALLED";
	private final String SERVER_VERS = "SERVER_VERS";
	private final String SERVER_MD5 = "SERVER_MD5";
	private final String SERVER_STATUS = "SERVER_STATUS";
	private final String SERVER_INFO = "SERVER_INFO";
	private final String SERVER_GAME = "SERVER_GAME";
	private boolean islogin;
	/**
	 * Activities registered through addActivity. velritoExit finishes and empties this list, and
	 * finishActivity delegates to velritoExit.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	/**
	 * Set by saveLoginInfo and velritoUserServiceLogin. The update branches for types 14, 25 and
	 * 24 use it for preferences, strings and toasts, so one of those calls must run before its
	 * reply arrives.
	 */
	private Context curentContext;
	

	public VelritoFBShareListener getFbShareListener() {
		return fbShareListener;
	}

	public void setFbShareListener(VelritoFBShareListener fbShareListener) {
		this.fbShareListener = fbShareListener;
	}

	/**
	 * Holds the last loginType passed to saveLoginInfo. When a session or count request fails,
	 * update uses it to reopen the login page in the same mode.
	 */
	private String currentLoginType = "normallogin";
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private VelritoBasePlatform(){
		
	}
	/**
	 * getUserService consults the context-based store first and the file-based store second, and
	 * goes to the network only when neither has a record.
	 */
	VelritoUserServiceHelp serviceHelp =  new VelritoUserServiceHelp();
	@Override
	public void update(Observable observable, Object data)
	{
		Form form = (Form) data;
		Map<String, Object> mapData = null;
		if (form.getRequestType() == 9)//检查session
		{
			mapData = form.getData();
			String code = mapData.get("code").toString();
			// Code "1000" keeps the returned key and ck, then calls saveLoginInfo with isCount
			// false. That runs the machine-code check and the count action, whose reply returns
			// here as type 14.
			if ("1000".equals(code))
			{
				
				//校验正确既可以处理登陆请求
				
				mPlatform.setKey(mapData.get("key").toString());//保存session返回的key
				user.setValue(mapData.get("ck").toString());//保存session返回的ck
				mPlatform.saveLoginInfo(mContext, user, false, "normallogin");	
				
			}
			else if("404".equals(code)){
				// Code "404" shows the network-failure text and reopens the login page in the
				// current mode. Every other code reopens it in "normallogin" mode.
				showToast(mContext, mContext.getString(mContext.getResources().getIdentifier("velrito_network_fail", "string", mContext.getPackageName())));
				//跳转到登陆页面
				go2LogingPage(mContext,currentLoginType);
			}
			else//效验失败
			{
				go2LogingPage(mContext,"normallogin");
				
			}
		}
		else if(form.getRequestType() == 14)//保存登陆信息
		{
			String code =form.getData().get("code").toString();
			// On success the order matters. The user is persisted first, then the logged-in flag
			// is set so the next velritoLogin takes the session path, then getUserService reports
			// to the login listener, and finally the ad utility is notified.
			if("1000".equals(code))
			{
				saveUserInfo(curentContext, user);
				
				setLoginState(curentContext, true);
				
				getUserService(curentContext,user.getLoginId());
				
				VelritoAdUtilNew.getInstance().doVelritoBasePlatformLogin(curentContext, "");
			}
			else
			{
				// Both failure branches reopen the login page, and "404" also shows a toast first.
				if("404".equals(code)){
					//跳转到登陆页面
					showToast(curentContext, curentContext.getString(curentContext.getResources().getIdentifier("velrito_network_fail", "string", curentContext.getPackageName())));
					go2LogingPage(curentContext,currentLoginType);
				}
				else{
					go2LogingPage(curentContext,currentLoginType);
				}
				
				// go2LogingPage has just set the flag to false, so on this failure path the
				// registered activities are always closed.
				if(!LOGIN_TYPE_FLAG)
				{
					finishActivity(curentContext);
				}
			}
		
		}
		else if(form.getRequestType() == 25)//得到服务器信息
		{
			mapData = form.getData();
			String code = mapData.get("code").toString();
			// Code "9001" tags the record with the user's id, stores it through both save methods,
			// reports the server info and returns. An IOException from the file save falls through
			// to the null report below.
			if ("9001".equals(code))
			{
				VelritoUserService userService = (VelritoUserService) mapData.get("userService");
				userService.setUserId(this.user.getLoginId());
				serviceHelp.saveUserServer(curentContext,userService);
					try {
						serviceHelp.saveUserServer(userService);
						
						mPlatform.getLoginListener().onLoginResult(this.user, userService.getServerInfo());
						if(!LOGIN_TYPE_FLAG)
						{
							finishActivity(curentContext);
						}
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}
			// Reached for any other code, or after an IOException. The user is reported with null
			// server info.
			mPlatform.getLoginListener().onLoginResult(this.user, null);
			if(!LOGIN_TYPE_FLAG)
			{
				finishActivity(curentContext);
			}
		}else if(form.getRequestType() == 24)//得到指定服务器信息
		{
			mapData = form.getData();
			String code = mapData.get("code").toString();
			if ("9001".equals(code))
			{
				VelritoServerInfo serverInfo = (VelritoServerInfo) mapData.get("serverinfo");
				// The status string is parsed as an int, and the listener is called before the
				// info is saved locally.
				this.getUserServiceListener().onUserServiceResult(Integer.valueOf(serverInfo.getStatus()), mapData.get("noticeAlt").toString(), serverInfo);
				
				saveServerInfo(curentContext, serverInfo);
			}else if("404".equals(code)){
				// Both failure branches report -1 with null server info. For an unknown code such
				// as "500", the message is the server-fail text, then the error-code text, then
				// "500".
				this.getUserServiceListener().onUserServiceResult(-1, curentContext.getString(curentContext.getResources().getIdentifier("velrito_network_fail", "string", curentContext.getPackageName())),null);
			}else{
				this.getUserServiceListener().onUserServiceResult(-1, curentContext.getString(curentContext.getResources().getIdentifier("velrito_server_fail", "string", curentContext.getPackageName())) +curentContext.getString(curentContext.getResources().getIdentifier("velrito_error_code", "string", curentContext.getPackageName())) +code,null);
			}
		}
		
	}
	/**
	 * 预设用户和当前游戏，获得当前用户可用的服务器
	 * @param context
	 * @param userId
	 */
	private void getUserService(Context context,String userId){
		VelritoUserService userService = null;
		try {
			userService = serviceHelp.getUserServer(context, userId);
			
			if(userService!=null){
				
				mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
				
				if(!serviceHelp.fileIsExist(userId)){
					
					serviceHelp.saveUserServer(userService);
				}
				if(!LOGIN_TYPE_FLAG)
				{
					finishActivity(context);
				}
			}
			else
			{
				//验证本地文件中是否有留存记录，如果有直接回调userser对象，如果没有请求网络
				userService = serviceHelp.getUserServerByFile(userId);
				// The file record counts as authoritative, so it is copied into the context-based
				// store before it is reported.
				if(userService!=null){
					//已文件留存中的信息为主，保存serverinfo信息
					serviceHelp.saveUserServer(context,userService);
					
					mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
					if(!LOGIN_TYPE_FLAG)
					{
						finishActivity(context);
					}
					
				}
				else{
					// With no local record, the reply returns to update as type 25, which does the
					// reporting and closing there.
					VelritoUserServerAction userAction = new VelritoUserServerAction(context);
					userAction.addObserver(this);
					userAction.getServerByNewUser(userId);
				}
				
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// The listener receives a null result only if no record had been found yet. A failure
			// after a successful report does not report twice, but it still closes the activities.
			if(userService==null)mPlatform.getLoginListener().onLoginResult(user, null);
			if(!LOGIN_TYPE_FLAG)
			{
				finishActivity(context);
			}
		}
		
	}

	 /**
	 *  初始化
	 * @param context
	 */
	public static void initPlatform(Context context){
		// Only the first call has any effect, so contexts passed in later calls are ignored.
		if(!isInitPlatform)
		{
			isInitPlatform = true;
			// The game code is taken from the "game_code" string resource only when none has been
			// set already.
			if(VelritoConstant.GAME_CODE==null)
			{
				String gameCodeString = getResString(context, "game_code");
				if(gameCodeString!=null)VelritoConstant.GAME_CODE = gameCodeString;
			
			}
			mPlatform = VelritoBasePlatform.getInstance();
			mPlatform.mContext = context;
			
			// Development logging is turned off before the ad request is sent.
			VelritoLog.setInDevelope(false);
			VelritoAdUtil.getInstance().sendAdRequest(context);
		}
	}
	
	public static String getResString(Context context,String id){
		// Looks up a string resource by its name in the application's own package.
		return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
	}
	
	public static VelritoBasePlatform getInstance(){
		// Lazy creation with no locking, and this is the only place an instance is made.
		if(mPlatform==null){
			mPlatform = new VelritoBasePlatform();
		}
		return mPlatform;
	}
	/**
	 * 
	 *  登陆
	 * @param context
	 * @param loginListener
	 */
	public void velritoLogin(Context context,VelritoLoginListener loginListener){
		// The listener is stored first so that every later branch, including the callbacks from
		// update, can reach it.
		setLoginListener(loginListener);
		// A false stored logged-in flag goes straight to the login page. A true flag without
		// network shows a toast and opens the normal login page. Otherwise the user is rebuilt
		// from preferences and the session check starts, with its reply handled as type 9.
		if (getLoginState(context)) {
			if (!VelritoSDKUtil.checkNetworkState(context)) {
				showToast(context, context.getString(context.getResources().getIdentifier("velrito_no_network", "string", context.getPackageName())));
				//jump to account and password login page
				go2LogingPage(context,"normallogin");
			} else {
				user = getUserInfo(context);
				LOGIN_TYPE_FLAG = true;
				VelritoCheckSessionAction action = new VelritoCheckSessionAction(context);
				action.addObserver(mPlatform);
				action.checkSession(user);
			}
		} else {
			go2LogingPage(context,"normallogin");
		}
	}

	public void velritoUserServiceLogin(Context context,VelritoUser user,VelritoServerInfo params,VelritoUserServiceListener listener){
		setUserServiceListener(listener);
		curentContext = context;
		// If either argument is null, only a toast is shown and the listener is never called.
		// Otherwise the reply arrives in update as type 24.
		if(user == null || params == null){
			showToast(context,context.getString(context.getResources().getIdentifier("velrito_parameter_no_null", "string", context.getPackageName())));
		}else{
			VelritoUserServerAction userAction = new VelritoUserServerAction(context);
			userAction.addObserver(this);
			userAction.getServer(user.getLoginId(), params.getServerid());
		}
	}
	
	 /**
	 *  关联游戏账号登陆
	 * @param context
	 */
	public void velritoBindGuestUser(Context context,VelritoBindListener bindListener,VelritoUser user){ 
		setBindListener(bindListener);
		// Only a user whose state is "1" is sent to the bind screen. A null user, or any other
		// state, gets a toast.
		if(user!=null&&"1".equals(user.getState())){
			Intent intent = new Intent(context, VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			
			context.startActivity(intent);
		}else{
			showToast(context,context.getString(context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
		}
	}
	/**
	 * 关联游戏账号登陆(关联游戏角色)
	 * @param context
	 * @param roleName 角色名
	 * @param roleId 角色id
	 * @param bindListener
	 * @param user
	 * @param serverInfoparam 服务器数据
	 * @param bindType 绑定类型
	 */
	public void velritoBindGuestUser(Context context,String roleName,String roleId,VelritoBindListener bindListener,VelritoUser user,VelritoServerInfo serverInfoparam,String bindType){ 
		setBindListener(bindListener);
		if(user!=null&&"1".equals(user.getState())){
			Intent intent = new Intent(context, VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			intent.putExtra("serverinfo", serverInfoparam);//游戏角色的区服信息
			intent.putExtra("bindtype", bindType);//绑定类型
			intent.putExtra("role", roleName);//游戏角色名
			// The role id extra is added only when it is non-blank, while the role name is always
			// added.
			if(roleId != null && !"".equals(roleId.trim())){
				intent.putExtra("rid", roleId);//角色ID
			}
			context.startActivity(intent);
		}else{
			showToast(context,context.getString(context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
		}
	}
	/* 
	 * 玩家客户中心
	 */
	public void velritoCSCenter(Context context,VelritoUser user,VelritoServerInfo params,String rolename,VelritoBindListener CustomerListener){
		// The listener is stored here and the arguments are passed on without null checks.
		setBindListener(CustomerListener);
		Intent intent = new Intent(context, VelritoCsCenterActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", params);
		intent.putExtra("rolename", rolename);
		context.startActivity(intent);
	}
	 /**
	 *  版本更新
	 * @param context
	 */
	public void velritoAdAndVersion(Context context,VelritoCheckVersionListener versionListener){
		setVersionListener(versionListener);
		Intent intent = new Intent(context, VelritoAdAndVersionActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 
	 * 支付
	 * @param context
	 * @param user
	 * @param params
	 */
	public void velritoPay(Context context,VelritoUser user,VelritoServerInfo params,String roleName,String roleid,VelritoBindListener bindListener, VelritoPageCloseListener pageCloseListener){
		setBindListener(bindListener);
		setPageCloseListener(pageCloseListener);
		Intent intent = new Intent(context, ObvaNiaIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", params);//当前游戏角色的区服信息
		intent.putExtra("role", roleName);
		// As in binding, "rid" is added only for a non-blank role id.
		if(roleid != null && !"".equals(roleid.trim())){
			intent.putExtra("rid", roleid);//角色的角色ID   可选参数
		}
		context.startActivity(intent);
	}
	 /**
	 *  切换账号
	 * @param context
	 */
	public void velritoSwitchAccount(Context context){
		// Clearing the stored flag makes the next velritoLogin skip the session check and open the
		// login page.
		setLoginState(context, false);
		velritoClearFacebookSession();
		go2LogingPage(context,"switchaccount");
	}
	
	/**
	 * 清除FACEBOOK的session
	 */
	 public void velritoClearFacebookSession(){
		 // Closes and clears the active session if one exists. Otherwise it opens the cached
		 // session with mContext and clears that session's token.
		 Session session = Session.getActiveSession();
			if(session!=null){
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}else{
				Session cachedSession = Session.openActiveSessionFromCache(mContext);
				if(cachedSession!=null){
					cachedSession.closeAndClearTokenInformation();
				}
			}
	 }
	 /**
	 *  短信分享
	 * @param context
	 */
	public void velritoSmsShare(Context context,String message){
		String phoneCode = VelritoSDKUtil.getIMEI(context);
		// A null or blank device id shows a toast instead of sending the message.
		if(phoneCode==null||"".equals(phoneCode.trim())){
			showToast(context, context.getString(context.getResources().getIdentifier("velrito_not_phone", "string", context.getPackageName())));
		}else{
			VelritoSDKUtil.sendMsg(context,message);
		}
	}
	
	/**
	 * 
	 * LINE分享
	 * @param context
	 */
	public void velritoLineShare(Context context,String message){
		VelritoSDKUtil.shareLine(context, message);
	}
	 /**
	 *  FACEBOOK分享
	 * @param context
	 */
	public void velritoFbShare(Context context,String name,String caption, String description, String link, String picture ,VelritoFBShareListener fbShareListener){
		setFbShareListener(fbShareListener);
		Intent intent = new Intent(context, VelritoFacebookShareActivity.class);
		intent.putExtra("title", name);
		intent.putExtra("caption", caption);
		intent.putExtra("description", description);
		intent.putExtra("link", link);
		intent.putExtra("picture", picture);
		context.startActivity(intent);
	}
	/**
	 * 
	 * Facebook粉絲頁
	 * @param context
	 * @param pageCloseListener
	 */
	public void velritoFbFans(Context context,VelritoPageCloseListener pageCloseListener){
		setPageCloseListener(pageCloseListener);
		Intent intent = new Intent(context, VelritoWebFaceBookFansActivity.class);
		context.startActivity(intent);
	}
	
	public void addActivity(Activity activity)
	{
		// No duplicate check, so an activity added twice is finished twice.
		mList.add(activity);
	}
	
	/**
	 * 退出SDK
	 */
	public void velritoExit()
	{
		try {
			// Null entries are skipped. If an exception occurs it is printed, and the list may
			// then stay uncleared.
			for (Activity activity : mList) 
			{
				if(activity!=null)activity.finish();
				
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 保存用户信息
	 * @param context
	 * @param user
	 */
	private synchronized void saveUserInfo(Context context, VelritoUser user) {
		// Writes the user's id, state, type and session id. this.user is replaced only when the
		// commit succeeds; a failed commit shows a fixed message instead.
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LOGIN_ID, user.getLoginId());
		editor.putString(LOGIN_STATE, user.getState());
		editor.putString(LOGIN_TYPE, user.getUserType());
		editor.putString(LOGIN_SESSIONID, user.getSessionid());
		if (editor.commit()) {
			this.user = user;
		} else {
			showToast(context,"\u4fdd\u5b58\u7528\u6236\u4fe1\u606f\u5931\u6557\uff01");
		}
	}
	
	public void saveLoginInfo(Context context,VelritoUser args,boolean isCount,String loginType){
		setUser(args);
		curentContext = context;
		currentLoginType = loginType;
		// With isCount true, the user is saved directly and no network request is made. With
		// false, a machine code is required before the count request is sent.
		if(!isCount)
		{
			String machineId = VelritoSDKUtil.getMachineCode(context);
			// If there is no machine code, the method shows a toast, opens the login page,
			// finishes the context when it is an Activity, and returns without any request.
			if(machineId==null||"".equals(machineId))
			{
				//如果未能获得机器码，跳转到登陆或者注册界面
				showToast(context, context.getString(context.getResources().getIdentifier("velrito_get_mac_fail", "string", context.getPackageName())));
				go2LogingPage(context,loginType);
				if (context instanceof Activity) {
					((Activity)context).finish();
				}
				return;
			}
			VelritoBackgroundCountAction countAction = new VelritoBackgroundCountAction(context);
			countAction.addObserver(this);
			countAction.startCount(args,machineId);
		}
		else
		{
			islogin = true;
			saveUserInfo(context, args);
		}
		
	}
	
	private VelritoUser getUserInfo(Context context) {
		// Keys that were never saved read back as empty strings.
		VelritoUser uesr = new VelritoUser();
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		uesr.setLoginId(sharedPreferences.getString(LOGIN_ID, ""));
		uesr.setState(sharedPreferences.getString(LOGIN_STATE, ""));
		uesr.setUserType(sharedPreferences.getString(LOGIN_TYPE, ""));
		uesr.setSessionid(sharedPreferences.getString(LOGIN_SESSIONID, ""));
		return uesr;
	}
	
	public void showToast(Context context,CharSequence messageStr){
		// The Toast keeps the context from its first call. Later calls only change the text.
		if(toast==null)toast = Toast.makeText(context, messageStr, Toast.LENGTH_SHORT);
		else toast.setText(messageStr);
		toast.show();
	}
	/**
	 * 跳转到登陆页面
	 * @param curentContext
	 * @param loginType  登陆类型
	 */
	private void go2LogingPage(Context curentContext,String loginType) {
		// The flag is reset before the login activity starts, which makes later result paths close
		// the registered activities. The mode is passed as the "logintype" extra.
		LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(curentContext, VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		curentContext.startActivity(intent);
	}
	
	private boolean getLoginState(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		// The stored value is also cached in islogin.
		islogin = share.getBoolean(IS_LOGINED, false);
		return islogin;
	}
	
	private boolean setLoginState(Context context, boolean flag) {
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_LOGINED, flag);
		return editor.commit();
	}
	
	/********************* 关联游戏账号状态相关 *********************************************************/
	/**
	 * 获得关联游戏账号状态
	 * @param context
	 * @return
	 */
	public boolean isBind(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		// The stored value is also cached in the isBind field.
		isBind = share.getBoolean(IS_BIND, false);
		return isBind;
	}
	
	/**
	 * 保存关联游戏账号状态
	 * @param context
	 * @param flag
	 * @return
	 */
	public boolean setIsBindState(Context context, boolean flag) {
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_BIND, flag);
		return editor.commit();
	}
	
	public String getBindAccount(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		// Returns an empty string when no bind account has been saved.
		return share.getString(BIND_ACCOUNT, "");
	}

	public boolean setBindAccount(Context context, String bindAccount) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BIND_ACCOUNT, bindAccount);
		return editor.commit();
	}
	
	private void finishActivity(Context curentContext) {
		// The argument is ignored. Every registered activity is finished through velritoExit.
		velritoExit();
	}
	/**
	 * 登陆监听器
	 * @return
	 */
	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}
	/**
	 * 检查session返回的key
	 * @return
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}

	/**
	 * 关联游戏账号回调
	 * @return
	 */
	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}

	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}

	/**
	 * 获得版本更新的监听器
	 * @return
	 */
	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public void setVersionListener(VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}
	/**
	 * 获得用户中心切换服务器监听器
	 * @return
	 */
	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}
	public void setServiceListener(VelritoChangeServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}
	
	public void velritoChangeService(Context context,VelritoUser args,VelritoChangeServiceListener listener)
	{
		// Stores the listener and passes the user to the change-service screen.
		setServiceListener(listener);
		Intent intent = new Intent(context, VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", args);
		context.startActivity(intent);
	}
	
	/*************************************用户服务器相关******************************************************/
	/**
	 * 保存server信息到SharedPreferences
	 * @param context
	 * @param serverInfo
	 */
	
	public synchronized void saveServerInfo(Context context,VelritoServerInfo serverInfo) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null serverInfo only shows a toast and nothing is written. Otherwise eleven fields are
		// saved, and a toast is shown if the commit fails.
		if (serverInfo == null) {
			showToast(context,context.getString(context.getResources().getIdentifier("eff_service_list_null", "string", context.getPackageName())));
		} else {
			editor.putString(SERVER_ID, serverInfo.getServerid());
			editor.putString(SERVER_NAME, serverInfo.getName());
			editor.putString(SERVER_ADDRESS, serverInfo.getAddress());	
			editor.putString(SERVER_GAME, serverInfo.getGame());
			editor.putString(SERVER_TYPE, serverInfo.getType());	
			editor.putString(SERVER_IS_WALLED, serverInfo.getIswalled());	
			editor.putString(SERVER_VERS, serverInfo.getVers());
			editor.putString(SERVER_MD5, serverInfo.getMd5());	
			editor.putString(SERVER_STATUS, serverInfo.getStatus());	
			editor.putString(SERVER_INFO, serverInfo.getInfo());	
			editor.putString(SERVER_PORT, serverInfo.getPort());	
			if (!editor.commit()) {
				
				showToast(context,context.getString(context.getResources().getIdentifier("eff_save_service_info_error", "string", context.getPackageName())));
			}
		}
		 
		
	}
	
	public VelritoServerInfo getLocalServerInfo(Context context)
	{
		VelritoServerInfo server = new VelritoServerInfo();
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		server.setServerid(sharedPreferences.getString(SERVER_ID, ""));
		// An empty or missing saved server id means there is no stored server, and the method
		// returns null. Otherwise the remaining fields are filled, with absent keys read as empty
		// strings.
		if("".equals(server.getServerid())){
			server = null;
		}else{
			server.setName(sharedPreferences.getString(SERVER_NAME, ""));	
			server.setAddress(sharedPreferences.getString(SERVER_ADDRESS, ""));	
			server.setGame(sharedPreferences.getString(SERVER_GAME, ""));
			server.setType(sharedPreferences.getString(SERVER_TYPE, ""));	
			server.setIswalled(sharedPreferences.getString(SERVER_IS_WALLED, ""));	
			server.setVers(sharedPreferences.getString(SERVER_VERS, ""));
			server.setMd5(sharedPreferences.getString(SERVER_MD5, ""));	
			server.setStatus(sharedPreferences.getString(SERVER_STATUS, ""));	
			server.setInfo(sharedPreferences.getString(SERVER_INFO, ""));	
			server.setPort(sharedPreferences.getString(SERVER_PORT, ""));	
			// Marks the object as coming from local storage rather than from a fresh server reply.
			server.setHistory(true);
		}
		return server;
	}
	
	/**
	 * Holds the listener set by velritoUserServiceLogin, which the type-24 branch of update calls.
	 */
	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}
	private void setUserServiceListener(
			VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}
	
	public VelritoPageCloseListener getPageCloseListener() {
		return pageCloseListener;
	}
	public void setPageCloseListener(VelritoPageCloseListener pageCloseListener) {
		this.pageCloseListener = pageCloseListener;
	}
	
}
