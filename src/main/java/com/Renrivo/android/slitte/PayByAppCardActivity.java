/*
 * Stand-in for the pay-by-app card screen: creating and showing a payment card belongs to a
 * payment service that is not rebuilt here, so this screen only says what it stands for.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that creates (action INTENT_PBA_CREATE) the user's pay-by-app card.
 */
public class PayByAppCardActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.pay_by_app_card_stand_in);
		setContentView(text);
	}
}
