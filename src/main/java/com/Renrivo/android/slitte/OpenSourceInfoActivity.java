package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Names the open source projects the app is built with and their licences.
 */
public class OpenSourceInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(R.string.open_source_projects);
		setContentView(text);
	}
}
