/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: what a page's UI calls ask of the app.
 */
package com.Renrivo.android.chayns.calls.factories;

public interface UIFactory {
	void pullToRefresh(boolean enabled);
}
