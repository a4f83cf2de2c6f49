/*
 * Builds the developer settings screen in code: one group holds four check boxes and a text entry,
 * and each value is stored under its preference key. The check boxes come from a helper that sets
 * their key and title.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.Renrivo.android.slitte.R;

/**
 * The developer options: switches for the debug and test settings the app reads (web view
 * debugging, the test service, dark mode, ticker image animation) and a stream URL for the
 * playback control.
 */
public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
		// With first true the group's title gets no space above it; there is no top divider, and
		// the three-argument constructor passes no bottom divider.
		CustomPreferenceCategory category = new CustomPreferenceCategory(getActivity(), true, false);
		category.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
		root.addPreference(category);

		category.addPreference(checkBox("PREF_WEBVIEW_DEBUGGING", R.string.pref_webview_debugging));
		category.addPreference(checkBox("PREF_DEBUG_TEST_SERVICE", R.string.pref_debug_test_service));
		category.addPreference(checkBox("PREF_DARK_MODE_TEST", R.string.pref_dark_mode_test));
		category.addPreference(checkBox("PREF_TICKER_IMAGE_ANIMATION_ENABLED", R.string.pref_ticker_image_animation_enabled));

		EditTextPreference streamUrl = new EditTextPreference(getActivity());
		streamUrl.setKey("PREF_PLAYBACK_CONTROL_STREAMURL");
		streamUrl.setTitle(R.string.pref_playback_control_streamurl);
		category.addPreference(streamUrl);

		setPreferenceScreen(root);
	}

	private CustomCheckBoxPreference checkBox(String key, int title) {
		// Each box is a real check box with a bottom divider line; none is marked as the last
		// item, so every one draws that line.
		CustomCheckBoxPreference preference = new CustomCheckBoxPreference(getActivity());
		preference.setKey(key);
		preference.setTitle(title);
		return preference;
	}
}
