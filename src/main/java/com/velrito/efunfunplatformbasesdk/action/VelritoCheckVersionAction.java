/*
 * Asks the server for the latest app version and turns the reply into a VelritoVersionInfo.
 * checkVersion signs machine id, timestamp and version text and sends them as flag 10; the handler
 * stores the code as text and, only for code 1000, the parsed version info.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 检查版本
 *
 */
public class VelritoCheckVersionAction extends JsonRequestAction{
	
	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		
	}

	public void checkVersion(String realVersion, String machineID,
			String realVersionStr) {
		Map<String, String> requestParaMap = new HashMap<String, String>();
		String gameCode = VelritoConstant.GAME_CODE;
		String signature;
		String mobileFrom = "android";
		String timeStamp = System.currentTimeMillis() + "";
		requestParaMap.put("gamecode", gameCode);
		requestParaMap.put("realVersionStr", realVersionStr);
		// The machine id enters only the signature; with id m, time 5000 and version 1.2 the
		// signed text is m50001.2.
		String sStr = machineID + timeStamp + realVersionStr;
		signature = MD5.getMD5(sStr);
		requestParaMap.put("signature", signature);
		requestParaMap.put("mobilefrom", mobileFrom);
		requestParaMap.put("timestamp", timeStamp);

		String url = "http://mobile.platform.example/Updol/anVerInfo.do?method=getAnAppVersionInfo";
		getJsonRequest(url, 10, null, requestParaMap);
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		map = getEmptyMap();
		// A reply with code 1000 gives code and versionInfo; any other non-empty code gives code
		// alone; a reply without code gives the integer 404.
		if (resultJSON.has("code")) {
			map.put("code", resultJSON.optString("code"));
			if (!"".equals(resultJSON.optString("code"))){
				if ("1000".equals(resultJSON.optString("code"))){
					VelritoVersionInfo versionInfo = new VelritoVersionInfo();
					versionInfo.setCode(resultJSON.optString("code"));
					versionInfo.setUpdateContent(resultJSON.optString("update_c"));
					versionInfo.setAddContent(resultJSON.optString("correct_c"));
					// addtime is read as a long; a missing value gives 0.
					versionInfo.setUpdateTime(resultJSON.optLong("addtime"));
					versionInfo.setVersion(resultJSON.optString("version"));
					versionInfo.setIsForce(resultJSON.optString("ischeck"));
					versionInfo.setMessage(resultJSON.optString("message"));
					versionInfo.setRealVersion(resultJSON.optString("realVersion"));
					versionInfo.setGameParkage(resultJSON.optString("file_path"));

					map.put("versionInfo", versionInfo);
				}
			}

		} else {
			map.put("code", 404);
		}
	}
	
	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		map = getEmptyMap();
		map.put("code", 404);
		// The message comes from the Volley error and may be null.
		map.put("message", volleyError.getMessage());
	}


}
