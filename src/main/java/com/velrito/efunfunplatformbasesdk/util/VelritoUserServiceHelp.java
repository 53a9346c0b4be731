/*
 * Keeps each user's VelritoUserService as JSON in two separate stores: private SharedPreferences
 * keyed by user id, and one velrito_server_<userId>.db file per user in the game folder on
 * external storage. Separate methods write and read each store, so the caller picks the store and
 * keeps the two in step.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import org.json.JSONException;

import java.io.IOException;

/**
 * 保存用户最后所在的服务器：SharedPreferences 与 SD卡上的文件（卸载重装后仍在）
 */
public class VelritoUserServiceHelp {

	private static final String TAG = "VelritoUserServiceHelp";
	private static final String PREFERENCES = "velrito_user_server";

	public VelritoUserService getUserServer(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String json = sp.getString(userId, null);
		// Null means no record; a stored string that fails to parse is logged and also gives null.
		if (json == null) {
			return null;
		}
		try {
			return VelritoUserService.getServerByString(json);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "bad record of " + userId + ": " + json);
			return null;
		}
	}

	public void saveUserServer(Context context, VelritoUserService server) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, unlike apply.
		sp.edit().putString(server.getUserId(), server.toJsonString()).commit();
	}

	public void saveUserServer(VelritoUserService server) throws IOException {
		FileUtil.writeFile(getDir(), getFileName(server.getUserId()), server.toJsonString());
	}

	public boolean fileIsExist(String userId) {
		return FileUtil.isFileExist(getDir(), getFileName(userId));
	}

	public VelritoUserService getUserServerByFile(String userId) throws IOException, JSONException {
		if (!fileIsExist(userId)) {
			return null;
		}
		return VelritoUserService.getServerByString(FileUtil.readFile(getDir(), getFileName(userId)));
	}

	private String getDir() {
		return FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE;
	}

	private String getFileName(String userId) {
		return "velrito_server_" + userId + ".db";
	}
}
