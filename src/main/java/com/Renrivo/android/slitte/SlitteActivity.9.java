package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity. It hosts navigation and web views and routes activity results to web views, login
 * providers, payment and BLE services by request code.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private final static String TAG = SlitteActivity.class.getSimpleName();
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";

    // Receiver
    private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;

    public Handler m_handler = null;
    private ActionBarDrawerToggle m_DrawerToggle;
    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri = null;
    private String mCameraPhotoPath;
    public ValueCallback<Uri[]> mFilePathCallback;
    private int m_takeASelfieEventFired = 0;

    public View vChaynsSite;
    ChaynsLocationWebView webviewChaynsSite;

    GeolocationPermissions.Callback geoLocationCallback;
    String geoLocationString;

    /**
     * User Modes:
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    private List<WeakReference<NewURLFragment>> fragList = new ArrayList<>();

    private BleServerService mBluetoothLeService;

    boolean mBounded;
    private boolean bleServiceBounded;
    AutostartBleServerService bleServerService;

    public com.Renrivo.android.chayns.calls.data.Callback<Object> bleServerCallback;

    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");

        SlitteApp.setAppFromBackground(false);
        SlitteApp.getGoogleApiClient().disconnect();

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

        // Each cleanup step has its own try block, so a failure in super.onDestroy or one receiver
        // does not skip the rest of the teardown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // clear WebViews
        try {
            // Weak references let fragments be collected. Entries whose fragment is already gone
            // yield null and are skipped.
            for (WeakReference<NewURLFragment> frag : fragList) {
                NewURLFragment newURLFragment = frag.get();

                if (newURLFragment != null) {
                    ChaynsWebView webView = newURLFragment.getWebView();
                    if (webView != null) {
                        clearWebView(webView);
                    }
                }
            }

            m_navigationManager.onDestroy();
            m_navigationManager.clearAllFragments();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (m_slitteBroadcastReceiver != null) {
            try {
                unregisterReceiver(m_slitteBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (m_networkChangeBroadCast != null) {
            try {
                unregisterReceiver(m_networkChangeBroadCast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            // The stop event is posted while this activity is still registered, and it unregisters
            // right after.
            EventBus.getInstance().post(new OnStopDataTransferEvent());
            EventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();

            Log.v(TAG, "onDestroy", new LogData()
                    .add("ex_message", ex.getMessage()));
        }

        //Webradio stoppen
        if (SlitteApp.isPlayStream()) {
            Intent playIntent = new Intent(this, AudioStreamService.class);
            // The stream is stopped by sending the STOP_STREAM action to the service rather than
            // by stopService.
            playIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            startService(playIntent);
        }

        LoginManager.getInstance().stopTracking();

        if (isMyServiceRunning(AutostartBleServerService.class)) {
            Intent i = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
            SlitteApp.getAppContext().stopService(i);
        }

        try {
            if (webviewChaynsSite != null) {
                webviewChaynsSite.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param p_requestCode  int
     * @param p_resultCode   int
     * @param p_intentResult Intent
     */
    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_intentResult) {
        Log.v(TAG, "onActivityResult", new LogData()
                .add("requestCode", p_requestCode)
                .add("resultCode", p_resultCode));

        super.onActivityResult(p_requestCode, p_resultCode, p_intentResult);

        if (p_requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && p_intentResult != null) {
            String resultValue = p_intentResult.getExtras().getString("BUNDLE_RESULT_OBJECT");
            // The chayns site overlay takes precedence while it is visible. Otherwise the result
            // goes to the current fragment, and only if it is a NewURLFragment.
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                webviewChaynsSite.closeInternalFired(resultValue);
            } else {
                Fragment currentFragment = m_navigationManager.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof NewURLFragment) {
                    NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                    if (newURLFragment.getWebView() != null) {
                        newURLFragment.getWebView().closeInternalFired(resultValue);
                    }
                }
            }
        }

        if (p_requestCode == 4) {
            if (null == m_uploadMessage) {
                return;
            }

            // A null intent means the chooser returned no data, so the pre-set m_uploadImageUri is
            // used. A non-OK result below still overrides this with null.
            Uri result = p_intentResult == null ? m_uploadImageUri : p_intentResult.getData();

            if (p_resultCode != RESULT_OK) {
                result = null;
            }

            m_uploadMessage.onReceiveValue(result);
            m_uploadMessage = null;
            return;
        } else if (m_uploadMessage != null) {
            m_uploadMessage.onReceiveValue(null);
            m_uploadMessage = null;
        }

        // Beacon Request Result
        if (p_requestCode == 15) {
            if (SlitteApp.isBluetoothOn()) {
                // after user allow bluetooth we try to start beaconscanning
                BeaconHandler.getInstance().start(this);
            }
        }

        // Request code 16 is handled twice. This line posts OnBluetoothEnabledCallback, and
        // handleSelectFileActivityResult at the end also treats 16 as a file-chooser result when
        // mFilePathCallback is set.
        if (p_requestCode == 16) {
            EventBus.getInstance().post(new OnBluetoothEnabledCallback());
        }

        if (p_requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                if (p_intentResult != null && p_intentResult.getExtras() != null && p_intentResult.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
                    RequestGeoLocationCall.GeoLocation geoLocation = null;

                    if (p_intentResult.hasExtra(QRScannerActivity.INTENT_QR_GEO_RESULT)) {
                        geoLocation = (RequestGeoLocationCall.GeoLocation) p_intentResult.getExtras().getSerializable(QRScannerActivity.INTENT_QR_GEO_RESULT);
                    }

                    webviewChaynsSite.fireQRCodeResult(p_intentResult.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT), geoLocation);
                } else {
                    // If there is no barcode result just return an empty string and no dialog will be shown in the browser
                    webviewChaynsSite.fireQRCodeResult(null, null);
                }
            } else {
                // When the overlay is hidden, the scan result is delegated to the navigation
                // manager rather than a web view.
                m_navigationManager.onActivityResult(p_intentResult);
            }
        }

        // Speech-to-Text
        if (p_requestCode == 684) {
            Fragment currentFragment = m_navigationManager.getCurrentFragment();
            ArrayList<String> recognizerResults = null;
            // A cancelled or failed recognition reports null to the web view instead of an empty
            // list.
            if (p_resultCode == RESULT_OK && p_intentResult != null) {
                recognizerResults = p_intentResult.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (currentFragment != null && currentFragment instanceof NewURLFragment) {
                    NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                    if (newURLFragment.getWebView() != null) {
                        newURLFragment.getWebView().fireSpeechToTextCallback(recognizerResults);
                    }
                }
            } else {
                if (currentFragment != null && currentFragment instanceof NewURLFragment) {
                    NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                    if (newURLFragment.getWebView() != null) {
                        newURLFragment.getWebView().fireSpeechToTextCallback(null);
                    }
                }
            }
        }

        // The raw intent is handed to the SumUp callback only when PaymentManager reports
        // availability and the current fragment is a NewURLFragment.
        if (p_requestCode == 32000 && PaymentManager.getINSTANCE().isAvailable()) {
            Fragment currentFragment = m_navigationManager.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof NewURLFragment) {
                NewURLFragment newURLFragment = (NewURLFragment) currentFragment;

                ChaynsWebView webView = newURLFragment.getWebView();
                IChaynsWebView chaynsCalls = webView.getChaynsCalls();

                if (chaynsCalls != null && chaynsCalls.hasCallback(ChaynsWebViewCallback.SUMUP_PAYMENT)) {
                    chaynsCalls.getCallback(ChaynsWebViewCallback.SUMUP_PAYMENT).callback(p_intentResult);
                }
            }
        }

        if (p_requestCode == 31245) {

            IChaynsWebView chaynsCalls = null;
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                chaynsCalls = webviewChaynsSite.getChaynsCalls();
            } else {
                Fragment currentFragment = m_navigationManager.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof NewURLFragment) {
                    NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
                    ChaynsWebView webView = newURLFragment.getWebView();
                    chaynsCalls = webView.getChaynsCalls();
                }
            }

            if (chaynsCalls != null && chaynsCalls.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {
                // RESULT_OK passes the PaymentData. Cancel and error both pass null, and any other
                // result code leaves the Google Pay callback unanswered.
                switch (p_resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData gp_data = PaymentData.getFromIntent(p_intentResult);
                        chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(gp_data);
                        break;
                    case Activity.RESULT_CANCELED:
                        chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);

                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(p_intentResult);
                        chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
                        break;
                    default:
                        // Do nothing.
                }
            }

        }

        if (p_requestCode == 5) {
            if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                geoLocationCallback.invoke(geoLocationString, true, false);
            } else {
                // The else branch is reached below API 23 or when fine location is granted. Only
                // here is the grant retained (third argument true).
                if (geoLocationCallback != null && webviewChaynsSite != null) {
                    geoLocationCallback.invoke(geoLocationString, true, true);
                }
            }

        }

        if (p_requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(p_intentResult);
            handleSignInResult(task);
        }

        if (p_requestCode == 1001 && LoginManager.getInstance().getAzureClientApp() != null) {
            LoginManager.getInstance().getAzureClientApp().handleInteractiveRequestRedirect(p_requestCode, p_resultCode, p_intentResult);
        }

        // A fresh TwitterAuthClient is created only to read its request code for comparison.
        if (new TwitterAuthClient().getRequestCode() == p_requestCode) {
            LoginManager.getInstance().getTwitterAuthClient().onActivityResult(p_requestCode, p_resultCode, p_intentResult);
        }

        handleSelectFileActivityResult(p_requestCode, p_resultCode, p_intentResult);
    }

    private void handleSelectFileActivityResult(int p_requestCode, int p_resultCode, Intent p_intentResult) {


        if (p_requestCode == 16) {
            if (mFilePathCallback == null) {
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (p_resultCode == Activity.RESULT_OK) {
                String dataString;

                if (p_intentResult != null) {
                    dataString = p_intentResult.getDataString();
                } else {
                    dataString = null;
                }

                if (dataString == null) {
                    // If there is not data, then we may have taken a photo
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    mCameraPhotoPath = null;
                } else {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // A non-OK result delivers null, and the callback is cleared so each chooser request
            // is answered exactly once.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
    }


    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String idToken = account.getIdToken();

                if (idToken != null) {
                    LoginManager.getInstance().login(idToken);
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("SlitteActivity", "handleSignInResult:error", new LogData().add("ex", e));
        }
    }

    public void bleServer(boolean start, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        Intent service = new Intent(this, BleServerService.class);
        // The callback is stored before any branch, so it replaces the previous one even when
        // nothing is started or stopped.
        bleServerCallback = callback;
        if (start) {
            // If the service is already running, the existing binding only reports connected
            // devices. Otherwise it binds once, guarded by bleServiceBounded.
            if (isMyServiceRunning(BleServerService.class)) {
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.sendConnectedDevices(callback);
                }
            } else {
                if (!bleServiceBounded) {
                    // Binding this Client to the Service
                    bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } else {
            if (bleServiceBounded) {
                mBluetoothLeService = null;
                bleServiceBounded = false;
                unbindService(mServiceConnection);
            }

            // Stopping always reports STOPPED when a callback is given, whether or not a binding
            // existed.
            if (callback != null) {
                BleServerResponse bleServerResponse = new BleServerResponse();
                bleServerResponse.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
                callback.callback(bleServerResponse);
            }
        }
    }

    public void startBleServer(boolean start, String setupKey, final com.Renrivo.android.chayns.calls.data.Callback<Integer> callback) {
        final Intent service = new Intent(this, AutostartBleServerService.class);
        if (start) {
            SlitteApp.getSetupKey();
            SlitteApp.setSetupKey(setupKey);
            if (isMyServiceRunning(AutostartBleServerService.class)) {
                bleServerService = null;
                mBounded = false;
                unbindService(mBleServiceConnection);


                // Restart path: the running service is unbound first, and the rebind is delayed
                // 3000 ms on a Handler of the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Binding this Client to the Service
                        bindService(service, mBleServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                }, 3000);
            } else {
                if (!mBounded) {
                    // Binding this Client to the Service
                    bindService(service, mBleServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } else {
            // Stopping while bound does not answer the callback here. Only the not-bound case
            // reports STOPPED right away.
            if (mBounded) {
                bleServerService = null;
                mBounded = false;
                unbindService(mBleServiceConnection);
            } else {
                if (callback != null) {
                    callback.callback(Ble.BleStatus.STOPPED.getValue());
                }
            }
        }
        // The callback is stored only after the branches, so the immediate STOPPED answer above
        // goes to the new callback while scanBleCallback still holds the previous one.
        scanBleCallback = callback;
    }

    public void bleWifiScan(String id, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
        // Without a bound service the request is dropped and the callback is never invoked.
        if (mBluetoothLeService != null && bleServiceBounded) {
            mBluetoothLeService.startWifiScan(id, callback);
        }
    }

    public void bleConnectWifi(String ssid, String password, int keyManagement, String identity, String domain, String introduction, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {


        // Same rule as bleWifiScan: nothing happens and the callback stays unanswered unless the
        // service is bound.
        if (this.mBluetoothLeService != null && bleServiceBounded) {
            this.mBluetoothLeService.bleConnectWifi(ssid, password, keyManagement, identity, domain, introduction, callback);
        }
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE lists all running services. The match is by fully qualified class
            // name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param outState Bundle Object
     * @brief Saves the current user mode
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "OnSaveInstanceState");
        // The user mode is stored as an enum ordinal, so reordering Globals.eUserModes changes
        // what a saved value restores to.
        outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());

        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


    }

    private void prepareProductSettings() {
        Log.v(TAG, "prepareProductSettings");
        if (SlitteApp.isProductDevice()) {
            // on product devices take screenshots after 30 seconds unless a selfie event already fired
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // prepareProductSettings runs on every onCreateOptionsMenu, so several timers
                    // can be queued. Setting the counter to 3 makes only the first timer that
                    // fires take screenshots, and a value of 2 or more set elsewhere suppresses
                    // them all.
                    if (m_takeASelfieEventFired < 2) {
                        m_takeASelfieEventFired = 3;

                        takeScreenshots();
                    }
                }
            }, 30000);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.v(TAG, "onCreateOptionsMenu");
        prepareProductSettings();
        checkAudioButtonState();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionItemSelected", new LogData().add("itemId", item.getItemId()));
        // The toggle's return value is ignored, and the superclass always handles the item as
        // well.
        m_DrawerToggle.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    /**
     * event subscriber
     *
     * @param p_event onSelectAlbumEvent
     */

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent p_event) {
        Log.v(TAG, "selectAlbumEvent");
        String selectedAlbum = p_event.getSelectedAlbum();

        Intent intent = new Intent(SlitteActivity.this, PhotoAlbumImagesActivity.class);
        Album album;
        // Only plain digit strings are looked up by numeric id, and any other string by key. A
        // digit string too long for a long makes parseLong throw NumberFormatException.
        if (selectedAlbum.matches("\\d+")) {
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(selectedAlbum));
        } else {
            album = DBAlbumsManager.getInstance().getAlbum(selectedAlbum);
        }
        // An album not found in the database is ignored and no activity is started.
        if (album == null) {
            return;
        }
        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
        startActivity(intent);
    }
}
