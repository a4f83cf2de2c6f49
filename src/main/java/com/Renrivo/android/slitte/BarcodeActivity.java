/*
 * Turns the string extra INTENT_QR_CODE_DATA into a 512 by 512 QR code image and shows it as the
 * whole screen in a single ImageView.
 */
package com.Renrivo.android.slitte;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.barcode.core.BarcodeUtils;

/**
 * Shows the QR code of the data a page asked to show.
 */
public class BarcodeActivity extends AppCompatActivity {

	public static final String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

	private static final int QR_CODE_SIZE = 512;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView qrCode = new ImageView(this);
		setContentView(qrCode);
		String png = BarcodeUtils.createQRCodeBase64(getIntent().getStringExtra(INTENT_QR_CODE_DATA), QR_CODE_SIZE, QR_CODE_SIZE);
		// When no code could be made the view stays empty; otherwise the Base64 text is decoded to
		// bytes and those bytes to a bitmap.
		if (png != null) {
			byte[] bytes = Base64.decode(png, Base64.DEFAULT);
			qrCode.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
	}
}
