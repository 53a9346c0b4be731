package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {

	/** (200, true) go on; (300, false) check failed and cancelled; (400, false) update */
	void onCheckVersionResult(int statusCode, boolean iserror);
}
