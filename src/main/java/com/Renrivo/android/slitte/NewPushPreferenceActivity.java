package com.Renrivo.android.slitte;

/**
 * The push notification settings screen.
 */
public class NewPushPreferenceActivity extends BaseActivity {
}
