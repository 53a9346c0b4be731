/*
 * Asks the server for a pop-up bind status for a user on a game and server. It uses a JSON request
 * tagged 26 with a body and no headers, and the reply handler stores the integer status in a fresh
 * map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPopBindAction extends JsonRequestAction {

	public VelritoPopBindAction(Context context) {
		super(context);
	}
	
	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		map = getEmptyMap();
		// optInt gives 0 when status is absent or not numeric, so a missing field reads the same
		// as a status of 0.
		map.put("status", response.optInt("status"));
		
	}

	public void getPopUpBind(String userId, String serverCode, String gameCode) {
		Map<String, String> body = new HashMap<String,String>();
		body.put("uid", userId);
		body.put("gameCode", gameCode);
		body.put("serverCode", serverCode);
		getJsonRequest("http://mobile.vendor-games.example/guessLogin.do?method=popUp", 26, null, body);
	}

}
