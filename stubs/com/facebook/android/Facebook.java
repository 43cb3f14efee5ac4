/*
 * Stand-in for the Facebook SDK's Facebook class (stubs/, not the SDK): the sign-in and posting
 * service can't be reached here. It keeps the session the app sets and reads, and answers
 * authorize and dialog through the listener's onError.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		this.accessExpires = time;
	}

	/** A session is valid with a token that has not expired (0 means it never expires). */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// This calls onError at once. The SDK would instead open a sign-in and answer later.
		listener.onError(new DialogError("Facebook sign-in for app " + appId + " is not reachable"));
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError("Facebook dialog '" + action + "' is not reachable"));
	}

	/** Callbacks of authorize and dialog. */
	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}
