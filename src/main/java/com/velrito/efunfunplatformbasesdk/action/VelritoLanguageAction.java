/*
 * Fetches the language settings configured for a game code and copies selected reply fields into
 * the inherited result map. The code is stored as an integer on both paths, 404 on network
 * failure.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoLanguageAction extends JsonRequestAction {

	public VelritoLanguageAction(Context context) {
		super(context);
	}

	public void getLanguageList(String gameCode) {
		String url ="http://egdc.platform.example/jsp/mobileMgLang.jsp";
		     Map<String, String> map = new HashMap<String, String>();
		     map.put("gamecode", gameCode);
		getJsonRequest(url, 12,null, map);
	}

	@Override
	public void requestBefore() {

	}
	@Override
	public void jsonRequestHandle(JSONObject data,int requestType) {
		map = getEmptyMap();
		int code = data.optInt("code");
		map.put("code", code);
		if(91000 == code){
			// "flag" is copied as whatever JSON value the reply holds. The two language fields are
			// renamed from their "and_" keys.
			map.put("flag", data.opt("flag"));
			map.put("gamecode", data.optString("gamecode"));
			map.put("systemlanguage", data.optString("and_system_language"));
			map.put("customlanguage", data.optString("and_custom_language"));
			map.put("crtime", data.optString("crtime"));
		}
	}


	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
