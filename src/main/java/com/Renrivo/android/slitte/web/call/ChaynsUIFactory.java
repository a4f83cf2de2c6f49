package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The UI calls of a page: they act on the web view the page runs in, on the main screen.
 */
public class ChaynsUIFactory implements UIFactory {

	/** The tapp's own web view, or the web view of a chayns site opened over the tapps. */
	public enum WebviewType {
		MAIN_WEBVIEW,
		LOCATION_WEBVIEW
	}

	private final IChaynsWebView webView;

	public ChaynsUIFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	/** Switches pull-to-refresh of the page's own web view: the site overlay's, or the tapp's. */
	@Override
	public void pullToRefresh(boolean enabled) {
		if (webView.getActivity() instanceof SlitteActivity) {
			((SlitteActivity) webView.getActivity()).pullToRefresh(enabled,
					webView instanceof ChaynsLocationWebView ? WebviewType.LOCATION_WEBVIEW : WebviewType.MAIN_WEBVIEW);
		}
	}
}
