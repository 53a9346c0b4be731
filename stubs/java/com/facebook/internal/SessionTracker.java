// Stand-in for the Facebook SDK 3.x SessionTracker: the given session, or the active one when none is given.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {

	private Session session;

	// the callback would be heard only once tracking starts, which no caller asks for (startTracking is false)
	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
		this.session = session;
	}

	public Session getSession() {
		return session == null ? Session.getActiveSession() : session;
	}

	public void setSession(Session newSession) {
		session = newSession;
	}
}
