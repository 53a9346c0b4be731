/*
 * Callback that receives the VelritoUser that results from a bind.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {

	void onBindResult(VelritoUser user);
}
