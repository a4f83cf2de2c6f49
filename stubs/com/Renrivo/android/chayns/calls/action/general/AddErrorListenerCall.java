/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the script error a page's error listener hears about.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class AddErrorListenerCall {

	public static class AddErrorListenerCallResponse {
		private final String message;
		private final String source;
		private final int line;

		public AddErrorListenerCallResponse(String message, String source, int line) {
			this.message = message;
			this.source = source;
			this.line = line;
		}
	}
}
