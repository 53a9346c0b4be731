/*
 * Base for actions that handle a callback directly without a request: the pre-request hook and
 * both reply hooks are overridden with empty bodies.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

import org.json.JSONObject;

/**
 * 不存在请求 直接处理回调
 *
 */
public abstract class NativeHandleAction extends BaseAction {

	public NativeHandleAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		//do nothing
	}
	
	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int requestType) {
		//do nothing
	}

	@Override
	public void stringRequestHandle(String resultString, int requestType) {
		//do nothing
	}

}
