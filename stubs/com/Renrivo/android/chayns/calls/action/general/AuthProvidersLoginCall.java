/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the sign-in providers a page can log in with.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class AuthProvidersLoginCall {

	public enum AUTH_PROVIDER {
		Instagram(1);

		private final int value;

		AUTH_PROVIDER(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
