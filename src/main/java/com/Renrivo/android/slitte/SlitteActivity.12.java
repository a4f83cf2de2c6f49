package com.Renrivo.android.slitte;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;
import java.io.File;
import java.io.FileOutputStream;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static final String TAG = SlitteActivity.class.getSimpleName();

    /**
     * The Handler for {@link Runnable Runnables}.
     */
    public Handler m_handler = null;
    /**
     * This Variable is used to detect 2 {@link OnTakeASelfie} Events within 5 Seconds
     */
    private int m_takeASelfieEventFired = 0;

    /**
     * The current user mode.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * The NavigationManager
     */
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * The DrawerLayout
     */
    public DrawerLayout m_DrawerLayout;

    public View vChaynsSite;

    private View vSnackbarContainer;

    ChaynsLocationWebView webviewChaynsSite;

    @Override
    public String getFileUploadServer() {
        // The shown chayns site has priority over the current tapp.
        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
            return webviewChaynsSite.getChaynsCalls().getFileUploadServerUrl();
        }
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof NewURLFragment) {
            NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;
            if (newUrlFragment.getWebView() != null) {
                return newUrlFragment.getWebView().getChaynsCalls().getFileUploadServerUrl();
            }
        }
        return null;
    }

    @Override
    public View getSnackbarContainer() {
        return vSnackbarContainer;
    }

    @Override
    public Globals.eUserModes getUserMode() {
        return m_userMode;
    }

    @Override
    public void toggleMode(Globals.eUserModes modus) {
        switch (modus) {
            case User:
                toggleUserMode();
                break;
            case Admin:
                toggleAdminMode(true);
                break;
            default:
        }

    }

    @Override
    public boolean isAdmin() {
        return (SlitteApp.isInUACGroup(1));
    }

    @Override
    public void recalculateFABMargin() {
        if (vSnackbarContainer != null) {
            // Reset first so the padding is cleared when the current fragment is not a CallBridge
            // or reports no margin.
            vSnackbarContainer.setPadding(0, 0, 0, 0);
            Fragment currentFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();

            if (currentFragment != null && currentFragment instanceof IChaynsWebView.CallBridge) {
                int tmpMargin = ((IChaynsWebView.CallBridge) currentFragment).getFABMargin();
                if (tmpMargin > 0) {
                    // The shadow height is subtracted from the margin. Example: a 60 px margin
                    // with a 4 px shadow gives 56 px of bottom padding.
                    vSnackbarContainer.setPadding(0, 0, 0, (tmpMargin) - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height));
                }
            }
        }
    }

    /**
     * Lets the web view of the current tapp check whether it has to reload for the admin mode.
     */
    public void checkReloadAdminModeTapp() {

        runOnUiThread(new Runnable() {

            public void run() {
                Fragment currentFragment = m_navigationManager.getCurrentFragment();
                if (currentFragment instanceof NewURLFragment) {
                    NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;
                    newUrlFragment.getWebView().checkAdminReload();

                }

            }
        });

    }

    @Override
    public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati status, final String _strMessage) {
        Log.v(TAG, "callbackClientVersionCheckResult");
        if (status == ClientVersionChecker.eVersionCheckStati.WARNING) {
            runOnUiThread(new Runnable() {

                public void run() {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
                }
            });

        } else if (status == ClientVersionChecker.eVersionCheckStati.STOP) {
            runOnUiThread(new Runnable() {

                public void run() {
                    // For STOP, confirming the dialog finishes the activity. WARNING only shows
                    // the message.
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                }
            });
        } else if (status == ClientVersionChecker.eVersionCheckStati.OK) {
            // do nothing.

        }
    }

    /* NFC methods*/

    /**
     * Activate NFC Event Listener.
     */
    public void enableNFC() {
        Log.v(TAG, "enableNFC");
        try {
            IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            ndefDetected.addCategory(Intent.CATEGORY_DEFAULT);
            IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            IntentFilter[] intentFiltersArray = new IntentFilter[]{ndefDetected, techDetected};
            // SINGLE_TOP makes a dispatched tag reach onNewIntent of this running instance instead
            // of starting a new activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // The tech list matters only for ACTION_TECH_DISCOVERED, which then matches
            // MifareUltralight tags. ACTION_TAG_DISCOVERED still catches any other tag.
            String[][] techList = new String[][]{new String[]{MifareUltralight.class.getName()}};
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                // Foreground dispatch must be enabled while the activity is in the foreground. A
                // failure here is logged and NFC stays off.
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "enableNFC", new LogData().add("ex_message", e.getMessage()));
        }
    }

    /**
     * Disable NFC event listeners.
     */
    public void disableNFC() {
        Log.v(TAG, "disableNFC");
        // If the app mode keeps NFC always enabled, foreground dispatch is left active.
        if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled()) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                try {
                    nfcAdapter.disableForegroundDispatch(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the account for the given person id and posts it.
     *
     * @param _strPersonID The person id to get the account.
     * @return true if the person id was handled.
     */
    private boolean checkIntentAndInitNewCard(final String _strPersonID) {

        return checkIntentAndInitNewCard(_strPersonID, 0);
    }

    private boolean checkIntentAndInitNewCard(final String _strPersonID, final int mode) {


        // A null person id, a fragment that is not NewURLFragment, a missing web view, or NFC
        // disabled in that web view all return false with nothing posted.
        if (_strPersonID != null) {

            Fragment currentFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
            if (currentFragment instanceof NewURLFragment) {

                NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;

                if (newUrlFragment.getWebView() != null && newUrlFragment.getWebView().isNFCEnabled()) {

                    Log.v(TAG, "checkIntentAndInitNewCard", new LogData().add("personID", _strPersonID));
                    final Account account = AccountManager.getInstance().loadAccountForPersonId(_strPersonID);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (account == null) {
                                EventBus.getNotificationInstance().post(
                                        new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            } else {
                                EventBus.getNotificationInstance().post(
                                        new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized),
                                                account.getPersonId() + "")));

                            }
                            // This overload always posts the event, with a null account when none
                            // matches the person id.
                            EventBus.getInstance().post(new OnProCardEvent(account));
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the {@link Intent} contains any NFC data.
     *
     * @param _intent The {@link Intent} to check.
     * @param _blnNotificationOnly If set to true, we only show a Notification. Otherwise, we also post an {@link OnProCardEvent}.
     * @param currentFragment The current fragment.
     * @return true if the NFC intent was handled.
     */
    private boolean checkIntentAndInitNewCard(final Intent _intent, final boolean _blnNotificationOnly, Fragment currentFragment) {
        Log.v(TAG, "checkIntentAndInitNewCard");
        if (_intent != null && currentFragment instanceof NewURLFragment) {

            NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;

            if (newUrlFragment.getWebView() != null && newUrlFragment.getWebView().isNFCEnabled()) {

                String strAction = _intent.getAction();
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strAction) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAction)
                        || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strAction)) {
                    // Vibration and the OnProCardEvent happen only when a full card check is
                    // requested. The notification is shown in both cases.
                    if (!_blnNotificationOnly) {
                        // Vibrate.
                        Vibrator m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Pattern: no delay, vibrate 150 ms, pause 100 ms, vibrate 150 ms, pause
                        // 100 ms. A repeat index of -1 plays it once.
                        long pattern[] = {0, 150, 100, 150, 100};
                        m_vibrator.vibrate(pattern, -1);
                    }

                    String strNFCId = new NFCReader().getDataFromIntent(_intent);
                    Log.v(TAG, "checkIntentAndInitNewCard", new LogData().add("NFC Id", strNFCId));

                    // The account is looked up on the calling thread. Only the notification and
                    // event posting move to the UI thread.
                    final Account account = AccountManager.getInstance().loadAccountForRFID(strNFCId);

                    runOnUiThread(new Runnable() {

                        public void run() {

                            if (account == null) {
                                EventBus.getNotificationInstance().post(
                                        new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            } else {
                                EventBus.getNotificationInstance().post(
                                        new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized),
                                                account.getPersonId() + "")));

                            }
                            if (!_blnNotificationOnly) {
                                // The event is posted with a null account too, so subscribers must
                                // handle the case where no account was found.
                                EventBus.getInstance().post(new OnProCardEvent(account));
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles an NFC intent received from the system.
     *
     * @param _event The event holding the NFC intent
     */
    @Subscribe
    public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
        // The fragment is read before the background task starts. The task then acts on the
        // fragment that was current when the event arrived, even if navigation changes meanwhile.
        final Fragment f = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            public void run() {

                // A visible chayns site takes priority over the current tapp for NFC handling.
                if (SlitteActivity.this.webviewChaynsSite != null && SlitteActivity.this.vChaynsSite != null
                        && SlitteActivity.this.vChaynsSite.isShown()) {
                    // Chayns site is shown.
                    if (webviewChaynsSite.isNFCRecognitionOn()) {
                        // With recognition on, the raw intent is handed to
                        // NFCRecognitionCheckService together with its interval and vibrate
                        // settings, and no other callback sees it.
                        Intent tmpIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                        tmpIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                        tmpIntent.putExtra("INTENT_EXTRA_INTERVAL",
                                webviewChaynsSite.getChaynsCalls().getNFCRecognitionInterval());
                        tmpIntent.putExtra("INTENT_EXTRA_VIBRATE",
                                webviewChaynsSite.getChaynsCalls().getNFCRecognitionVibrate());
                        try {
                            SlitteApp.getAppContext().startService(tmpIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Reset intent data.
                        setIntent(null);
                        return;
                    } else if (webviewChaynsSite.isNFCRfidCallbackOn()) {
                        String RFID = NFCManager.getInstance().getRFID(_event.getIntent(), true);
                        EventBus.getInstance().post(new OnProCardEvent(RFID));
                    }
                    if (webviewChaynsSite.isNFCPersonIDCallbackOn()) {
                        checkIntentAndInitNewCard(_event.getIntent(), false, f);
                        // Reset intent data.
                        setIntent(null);
                        return;
                    } else {
                        // Reset intent data.
                        setIntent(null);
                    }
                } else {
                    if (f instanceof NewURLFragment) {
                        NewURLFragment newUrlFragment = (NewURLFragment) f;
                        if (newUrlFragment.getWebView() != null) {
                            if (newUrlFragment.getWebView().isNFCRecognitionOn()) {
                                Intent tmpIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                                tmpIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                                tmpIntent.putExtra("INTENT_EXTRA_INTERVAL",
                                        newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                                tmpIntent.putExtra("INTENT_EXTRA_VIBRATE",
                                        newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
                                try {
                                    SlitteApp.getAppContext().startService(tmpIntent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Reset intent data.
                                setIntent(null);
                                return;
                            } else if (newUrlFragment.getWebView().isNFCRfidCallbackOn()) {
                                String RFID = NFCManager.getInstance().getRFID(_event.getIntent(), true);
                                EventBus.getInstance().post(new OnProCardEvent(RFID));
                            }
                            if (newUrlFragment.getWebView().isNFCPersonIDCallbackOn()) {
                                checkIntentAndInitNewCard(_event.getIntent(), false, f);
                                // Reset intent data.
                                setIntent(null);
                                return;
                            } else {
                                // Reset intent data.
                                setIntent(null);
                            }
                        } else {
                            // Reset intent data.
                            setIntent(null);
                        }
                    }
                }
                // Because the fragment passed here is null, the overload returns false without
                // posting anything.
                checkIntentAndInitNewCard(_event.getIntent(), true, null);
                // Reset intent data.
                setIntent(null);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent");
        // Stored before super so that getIntent() below and later readers see the new intent
        // rather than the one that started the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        if (intent != null) {
            if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") && getIntent().hasExtra("type") && getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti")) {
                // Removing the extra keeps this notification intent from being treated as an
                // Intercom notification again on a later getIntent() read.
                getIntent().removeExtra("type");
            }
            if (intent.hasExtra("jsonPush")) {
                String pushText = intent.getStringExtra("jsonPush");
                Gson gson = new Gson();
                JsonPushKeyModel push = gson.fromJson(pushText, JsonPushKeyModel.class);
            }
        }
    }

    /**
     * This method fires if a {@link OnTakeASelfie} Event is received.
     *
     * @param event not used
     */
    @Subscribe
    public void onTakeASelfie(OnTakeASelfie event) {
        Log.v(TAG, "onTakeASelfie");
        // The counter is capped at 2 and only ever rises here. Each event schedules its own check
        // 5 seconds later, and the first check that finds exactly 2 runs the screenshots.
        if (m_takeASelfieEventFired < 2) {
            m_takeASelfieEventFired++;
        }
        m_handler.postDelayed(new Runnable() {

            public void run() {
                if (m_takeASelfieEventFired == 2) {
                    // Moving past 2 stops every later pending check from matching. The counter can
                    // no longer increase, so the screenshot sequence runs at most once per
                    // activity instance.
                    m_takeASelfieEventFired = 3;
                    // We need to make a selfie!
                    takeScreenshots();
                }
            }
        }, 5000);
    }

    /**
     * This Method takes 2 screenshots
     */
    private void takeScreenshots() {
        Log.v(TAG, "takeScreenshots");
        // Timeline from the start of this call: the first screenshot at 1 s, the drawer opens at 3
        // s, and the second screenshot plus the settings screen follow at 8 s. The two inner
        // delays both count from the first screenshot, not from each other.
        m_handler.postDelayed(new Runnable() {

            public void run() {
                // First screenshot
                takeScreenshot(1);

                // after 2 seconds => open the drawer.
                m_handler.postDelayed(new Runnable() {

                    public void run() {
                        // Opening the drawer touches the view hierarchy, so it is forced onto the
                        // UI thread whatever thread runs the handler.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        });
                    }
                }, 2000);

                // after 7 seconds => take the second screenshot and start the SettingsActivity.
                m_handler.postDelayed(new Runnable() {

                    public void run() {
                        takeScreenshot(2);

                        startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }, 7000);
            }
        }, 1000);
    }

    /**
     * Takes a screenshot and saves it into the Screenshots folder.
     *
     * @param _iScreenShotNumber The number of the screenshot (we need 2 screenshots)
     */
    private void takeScreenshot(int _iScreenShotNumber) {
        Log.v(TAG, "takeScreenshot");
        String strPath = getFilesDir().getAbsolutePath() + "/Screenshots/";
        final View v1 = m_navigationManager.getRootView();
        // The root view background is set to black before capture so transparent areas come out
        // black in the PNGs.
        v1.setBackgroundColor(Color.BLACK);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = v1.getDrawingCache();
        String locationName = StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));

        // Creates a folder for the Screenshots.
        File folderScreenshots = new File(strPath);
        // The return value is ignored. mkdir creates only the last folder, which works because
        // getFilesDir() already exists. If the folder already exists, the files are simply written
        // into it.
        folderScreenshots.mkdir();

        // Open Filename.
        File file1 = new File(strPath + _iScreenShotNumber + ".png");
        try {
            // Save the Bitmap as a File.
            file1.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file1);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Create the second screenshot for amazon.
        Bitmap viewShot = v1.getDrawingCache();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        BitmapFactory.Options opt1 = new BitmapFactory.Options();
        opt1.inScaled = false;
        // inScaled is false so the button bar keeps its raw pixel size and is not scaled to the
        // screen density.
        Bitmap button = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, opt1);
        // The canvas covers the full real display size, including system bars. It is larger than
        // the root view, which leaves room below the view for the button bar image.
        Bitmap bmOverlay = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, new Matrix(), null);
        canvas.drawBitmap(viewShot, 0, 0, null);
        Rect source = new Rect(0, 0, button.getWidth(), button.getHeight());
        Rect destination = new Rect(source);
        // The button bar is drawn directly under the captured view, at the left edge, starting at
        // the view's bottom pixel row.
        destination.offset(0, viewShot.getHeight());
        canvas.drawBitmap(button, source, destination, null);

        // Sampled down image=> save screenshot for Amazon.
        Bitmap sampledBitmap = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);
        // Example names: "1.png" from above, then "<location>-1_amazon.png" here. The location
        // name is passed through removeInvalidCharsForScreenshots first.
        File file2 = new File(strPath + locationName + "-" + _iScreenShotNumber + "_amazon.png");
        try {
            // Save the Bitmap as a File.
            file2.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file2);
            sampledBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sampledBitmap.recycle();

        // Release our bitmaps
        button.recycle();
        bmOverlay.recycle();
        viewShot.recycle();
        bitmap.recycle();
        // Drawing cache is switched off only after every bitmap taken from it has been used and
        // recycled.
        v1.setDrawingCacheEnabled(false);

        // Only the full-size screenshot is handed to the media scanner. The scaled copy is not
        // scanned.
        MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[]{file1.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.v(TAG, "onScanCompleted - ExternalStorage", new LogData().add("path", path).add("uri", uri));
            }
        });
    }

    //region Audio Stream Playback Control


    /**
     * The PlayStream MenuItem
     */
    private ImageView m_miPlayStream;

    /* (non-Javadoc)
     * EVENT BUS METHOD
	 *
	 * @param _event
	 */
    @Subscribe
    public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event) {
        // tells SlitteApp that we have changed the playback status.
        SlitteApp.setIsPlayStream(_event.isIsPlaying());
        // Without the menu button, only the playback state in SlitteApp is updated.
        if (m_miPlayStream != null) {
            runOnUiThread(new Runnable() {

                public void run() {
                    if (_event.isIsPlaying()) {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_stop_stream);
                    } else {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_play_stream);
                    }

                    // Runs after the icon change so the button state check sees the new playback
                    // state.
                    checkAudioButtonState();

                }
            });
        }
    }

}
