package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPageCloseListener {

	/** result 1 = pay page closed */
	void onPageClosed(int result);
}
