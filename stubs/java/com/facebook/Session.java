// Stand-in for the Facebook SDK 3.x Session: opening for publish succeeds at once (no login dialog); the token is kept in SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

	private static Session sActiveSession;
	// callbacks following whichever session is active (UiLifecycleHelper's while its activity is resumed), each with
	// its application: like the SDK's local broadcasts, a session is heard only in its own application
	private static final Map<StatusCallback, Context> sActiveSessionCallbacks = new LinkedHashMap<StatusCallback, Context>();

	private final Context context;
	private final String applicationId;
	private SessionState state = SessionState.CREATED;

	private Session(Context context, String applicationId) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		if (prefs(context).getString("token", null) == null)
			return null;
		Session session = new Session(context, null);
		setActiveSession(session);
		session.setState(SessionState.OPENED);
		return session;
	}

	public final void openForPublish(OpenRequest openRequest) {
		prefs(context).edit().putString("token", UUID.randomUUID().toString()).commit();
		setState(SessionState.OPENED);
	}

	public final void closeAndClearTokenInformation() {
		prefs(context).edit().remove("token").commit();
		setState(SessionState.CLOSED);
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	static void addActiveSessionCallback(Context context, StatusCallback callback) {
		sActiveSessionCallbacks.put(callback, context.getApplicationContext());
	}

	static void removeActiveSessionCallback(StatusCallback callback) {
		sActiveSessionCallbacks.remove(callback);
	}

	private void setState(SessionState newState) {
		state = newState;
		if (this != sActiveSession)
			return;
		for (Map.Entry<StatusCallback, Context> e : new ArrayList<Map.Entry<StatusCallback, Context>>(
				sActiveSessionCallbacks.entrySet())) {
			if (e.getValue() == context)
				e.getKey().call(this, newState, null);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
	}

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	// audience, permissions and login behaviour only shape the login dialog, which the stand-in has none of
	public static final class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
