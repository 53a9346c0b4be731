/*
 * Fetches a list of customer-service phone entries and turns the JSON reply into a list stored
 * under "cslist" in the inherited result map. getCsPhone starts the request, and each handler then
 * replaces the map with a fresh one.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoCsPhoneAction extends JsonRequestAction {

	public VelritoCsPhoneAction(Context context) {
		super(context);
	}

	public void getCsPhone() {
		String url = "http://mapps.platform.example/interface/csphone/getCsPhone.jsp";
		getJsonRequest(url, 20, null, null);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject response,int requestType) {
		// Starting from an empty map means that any of these replies leaves no keys at all: a code
		// other than the string "91000", or a missing or empty "phoneArr".
		map = getEmptyMap();
		VelritoLog.e("VelritoCsPhoneAction", response.toString());
		if("91000".equals(response.optString("code"))){
		ArrayList<VelritoCsPhoneInfo> cslist = new ArrayList<VelritoCsPhoneInfo>();
		try {
			JSONArray cslistarr = response.getJSONArray("phoneArr");

			if (cslistarr != null) {
				if (cslistarr.length() > 0) {
					for (int i = 0; i < cslistarr.length(); i++) {
						VelritoCsPhoneInfo cs = new VelritoCsPhoneInfo();
						// Each element supplies "number" as the phone number and "name" as the
						// area, so [{"number":"1","name":"A"}] yields one entry.
						cs.setPhoneNumner(cslistarr.optJSONObject(i)
								.optString("number"));
						cs.setArea(cslistarr.optJSONObject(i)
								.optString("name"));
						cslist.add(cs);
					}
					map.put("cslist", cslist);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		// Failure sets the integer 404, while the success path sets no "code" key.
		map.put("code", 404);
	}
}
