/*
 * Stand-in for the maker's barcode library (com.Renrivo.android.barcode), not the real thing: QR
 * codes are encoded by ZXing and drawn into a PNG.
 */
package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

public class BarcodeUtils {

	/** The QR code of the data as a width x height PNG in Base64, or null if the data does not fit a QR code (none or empty included). */
	public static String createQRCodeBase64(String data, int width, int height) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height);
		} catch (WriterException e) {
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}
}
