package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * Shows a page (imprint, privacy, setup pages) on its own screen, with its chayns calls, under the
 * given title.
 */
public class WebActivity extends AppCompatActivity {

	public static final String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
	public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";

	private ChaynsWebView m_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		Tab tab = getTab();
		m_webView = new ChaynsWebView(this, tab);
		setContentView(m_webView);
		m_webView.loadUrl(tab != null ? tab.getUrl() : getIntent().getStringExtra(INTENT_EXTRA_URL_EXTERN));
	}

	/** The tapp the screen shows; a plain page has none. */
	protected Tab getTab() {
		return null;
	}

	/** The scanner's result goes to the page's scan call. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
			m_webView.fireQRCodeResult(data);
		}
	}

	@Override
	protected void onDestroy() {
		m_webView.destroy();
		super.onDestroy();
	}
}
