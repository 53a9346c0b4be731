/*
 * Concrete BaseAction that overrides seven callbacks, from requestBefore through
 * requestFailHandle, all with empty bodies, so it can be created with no request or reply handling
 * of its own.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;

import org.json.JSONObject;

public class VelritoAction extends BaseAction{

	public VelritoAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	@Override
	public void jsonRequestSuccess(JSONObject resultJSON, int actionFlag) {
		
	}

	@Override
	public void stringRequestSuccess(String resultString, int actionFlag) {
		
	}

	@Override
	public void jsonRequestHandle(JSONObject resultJSON, int actionFlag) {
		
	}

	@Override
	public void stringRequestHandle(String resultString, int actionFlag) {
		
	}

	/**
	 * Both failure hooks are empty, so a failed request writes nothing.
	 */
	@Override
	public void requestFail(VolleyError volleyError, int actionFlag) {
		
	}

	@Override
	public void requestFailHandle(VolleyError volleyError, int actionFlag) {
		
	}


}
