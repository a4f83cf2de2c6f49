package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * The device's Bluetooth: whether it is on, the request to switch it on, and the one Bluetooth LE
 * scan the app runs at a time.
 */
public class BluetoothManager {

	/** Request code of the request to switch Bluetooth on; the main activity answers it. */
	public static final int REQUEST_ENABLE_BLUETOOTH = 15;

	private static BluetoothManager Instance;

	private ScanCallback m_scanCallback;

	public static synchronized BluetoothManager getInstance() {
		if (Instance == null) {
			Instance = new BluetoothManager();
		}
		return Instance;
	}

	private BluetoothAdapter getAdapter() {
		android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager)
				SlitteApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		return manager != null ? manager.getAdapter() : null;
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void enableBluetooth(Activity activity) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
	}

	/** Starts a scan that reports to the callback, unless one runs already or Bluetooth is off. */
	public void startScan(ScanCallback callback) {
		BluetoothLeScanner scanner = isBluetoothEnabled() ? getAdapter().getBluetoothLeScanner() : null;
		if (m_scanCallback == null && scanner != null) {
			scanner.startScan(callback);
			m_scanCallback = callback;
		}
	}

	public boolean isActive() {
		return m_scanCallback != null;
	}

	public void stopScan() {
		BluetoothLeScanner scanner = isBluetoothEnabled() ? getAdapter().getBluetoothLeScanner() : null;
		if (m_scanCallback != null && scanner != null) {
			scanner.stopScan(m_scanCallback);
		}
		m_scanCallback = null;
	}
}
