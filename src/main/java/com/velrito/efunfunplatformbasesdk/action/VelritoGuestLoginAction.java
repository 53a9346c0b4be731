/*
 * Logs in a guest by machine ID and, on success, builds a user object from the reply and stores
 * the session key in the platform singleton. guestLogin puts the identity and signature in
 * headerMap, and jsonRequestHandle then fills the inherited result map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoGuestLoginAction extends JsonRequestAction {
	public VelritoGuestLoginAction(Context context) {
		super(context);
	}

	public static final String TAG = "VelritoLoginAction";

	@Override
	public void requestBefore() {

	}

	@Override
	public void stringRequestSuccess(String response,int requestType) {
		
	}

	public void guestLogin(String machineID) {
		VelritoLog.e(TAG, machineID);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerMap.put("machineid", machineID);
		headerMap.put("regfrom", "android");
		// The signature is the MD5 of a fixed request path followed by machine ID, game code and
		// "android". Changing any of those header values without recomputing the signature makes
		// the two disagree.
		headerMap.put("signature", MD5.getMD5("GET/allGame/login.do"+ machineID
				+ VelritoConstant.GAME_CODE + "android"));
		getJsonRequest("http://mobile.platform.example/guessLogin.do?method=touristLogin", 3, null, headerMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		VelritoLog.e(TAG, response.toString());
		map = this.getEmptyMap();
		int code = response.optInt("code");
		map.put("code", code);
		// Guest success is the integer 10000, unlike the 1000 checked by the account login.
		if (code == 10000) {
			VelritoUser user = new VelritoUser();
			user.setLoginId(response.optString("userid"));
			user.setSessionid(response.optString("sessionid"));
			user.setState(response.optString("state"));
			user.setUserType(response.optString("usertype"));
			user.setValue(response.optString("ck"));
			// The key goes into the platform singleton rather than the result map, so it outlives
			// this action.
			VelritoBasePlatform.getInstance().setKey(response.optString("key"));
			map.put("userinfo", user);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
		// Throwable.getMessage can return null; the value is stored as given.
		map.put("message", error.getMessage());
	}

}
