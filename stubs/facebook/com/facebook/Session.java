/*
 * Stand-in for the Facebook SDK's Session: Facebook's sign-in can't be reached here.
 * openForPublish starts the sign-in as an activity for result (action com.facebook.stub.SIGN_IN);
 * onActivityResult opens the session on RESULT_OK, closes it otherwise, and calls the
 * request's StatusCallback either way.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static final int REQUEST_CODE = 0xfb;
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private OpenRequest request;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public void setPermissions(List<String> permissions) {
			this.permissions = permissions;
		}

		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}
	}

	/**
	 * The context is ignored here; the SDK's Session uses it to read the app's Facebook
	 * application ID.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void openForPublish(OpenRequest request) {
		this.request = request;
		Intent i = new Intent("com.facebook.stub.SIGN_IN");
		i.putStringArrayListExtra("permissions",
				new ArrayList<String>(request.permissions));
		request.activity.startActivityForResult(i, REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || request == null)
			return false;
		state = resultCode == Activity.RESULT_OK ? SessionState.OPENED
				: SessionState.CLOSED;
		if (isOpened())
			activeSession = this;
		if (request.callback != null)
			request.callback.call(this, state, null);
		return true;
	}
}
