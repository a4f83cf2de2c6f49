/*
 * Robolectric tests of the Bluetooth LE calls a page makes. call() feeds a JSON call to the page's
 * call dispatcher as its JavaScript bridge would, and answer() reads the last script the page
 * evaluated, which is cb with the result. bindable builds the BLE service and registers its
 * binder, so the activity's bind lands on it; gattServerOf reaches the service's GATT server to
 * fake connections, writes and reads. The tests follow the order of a real setup: Bluetooth on,
 * service bindable, server started, device connected, then messages through the characteristic.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/** The Bluetooth LE servers a page starts through the main activity, and Bluetooth switched on for the beacons. */
@RunWith(RobolectricTestRunner.class)
public class BleServerTest {

	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;

	/** Launches the app and waits until the main screen shows the server's tabs; the test ends it, so the next one gets its own tapps. */
	private SlitteActivity launch() throws Exception {
		controller = TestApp.launch();
		// Waits until the adapter holds more than two rows, which marks the server's tabs as
		// loaded.
		TestApp.await(() -> controller.get().nListViewAdapter != null && controller.get().nListViewAdapter.getCount() > 2);
		return controller.get();
	}

	@After
	public void close() {
		TestApp.close(controller);
	}

	/** The shown page calls the action with the value (JSON, ' for "), its answers going to cb. */
	private static void call(ChaynsWebView page, String action, String value) {
		((ChaynsCallDispatcher) shadowOf(page).getJavascriptInterface(ChaynsCallDispatcher.INTERFACE_NAME))
				.call(("{'action':'" + action + "','value':" + value + ",'callback':'cb'}").replace('\'', '"'));
	}

	/**
	 * Returns null while the page has evaluated no script; each answer has the form cb(result);.
	 */
	private static String answer(ChaynsWebView page) {
		return shadowOf(page).getLastEvaluatedJavascript();
	}

	/** The service as Android binds it: created once, its binder handed to the activity's connection. */
	private static <T extends Service> T bindable(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		// Without this registration the activity's bind would find no service; the binder is the
		// one the created service returns from onBind.
		shadowOf(TestApp.app()).setComponentNameAndServiceForBindService(new ComponentName(TestApp.app(), type), service.onBind(new Intent()));
		return service;
	}

	private static ShadowBluetoothGattServer gattServerOf(Service service) {
		// Reads the service's private m_gattServer field by reflection, so the test can raise
		// connections and requests on its shadow.
		return shadowOf((BluetoothGattServer) ReflectionHelpers.getField(service, "m_gattServer"));
	}

