package com.Renrivo.android.slitte.web.call;

/**
 * The UI calls of a page: they act on the web view the page runs in.
 */
public class ChaynsUIFactory {

	/** The tapp's own web view, or the web view of a chayns site opened over the tapps. */
	public enum WebviewType {
		MAIN_WEBVIEW,
		LOCATION_WEBVIEW
	}
}
