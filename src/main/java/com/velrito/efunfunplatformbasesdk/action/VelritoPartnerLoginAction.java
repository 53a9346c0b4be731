/*
 * Logs in a partner-platform user with a signed header set and turns the JSON reply into a result
 * map. partyLogin builds headers with the game code, a millisecond timestamp, the registration
 * source and a signature. It puts the login id in the body and issues a JSON request tagged 6. On
 * code 1000 the reply becomes a VelritoUser and its key is stored on the VelritoBasePlatform
 * singleton. A failed request yields code 404 with the error's message.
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

public class VelritoPartnerLoginAction extends JsonRequestAction {

	public static final String TAG = "VelritoLoginAction";

	public VelritoPartnerLoginAction(Context context) {
		super(context);
	}

	/**
	 * 合作商用户登录
	 * 
	 * @param userName
	 * @param signature
	 * @param regFrom
	 */

	public void partyLogin(String userName, String signature, String regFrom) {
		Map<String, String> headerMap = new HashMap<String, String>();
		String timestamp = String.valueOf(System.currentTimeMillis());

		headerMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerMap.put("timestamp", timestamp);
		headerMap.put("regfrom", regFrom);
		headerMap.put("mobilefrom", "android");
		try {
			String signatureVal;
			// The digest input is the caller's signature string, the literal loginId=, the user
			// name, and the same timestamp sent in the header. For signature s, user u and
			// timestamp 123 it is sloginId=u123.
			String comdata = signature + "loginId=" + userName + timestamp;
			signatureVal = MD5.getMD5(comdata);
			headerMap.put("signature", signatureVal);
		} catch (Exception e1) {
			// If hashing throws, the request still goes out, only without a signature header.
			e1.printStackTrace();
			VelritoLog.e(TAG, "partnerLogin e =" + e1.getMessage());
		}
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("loginId", userName);

		getJsonRequest("http://mport.vendor-games.example/login.do?method=anPartnerLogin", 6, headerMap, bodyMap);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		map = getEmptyMap();
		// optInt yields 0 when code is missing or not numeric, so such a reply is recorded with
		// code 0 and no user.
		int result = response.optInt("code");
		map.put("code", result);
		if (result == 1000) {
			VelritoUser userInfo = new VelritoUser();
			userInfo.setLoginId(response.optString("userid"));
			userInfo.setSessionid(response.optString("sessionid"));
			userInfo.setState(response.optString("state"));
			userInfo.setUserType(response.optString("usertype"));
			userInfo.setValue(response.optString("ck"));
			// Beyond the map, each successful login overwrites the key held by the platform
			// singleton.
			VelritoBasePlatform.getInstance().setKey(response.optString("key"));
			map.put("userinfo", userInfo);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("message", error.getMessage());
		// 404 is a fixed local value set for any request failure, not a status read from the
		// error.
		map.put("code", 404);
	}

}
