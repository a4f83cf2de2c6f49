/*
 * Stand-in for the maker's barcode library (com.Renrivo.android.barcode), not the real thing: the
 * camera is a device, so this scanner screen shows no picture and reads no code. It closes when
 * the app broadcasts the finish of the camera activity, or on back (no result).
 */
package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class CameraActivity extends Activity {

	/** The request code the scanner is started with; its result comes back under it. */
	public static final int REQUEST_IMAGE_CAPTURE = 101;
	/** The result extra holding the scanned code. */
	public static final String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View preview = new View(this);
		preview.setBackgroundColor(Color.BLACK);
		setContentView(preview);
		IntentFilter filter = new IntentFilter("BROADCAST_FINISH_CAMERA_ACTIVITY");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
