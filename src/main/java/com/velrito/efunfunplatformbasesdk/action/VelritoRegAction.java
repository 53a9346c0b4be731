/*
 * Registers an account by name and password, then maps the JSON reply into user data or a
 * localized error message. userRegister Base64-encodes the password and signs the path, name,
 * encoded password and a timestamp with MD5. It then sends a JSON request tagged 2.
 * jsonRequestHandle writes the code, a VelritoUser on code 1000, and a message for four error
 * codes into the inherited map. getString resolves those messages by resource name.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoRegAction extends JsonRequestAction {

	private static final String TAG = "VelritoRegAction";
	public VelritoRegAction(Context context) {
		super(context);
	}

	/**
	 * 用户注册
	 * 
	 * @param username
	 * @param password
	 * @param isPhone
	 */

	public void userRegister(String username, String password,boolean isPhone) {
		String password_key = "";
		try {
			VelritoLog.e(TAG, "userRegister encrypt password ");
			// getBytes uses the platform default charset. If encoding throws, password_key stays
			// empty, and that empty value is both signed and sent.
			password_key = VelritoBase64.encode(password.getBytes());
		} catch (Exception e1) {
			VelritoLog.e(TAG, "userRegister encrypt password Exception.");
			e1.printStackTrace();
		}

		String timestamp = "" + System.currentTimeMillis();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerMap.put("timestamp", timestamp);
		headerMap.put("mobilefrom", "android");
		try {
			// For user a, encoded password cA== and timestamp 1, the signed input is
			// POST/allGame/registerAuth.dousername=apassword=cA==1. The header timestamp must
			// match, so both come from the one variable.
			headerMap.put("signature", MD5
					.getMD5("POST/allGame/registerAuth.do" + "username="
							+ username + "password=" + password_key + timestamp));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "userRegister e =" + e.getMessage());
		}
		Map<String, String> bodyMap = new HashMap<String, String>();
		// The type field is added only for phone registrations; otherwise it is absent, not empty.
		if(isPhone){
			bodyMap.put("type", "mobile");
		}
		bodyMap.put("username", username);
		bodyMap.put("password", password_key);
		getJsonRequest("http://mobile.vendor-games.example/allGame.do?method=anRegisterAuth", 2, headerMap, bodyMap);
	}

	@Override
	public void requestBefore() {
		
	}

	/**
	 * Looks up a string resource by name in the app's package. getIdentifier returns 0 for an
	 * unknown name, and getString then throws Resources.NotFoundException.
	 */
	public String getString(Context context, String key) {
		return context.getString(context.getResources().getIdentifier(key,
				"string", context.getPackageName()));
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		
		int result = response.optInt("code");
		// Writes into the inherited map without replacing it first.
		map.put("code", result);
		if (result == 1000) {
			VelritoUser userInfo = new VelritoUser();
			userInfo.setLoginId(response.optString("userid"));
			userInfo.setSessionid(response.optString("sessionid"));
			userInfo.setState(response.optString("state"));
			userInfo.setUserType(response.optString("usertype"));
			userInfo.setValue(response.optString("ck"));
			map.put("userinfo", userInfo);
		}

		// Code 1000 sets no message. 1003, 1004 and 1005 each map to their own resource, and 1008
		// appends the velrito_error_code text and the number, so the message ends in 1008. Any
		// other code leaves message unset.
		switch(result){
		case 1003 :
			map.put("message",
					getString(context,
							"velrito_code_1003"));
			break;
		case 1004 :
			map.put("message",
					getString(context,
							"velrito_code_1004"));
			break;
		case 1005 :
			map.put("message",
					getString(context,
							"velrito_code_1005"));
			break;
		case 1008 :
			map.put("message",
					getString(context,
							"velrito_code_1008")
							+ getString(context,
									"velrito_error_code")
							+ result);
			break;
		}
	}

	/**
	 * Request failures put nothing in the map.
	 */
	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
	}

}
