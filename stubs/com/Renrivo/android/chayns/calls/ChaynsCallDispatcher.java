/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: the JavaScript interface a web view gives its page. A page sends a call as JSON,
 *   chaynsApp.call('{"action": "scanQRCode", "value": {...}, "callback": "window.onScan"}'),
 * the call is dispatched on the main thread to the factory the web view registered (QR code, tapp,
 * Bluetooth LE server, UI or NFC calls), and each answer of the factory goes back to the page as
 * evaluated JavaScript: window.onScan(<answer as JSON>).
 */
package com.Renrivo.android.chayns.calls;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BleFactory;
import com.Renrivo.android.chayns.calls.factories.NfcFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Bridges a page's JavaScript calls to the app's factories. The constructor registers the object
 * on the web view as chaynsApp. The call method parses the JSON into an action, a value object
 * (empty if absent) and a callback name, and runs dispatch on the main thread: directly if already
 * there, otherwise posted through the handler. A missing number reads as 0, so a missing
 * cameraType selects the first CameraType; a missing flag reads as false, and a missing or null
 * string as null. Each answer is turned into JSON by Gson and evaluated in the web view as
 * callback(answer); on the main thread. Without a callback the answer is dropped, and an unknown
 * action is only logged.
 */
public class ChaynsCallDispatcher {

	public static final String INTERFACE_NAME = "chaynsApp";

	private static final Gson GSON = new Gson();

	private final WebView webView;
	private final QRCodeFactory qrCodeFactory;
	private final TappFactory tappFactory;
	private final BleFactory bleFactory;
	private final UIFactory uiFactory;
	private final NfcFactory nfcFactory;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ChaynsCallDispatcher(WebView webView, QRCodeFactory qrCodeFactory, TappFactory tappFactory,
								BleFactory bleFactory, UIFactory uiFactory, NfcFactory nfcFactory) {
		this.webView = webView;
		this.qrCodeFactory = qrCodeFactory;
		this.tappFactory = tappFactory;
		this.bleFactory = bleFactory;
		this.uiFactory = uiFactory;
		this.nfcFactory = nfcFactory;
		webView.addJavascriptInterface(this, INTERFACE_NAME);
	}

	/** Called by the page, on the web view's JavaScript thread. */
	@JavascriptInterface
	public void call(String json) {
		JsonObject call = JsonParser.parseString(json).getAsJsonObject();
		JsonObject value = call.has("value") ? call.getAsJsonObject("value") : new JsonObject();
		String callback = call.has("callback") ? call.get("callback").getAsString() : null;
		onMainThread(() -> dispatch(call.get("action").getAsString(), value, callback));
	}

	private void dispatch(String action, JsonObject value, String callback) {
		switch (action) {
			case "showQRCode":
				qrCodeFactory.showQRCode(string(value, "qrCode"));
				break;
			case "generateQRCode":
				qrCodeFactory.generateQRCode(string(value, "text"), answer(callback));
				break;
			case "scanQRCode":
				qrCodeFactory.scanQRCode(QRScanCall.CameraType.values()[number(value, "cameraType")], answer(callback),
						number(value, "timeout"), flag(value, "abort"), flag(value, "changeScreen"),
						flag(value, "showCrescLink"), string(value, "dialogTitle"), string(value, "dialogSubtitle"),
						flag(value, "showCcAnimation"), flag(value, "openGeoLocation"));
				break;
			case "hiddenQRScan":
				qrCodeFactory.hiddenQRScan(flag(value, "changeScreen"),
						QRScanCall.CameraType.values()[number(value, "cameraType")], answer(callback));
				break;
			case "showOPMQRCode":
				qrCodeFactory.showOPMQRCode();
				break;
			case "onTappVisibilityChanged":
				tappFactory.registerTappVisibilityChange(answer(callback));
				break;
			case "setWebViewBackgroundColor":
				tappFactory.setWebViewBackgroundColor(number(value, "color"));
				break;
			case "getWebViewBackgroundColor":
				answer(callback).callback(tappFactory.getWebViewBackgroundColor());
				break;
			case "setWebViewOverScrollMode":
				tappFactory.setWebViewOverScrollMode(number(value, "mode"));
				break;
			case "getWebViewScrollMode":
				answer(callback).callback(tappFactory.getWebViewScrollMode());
				break;
			case "addErrorListener":
				tappFactory.registerJSErroListener(string(value, "id"), answer(callback));
				break;
			case "setWatchDog":
				tappFactory.setWatchDog(GSON.fromJson(value, WatchdogCall.WatchDogOptions.class));
				break;
			case "setTappActionCallback":
				tappFactory.setTappActionCallback(answer(callback));
				break;
			case "bleServer":
				bleFactory.bleServer(flag(value, "start"), answer(callback));
				break;
			case "startBleServer":
				bleFactory.startBleServer(flag(value, "start"), string(value, "setupKey"), answer(callback));
				break;
			case "bleWifiScan":
				bleFactory.bleWifiScan(string(value, "id"), answer(callback));
				break;
			case "bleConnectWifi":
				bleFactory.bleConnectWifi(string(value, "ssid"), string(value, "password"), number(value, "keyManagement"),
						string(value, "identity"), string(value, "domain"), string(value, "introduction"), answer(callback));
				break;
			case "pullToRefresh":
				uiFactory.pullToRefresh(flag(value, "enabled"));
				break;
			case "setNFCRfidCallback":
				nfcFactory.setNFCRfidCallback(flag(value, "enabled"), flag(value, "recognition"), number(value, "interval"),
						flag(value, "vibrate"), answer(callback));
				break;
			case "setNFCPersonIdCallback":
				nfcFactory.setNFCPersonIdCallback(flag(value, "enabled"), answer(callback));
				break;
			default:
				Log.w(INTERFACE_NAME, "unknown call " + action);
		}
	}

	/** The page's callback; a call without one is answered nowhere. */
	private <T> Callback<T> answer(String callback) {
		return value -> {
			if (callback != null) {
				String script = callback + "(" + GSON.toJson(value) + ");";
				onMainThread(() -> webView.evaluateJavascript(script, null));
			}
		};
	}

	private void onMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	private static String string(JsonObject value, String name) {
		JsonElement element = value.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static int number(JsonObject value, String name) {
		return value.has(name) ? value.get(name).getAsInt() : 0;
	}

	private static boolean flag(JsonObject value, String name) {
		return value.has(name) && value.get(name).getAsBoolean();
	}
}
