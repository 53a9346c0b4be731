/*
 * Callback told which VelritoServerInfo a server change moved to.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoChangeServiceListener {

	void changeSuccess(VelritoServerInfo server);
}
