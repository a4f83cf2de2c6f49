package com.Renrivo.android.slitte.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A web tapp: the tapp's page in a ChaynsWebView that pull-to-refresh reloads. The page is loaded
 * when the tapp is first shown, with the query a select event brought, and keeps its state while
 * the fragment is kept.
 */
public class NewURLFragment extends BaseFragment {

	private ChaynsWebView m_webView;
	private String m_query;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (m_webView == null) {
			m_webView = new ChaynsWebView(requireActivity(), getTab());
			m_webView.setWebViewClient(new WebViewClient());
			m_webView.getViewTreeObserver().addOnScrollChangedListener(() -> onTappScroll(m_webView.getScrollY()));
			load();
		} else if (m_webView.getParent() != null) {
			((ViewGroup) m_webView.getParent()).removeView(m_webView);
		}
		SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(inflater.getContext());
		refreshLayout.addView(m_webView);
		refreshLayout.setOnRefreshListener(() -> {
			m_webView.reload();
			refreshLayout.setRefreshing(false);
		});
		return refreshLayout;
	}

	public ChaynsWebView getWebView() {
		return m_webView;
	}

	/**
	 * Loads the tapp's URL with this query; a page not made yet loads it when it is.
	 */
	public void setQuery(String query) {
		m_query = query;
		if (m_webView != null) {
			load();
		}
	}

	/**
	 * The query is joined to the URL without its own leading "?" or "&". A tapp that injects the
	 * header sends the user's web token with the request.
	 */
	private void load() {
		Tab tab = getTab();
		String url = tab.getUrl();
		if (!TextUtils.isEmpty(m_query)) {
			String query = m_query.replaceFirst("^\\?", "").replaceFirst("^&", "");
			url += (url.contains("?") ? "&" : "?") + query;
		}
		Map<String, String> headers = new HashMap<>();
		if (tab.isInjectHeader() && LoginManager.getInstance().getWebToken() != null) {
			headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
		}
		m_webView.loadUrl(url, headers);
	}

	/**
	 * The tapp is shown: the screen's action bar takes the page's position.
	 */
	public void onVisible() {
		if (m_webView != null) {
			onTappScroll(m_webView.getScrollY());
		}
	}

	/**
	 * Draws the page again, for a page that did not redraw itself.
	 */
	public void forceRerenderWebview() {
		if (m_webView != null) {
			m_webView.invalidate();
		}
	}
}
