/*
 * Runs a Bluetooth LE GATT server with one characteristic used in both directions: the app sends a
 * JSON command to the connected device as a notification, and the device writes its JSON answer
 * back. A client binds, gets the instance through LocalBinder.getService() and must call
 * initialize first, because the other methods read and write the activity's bleDevice,
 * bleCharacteristic and Wi-Fi callback fields. The answer's "action" member picks which stored
 * callback receives it, so each command method stores its callback before sending. Unbinding or
 * destroying the service closes the server and forgets the device.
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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.tobit.utilities.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bound service running the Bluetooth LE server through which a web page sets up a device's
 * Wi-Fi: the device connects, the app notifies it of a command (scan for Wi-Fi networks, connect
 * to one) as JSON, and the device writes its JSON answer back, which goes to the page's callback.
 * The connected device, its state, the server's characteristic and the pages' Wi-Fi callbacks are
 * kept in the activity's public ble fields.
 */
public class BleServerService extends Service {

	private static final String TAG = BleServerService.class.getSimpleName();

	static final UUID SERVICE_UUID = UUID.fromString("6e400001-5e7a-4b1c-9a61-51177e000002");
	static final UUID DATA_UUID = UUID.fromString("6e400002-5e7a-4b1c-9a61-51177e000002");

	private final IBinder m_binder = new LocalBinder();
	private BluetoothGattServer m_gattServer = null;
	private SlitteActivity m_activity = null;
	/**
	 * The callback given to initialize; it receives the STARTED, CONNECTED and DISCONNECTED
	 * reports as BleServerResponse objects.
	 */
	private Callback<Object> m_serverCallback = null;

	private final BluetoothGattServerCallback m_gattCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			m_activity.bleConnectionStatus = newState;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				m_activity.bleDevice = device;
				report(m_serverCallback, Ble.BleStatus.CONNECTED);
			} else if (device.equals(m_activity.bleDevice)) {
				m_activity.bleDevice = null;
				report(m_serverCallback, Ble.BleStatus.DISCONNECTED);
			}
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
				boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
			String answer = new String(value, StandardCharsets.UTF_8);
			String action = null;
			try {
				// An answer such as {"action":"scanWifi",...} goes whole, as text, to
				// scanWifiCallback; text that is not JSON, or that has another action or none,
				// reaches no callback.
				action = new JSONObject(answer).optString("action");
			} catch (JSONException e) {
				Log.v(TAG, "no JSON answer: " + answer);
			}
			if ("scanWifi".equals(action) && m_activity.scanWifiCallback != null) {
				m_activity.scanWifiCallback.callback(answer);
			} else if ("connectWifi".equals(action) && m_activity.connectWifiBleCallback != null) {
				m_activity.connectWifiBleCallback.callback(answer);
			}
			// The reply echoes the written bytes back when the device asked for a response.
			if (responseNeeded) {
				m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
		}
	};

	public class LocalBinder extends Binder {
		public BleServerService getService() {
			return BleServerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return false;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Opens the server; false when Bluetooth is off or the server cannot be opened.
	 */
	public boolean initialize(SlitteActivity activity, Callback<Object> callback) {
		// These are stored before the Bluetooth checks, so sendConnectedDevices and the command
		// methods have the activity even when false is returned.
		m_activity = activity;
		m_serverCallback = callback;
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		try {
			m_gattServer = manager.openGattServer(this, m_gattCallback);
			if (m_gattServer == null) {
				return false;
			}
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(DATA_UUID,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(characteristic);
			// The characteristic is kept on the activity because send sets its value and notifies
			// it from there.
			activity.bleCharacteristic = characteristic;
			m_gattServer.addService(service);
		} catch (SecurityException e) {
			Log.v(TAG, "initialize: no Bluetooth permission");
			return false;
		}
		report(callback, Ble.BleStatus.STARTED);
		return true;
	}

	/** Tells the caller whether a device is connected to the running server. */
	public void sendConnectedDevices(Callback<Object> callback) {
		// Without a connected device, which includes the time before initialize, the answer is
		// STARTED.
		report(callback, m_activity != null && m_activity.bleDevice != null ? Ble.BleStatus.CONNECTED : Ble.BleStatus.STARTED);
	}

	public void startWifiScan(String id, Callback<Object> callback) {
		// The callback is stored before sending and stays in place even if send drops the command,
		// so the next answer with action "scanWifi" reaches it; for id "7" the command is
		// {"action":"scanWifi","id":"7"}.
		m_activity.scanWifiCallback = callback;
		try {
			send(new JSONObject().put("action", "scanWifi").put("id", id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void bleConnectWifi(String ssid, String password, int keyManagement, String identity, String domain, String introduction, Callback<Object> callback) {
		m_activity.connectWifiBleCallback = callback;
		try {
			// org.json drops a member whose value is null, so a null password, identity, domain or
			// introduction is left out of the command rather than sent as null.
			send(new JSONObject().put("action", "connectWifi").put("ssid", ssid).put("password", password)
					.put("keyManagement", keyManagement).put("identity", identity).put("domain", domain).put("introduction", introduction));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void send(JSONObject command) {
		// With no open server or no connected device the command is only logged and dropped; no
		// error reaches the page.
		if (m_gattServer == null || m_activity.bleDevice == null) {
			Log.v(TAG, "send: no device connected");
			return;
		}
		try {
			m_activity.bleCharacteristic.setValue(command.toString().getBytes(StandardCharsets.UTF_8));
			// The last argument false sends a notification, which the device does not confirm,
			// rather than an indication.
			m_gattServer.notifyCharacteristicChanged(m_activity.bleDevice, m_activity.bleCharacteristic, false);
		} catch (SecurityException e) {
			Log.v(TAG, "send: no Bluetooth permission");
		}
	}

	private static void report(Callback<Object> callback, Ble.BleStatus status) {
		if (callback != null) {
			// The status travels as its integer value inside a BleServerResponse; a null callback
			// gets nothing.
			BleServerResponse response = new BleServerResponse();
			response.setBleStatus(status.getValue());
			callback.callback(response);
		}
	}

	private void close() {
		try {
			if (m_gattServer != null) {
				m_gattServer.close();
			}
		} catch (SecurityException e) {
			Log.v(TAG, "close: no Bluetooth permission");
		}
		m_gattServer = null;
		if (m_activity != null) {
			// Forgetting the device makes any later send drop its command until a device connects
			// to a newly opened server.
			m_activity.bleDevice = null;
		}
	}
}
