package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {

	/** code is the server status (0 = open) or -1 on failure */
	void onUserServiceResult(int code, String message, VelritoServerInfo server);
}
