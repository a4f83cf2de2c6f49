package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NfcFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsBleFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The web view of a tapp: it runs the tapp's page with JavaScript, registers the app's QR code,
 * tapp, Bluetooth LE server, UI and NFC factories for the page's chayns calls and keeps the callbacks
 * those calls leave. While it is shown, the cards read for its page reach the page's NFC callbacks.
 */
public class ChaynsWebView extends WebView implements IChaynsWebView, NfcFactory {

	private static final int ADMIN_UAC_GROUP = 1;

	private final Tab m_tab;
	private final Map<ChaynsWebViewCallback, Callback> m_callbacks = new EnumMap<>(ChaynsWebViewCallback.class);
	private final Map<String, IValueCallback> m_errorListeners = new HashMap<>();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Runnable m_watchDog = () -> {
		Callback callback = getCallback(ChaynsWebViewCallback.WATCHDOG);
		if (callback != null) {
			callback.callback(null);
		}
	};
	private int m_backgroundColor = Color.WHITE;
	private boolean m_adminMode = SlitteApp.isInUACGroup(ADMIN_UAC_GROUP, true);
	private boolean m_gpsScanning;
	private boolean m_bluetoothScan;
	private String m_bluetoothCallbackFunction;
	private ArrayList<String> m_fbPermissions;
	private String m_fileUploadServerUrl;
	private UploadImageCall.Options m_imageOptions;
	private boolean m_nfcEnabled;
	private boolean m_nfcRecognitionOn;
	private boolean m_nfcRfidCallbackOn;
	private boolean m_nfcPersonIDCallbackOn;
	private int m_nfcRecognitionInterval;
	private boolean m_nfcRecognitionVibrate;

	public ChaynsWebView(Context context, Tab tab) {
		super(context);
		m_tab = tab;
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new ChaynsWebChromeClient());
		new ChaynsCallDispatcher(this, new ChaynsQRCodeFactory(this), new ChaynsTappFactory(this), new ChaynsBleFactory(this), new ChaynsUIFactory(this), this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}