	private static void enableBluetooth() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void aPageSetsUpADevicesWifiThroughTheBleServer() throws Exception {
		SlitteActivity activity = launch();
		ChaynsWebView page = ((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView();
		enableBluetooth();
		call(page, "bleWifiScan", "{'id':'scan-1'}");
		assertNull("a scan before the server runs is not answered", answer(page));
		// Bound only now, after the unanswered scan.
		BleServerService service = bindable(BleServerService.class);

		call(page, "bleServer", "{'start':true}");
		TestApp.await(() -> answer(page) != null);
		// The status goes 1 after the start, 2 once a device connects and 0 after the stop, as the
		// asserts below trace.
		assertEquals("cb({\"bleStatus\":1});", answer(page));

		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// Fakes a device connecting; the activity keeps the device and its state and sends the
		// page status 2.
		gattServerOf(service).notifyConnection(device);
		assertSame(device, activity.bleDevice);
		assertEquals(BluetoothProfile.STATE_CONNECTED, activity.bleConnectionStatus);
		assertEquals("cb({\"bleStatus\":2});", answer(page));

		call(page, "bleWifiScan", "{'id':'scan-1'}");
		// The scan request is written into the characteristic as JSON carrying the page's id.
		assertEquals("{\"action\":\"scanWifi\",\"id\":\"scan-1\"}", new String(activity.bleCharacteristic.getValue(), StandardCharsets.UTF_8));
		String networks = "{\"action\":\"scanWifi\",\"networks\":[\"Example-WLAN\"]}";
		// The device answers by writing to the characteristic. The page gets the written JSON as
		// one string, so Gson's toJson quotes and escapes it inside cb(...).
		gattServerOf(service).notifyOnCharacteristicWriteRequest(device, 1, activity.bleCharacteristic, false, true, 0, networks.getBytes(StandardCharsets.UTF_8));
		assertEquals("cb(" + new Gson().toJson(networks) + ");", answer(page));

		// keyManagement is 2, and identity and domain are left out of the value.
		call(page, "bleConnectWifi", "{'ssid':'Example-WLAN','password':'secret','keyManagement':2,'introduction':'hello'}");
		assertTrue(new String(activity.bleCharacteristic.getValue(), StandardCharsets.UTF_8).contains("\"ssid\":\"Example-WLAN\""));
		String connected = "{\"action\":\"connectWifi\",\"connected\":true}";
		gattServerOf(service).notifyOnCharacteristicWriteRequest(device, 2, activity.bleCharacteristic, false, true, 0, connected.getBytes(StandardCharsets.UTF_8));
		assertEquals("cb(" + new Gson().toJson(connected) + ");", answer(page));

		call(page, "bleServer", "{'start':false}");
		assertEquals("cb({\"bleStatus\":0});", answer(page));
	}

	@Test
	@Config(qualifiers = "mcc998")
	public void theDeviceSetupPageOpenedFromTheSettingsRunsTheMainScreensBleServer() throws Exception {
		JsonObject setupTapp = new JsonObject();
		setupTapp.addProperty("tappID", 412464);
		setupTapp.addProperty("name", "Device setup");
		setupTapp.addProperty("type", "url");
		setupTapp.addProperty("url", "https://setup.example/devices");
		// The url tapp is added to the first tab group before the launch; the loaded-url assert
		// below shows that the settings entry opens it.
		server.data().getAsJsonArray("tabGroups").get(0).getAsJsonObject().getAsJsonArray("children").add(setupTapp);
		launch();
		enableBluetooth();
		// Bluetooth is switched on and fine location is granted before the settings entry is
		// pressed.
		shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SlittePreferenceActivity settings = Robolectric.buildActivity(SlittePreferenceActivity.class).setup().get();
		ListView entries = settings.findViewById(android.R.id.list);
		// Presses each row titled "Set up a new device", passing id 0.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if ("Set up a new device".equals(String.valueOf(((Preference) entries.getAdapter().getItem(i)).getTitle()))) {
				entries.performItemClick(null, i, 0);
			}
		}
		// Builds the WebActivity from the intent the settings screen started, as Android would.
		WebActivity setup = Robolectric.buildActivity(WebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The page is the first child of the content view.
		ChaynsWebView page = (ChaynsWebView) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://setup.example/devices", shadowOf(page).getLastLoadedUrl());

		// The page runs in the WebActivity, so ChaynsBleFactory hands the call on to a
		// SlitteActivity. The open GATT server of this service shows that the main screen ran it.
		BleServerService service = bindable(BleServerService.class);
		call(page, "bleServer", "{'start':true}");
		TestApp.await(() -> answer(page) != null);
		assertEquals("cb({\"bleStatus\":1});", answer(page));
		assertFalse("the main screen's server is open", gattServerOf(service).isClosed());
	}

	@Test
	public void aPageStartsTheSetupKeyServerThatADeviceReads() throws Exception {
		SlitteActivity activity = launch();
		ChaynsWebView page = ((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView();
		call(page, "startBleServer", "{'start':false}");
		assertEquals("stopping a server that is not running answers at once", "cb(0);", answer(page));

		enableBluetooth();
		AutostartBleServerService service = bindable(AutostartBleServerService.class);
		// startBleServer answers with plain numbers: 1 when started, 2 when connected, 3 when
		// disconnected, and 0 for a stop while none runs.
		call(page, "startBleServer", "{'start':true,'setupKey':'K-77f0'}");
		TestApp.await(() -> "cb(1);".equals(answer(page)));

		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		gattServerOf(service).notifyConnection(device);
		assertEquals("cb(2);", answer(page));
		// A read request at offset 0 is answered with the setup key as bytes, and the first
		// recorded response holds them.
		gattServerOf(service).getGattServerCallback().onCharacteristicReadRequest(device, 1, 0, null);
		assertEquals("K-77f0", new String(gattServerOf(service).getResponses().get(0), StandardCharsets.UTF_8));
		gattServerOf(service).notifyDisconnection(device);
		assertEquals("cb(3);", answer(page));
	}

	@Test
	public void bluetoothSwitchedOnAtTheUsersRequestStartsTheBeaconScan() throws Exception {
		SlitteActivity activity = launch();
		// The launch asks the user to switch Bluetooth on through a request for a result; the
		// started activities are cleared so the loop below sees only later ones.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse("Bluetooth left off: no scan", BluetoothManager.getInstance().isActive());
		// Drains every started activity and checks that none repeats the request.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			assertNotEquals("and no new request", BluetoothAdapter.ACTION_REQUEST_ENABLE, started.getAction());
		}

		// The adapter has to be on before the OK result for the beacon scan to become active.
		enableBluetooth();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(BluetoothManager.getInstance().isActive());
	}
}
