/*
 * Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin). A
 * sign-in service is not rebuilt: no Google account signs in here, so every sign-in result is a
 * failure that asks for a sign-in. Not the real library.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return new Task<>(null, new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
	}
}
