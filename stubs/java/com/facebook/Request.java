// Stand-in for the Facebook SDK 3.x Graph API request: answers on the main looper; the signed-in user is the one the system property facebook.user.id names.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {

	private static int sPostCount;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public void executeAsync() {
		Log.d("Request", httpMethod + " " + graphPath + " " + parameters);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = answer();
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private Response answer() {
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError("Session is not open"));
		String userId = System.getProperty("facebook.user.id");
		if (userId == null)
			return new Response(null, new FacebookRequestError("No user is signed in"));
		if (httpMethod == HttpMethod.POST)
			return new Response(graphObject(userId + "_" + (++sPostCount)), null);
		// Graph path and parameters are ignored: any GET here returns an object holding only the
		// user id, where the Facebook SDK would query that path on the Graph API.
		return new Response(graphObject(userId), null);
	}

	private static GraphUser graphObject(final String id) {
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public Object getProperty(String propertyName) {
				return "id".equals(propertyName) ? id : null;
			}
		};
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
