/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: what a page's Bluetooth LE server calls ask of the app: the
 * Wi-Fi setup server, and the server that hands a device being set up its setup key.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

public interface BleFactory {
	void bleServer(boolean start, Callback<Object> callback);

	void startBleServer(boolean start, String setupKey, Callback<Integer> callback);

	void bleWifiScan(String id, Callback<Object> callback);

	void bleConnectWifi(String ssid, String password, int keyManagement, String identity, String domain,
						String introduction, Callback<Object> callback);
}
