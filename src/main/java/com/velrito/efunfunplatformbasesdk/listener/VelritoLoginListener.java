package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoLoginListener {

	/** server is null when the user has none yet */
	void onLoginResult(VelritoUser user, VelritoServerInfo server);
}
