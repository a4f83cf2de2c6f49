package com.Renrivo.android.slitte;

/**
 * The app mode settings screen, opened from the settings' menu after its tap count and password.
 */
public class AppModePreferenceActivity extends BaseActivity {
}
