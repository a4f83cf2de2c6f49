package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * The kiosk mode: one tapp fills the screen, and only here does its page's watchdog reload it.
 */
public class KioskTappActivity extends WebActivity {

	public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";

	@Override
	protected Tab getTab() {
		return getIntent().getParcelableExtra(INTENT_EXTRA_TAPP);
	}
}
