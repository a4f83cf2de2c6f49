/*
 * Stand-in for the maker's chayns call library (com.Renrivo.android.chayns.calls), not the real
 * thing: what a page's tapp calls ask of the app.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Map;

public interface TappFactory {
	void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback);

	int getWebViewBackgroundColor();

	int getWebViewScrollMode();

	void setWebViewBackgroundColor(int color);

	void setWebViewOverScrollMode(int mode);

	void registerJSErroListener(String id, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);

	void setWatchDog(WatchdogCall.WatchDogOptions options);

	void setTappActionCallback(Callback<Map<String, Object>> callback);
}
