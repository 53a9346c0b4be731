/*
 * Binds a guest account to a login name and password. userBind signs the request with the ck value
 * and sends it as flag 4; on code 10000 jsonRequestHandle writes the returned user id and session
 * into the platform's user object and also puts that user in the inherited map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoBindAction extends JsonRequestAction{

	

	public VelritoBindAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void userBind(String loginId, String password, String uid,
			String androidID, String ck) {
		String machineid = androidID;
		String gameCode = VelritoConstant.GAME_CODE;

		// Order matters: ck, the fixed path, machine id, game code, login id, then the password in
		// its unencoded form.
		String signStr = ck + "GET/allGame/login.do" + machineid + gameCode + loginId + password ;

		String sign = MD5.getMD5(signStr);
		
		// base64加密
		String password_key = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);

		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("gamecode", gameCode);
		requestParaMap.put("username", loginId);
		requestParaMap.put("password", password_key);
		requestParaMap.put("uid", uid + "");
		requestParaMap.put("machineid", machineid);
		requestParaMap.put("mobilefrom", "android");
		requestParaMap.put("signature", sign);
		String url = "http://mobile.platform.example/guessLogin.do?method=touristBind";
		getJsonRequest(url, 4, null, requestParaMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		map = getEmptyMap();
		int code = resultJSON.optInt("code");
		map.put("code", code);

		// Only 10000 changes state; every other code is passed on in map as code alone.
		switch (code) {
		case 10000:
			// 绑定成功
			VelritoUser user  = VelritoBasePlatform.getInstance().getUser();
			user.setLoginId(resultJSON.optString("userid"));
			user.setSessionid(resultJSON.optString("sessionid"));
			user.setState("0");
			map.put("user", user);
			break;

		}
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
