/*
 * Adapts tapp-level requests from the chayns call layer onto a single IChaynsWebView. Visibility
 * strings from the web view are turned into show, refresh or hide events, and only changes are
 * passed on, using the one piece of state this factory keeps. View styling setters are queued
 * through the web view's post, while the getters read the view directly. A watchdog is installed
 * only when the host is a KioskTappActivity, and on firing it reloads a fallback or the current
 * tab URL.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.Map;

public class ChaynsTappFactory implements TappFactory {

    private IChaynsWebView webView;

    /**
     * Last event sent to the visibility callback; it starts null so the first event always gets
     * through, and it is shared by every registration made on this instance.
     */
    private OnTappVisibilityChanged.TappEvent currentTappStatus = null;

    public ChaynsTappFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerTappVisibilityChange(final Callback<OnTappVisibilityChanged.TappEvent> callback) {
        webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                // A null status string is dropped and leaves currentTappStatus unchanged.
                if (value == null) {
                    return;
                }
                // Hide is the default: a string with onLoad and onFocus gives ON_REFRESH, onFocus
                // alone gives ON_SHOW, and anything else, including onLoad alone, gives ON_HIDE.
                OnTappVisibilityChanged.TappEvent event = OnTappVisibilityChanged.TappEvent.ON_HIDE;
                if (value.contains("onLoad") && value.contains("onFocus")) {
                    event = OnTappVisibilityChanged.TappEvent.ON_REFRESH;
                } else if (value.contains("onFocus")) {
                    event = OnTappVisibilityChanged.TappEvent.ON_SHOW;
                }

                // Repeats are suppressed: two "onFocus" strings in a row report ON_SHOW once, and
                // a third string without onFocus reports ON_HIDE.
                if (currentTappStatus != event) {
                    callback.callback(event);
                    currentTappStatus = event;
                }
            }
        });
    }

    @Override
    public int getWebViewBackgroundColor() {
        return webView.getBackgroundColor();
    }

    @Override
    public int getWebViewScrollMode() {
        return webView.getOverScrollMode();
    }

    @Override
    public void setWebViewBackgroundColor(final int color) {
        // The change is queued through post rather than applied directly, so it takes effect after
        // this call returns and is not visible to an immediate getWebViewBackgroundColor.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(color);
            }
        });
    }

    @Override
    public void setWebViewOverScrollMode(final int mode) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setOverScrollMode(mode);
            }
        });
    }

    @Override
    public void registerJSErroListener(String id, final Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        webView.addErrorListener(id, new IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>() {
            @Override
            public void callback(AddErrorListenerCall.AddErrorListenerCallResponse value) {
                callback.callback(value);
            }
        });
    }

    @Override
    public void setWatchDog(final WatchdogCall.WatchDogOptions options) {
        // Outside a KioskTappActivity the options are ignored and no callback is registered.
        if (webView.getActivity() instanceof KioskTappActivity) {
            webView.setCallback(ChaynsWebViewCallback.WATCHDOG, new IValueCallback<Void>() {
                @Override
                public void callback(Void value) {
                    webView.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null fallback URL means the tab's own URL is reloaded; the load is
                            // sent to the UI thread because the watchdog callback may run
                            // elsewhere.
                            webView.loadUrl(options.getFallbackUrl() != null
                                    ? options.getFallbackUrl()
                                    : webView.getTab().getUrl());
                        }
                    });
                    // setWatchDog is called again with the same options only when isOngoing is
                    // false; ongoing options make no further call here.
                    if (!options.isOngoing()) {
                        webView.setWatchDog(options);
                    }
                }
            });
            // Armed after the WATCHDOG callback is registered, so a firing watchdog always finds
            // the reload handler in place.
            webView.setWatchDog(options);
        }
    }

    @Override
    public void setTappActionCallback(Callback<Map<String, Object>> callback) {
        webView.setTappActionCallback(callback);
    }
}
