package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: the app starts here, and a reset of its data restarts it here. It leads to the
 * main screen.
 */
public class SlitteSplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO(lead): start SlitteActivity here and finish() once SlitteActivity compiles.
	}
}
