/*
 * Logs in with a user name and password and, on success, builds a user object from the reply and
 * stores the session key in the platform singleton. userLogin puts the credentials, game code,
 * timestamp and signature in headerMap. jsonRequestHandle then fills the inherited result map, and
 * requestFailHandle records 404 with the error message.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoLoginAction extends JsonRequestAction {


	public VelritoLoginAction(Context context) {
		super(context);
	}

	public static final String TAG = "VelritoLoginAction";

	@Override
	public void requestBefore() {

	}

	@Override
	public void stringRequestSuccess(String response,int requestType) {
		
	}

	public void userLogin(String userName, String password) {
		// The timestamp is taken once, so the header value and the signed string carry the same
		// number.
		String time = "" + System.currentTimeMillis();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerMap.put("timestamp", time);
		String auth;
		try {
			// The credentials are joined as "name:password", encoded as UTF-8 and then Base64 with
			// NO_WRAP, so no line break ends up in the value.
			auth = new String(Base64.encode((userName + ":" + password)
					.getBytes("utf-8"), Base64.NO_WRAP));
			headerMap.put("Authorization", auth);
			// The signature covers only a fixed path and the timestamp, not the credentials.
			headerMap.put("signature", MD5.getMD5("GET/allGame/login.do"
					+ time));
		} catch (UnsupportedEncodingException e) {
			VelritoLog.e(TAG, "userLogin UnsupportedEncodingException e ="+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			VelritoLog.e(TAG, "userLogin e ="+e.getMessage());
			e.printStackTrace();
		} 

		getJsonRequest("http://mobile.platform.example/allGame.do?method=anLogin", 1, headerMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject response,int requestType) {
		map = this.getEmptyMap();
		int code = response.optInt("code");
		map.put("code", code);
		// Account login success is the integer 1000; any other code leaves only "code" in the map.
		if (code == 1000) {
			VelritoUser user = new VelritoUser();
			user.setLoginId(response.optString("userid"));
			user.setSessionid(response.optString("sessionid"));
			user.setState(response.optString("state"));
			user.setUserType(response.optString("usertype"));
			user.setValue(response.optString("ck"));
			VelritoBasePlatform.getInstance().setKey(response.optString("key"));
			map.put("userinfo", user);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = this.getEmptyMap();
		map.put("message", error.getMessage());
		map.put("code", 404);
	}

}
