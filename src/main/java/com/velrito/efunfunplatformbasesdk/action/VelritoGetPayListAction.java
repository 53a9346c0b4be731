/*
 * Requests the payment options for the current game, user and server, and turns the reply into one
 * list of entries stored under "payitem". The network type reported by VelritoSDKUtil is part of
 * the query string. Regular items from "infoArr" get type 0 and advertisement items from
 * "infoAdvArr" get type 1, in reply order.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoGetPayListAction extends JsonRequestAction {

	public VelritoGetPayListAction(Context context) {
		super(context);
	}

	public void getPayList(String language, String userid,String servercode) {
		String model = VelritoSDKUtil.checkNetworkType(context);
		String url = "http://egdc.platform.example/jsp/andMgLang.jsp?gamecode="
				+ VelritoConstant.GAME_CODE + "&wireless=" + model
				+ "&userid=" + userid + "&servercode=" + servercode;
		getJsonRequest(url, 13, null);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		VelritoLog.e("response", response.toString());
		map = getEmptyMap();
		// Only the string "91000" counts as success; any other code leaves just "code" in the map.
		if("91000".equals(response.optString("code"))){
			ObvaNiaEntry payEntry = null;
			List<ObvaNiaEntry> items = new ArrayList<ObvaNiaEntry>();
			if (response.has("infoArr")) {
				try {
					JSONArray itemArray = response.getJSONArray("infoArr");
					for (int i = 0; i < itemArray.length(); i++) {
						payEntry = new ObvaNiaEntry();
						payEntry.setType(0);
						payEntry.setGold_code(itemArray.getJSONObject(i).optString("goldcode"));
						payEntry.setGoldname(itemArray.getJSONObject(i).optString("goldname"));
						payEntry.setLanguage("ZH_CN");
						payEntry.setPic_url(itemArray.getJSONObject(i).optString("goldpic_url"));
						payEntry.setSkip_url(itemArray.getJSONObject(i).optString("gold_url"));
						payEntry.setAreacode(itemArray.getJSONObject(i).optString("areacode"));
						// List.contains uses the entry's equals method, so an entry equal to one
						// already added is skipped.
						if(!items.contains(payEntry)){
							items.add(payEntry);
						}
					}
					// Advertisement items are read only inside the "infoArr" branch. A reply
					// without "infoArr" therefore yields no "payitem" key, even if it carries
					// "infoAdvArr".
					if(response.has("infoAdvArr")){
						VelritoLog.e("infoAdvArr", "infoAdvArr");
						itemArray = response.getJSONArray("infoAdvArr");
						for (int i = 0; i < itemArray.length(); i++) {
							 payEntry = new ObvaNiaEntry();
							 payEntry.setType(1);
							 // Advertisement entries put "pic_info" in the gold code field and
							 // leave name and area code unset.
							 payEntry.setGold_code(itemArray.getJSONObject(i).optString("pic_info"));
							 payEntry.setLanguage("ZH_CN");
							 payEntry.setPic_url(itemArray.getJSONObject(i).optString("pic_url"));
							 VelritoLog.e("pic_url", payEntry.getPic_url());
							 payEntry.setSkip_url(itemArray.getJSONObject(i).optString("adv_url"));
							 if(!items.contains(payEntry)){
								items.add(payEntry);
							 }
						}
					}
					map.put("payitem", items);
				} catch (JSONException e) {
					e.printStackTrace();
					// One malformed element discards the whole list: "payitem" becomes null, not
					// the items gathered so far.
					map.put("payitem", null);
				}
			}
		}
		// Handled replies store the code as a String, while requestFailHandle stores the Integer
		// 404, so readers of "code" must accept both types.
		map.put("code", response.optString("code"));
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
