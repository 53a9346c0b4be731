/*
 * Checked exception that also wraps its response code and message in an ObvaNiaResult, returned by
 * getResult.
 */
package com.velrito.trade.util;

public class ObvaNiaException extends Exception {

	private static final long serialVersionUID = 1L;

	private ObvaNiaResult mResult;

	public ObvaNiaException(int response, String message) {
		super(message);
		mResult = new ObvaNiaResult(response, message);
	}

	public ObvaNiaResult getResult() {
		return mResult;
	}
}
