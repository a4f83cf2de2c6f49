package com.Renrivo.android.slitte;

/**
 * The debug screen, opened from the settings' menu.
 */
public class DebugActivity extends BaseActivity {
}
