/*
 * Base for plain-text reply actions; its JSON reply hook does nothing, so subclasses handle only
 * string replies.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

import org.json.JSONObject;

public abstract class StringRequestAction extends BaseAction{



	public StringRequestAction(Context context) {
		super(context);
	}


	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int requestType) {
		//do nothing
	}

}
