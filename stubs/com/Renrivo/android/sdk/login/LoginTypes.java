/*
 * Stand-in for the maker's login SDK (com.Renrivo.android.sdk.login), which no registry serves:
 * the ways a user can log in. Not the real SDK.
 */
package com.Renrivo.android.sdk.login;

public enum LoginTypes {
	None,
	Facebook,
	Tobit
}
