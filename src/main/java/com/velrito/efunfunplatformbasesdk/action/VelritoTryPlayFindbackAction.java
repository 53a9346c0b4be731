/*
 * Sends a trial-play account request carrying user id, name, password and its repeat, machine id
 * and game code as a JSON request tagged 23. The reply becomes a map of string values. The name
 * passed to tryPlayFindback is kept in a field so jsonRequestHandle can add it to the map built by
 * getJsonToMap.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.trade.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoTryPlayFindbackAction extends JsonRequestAction {

	public VelritoTryPlayFindbackAction(Context context) {
		super(context);
	}

	private static final String TAG = "TryPlayFindBackAction";
	private String uname;

	public void tryPlayFindback(String uid, String uname, String pwd,
			String repwd, String machineId) {
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("uid", uid);
		bodyMap.put("repwd", repwd);
		bodyMap.put("uname", uname);
		// Only the body password is Base64-encoded; repwd goes as given, and the sign below hashes
		// the plain pwd.
		bodyMap.put("pwd", VelritoBase64.encode(pwd.getBytes()));
		bodyMap.put("mcid", machineId);
		bodyMap.put("gc", VelritoConstant.GAME_CODE);
		this.uname = uname;
		// The sign input is the literal #demoUserLogin# followed by uid, repwd, uname, plain pwd
		// and machineId with no separators, hashed with the trade package's MD5.
		bodyMap.put(
				"sign",
				MD5.getMD5("#demoUserLogin#" + uid + repwd + uname + pwd
						+ machineId));
		getJsonRequest("http://mobile.vendor-games.example/guessLogin.do?method=demoUserLogin", 23, null, bodyMap);
	}

	public Map<String, Object> getJsonToMap(JSONObject response) {
		// This local map shadows the inherited field, so the method only returns a fresh map.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// getString throws on a missing key, and the catch returns whatever was put so far,
			// e.g. only code when message is absent. The code is kept as a String, hence the
			// comparison with "10008".
			map.put("code", response.getString("code"));
			map.put("msg", response.getString("message"));
			if (map.get("code").equals("10008")) {
				map.put("userName", response.getString("userName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		map = getJsonToMap(response);
		// Adds the name from the latest tryPlayFindback call; it is null if that method was never
		// called on this instance.
		map.put("uname", uname);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {

	}
}
