/*
 * Pairs a response code with a message. Success means the code equals
 * ObvaNiaUtil.BILLING_RESPONSE_RESULT_OK, and every other code is a failure.
 */
package com.velrito.trade.util;

public class ObvaNiaResult {

	private int mResponse;
	private String mMessage;

	public ObvaNiaResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == ObvaNiaUtil.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "ObvaNiaResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
