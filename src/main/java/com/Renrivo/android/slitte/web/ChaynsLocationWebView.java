package com.Renrivo.android.slitte.web;

import android.content.Context;

import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.squareup.otto.Subscribe;

import java.util.Map;

/**
 * The web view of a chayns site opened over the tapps (a "location"): it loads the site's page
 * with the site's headers and walks back through the site's history first.
 */
public class ChaynsLocationWebView extends ChaynsWebView {

	public ChaynsLocationWebView(Context context) {
		super(context, null);
	}

	/** Otto finds only the methods a class declares itself, so the card results are subscribed here again. */
	@Subscribe
	@Override
	public void onProCard(OnProCardEvent event) {
		super.onProCard(event);
	}

	/** The chrome client of the site's web view; screens extend it for their file and permission prompts. */
	public class ChaynsLocationWebChromeClient extends ChaynsWebChromeClient {
	}

	/**
	 * Loads the page of the site with the given id. The screen has already built the url (with
	 * the site's parameters) for the site and the forced location selection, so the page is loaded
	 * as given, even when it is the page shown.
	 */
	public void loadUrl(String url, Map<String, String> headers, String siteId, boolean forceSelectLocation) {
		loadUrl(url, headers);
	}

	/** Goes back in the site's history; false when there is nothing to go back to. */
	public boolean tryGoBack() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}
}
