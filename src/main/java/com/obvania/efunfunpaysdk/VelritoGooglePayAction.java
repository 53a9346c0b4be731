/*
 * Fetches the Google Pay item list for a user from a URL joined from three string resources, then
 * turns the reply into four parallel arrays in the result map that BaseAction passes on to
 * observers. getItem starts the request with type 27; because a body map is given, BaseAction
 * sends it as a POST form. The reply arrives later in jsonRequestHandle or requestFailHandle.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelritoGooglePayAction extends JsonRequestAction {

	public VelritoGooglePayAction(Context context) {
		super(context);
	}

	public void getItem(String uid, String sv) {
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("uid", uid);
		bodyMap.put("sv", sv);
		bodyMap.put("gameCode", VelritoConstant.GAME_CODE);
		String url = getResString("eff_url") + getResString("eff_url_3") + getResString("eff_url_4");
		getJsonRequest(url, 27, null, bodyMap);
	}

	/**
	 * Finds a string resource by name at run time; an unknown name gives identifier 0, and
	 * getString then throws.
	 */
	private String getResString(String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		VelritoLog.e("VelritoGooglePayAction", response.toString());
		map = getEmptyMap();
		map.put("code", response.optString("code"));
		JSONArray items = response.optJSONArray("items");
		// The arrays are filled only when the code is "1000" and an items array is present; any
		// other reply leaves just "code" in the map. Index i in all four arrays refers to the same
		// item.
		if ("1000".equals(response.optString("code")) && items != null) {
			String[] item_title = new String[items.length()];
			String[] item_key = new String[items.length()];
			String[] amount_hkd = new String[items.length()];
			String[] amount_usd = new String[items.length()];
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				item_title[i] = item.optString("item_title");
				item_key[i] = item.optString("item_key");
				amount_hkd[i] = item.optString("amount_hkd");
				amount_usd[i] = item.optString("amount_usd");
			}
			map.put("item_title", item_title);
			map.put("item_key", item_key);
			map.put("amount_hkd", amount_hkd);
			map.put("amount_usd", amount_usd);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		// On failure "code" holds the Integer 404, while a reply stores the code as a String, so
		// readers must handle both types.
		map.put("code", 404);
	}
}
