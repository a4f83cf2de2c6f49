package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

/**
 * Looks for the location's beacons with a Bluetooth LE scan; asks to switch Bluetooth on first,
 * and the main activity starts the scan again once it is on.
 */
public class BeaconHandler {

	private static final String TAG = BeaconHandler.class.getSimpleName();

	private static BeaconHandler Instance;

	private final ScanCallback m_scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Log.v(TAG, "onScanResult", new LogData().add("device", result.getDevice().getAddress()).add("rssi", result.getRssi()));
		}
	};

	public static synchronized BeaconHandler getInstance() {
		if (Instance == null) {
			Instance = new BeaconHandler();
		}
		return Instance;
	}

	public void start(Activity activity) {
		Log.v(TAG, "start");
		if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
			BluetoothManager.getInstance().enableBluetooth(activity);
			return;
		}
		BluetoothManager.getInstance().startScan(m_scanCallback);
	}

	public void stop() {
		Log.v(TAG, "stop");
		BluetoothManager.getInstance().stopScan();
	}
}
