package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BleFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Hands a page's Bluetooth LE server calls to the main screen, which runs the servers: the screen
 * that holds its web view, or for a page on another screen (the device setup page) the main screen
 * open under it. The answers go back to the page that called.
 */
public class ChaynsBleFactory implements BleFactory {

	private final IChaynsWebView webView;

	public ChaynsBleFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	private SlitteActivity activity() {
		return webView.getActivity() instanceof SlitteActivity ? (SlitteActivity) webView.getActivity() : SlitteActivity.getInstance();
	}

	@Override
	public void bleServer(boolean start, Callback<Object> callback) {
		if (activity() != null) {
			activity().bleServer(start, callback);
		}
	}

	@Override
	public void startBleServer(boolean start, String setupKey, Callback<Integer> callback) {
		if (activity() != null) {
			activity().startBleServer(start, setupKey, callback);
		}
	}

	@Override
	public void bleWifiScan(String id, Callback<Object> callback) {
		if (activity() != null) {
			activity().bleWifiScan(id, callback);
		}
	}

	@Override
	public void bleConnectWifi(String ssid, String password, int keyManagement, String identity, String domain,
							   String introduction, Callback<Object> callback) {
		if (activity() != null) {
			activity().bleConnectWifi(ssid, password, keyManagement, identity, domain, introduction, callback);
		}
	}
}
