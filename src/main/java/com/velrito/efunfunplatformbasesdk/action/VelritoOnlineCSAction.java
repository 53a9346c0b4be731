/*
 * Sends a customer-service question built from the current user's game context, then turns the
 * server's reply into a result map. sendQuestion reads the VelritoCSUser held by the
 * VelritoBasePlatform singleton. It adds the caller's title, text and type and issues a string
 * request tagged 17. stringRequestHandle parses the wrapped reply and fills the inherited map with
 * the numeric code, plus a localized message for four known codes. The other two handlers do
 * nothing.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoOnlineCSAction extends StringRequestAction {

	public VelritoOnlineCSAction(Context context) {
		super(context);
	}
	private final String TAG = "VelritoOnlineCSAction";

	public void sendQuestion(String title, String msg, String questType) {

		// The CS user must already be set on the platform singleton. Its getters supply every
		// field except the caller's three arguments and the fixed coop value.
		VelritoCSUser csuser = VelritoBasePlatform.getInstance()
				.getCsuser();
		String gname = csuser.getGameName();
		String sname = csuser.getServerName();
		String grole = csuser.getRoleName();
		String userid = csuser.getUserId();
		String coop = "android";

		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("type", questType);
		bodyMap.put("gname", gname);
		bodyMap.put("sname", sname);
		bodyMap.put("grole", grole);
		bodyMap.put("title", title);
		bodyMap.put("content", msg);
		bodyMap.put("coop", coop);
		bodyMap.put("userid", userid);
		bodyMap.put("gamecode", csuser.getGameCode());
		bodyMap.put("servercode", csuser.getServerCode());

		// Sent with request type 17 and no header map.
		getStringRequest("http://csapps.vendor-games.example/question/gameQuestion.do?method=js_questionMobile", 17, null, bodyMap);

	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void stringRequestHandle(String response, int requestType) {
		try {
			// The response is wrapped in a callback; cut out the JSON body
			String source = response.substring(response.indexOf("{"),
					response.lastIndexOf(")"));
			// The slice runs from the first "{" up to, but not including, the last ")", and a "}"
			// is appended before parsing. If either character is absent, substring throws and the
			// generic catch below only logs it.
			JSONObject json = new JSONObject(source + "}");
			int result = json.getInt("code");
			// The map is replaced only after a code has been read, so a reply that fails to parse
			// leaves map as it was.
			map = getEmptyMap();
			// Codes other than 1010, 4900, 4901 and 4902 get no message, only the code. Each
			// message is looked up by resource name at run time.
			switch (result) {
			case 1010:
				map.put("message",
						context.getString(context.getResources()
								.getIdentifier("eff_send_question_user_error",
										"string", context.getPackageName())));
				break;
			case 4900:
				map.put("message",
					context.getString(context.getResources().getIdentifier(
							"eff_send_question_success", "string",
							context.getPackageName())));
				break;
			case 4901:
				map.put("message",
					context.getString(context.getResources().getIdentifier(
							"eff_send_question_parameter_error", "string",
							context.getPackageName())));
				break;
			case 4902:
				map.put("message",
					context.getString(context.getResources().getIdentifier(
							"eff_send_question_error", "string",
							context.getPackageName())));
				break;
			}
			map.put("code", result);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
	}
}
