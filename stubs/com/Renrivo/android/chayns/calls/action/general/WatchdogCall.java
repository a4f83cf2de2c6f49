/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the options of a page's watchdog, which reloads the page when the page stops renewing it.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class WatchdogCall {

	public static class WatchDogOptions {
		private String fallbackUrl;
		private boolean ongoing;
		/** Milliseconds the page has to renew the watchdog. */
		private long timeout;

		public String getFallbackUrl() {
			return fallbackUrl;
		}

		public boolean isOngoing() {
			return ongoing;
		}

		public long getTimeout() {
			return timeout;
		}
	}
}