	/** Reports the page's script errors to the error listeners the page registered. */
	public class ChaynsWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
				for (IValueCallback listener : m_errorListeners.values()) {
					listener.callback(new AddErrorListenerCall.AddErrorListenerCallResponse(consoleMessage.message(),
							consoleMessage.sourceId(), consoleMessage.lineNumber()));
				}
			}
			return super.onConsoleMessage(consoleMessage);
		}
	}

	public IChaynsWebView getChaynsCalls() {
		return this;
	}

	@Override
	public Activity getActivity() {
		return getContext() instanceof Activity ? (Activity) getContext() : null;
	}

	@Override
	public Tab getTab() {
		return m_tab;
	}

	@Override
	public int getBackgroundColor() {
		return m_backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		m_backgroundColor = color;
		super.setBackgroundColor(color);
	}

	@Override
	public void setCallback(ChaynsWebViewCallback type, IValueCallback callback) {
		m_callbacks.put(type, callback);
	}

	@Override
	public boolean hasCallback(ChaynsWebViewCallback type) {
		return m_callbacks.containsKey(type);
	}

	@Override
	public Callback getCallback(ChaynsWebViewCallback type) {
		return m_callbacks.get(type);
	}

	@Override
	public void removeCallback(ChaynsWebViewCallback type) {
		m_callbacks.remove(type);
	}

	/** Forgets every callback and listener of the page and disarms its watchdog. */
	@Override
	public void removeCallbacks() {
		m_callbacks.clear();
		m_errorListeners.clear();
		m_handler.removeCallbacks(m_watchDog);
	}

	@Override
	public void addErrorListener(String id, IValueCallback callback) {
		m_errorListeners.put(id, callback);
	}

	@Override
	public void setTappActionCallback(Callback<Map<String, Object>> callback) {
		m_callbacks.put(ChaynsWebViewCallback.TAPP_ACTION, callback);
	}

	/** (Re)arms the watchdog: unless it is set again within its timeout, its callback runs. */
	@Override
	public void setWatchDog(WatchdogCall.WatchDogOptions options) {
		m_handler.removeCallbacks(m_watchDog);
		m_handler.postDelayed(m_watchDog, options.getTimeout());
	}

	/** Tells the page that its tapp was hidden. */
	@Override
	public void tappVisibilityChanged() {
		tappVisibilityChanged("onBlur");
	}

	/** Tells the page how its tapp became visible, e.g. "onFocus", or "onLoad,onFocus" after a load. */
	@Override
	public void tappVisibilityChanged(String value) {
		Callback callback = getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED);
		if (callback != null) {
			callback.callback(value);
		}
	}

	/** Hands the scanner's result to the page's scan call; a scan without a code answers an empty code. */
	public void fireQRCodeResult(String qrCode, RequestGeoLocationCall.GeoLocation geoLocation) {
		Callback callback = m_callbacks.remove(ChaynsWebViewCallback.QR_CODE);
		if (callback != null) {
			callback.callback(new QRScanCall.QRScanCallResponse(qrCode != null ? qrCode : "", geoLocation));
		}
	}

	/** Hands the scanner's result (null when it was closed without one) to the page's scan call. */
	public void fireQRCodeResult(Intent result) {
		if (result != null && result.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
			fireQRCodeResult(result.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT),
					(RequestGeoLocationCall.GeoLocation) result.getSerializableExtra(QRScannerActivity.INTENT_QR_GEO_RESULT));
		} else {
			fireQRCodeResult(null, null);
		}
	}

	/** Hands the result of a closed internal page to the page. */
	public void closeInternalFired(String result) {
		firePageEvent("chaynsCloseInternal", result);
	}

	/** Hands the recognised speech, or null when nothing was recognised, to the page. */
	public void fireSpeechToTextCallback(ArrayList<String> results) {
		firePageEvent("chaynsSpeechToText", results);
	}

	private void firePageEvent(String function, Object value) {
		evaluateJavascript("window." + function + " && window." + function + "(" + new Gson().toJson(value) + ");", null);
	}

	/** A tapp shown without height: its page never loaded, or did not render, so it is loaded again. */
	public void checkReload() {
		if (getUrl() == null && m_tab != null) {
			loadUrl(m_tab.getUrl());
		} else {
			reload();
		}
	}

	/** Reloads the page when the admin mode was switched since it loaded, so it shows what the mode may see. */
	public void checkAdminReload() {
		boolean adminMode = SlitteApp.isInUACGroup(ADMIN_UAC_GROUP, true);
		if (adminMode != m_adminMode) {
			m_adminMode = adminMode;
			reload();
		}
	}

	@Override
	public boolean isGPSScanning() {
		return m_gpsScanning;
	}

	@Override
	public void stopLiveGeoLocation() {
		m_gpsScanning = false;
	}

	@Override
	public void enableBluetoothScan(boolean enable) {
		m_bluetoothScan = enable;
	}

	public void setBluetoothCallbackFunction(String function) {
		m_bluetoothCallbackFunction = function;
	}

	@Override
	public void setFBPermissions(ArrayList<String> permissions) {
		m_fbPermissions = permissions;
	}

	@Override
	public String getFileUploadServerUrl() {
		return m_fileUploadServerUrl;
	}

	@Override
	public UploadImageCall.Options getImageOptions() {
		return m_imageOptions;
	}

	public boolean isNFCEnabled() {
		return m_nfcEnabled;
	}

	public boolean isNFCRecognitionOn() {
		return m_nfcRecognitionOn;
	}

	public boolean isNFCRfidCallbackOn() {
		return m_nfcRfidCallbackOn;
	}

	public boolean isNFCPersonIDCallbackOn() {
		return m_nfcPersonIDCallbackOn;
	}

	@Override
	public int getNFCRecognitionInterval() {
		return m_nfcRecognitionInterval;
	}

	@Override
	public boolean getNFCRecognitionVibrate() {
		return m_nfcRecognitionVibrate;
	}

	/** The page asks for the RFID of each card read, or with recognition of each card not seen within the interval (ms). */
	@Override
	public void setNFCRfidCallback(boolean enabled, boolean recognition, int interval, boolean vibrate, Callback<String> callback) {
		m_nfcRecognitionOn = enabled && recognition;
		m_nfcRfidCallbackOn = enabled && !recognition;
		m_nfcRecognitionInterval = interval;
		m_nfcRecognitionVibrate = vibrate;
		setNFCCallback(ChaynsWebViewCallback.NFC_RFID, enabled, callback);
	}

	/** The page asks for the person id of the account each card read belongs to. */
	@Override
	public void setNFCPersonIdCallback(boolean enabled, Callback<String> callback) {
		m_nfcPersonIDCallbackOn = enabled;
		setNFCCallback(ChaynsWebViewCallback.NFC_PERSON_ID, enabled, callback);
	}

	private void setNFCCallback(ChaynsWebViewCallback type, boolean enabled, Callback<String> callback) {
		if (enabled) {
			m_callbacks.put(type, callback);
		} else {
			m_callbacks.remove(type);
		}
		m_nfcEnabled = m_nfcRecognitionOn || m_nfcRfidCallbackOn || m_nfcPersonIDCallbackOn;
	}

	/** Hands a card read for the page to its callback: the card's RFID, or the person id of its account (null for none). */
	@Subscribe
	public void onProCard(OnProCardEvent event) {
		Callback callback = getCallback(event.getRfid() != null ? ChaynsWebViewCallback.NFC_RFID : ChaynsWebViewCallback.NFC_PERSON_ID);
		if (callback != null) {
			callback.callback(event.getRfid() != null ? event.getRfid() : event.getAccount() != null ? event.getAccount().getPersonId() : null);
		}
	}
}
