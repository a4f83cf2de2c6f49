/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls): the answer a web
 * page gets about the Bluetooth LE server.
 */
package com.Renrivo.android.chayns.calls.data;

public class BleServerResponse {

	private int bleStatus;

	public void setBleStatus(int bleStatus) {
		this.bleStatus = bleStatus;
	}
}
