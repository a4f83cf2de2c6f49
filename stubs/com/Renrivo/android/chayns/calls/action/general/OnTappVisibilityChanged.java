/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the events a page hears when its tapp is shown, refreshed or hidden.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class OnTappVisibilityChanged {

	public enum TappEvent {
		ON_SHOW,
		ON_REFRESH,
		ON_HIDE
	}
}
