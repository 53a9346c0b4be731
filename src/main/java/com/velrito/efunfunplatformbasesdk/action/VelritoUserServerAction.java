/*
 * Fetches a game server for a user from one endpoint in two modes and turns the reply into server
 * data. getServerByNewUser sends userid and game code as headers under request type 25. getServer
 * adds a server code and uses type 24, and neither sends a body. jsonRequestHandle always records
 * code and message. On 9001 it copies the reply's server object into a VelritoUserService for type
 * 25, or into a VelritoServerInfo plus noticeAlt for type 24.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoUserServerAction extends JsonRequestAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 新手适配获取服务器
	 * 
	 * @param userId
	 */
	public void getServerByNewUser(String userId) {
		Map<String, String> header = new HashMap<String, String>();

		header.put("userid", userId);
		header.put("gamecode", VelritoConstant.GAME_CODE);
		// Same URL as getServer. Only the missing servercode header and the request type differ,
		// and the type decides which object the handler builds.
		getJsonRequest("http://mobile.vendor-games.example/allGame.do?method=getNewestAndAssignServer", 25, header);
	}

	/**
	 * 获取服务器
	 * 
	 * @param userId
	 * @param serverCode
	 */
	public void getServer(String userId, String serverCode) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("userid", userId);
		header.put("gamecode", VelritoConstant.GAME_CODE);
		header.put("servercode", serverCode);
		getJsonRequest("http://mobile.vendor-games.example/allGame.do?method=getNewestAndAssignServer", 24, header);
	}

	/**
	 * Does nothing with string responses.
	 */
	@Override
	public void stringRequestSuccess(String response, int requestType) {
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		VelritoLog.e("alex", response.toString());
		map = getEmptyMap();
		int result = response.optInt("code");
		// code and message are set for every request type and result. When absent, optInt gives 0
		// and optString gives an empty string.
		map.put("code", result);
		map.put("message", response.optString("message"));
		// Request types other than 25 and 24, and codes other than 9001, leave only code and
		// message.
		if (requestType == 25) {
			if (result == 9001) {
				VelritoUserService serverInfo = new VelritoUserService();
				// On 9001 the reply is expected to carry a server object. Without it optJSONObject
				// returns null and the reads below throw.
				JSONObject serviceJson = response.optJSONObject("server");
				serverInfo.setPort(serviceJson.optString("port"));
				serverInfo.setStatus(serviceJson.optString("status"));
				serverInfo.setGame(serviceJson.optString("game"));
				serverInfo.setType(serviceJson.optString("type"));
				serverInfo.setIswalled(serviceJson.optString("iswalled"));
				serverInfo.setInfo(serviceJson.optString("info"));
				// The JSON key server_name feeds setName. Every other field uses the lower-case
				// form of its setter's name as its key.
				serverInfo.setName(serviceJson.optString("server_name"));
				serverInfo.setServerid(serviceJson.optString("serverid"));
				serverInfo.setAddress(serviceJson.optString("address"));
				serverInfo.setMd5(serviceJson.optString("md5"));
				serverInfo.setVers(serviceJson.optString("vers"));
				map.put("userService", serverInfo);
			}
		} else if (requestType == 24) {
			if (result == 9001) {
				VelritoServerInfo serverInfo = new VelritoServerInfo();
				JSONObject serviceJson = response.optJSONObject("server");
				serverInfo.setPort(serviceJson.optString("port"));
				serverInfo.setStatus(serviceJson.optString("status"));
				serverInfo.setGame(serviceJson.optString("game"));
				serverInfo.setType(serviceJson.optString("type"));
				serverInfo.setIswalled(serviceJson.optString("iswalled"));
				serverInfo.setInfo(serviceJson.optString("info"));
				serverInfo.setName(serviceJson.optString("server_name"));
				serverInfo.setServerid(serviceJson.optString("serverid"));
				serverInfo.setAddress(serviceJson.optString("address"));
				serverInfo.setMd5(serviceJson.optString("md5"));
				serverInfo.setVers(serviceJson.optString("vers"));
				// Stored under serverinfo rather than userService, and only this mode also passes
				// noticeAlt on.
				map.put("serverinfo", serverInfo);
				map.put("noticeAlt", serviceJson.optString("noticeAlt"));
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		// Unlike the partner login action, no message is set on failure.
		map.put("code", 404);
	}

}
