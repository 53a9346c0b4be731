/*
 * Posts a share to the user's Facebook feed through the Graph API, using title, caption,
 * description, link and picture from the starting Intent. It then reports the result to the
 * platform's share listener and finishes. onCreate makes sure an active session exists and opens
 * it for publishing if needed; the post is then sent at once or from the session callback once the
 * session opens. The published flag limits this to one post or one failure report, and each
 * lifecycle call is passed on to UiLifecycleHelper, which the session relies on.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

/**
 * Facebook分享：发布到玩家的动态，结果交给分享监听
 */
public class VelritoFacebookShareActivity extends VelritoBaseView {

	private UiLifecycleHelper uiHelper;
	// 是否已发布（只发布、只回报一次）
	private boolean published = false;

	/**
	 * Runs on each session state change: an open session triggers publish, and a session that
	 * closes before any publish is reported as a failure, with an empty message when no exception
	 * is given.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				publish(session);
			} else if (state.isClosed() && !published) {
				published = true;
				shareResult(false, exception != null ? exception.getMessage() : "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		Session session = Session.getActiveSession();
		// A missing or closed session is replaced by a new one built with the app_id string
		// resource and made the active session.
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(this).setApplicationId(
					getResString("app_id")).build();
			Session.setActiveSession(session);
		}
		// 未登录FB时先以发布权限打开会话
		if (!session.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
			openRequest.setPermissions(VelritoLoginActivity.fbPermissions);
			session.openForPublish(openRequest);
		}
		// 会话尚未打开时由callback在打开后发布
		if (session.isOpened()) {
			publish(session);
		}
	}

	private void publish(Session session) {
		// Both onCreate and the session callback can reach this, so the flag makes sure only one
		// post is sent.
		if (published) {
			return;
		}
		published = true;
		showLoading();
		Intent intent = getIntent();
		Bundle params = new Bundle();
		params.putString("name", intent.getStringExtra("title"));
		params.putString("caption", intent.getStringExtra("caption"));
		params.putString("description", intent.getStringExtra("description"));
		params.putString("link", intent.getStringExtra("link"));
		params.putString("picture", intent.getStringExtra("picture"));
		new Request(session, "me/feed", params, HttpMethod.POST,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						if (error == null) {
							// On success the message is the new post's id property turned into a
							// string.
							shareResult(true, String.valueOf(response
									.getGraphObject().getProperty("id")));
						} else {
							shareResult(false, error.getErrorMessage());
						}
					}
				}).executeAsync();
	}

	/**
	 * Hides the loading view, tells the listener if one is set, and finishes the activity in every
	 * case.
	 */
	private void shareResult(boolean success, String message) {
		disLoading();
		VelritoFBShareListener listener = VelritoBasePlatform.getInstance()
				.getFbShareListener();
		if (listener != null) {
			listener.onShareResult(success, message);
		}
		finish();
	}

	@Override
	public void onResume() {
		uiHelper.onResume();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}

}
