/*
 * Bridges QR-code requests from a chayns web view to native Android screens, using the web view's
 * activity as the launch point for each screen. Showing a code starts BarcodeActivity, and
 * generating one returns a 512 by 512 Base64 image synchronously. Scanning either closes an open
 * camera screen by broadcast or registers a one-slot QR_CODE callback on the web view, checks the
 * photo permission and then starts QRScannerActivity for a result. The pay-by-app card screen
 * opens only for a logged-in user with a private account.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsQRCodeFactory implements QRCodeFactory {

    /**
     * Action of the broadcast sent when a scan is aborted; a scanner screen listening for this
     * action is expected to finish itself.
     */
    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";

    private IChaynsWebView webView;

    public ChaynsQRCodeFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void showQRCode(String qrCodeData) {
        Intent intent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
        intent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, qrCodeData);
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void generateQRCode(String data, final Callback<String> callback) {
        // The size is fixed at 512 by 512 whatever the data length, and the callback runs on the
        // calling thread before this method returns.
        callback.callback(BarcodeUtils.createQRCodeBase64(data, 512, 512));
    }

    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType,
                           final Callback<QRScanCall.QRScanCallResponse> callback,
                           final int timer,
                           boolean abort,
                           boolean changeScreen,
                           final boolean showCrescLink,
                           final String dialogTitle,
                           final String dialogSubtitle,
                           final boolean showCcAnimation, final boolean openGeoLocation) {

        // Abort and start are exclusive: an abort only sends the finish broadcast and leaves any
        // previously registered QR_CODE callback in place.
        if (abort) {
            webView.getActivity().sendBroadcast(new Intent(BROADCAST_FINISH_ACTIVITY));
        } else {
            // Registered before the scanner is launched so that a response delivered to the web
            // view under QR_CODE is forwarded to this call's callback; a later scan replaces this
            // registration.
            webView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<QRScanCall.QRScanCallResponse>() {
                @Override
                public void callback(QRScanCall.QRScanCallResponse value) {
                    callback.callback(value);
                }
            });
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.PHOTO, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean permissionGranted) {
                    // The scanner is started even when permission is denied; the NO_PERMISSIONS
                    // extra below tells it which case applies.
                    Intent intent = new Intent(webView.getActivity(), QRScannerActivity.class);
                    if (cameraType == QRScanCall.CameraType.FRONT) {
                        intent.putExtra("INTENT_EXTRA_FRONT_CAMERA", true);
                    }
                    // A timer of zero or less adds no auto-close extra; otherwise the value is
                    // multiplied by 1000, so 5 becomes 5000.
                    if (timer > 0) {
                        intent.putExtra("INTENT_EXTRA_AUTO_CLOSE", timer * 1000);
                    }
                    // Null and empty titles are both skipped by TextUtils.isEmpty, so the scanner
                    // only gets a title extra when there is text.
                    if (!TextUtils.isEmpty(dialogTitle)) {
                        intent.putExtra("INTENT_EXTRA_DIALOG_TITLE", dialogTitle);
                    }
                    if (!TextUtils.isEmpty(dialogSubtitle)) {
                        intent.putExtra("INTENT_EXTRA_DIALOG_SUBTITLE", dialogSubtitle);
                    }
                    // Only a WebActivity host gets the NO_BOTTOM_NAV flag; other host activities
                    // leave it unset.
                    if (webView.getActivity() instanceof WebActivity) {
                        intent.putExtra("NO_BOTTOM_NAV", true);
                    }
                    if (showCcAnimation) {
                        intent.putExtra("INTENT_EXTRA_CCANIMATION", showCcAnimation);
                    }
                    if (openGeoLocation) {
                        intent.putExtra("INTENT_EXTRA_GEOLOCATION", openGeoLocation);
                    }
                    if (!permissionGranted) {
                        intent.putExtra("NO_PERMISSIONS", true);
                    }
                    // Started for a result with REQUEST_IMAGE_CAPTURE, so the scan result returns
                    // to the host activity's result handling rather than to this factory.
                    webView.getActivity().startActivityForResult(intent, QRScannerActivity.REQUEST_IMAGE_CAPTURE);
                }
            });
        }
    }

    @Override
    public void hiddenQRScan(boolean changeScreen, QRScanCall.CameraType cameraType, Callback<String> callback) {

    }

    @Override
    public void showOPMQRCode() {

        // Every check must pass for the card screen to open; a missing activity, a logged-out user
        // or no private account makes the call do nothing, with no callback or error.
        if (LoginManager.getInstance().isLoggedIn() && this.webView.getActivity() != null) {

            if(AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null) {
                Intent intent = new Intent(webView.getActivity(), PayByAppCardActivity.class);
                intent.setAction("INTENT_PBA_CREATE");
                this.webView.getActivity().startActivity(intent);
            }
        }
    }
}
