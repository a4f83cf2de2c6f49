package com.Renrivo.android.slitte;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;

class ChaynsSiteWebChromeClient extends ChaynsLocationWebView.ChaynsLocationWebChromeClient {
    final SlitteActivity activity;

    ChaynsSiteWebChromeClient(SlitteActivity activity, ChaynsLocationWebView webView) {
        webView.super();
        this.activity = activity;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
        return true;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.activity.geoLocationCallback = callback;
        this.activity.geoLocationString = origin;
        PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.LOCATION, (isGranted) -> {
            this.activity.geoLocationCallback.invoke(this.activity.geoLocationString, true, isGranted);
        });
    }

    public void onPermissionRequest(PermissionRequest permissionRequest) {
        this.activity.runOnUiThread(() -> {
            permissionRequest.grant(permissionRequest.getResources());
        });
    }
}
