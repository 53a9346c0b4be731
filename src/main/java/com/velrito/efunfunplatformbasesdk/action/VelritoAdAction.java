/*
 * Reports an ad use for one machine with a form-style string request, then records the outcome in
 * the inherited map as a code: 1000 with the raw response, 1001 for an empty body, or 404 when the
 * request fails.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 广告回调
 *
 */
public class VelritoAdAction extends StringRequestAction{

	public VelritoAdAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		//do nothing
	}
	
	public void sendAdAction(String machineId){
		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("machineid", machineId);
		requestParaMap.put("gamecode", VelritoConstant.GAME_CODE);
		requestParaMap.put("advfrom", "android");
		
		String url = "http://madv.platform.example/mobileAdv.do?method=mobile_adv_saveuse";
		getStringRequest(url, 21, null, requestParaMap);
	}

	@Override
	public void stringRequestHandle(String resultString, int actionFlag) {
		map = getEmptyMap();
		// Null and empty bodies both count as 1001; any other text, even an error page, gives
		// 1000.
		if(resultString==null||resultString.equals("")){
			map.put("code", 1001);
		}else{
			map.put("code", 1000);
			map.put("response", resultString);
		}
	}
	
	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		// Writes into whatever map currently holds, without calling getEmptyMap first.
		map.put("code", 404);
	}


}
