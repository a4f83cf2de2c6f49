/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the position a page gets.
 */
package com.Renrivo.android.chayns.calls.action.general;

import java.io.Serializable;

public class RequestGeoLocationCall {

	public static class GeoLocation implements Serializable {
		private final double latitude;
		private final double longitude;

		public GeoLocation(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
