/*
 * Stand-in for Twitter Kit's TwitterAuthClient, which no registry here serves. A sign-in service
 * is not rebuilt: this client never starts an authorization, so a result handed to it finishes
 * none. Not the real library.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {

	/** The request code an authorization activity would be started with. */
	private static final int REQUEST_CODE = 140;

	public int getRequestCode() {
		return REQUEST_CODE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
