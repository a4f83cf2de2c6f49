/*
 * Connects the site web view's browser requests to the activity: file picking is handed to the
 * activity, and location and camera requests from the page go through the app's permission checks
 * before they are answered.
 */
package com.Renrivo.android.slitte;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;

import java.util.Arrays;
import java.util.Objects;

class ChaynsSiteWebChromeClient extends ChaynsLocationWebView.ChaynsLocationWebChromeClient {
    final SlitteActivity activity;
    final ChaynsLocationWebView webView;

    ChaynsSiteWebChromeClient(SlitteActivity activity, ChaynsLocationWebView webView) {
        // The parent class is an inner class of ChaynsLocationWebView, so the web view given here
        // becomes its enclosing instance.
        webView.super();
        this.activity = activity;
        this.webView = webView;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams);
        // Returning true tells the WebView that the chooser is handled, so the activity's handler
        // is the one that has to answer filePathCallback.
        return true;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The callback and origin are kept on the activity and read back from there when the
        // location permission check answers.
        this.activity.geoLocationCallback = callback;
        this.activity.geoLocationOrigin = origin;
        PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.LOCATION, (isGranted) -> {
            this.activity.geoLocationCallback.invoke(this.activity.geoLocationOrigin, true, isGranted);
        });
    }

    public void onPermissionRequest(PermissionRequest permissionRequest) {
        this.activity.runOnUiThread(() -> {
            // Only the camera is served, to the page the view shows and once the user allows it to
            // the app; the rest is denied.
            Uri page = Uri.parse(String.valueOf(this.webView.getUrl()));
            Uri origin = permissionRequest.getOrigin();
            // A page on the same scheme and host that asks for camera and microphone gets only the
            // camera, once PHOTO permission is granted; a request from another host, or one for
            // the microphone alone, is denied. With no URL in the view, "null" parses without a
            // scheme, so any origin that has a scheme is denied.
            if (!Arrays.asList(permissionRequest.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    || !Objects.equals(origin.getScheme(), page.getScheme()) || !Objects.equals(origin.getAuthority(), page.getAuthority())) {
                permissionRequest.deny();
                return;
            }
            PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.PHOTO, (isGranted) -> {
                if (isGranted) {
                    permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                } else {
                    permissionRequest.deny();
                }
            });
        });
    }
}
