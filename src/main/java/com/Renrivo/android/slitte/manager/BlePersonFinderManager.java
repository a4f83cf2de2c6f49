package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import java.nio.charset.StandardCharsets;

/**
 * The person finder: while it runs, the device sends the logged-in user's person id as a
 * Bluetooth LE advertisement, so devices at the location can tell who is near.
 */
public class BlePersonFinderManager {

	private static final String TAG = BlePersonFinderManager.class.getSimpleName();

	/** The Bluetooth company id that is kept for data of one's own. */
	private static final int MANUFACTURER_ID = 0xFFFF;

	private static BlePersonFinderManager Instance;

	private final Context m_context;
	private boolean m_advertising;

	private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			m_advertising = true;
		}

		@Override
		public void onStartFailure(int errorCode) {
			m_advertising = false;
			Log.w(TAG, "onStartFailure", new LogData().add("errorCode", errorCode));
		}
	};

	private BlePersonFinderManager(Context context) {
		m_context = context.getApplicationContext();
	}

	public static synchronized BlePersonFinderManager get(Context context) {
		if (Instance == null) {
			Instance = new BlePersonFinderManager(context);
		}
		return Instance;
	}

	public boolean isAdvertising() {
		return m_advertising;
	}

	private BluetoothLeAdvertiser getAdvertiser() {
		android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
	}

	/** Starts sending the person id; without a logged-in person or Bluetooth nothing is sent. */
	public void startBle() {
		String personId = LoginManager.getInstance().getPersonID();
		BluetoothLeAdvertiser advertiser = getAdvertiser();
		if (m_advertising || personId == null || advertiser == null) {
			return;
		}
		AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(false).build();
		AdvertiseData data = new AdvertiseData.Builder()
				.addManufacturerData(MANUFACTURER_ID, personId.getBytes(StandardCharsets.UTF_8)).build();
		advertiser.startAdvertising(settings, data, m_advertiseCallback);
	}

	public void stopBle() {
		BluetoothLeAdvertiser advertiser = getAdvertiser();
		if (m_advertising && advertiser != null) {
			advertiser.stopAdvertising(m_advertiseCallback);
		}
		m_advertising = false;
	}
}
