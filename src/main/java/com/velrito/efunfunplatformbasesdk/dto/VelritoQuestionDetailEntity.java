/*
 * One entry of a question's detail, built from given values or from one JSON answer object; uname
 * is the only value a setter can change later.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服问题详情的一条（提问或回复）
 */
public class VelritoQuestionDetailEntity {

	/** HTML */
	private String content;
	private String uname;
	/** "0" = customer service, "1" = player */
	private String type;
	private String date;

	public VelritoQuestionDetailEntity(String content, String uname, String type, String date) {
		this.content = content;
		this.uname = uname;
		this.type = type;
		this.date = date;
	}

	/** one element of answerList */
	public VelritoQuestionDetailEntity(JSONObject answer) throws JSONException {
		// content, type and ctime are required and throw JSONException when missing, while a
		// missing uname becomes an empty string; ctime is stored as the date.
		this(answer.getString("content"), answer.optString("uname"), answer.getString("type"),
				answer.getString("ctime"));
	}

	public String getContent() {
		return content;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}
}
