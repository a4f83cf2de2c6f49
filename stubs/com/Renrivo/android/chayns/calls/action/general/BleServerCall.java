/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the states of the app's BLE server that a page is told.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class BleServerCall {

	public enum BleServerStatus {
		STOPPED(0);

		private final int value;

		BleServerStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
