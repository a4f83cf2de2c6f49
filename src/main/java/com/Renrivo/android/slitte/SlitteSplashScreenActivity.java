package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the app starts here, and a reset of its data restarts it here. It leads to the
 * main screen, handing on the action, data and extras it was started with (e.g. a notification's).
 */
public class SlitteSplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getIntent());
		intent.setClass(this, SlitteActivity.class);
		startActivity(intent);
		finish();
	}
}
