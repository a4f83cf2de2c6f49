/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed
 * call with its status code. Not the real library.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

	/** The status code of a call that needs a signed-in account. */
	public static final int SIGN_IN_REQUIRED = 4;

	public ApiException(int statusCode) {
		super(statusCode + ": ");
	}
}
