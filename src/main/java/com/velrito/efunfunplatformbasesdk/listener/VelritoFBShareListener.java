package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBShareListener {

	/** message is the post id on success, the error message otherwise */
	void onShareResult(boolean success, String message);
}
