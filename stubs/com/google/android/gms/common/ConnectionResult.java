/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common). The served
 * play-services-base brings its own Task and ApiException, which the sign-in stand-ins here
 * replace, and needs Play services on the device; this stand-in keeps the codes the app compares.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
