/*
 * Asks the server whether a user's session is still valid. checkSession sends the login id, a
 * timestamp and two digests as flag 9, and jsonRequestHandle keeps ck and key only when the reply
 * code is 1000, storing the code itself as text.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 检查session有效性
 *
 */
public class VelritoCheckSessionAction extends JsonRequestAction{

	private String tag = "VelritoCheckSessionAction";
	

	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	
	}

	public void checkSession(VelritoUser user) {
		String timeStamp = System.currentTimeMillis()+"";
		String mobileFrom = "android";
		Map<String, String>requestParaMap = new HashMap<String, String>();
		requestParaMap.put("uid",user.getLoginId());
		requestParaMap.put("mf", mobileFrom);
		requestParaMap.put("ts", timeStamp);
		requestParaMap.put("gamecode", VelritoConstant.GAME_CODE);
		try {
			// The stored session id is Base64 text; its decoded UTF-8 form, not the stored id,
			// goes into the sid digest.
			String session = new String(VelritoBase64.decode(user.getSessionid()),"utf-8");

			String sidMD5Str = session+user.getLoginId()+timeStamp+"GET/"+"AllGameUserAction"+"anCheckSession";
			String sMD5 = MD5.getMD5(sidMD5Str);
			requestParaMap.put("sid", sMD5);

			// ds depends only on the fixed parts and the timestamp, not on the user.
			String base64Str = mobileFrom+"GET/"+"allGame.do/checkSession"+timeStamp;
			String ds = MD5.getMD5(base64Str);
			requestParaMap.put("ds", ds);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			VelritoLog.e(tag, "checkSession UnsupportedEncodingException e ="+e1.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "checkSession e ="+e.getMessage());
		}

		String url = "http://mobile.platform.example/allGame.do?method=anCheckSession";
		getJsonRequest(url, 9, null, requestParaMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		map = getEmptyMap();
		if(resultJSON.optInt("code")==1000){
			map.put("ck", resultJSON.opt("ck"));
			map.put("key", resultJSON.opt("key"));
		}
		// Stored with optString, so a successful reply gives the text 1000, while a failed request
		// stores the integer 404.
		map.put("code", resultJSON.optString("code"));
	}
	
	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		map = getEmptyMap();
		map.put("code", 404);
	}

}
