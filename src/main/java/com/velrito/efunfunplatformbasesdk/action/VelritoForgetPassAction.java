/*
 * Submits a password-reset request for an email address and reduces the text reply to its "code"
 * value in the inherited result map. The reply handler parses the JSON embedded in the response
 * text, and network failures record 404 instead.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VelritoForgetPassAction extends StringRequestAction {
	private static final String TAG = "VelritoForgetPassAction";

	public VelritoForgetPassAction(Context context) {
		super(context);
	}

	public void forgetPassSubmit(String email) {
		String url = "http://apps.platform.example/GameAccess/Login/forget_password_mobile.jsp";
		Map<String, String> map = new HashMap<String, String>();
		// The same address fills both the username and email fields, alongside fixed verification
		// and language parameters.
		map.put("username", email);
		map.put("email", email);
		map.put("isVerifyUsed", "isVerifyUsed");
		map.put("language", "en-us");
		getStringRequest(url, 8, null, map);
	}

	@Override
	public void requestBefore() {

	}

	private Map<String, Object> getResponseToMap(String response) {
		Map<String, Object> map = new HashMap<String, Object>();
		// the JSON object is embedded in the response text
		int startindex = Math.max(response.indexOf("{"), 0);
		String s = response.substring(startindex);
		try {
			JSONObject object = new JSONObject(new JSONTokener(s));
			VelritoLog.i(TAG, object.getString("code"));
			map.put("code", object.getString("code"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable text or a missing "code" field leaves an empty-string code rather than
			// no key.
			map.put("code", "");
		}
		return map;

	}

	@Override
	public void requestFailHandle(VolleyError error,int requestType) {
		map.put("errorMsg", error.getMessage());
		map.put("code", 404);
	}

	@Override
	public void stringRequestHandle(String response, int requestType) {
		map = getResponseToMap(response);
	}

}
