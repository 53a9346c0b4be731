/*
 * Base for actions that read JSON replies: the string-reply hook is overridden to do nothing.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

public abstract class JsonRequestAction extends BaseAction{



	public JsonRequestAction(Context context) {
		super(context);
	}

	@Override
	public void stringRequestHandle(String resultString, int requestType) {
		//do nothing
	}

}
