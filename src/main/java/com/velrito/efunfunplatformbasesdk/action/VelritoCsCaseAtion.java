/*
 * Handles the customer-service pages: listing a user's questions, loading one question with its
 * answers, posting a reply and rating a solved question. Each request method sends a fixed flag
 * (15, 16, 18 or 19), and the two handle methods switch on the same numbers to pick a parser.
 * Flags 15, 16 and 18 use string requests whose replies are cut down to a JSON object first; flag
 * 19 is a JSON request. Each parser writes code and, where it applies, a localized message or data
 * list into the inherited map after the handler resets it.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服回调
 */
public class VelritoCsCaseAtion extends BaseAction {

	private static final String TAG = "VelritoCsCaseAtion";

	public VelritoCsCaseAtion(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 解析历史问题列表
	 * @param resultString
	 */
	private void parseQuestionList(String resultString) {
		VelritoLog.e("VelritoQuestionListAtion", resultString.toString());
		List<VelritoQuestionListEntity> questionListEntity = new ArrayList<VelritoQuestionListEntity>();
		try {
			// Keeps the text from the first { up to, but not including, the last ), and appends }.
			// If either mark is missing, the -1 index makes substring throw, which the second
			// catch logs.
			JSONObject jsonObject = new JSONObject(resultString.substring(
					resultString.indexOf("{"),
					resultString.lastIndexOf(")")) + "}");
			int rstCode = jsonObject.getInt("code");
			map.put("code", rstCode);
			// 4900 means success here; any other code yields a message made of two string
			// resources followed by the number, for example the two texts then 4901.
			if (rstCode == 4900) {
				// total and totalRecords are required; a missing one throws JSONException before
				// any entity is read.
				int total = jsonObject.getInt("total");
				int totalRecords = jsonObject.getInt("totalRecords");
				JSONArray listInfo = jsonObject.getJSONArray("info");
				for (int i = 0; i < listInfo.length(); i++) {
					VelritoQuestionListEntity entity = new VelritoQuestionListEntity();
					entity.setId(listInfo.getJSONObject(i).optInt("id"));
					entity.setGamename(listInfo.getJSONObject(i).optString("gamename"));
					entity.setIsanswer(listInfo.getJSONObject(i).optInt("isanswer"));
					entity.setMark(listInfo.getJSONObject(i).optInt("mark"));
					entity.setTime(listInfo.getJSONObject(i).optString("time"));
					entity.setAnswertime(listInfo.getJSONObject(i).optString("edtime"));
					entity.setTitle(listInfo.getJSONObject(i).optString("title"));
					questionListEntity.add(entity);
				}
				// The key is spelled qustionList; readers must use that exact spelling.
				map.put("qustionList", questionListEntity);
				map.put("total", total);
				map.put("totalRecords", totalRecords);
			} else {
				map.put("message", getString(context,"eff_cs_question_error")
								+ getString(context,"velrito_error_code")
								+ rstCode);
			}
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
			// On a parse error the list is still stored, holding whatever entries were added
			// before the failure.
			map.put("qustionList", questionListEntity);
		}catch(Exception e){
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}

	/**
	 * 解析问题详情
	 * @param resultString
	 */
	public void parseQuestionDetail(String resultString) {
		List<VelritoQuestionDetailEntity> entity = new ArrayList<VelritoQuestionDetailEntity>();
		try {
			// Same slicing as in parseQuestionList.
			JSONObject jsonObject = new JSONObject(resultString.substring(
					resultString.indexOf("{"),
					resultString.lastIndexOf(")")) + "}");
			int rstCode = jsonObject.getInt("code");
			switch (rstCode) {
			/**
			 * 获取成功
			 */
			case 4900:
				int totalRecord = jsonObject.getInt("totalRecord");
				String uname = jsonObject.getString("uname");
				String content = jsonObject.getString("content");
				String ctime = jsonObject.getString("ctime");
				// Drops a leading bracketed prefix: [tag]hello becomes hello.
				if(content.startsWith("[")){
					content = content.substring(content.indexOf("]")+1);
				}
				// The question text is added first, built from content, uname, the value 1 and
				// ctime.
				VelritoQuestionDetailEntity questionDetail = new VelritoQuestionDetailEntity(
						content, uname, "1", ctime);
				entity.add(questionDetail);
				if (totalRecord > 0) {
					JSONArray answerArray = jsonObject.getJSONArray("answerList");
					for (int i = 0; i < answerArray.length(); i++) {
						VelritoQuestionDetailEntity entity1 = new VelritoQuestionDetailEntity(
								answerArray.getJSONObject(i));
						// Answers whose type is 1 get the question's uname.
						if (entity1.getType().equals("1")) {
							entity1.setUname(uname);
						}
						entity.add(entity1);
					}
				}
				// Reversal flips the order: question Q with answers A1 and A2 ends up as A2, A1,
				// Q.
				Collections.reverse(entity);
				map.put("detailList", entity);
				break;
			/**
			 * 获取失败
			 */
			case 4901:
				map.put("message", getString(context, "eff_cs_error")
								+ getString(context, "velrito_error_code")
								+ rstCode);
				break;
			/**
			 * 没有详情
			 */
			case 4902:
				map.put("message", getString(context, "eff_cs_detail_no_find")
								+ getString(context, "velrito_error_code")
								+ rstCode);
				break;
			/**
			 * 名称错误
			 */
			case 1010:
				map.put("message", getString(context, "eff_cs_response_name_error")
								+ getString(context, "velrito_error_code")
								+ rstCode);
				break;
			}
			// code is written after the switch, so codes with no case still reach map, but a parse
			// error leaves map without code.
			map.put("code", rstCode);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		}catch(Exception e){
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 用户回复回调
	 * @param resultString
	 */
	public void parseUserResponse(String resultString){
		try {
			JSONObject jsonObject = new JSONObject(resultString.substring(
					resultString.indexOf("{"),
					resultString.lastIndexOf(")")) + "}");
			int rstCode = jsonObject.getInt("code");
			// Unlike the detail parser, code is stored before the switch.
			map.put("code", rstCode);
			switch (rstCode) {
				/**
				 * 回复失败
				 */
				case 4901:
					map.put("message", getString(context, "eff_cs_response_error")
									+ getString(context, "velrito_error_code")
									+ rstCode);
					break;
				/**
				 * 回复成功
				 */
				case 4900:
					// The success message carries no error code suffix.
					map.put("message", getString(context, "eff_cs_response_success"));
					break;
				/**
				 * 回复失败
				 */
				case 4902:
					map.put("message", getString(context, "eff_cs_response_fail")
									+ getString(context, "velrito_error_code")
									+ rstCode);
					break;
				/**
				 * 名称错误
				 */
				case 1010:
					map.put("message", getString(context, "eff_cs_response_name_error")
							+ getString(context, "velrito_error_code")
							+ rstCode);
					break;
			}
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		}catch(Exception e){
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 解决问题评价回调
	 * @param jsonRequest
	 */
	public void parseQuestionSolve(JSONObject jsonRequest){
		try {
			// The reply is already JSON, so there is no slicing; a missing or non-integer code
			// throws and leaves map empty.
			int rstCode = jsonRequest.getInt("code");
			map.put("code", rstCode);
			if (rstCode == 4900) {
				map.put("message", getString(context, "eff_cs_mark_success"));
			} else {
				map.put("message", getString(context, "eff_cs_mark_fail")
						+ getString(context, "velrito_error_code") + rstCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		map = getEmptyMap();

		// Only flag 19 has a parser here; any other flag leaves map empty.
		switch (actionFlag) {

		case 19:
			parseQuestionSolve(resultJSON);
			break;
		default:
			break;
		}
	}

	@Override
	public void stringRequestHandle(String resultString, int actionFlag) {
		map = getEmptyMap();

		// Flags 15, 16 and 18 match the request methods below; an unmatched flag leaves map empty.
		switch (actionFlag) {
		case 15:
			parseQuestionList(resultString);
			break;
		case 16:
			parseQuestionDetail(resultString);
			break;
		case 18:
			parseUserResponse(resultString);
			break;
		}
	}

	/**
	 * Failures leave map untouched, with no code written.
	 */
	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		
	}
	
	/**
	 * 获取字符串资源
	 * @param context
	 * @param name
	 * @return
	 */
	public String getString(Context context,String name) {
		// Looks the resource up by name at run time; an unknown name gives id 0, and getString
		// then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	/**
	 * 请求所有历史问题
	 * 
	 * @param user
	 * @param pageId
	 */
	public void requestAllQuestion(VelritoUser user, int pageId) {
		// user must not be null; its login id fills the userid field.
		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("userid", user.getLoginId());
		requestParaMap.put("pageid", pageId + "");
		// Page size is fixed at 10; pageId is passed through unchanged.
		requestParaMap.put("pagesize", 10 + "");
		String url = "http://csapps.platform.example/question/gameQuestion.do?method=js_getQuestionListMobile";
		// Flag 15 is the value stringRequestHandle maps to parseQuestionList.
		getStringRequest(url, 15, null, requestParaMap);
	}

	/**
	 * 请求问题详情
	 */
	public void requestQuestionDetail(VelritoUser user, int questionID) {
		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("gqid", questionID + "");
		requestParaMap.put("userid", user.getLoginId());
		String url = "http://csapps.platform.example/question/gameQuestion.do?method=js_getQuestionMobile";
		// Flag 16 is the value stringRequestHandle maps to parseQuestionDetail.
		getStringRequest(url, 16, null, requestParaMap);
	}
	
	/**
	 * 用户进行回复
	 * @param user
	 * @param questionID
	 * @param content
	 */
	public void userResponseQuestion(VelritoUser user, int questionID, String content){
		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("gqid", questionID + "");
		requestParaMap.put("userid", user.getLoginId());
		requestParaMap.put("content", content);
		String url = "http://csapps.platform.example/question/gameQuestion.do?method=js_answerMobile";
		// Flag 18 is the value stringRequestHandle maps to parseUserResponse.
		getStringRequest(url, 18, null, requestParaMap);
	}
	
	/**
	 * 解决评论
	 * @param user
	 * @param questionID
	 * @param mark
	 */
	public void requestGiveMark(VelritoUser user, int questionID, int mark){
		Map<String, String> requestParaMap = new HashMap<String, String>();
		requestParaMap.put("gqid", questionID + "");
		requestParaMap.put("userid", user.getLoginId());
		requestParaMap.put("mark", mark + "");
		String url = "http://csapps.platform.example/question/gameQuestion.do?method=js_mobile_givemark";
		// Unlike the other three, this is a JSON request; flag 19 is the value jsonRequestHandle
		// maps to parseQuestionSolve.
		getJsonRequest(url, 19, null, requestParaMap);
	}

}
