/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls): the states of
 * the app's Bluetooth LE server, as numbers a web page gets back.
 */
package com.Renrivo.android.chayns.calls.data;

public class Ble {

	public enum BleStatus {
		STOPPED(0),
		STARTED(1),
		CONNECTED(2),
		DISCONNECTED(3);

		private final int m_value;

		BleStatus(int value) {
			m_value = value;
		}

		public Integer getValue() {
			return m_value;
		}
	}
}
