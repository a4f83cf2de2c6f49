package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * A web view as the chayns calls of its page see it: the factories act on the page through it,
 * and the screens reach the callbacks the page registered.
 */
public interface IChaynsWebView {

	/** The screen that holds the web views and the snackbar above them. */
	interface AdContainerListener {
		void recalculateFABMargin();

		View getSnackbarContainer();
	}

	/** A tapp whose page keeps room at the bottom for a floating button. */
	interface CallBridge {
		int getFABMargin();
	}

	Activity getActivity();

	Tab getTab();

	void loadUrl(String url);

	boolean post(Runnable action);

	int getBackgroundColor();

	void setBackgroundColor(int color);

	int getOverScrollMode();

	void setOverScrollMode(int mode);

	void setCallback(ChaynsWebViewCallback type, IValueCallback callback);

	boolean hasCallback(ChaynsWebViewCallback type);

	Callback getCallback(ChaynsWebViewCallback type);

	void removeCallback(ChaynsWebViewCallback type);

	void removeCallbacks();

	void addErrorListener(String id, IValueCallback callback);

	void setTappActionCallback(Callback<Map<String, Object>> callback);

	void setWatchDog(WatchdogCall.WatchDogOptions options);

	void tappVisibilityChanged();

	void tappVisibilityChanged(String value);

	boolean isGPSScanning();

	void stopLiveGeoLocation();

	void enableBluetoothScan(boolean enable);

	void setFBPermissions(ArrayList<String> permissions);

	String getFileUploadServerUrl();

	UploadImageCall.Options getImageOptions();

	int getNFCRecognitionInterval();

	boolean getNFCRecognitionVibrate();
}
