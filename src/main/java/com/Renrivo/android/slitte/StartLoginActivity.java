package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/**
 * The start screen of a login the location requires: its button opens the login screen handed in
 * as EXTRA_ACTION_INTENT.
 */
public class StartLoginActivity extends Activity {

	public static final String EXTRA_ACTION_INTENT = "EXTRA_ACTION_INTENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button login = new Button(this);
		login.setText(R.string.STR_Chayns_Login);
		login.setOnClickListener(v -> {
			Intent actionIntent = getIntent().getParcelableExtra(EXTRA_ACTION_INTENT);
			if (actionIntent != null) {
				startActivity(actionIntent);
			}
			finish();
		});
		setContentView(login);
	}
}
