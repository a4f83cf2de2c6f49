/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: what a page's QR code calls ask of the app.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface QRCodeFactory {
	void showQRCode(String qrCodeData);

	void generateQRCode(String data, Callback<String> callback);

	void scanQRCode(QRScanCall.CameraType cameraType, Callback<QRScanCall.QRScanCallResponse> callback, int timer,
					boolean abort, boolean changeScreen, boolean showCrescLink, String dialogTitle,
					String dialogSubtitle, boolean showCcAnimation, boolean openGeoLocation);

	void hiddenQRScan(boolean changeScreen, QRScanCall.CameraType cameraType, Callback<String> callback);

	void showOPMQRCode();
}
