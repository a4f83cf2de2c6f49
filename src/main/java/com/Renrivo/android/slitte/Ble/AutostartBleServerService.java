/*
 * Runs a Bluetooth LE GATT server with one readable characteristic whose value is
 * SlitteApp.getSetupKey(), read afresh on each request, and advertises its service so nearby
 * devices can find and connect to it. A client binds, gets the instance through
 * LocalBinder.getServerInstance() and calls publishServer. Unbinding or destroying the service
 * tears the server and the advertising down through unpublishServer. The server start and each
 * connection change go as Ble.BleStatus values to SlitteActivity's scanBleCallback, when that
 * activity and callback exist.
 */
package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.tobit.utilities.logger.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bound service that publishes the app as a Bluetooth LE server: it advertises its service and
 * lets a device that is being set up read the setup key (SlitteApp.getSetupKey()). Its state goes
 * to the page's callback that the main activity keeps (scanBleCallback).
 */
public class AutostartBleServerService extends Service {

	private static final String TAG = AutostartBleServerService.class.getSimpleName();

	/**
	 * The service UUID is both registered on the GATT server and put into the advertisement, so a
	 * scanning device can filter for it.
	 */
	static final UUID SERVICE_UUID = UUID.fromString("6e400001-5e7a-4b1c-9a61-51177e000001");
	static final UUID SETUP_KEY_UUID = UUID.fromString("6e400002-5e7a-4b1c-9a61-51177e000001");

	private final IBinder m_binder = new LocalBinder();
	private BluetoothGattServer m_gattServer = null;
	private BluetoothLeAdvertiser m_advertiser = null;

	private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartFailure(int errorCode) {
			Log.v(TAG, "advertising failed: " + errorCode);
		}
	};

	private final BluetoothGattServerCallback m_gattCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			// Any state other than STATE_CONNECTED, the in-between states included, is reported as
			// DISCONNECTED.
			report(newState == BluetoothProfile.STATE_CONNECTED ? Ble.BleStatus.CONNECTED : Ble.BleStatus.DISCONNECTED);
		}

		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
			String setupKey = SlitteApp.getSetupKey();
			// Long values are read in pieces, so the reply holds the key's UTF-8 bytes from offset
			// on: with a 10-byte key and offset 8, two bytes go back, and an offset of 10 or more,
			// or no key at all, gives an empty value.
			byte[] value = setupKey != null ? setupKey.getBytes(StandardCharsets.UTF_8) : new byte[0];
			m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset,
					offset < value.length ? java.util.Arrays.copyOfRange(value, offset, value.length) : new byte[0]);
		}
	};

	public class LocalBinder extends Binder {
		public AutostartBleServerService getServerInstance() {
			return AutostartBleServerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unpublishServer();
		// The server stops as soon as the last client unbinds, so a later bind has to call
		// publishServer again.
		return false;
	}

	@Override
	public void onDestroy() {
		unpublishServer();
		super.onDestroy();
	}

	/**
	 * Opens the server and starts advertising; with Bluetooth off nothing is published.
	 */
	public void publishServer() {
		// Closing any earlier server first lets publishServer be called again without leaving an
		// old server or advertisement running.
		unpublishServer();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null || !adapter.isEnabled()) {
			Log.v(TAG, "publishServer: Bluetooth is off");
			return;
		}
		try {
			// A missing Bluetooth permission throws SecurityException from these calls; it is
			// caught below and only logged, and then no STARTED is sent.
			m_gattServer = manager.openGattServer(this, m_gattCallback);
			BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(SETUP_KEY_UUID,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
			if (m_gattServer != null) {
				m_gattServer.addService(service);
			}
			m_advertiser = adapter.getBluetoothLeAdvertiser();
			if (m_advertiser != null) {
				m_advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(true).build(),
						new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(SERVICE_UUID)).build(), m_advertiseCallback);
			}
			// STARTED goes out whether or not an advertiser was available; an advertising failure
			// only reaches the log through m_advertiseCallback.
			report(Ble.BleStatus.STARTED);
		} catch (SecurityException e) {
			Log.v(TAG, "publishServer: no Bluetooth permission");
		}
	}

	private static void report(Ble.BleStatus status) {
		SlitteActivity activity = SlitteActivity.getInstance();
		Callback<Integer> callback = activity != null ? activity.scanBleCallback : null;
		if (callback != null) {
			callback.callback(status.getValue());
		}
	}

	private void unpublishServer() {
		try {
			if (m_advertiser != null) {
				// stopAdvertising needs the same callback object that started the advertising,
				// which is why it is kept in a final field.
				m_advertiser.stopAdvertising(m_advertiseCallback);
			}
			if (m_gattServer != null) {
				m_gattServer.close();
			}
		} catch (SecurityException e) {
			Log.v(TAG, "unpublishServer: no Bluetooth permission");
		}
		// The fields are cleared outside the try, so even after a SecurityException the next
		// publish starts from nothing.
		m_advertiser = null;
		m_gattServer = null;
	}
}
