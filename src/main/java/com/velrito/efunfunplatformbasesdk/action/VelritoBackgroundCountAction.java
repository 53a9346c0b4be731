/*
 * Sends a device statistics report built from a signed set of values and reduces the JSON reply to
 * its code. startCount builds the values and fires request flag 14; jsonRequestHandle and
 * requestFailHandle then refill the inherited map, with 404 standing for a failed request.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 后台统计回调
 *
 */
public class VelritoBackgroundCountAction extends JsonRequestAction{

	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		
	}
	
	public void startCount(VelritoUser user, String androidID) {
		// One timestamp feeds both the signature and the timestamp field, so the two always match.
		long currentTime = System.currentTimeMillis();
		Map<String, String> headerParaMap = new HashMap<String, String>();
		String signature = "";
		// Signed text is the fixed path, the time and the login id or nothing; with time 5000 and
		// id abc it is POST/allGame/getMobileMessage.do5000abc. If hashing throws, signature stays
		// empty.
		try {
			 signature = MD5.getMD5("POST/allGame/getMobileMessage.do" +             
					 currentTime + (user != null ? user.getLoginId() : ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		headerParaMap.put("signature", signature);
		if (user != null)
			headerParaMap.put("userid", user.getLoginId());
		else
			headerParaMap.put("userid", "");
		headerParaMap.put("mobilefrom", "android");
		// 唯一码
		headerParaMap.put("androidMachineID", androidID);

		// 标识是否已登陆
		if (VelritoBasePlatform.LOGIN_TYPE_FLAG)
			headerParaMap.put("flag", "1");
		else
			headerParaMap.put("flag", "0");
		headerParaMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerParaMap.put("timestamp", (currentTime + ""));
		
		String url = "http://mobile.platform.example/allGame.do?method=getAnMobileMessage";
		getJsonRequest(url, 14, headerParaMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		map = getEmptyMap();
		// A reply without code leaves map empty rather than reporting a failure.
		if (resultJSON.has("code")) {
			int code = resultJSON.optInt("code");
			map.put("code", code);
		}
	}
	
	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		map = getEmptyMap();
		map.put("code", 404);
	}

}
