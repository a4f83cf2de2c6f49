/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the types of a page's QR scan call.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class QRScanCall {

	/** The camera the page asks for, sent as its ordinal. */
	public enum CameraType {
		AUTO,
		BACK,
		FRONT
	}

	/** The scanned code and, when the page asked for it, where it was scanned. */
	public static class QRScanCallResponse {
		private final String qrCode;
		private final RequestGeoLocationCall.GeoLocation geoLocation;

		public QRScanCallResponse(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation) {
			this.qrCode = qrCode;
			this.geoLocation = geoLocation;
		}
	}
}
