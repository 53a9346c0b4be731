// Stand-in for the Getui push SDK: initialize gives the app a random client id, kept across starts.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static PushManager sInstance;

	public static PushManager getInstance() {
		if (sInstance == null)
			sInstance = new PushManager();
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString("clientid", null) == null)
			sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
	}

	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.igexin.sdk", Context.MODE_PRIVATE);
	}
}
