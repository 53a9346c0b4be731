package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the game's server list and turns each JSON entry into a VelritoServerInfo.
 */
public class VelritoServicesAction extends StringRequestAction {

	public VelritoServicesAction(Context context) {
		super(context);
	}

	private static final String TAG = "VelritoServicesAction";

	public void getServices() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("gamecode", VelritoConstant.GAME_CODE);
		headerMap.put("timestamp", timestamp);
		headerMap.put("sitecode", "velrito");
		headerMap.put("mobilefrom", "android");
		// The signature is MD5 of the path plus the same timestamp sent in the header. For example
		// 1700000000000 hashes "GET/allGame/listserver.do1700000000000".
		headerMap.put("signature", MD5.getMD5("GET/allGame/listserver.do" + timestamp));
		// Request type 7; this call sends headers only, with no body.
		getStringRequest("http://mobile.vendor-games.example/allGame.do?method=anListserver", 7, headerMap);
		
	}

	@Override
	public void requestBefore() {
		
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

	@Override
	public void stringRequestHandle(String response, int requestType) {
		ArrayList<VelritoServerInfo> serverInfos = new ArrayList<VelritoServerInfo>();
		// This local hides the inherited map field, so entries go to whatever getEmptyMap()
		// returns.
		Map<String, Object> map =getEmptyMap();
		// Codes here are strings: "2000" for a non-empty list, "2001" for an empty body or empty
		// array, and "2002" when parsing fails.
		if (response != null && !response.equals("")) {
			JSONArray arr;
			try {
				arr = new JSONArray(response);
				for (int i = 0; i < arr.length(); i++) {
					VelritoServerInfo serverInfo = new VelritoServerInfo();
					JSONObject server = arr.getJSONObject(i);
					// Each field is copied only when its key is present. Absent keys leave the
					// VelritoServerInfo default, and getString turns numeric values into text.
					if (server.has("serverid")) {
						serverInfo.setServerid(server.getString("serverid"));
					}
					if (server.has("name")) {
						serverInfo.setName(server.getString("name"));
					}
					if (server.has("address")) {
						serverInfo.setAddress(server.getString("address"));
					}
					if (server.has("port")) {
						serverInfo.setPort(server.getString("port"));
					}
					if (server.has("game")) {
						serverInfo.setGame(server.getString("game"));
					}
					if (server.has("type")) {
						serverInfo.setType(server.getString("type"));
					}
					if (server.has("iswalled")) {
						serverInfo.setIswalled(server.getString("iswalled"));
					}
					if (server.has("vers")) {
						serverInfo.setVers(server.getString("vers"));
					}
					if (server.has("md5")) {
						serverInfo.setMd5(server.getString("md5"));
					}
					if (server.has("status")) {
						serverInfo.setStatus(server.getString("status"));
					}
					if (server.has("info")) {
						serverInfo.setInfo(server.getString("info"));
					}
					if (server.has("noticeAlt")) {
						serverInfo.setNoticeAlt(server.getString("noticeAlt"));
					}
					serverInfos.add(serverInfo);
				}
				if (serverInfos != null && serverInfos.size() > 0) {
					map.put("code", "2000");
				} else {
					map.put("code", "2001");
				}
				map.put("serverInfos", serverInfos);
			} catch (JSONException e) {
				e.printStackTrace();
				// A failure partway through the array drops the partial list; "serverInfos" is not
				// stored.
				map.put("code", "2002");
			}
		} else {
			map.put("code", "2001");
		}
	}
}
