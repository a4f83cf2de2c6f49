package com.Renrivo.android.slitte;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Base of the app's secondary screens: a support action bar with an up button, and the screen's
 * handlers on the notification bus while it is in front.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getNotificationInstance().unregister(this);
	}
}
