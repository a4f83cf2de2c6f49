package com.Renrivo.android.slitte.qrscanner;

import com.Renrivo.android.barcode.activities.CameraActivity;

/**
 * The app's QR scanner: the barcode library's camera screen, so it is started and answers under
 * the camera's request code and result extra. A scan the page asked to locate also carries where
 * it was made.
 */
public class QRScannerActivity extends CameraActivity {

	public static final String INTENT_QR_GEO_RESULT = "INTENT_QR_GEO_RESULT";
}
