package com.Renrivo.android.slitte;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import hotchemi.android.rate.AppRate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Diese Activity ist das Grundgerüst von Slitte.
 * <p/>
 * Hier werden die Grundobjekte vorbereitet und verwaltet. Die Navigation
 * erfolgt bei Slitte über Fragments. Jede Page ist ein
 * Fragment, das auf der Activity platziert wird.
 * <p/>
 * <b>Folgende Interfaces und Callbacks werden implementiert:</b>
 * <ul>
 * <li>{@link IClientVersionChecker} - gibt Informationen über die Gültigkeit der
 * aktuellen Version von Slitte weiter</li>
 * </ul>
 * <b>Beachten Sie auch diese Objekte:</b> <br/>
 * {@link SlitteActivity#m_actionBarManager}
 *
 * @see {@link ActionBarManager} kümmert sich um Darstellung der ActionBar
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static SlitteActivity Instance;
    private static final String TAG;
    public static int firstTappId;
    private ArrayList<TabGroup> alAllTabs;
    private CustomBottomNavigationView customBottomNavigationView;
    private int defaultGroupId;
    private ArrayList<Integer> lastTapps;
    private ActionBarDrawerToggle m_DrawerToggle;
    public ActionBarManager m_actionBarManager;
    public boolean m_activityPaused;
    private List<NLevelItem> tabItems;
    ChaynsLocationWebView webviewChaynsSite;
    public Handler m_handler = null;
    private int m_takeASelfieEventFired = 0;

    public ListView tabsListView;
    public NLevelAdapter nListViewAdapter = null;

    public View vChaynsSite;
    private CustomVideoView vvBackground;

    private LayoutInflater inflater;

    /**
     * Setzt clipChildren für die View (falls ViewGroup) und rekursiv für alle Eltern-Views.
     */
    public void clipOnParents(View view, boolean clip) {
        // A view without a parent is left untouched, itself included. Recursion stops at the first
        // ancestor that is not a View, after that ancestor's children clipping has been set.
        if (view.getParent() == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(clip);
        }
        if (view.getParent() instanceof View) {
            clipOnParents((View) view.getParent(), clip);
        }
    }

    public static SlitteActivity getInstance() {
        return Instance;
    }

    /**
     * Diese Methode setzt alle Tabs in Slitte, die auf dem Smartphone
     * installiert werden.
     */
    public void loadTabs() {
        alAllTabs = TabManager.getINSTANCE().getTabGroups();
        tabItems = new ArrayList<>();
        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(
                this, alAllTabs, tabsListView,tabItems,inflater);

        // firstTappId only changes when the general group has a first tapp. Otherwise it keeps its
        // previous static value, which starts as 0.
        if (TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext()
                .getResources().getInteger(R.integer.general_group_tappid)) != null) {
            firstTappId = TabManager.getINSTANCE().findFirstTappInGroup(
                    SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)
            ).getTappID();
        }

        // defaultGroupId is the same resource value used for the lookup above.
        defaultGroupId = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);
    }
    /**
     * Diese Methode wird immer ausgeführt wenn ein MotionEvent in der Activity
     * ausgelöst wird.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Diese Methode wird aufgerufen, wenn eine neue Page geöffnet wird.
     */
    @Override
    public void onPageChanged(Fragment fragment, Fragment lastFragment, int tappId, int lastTappId) {
        Log.v(TAG, "onPageChanged");

        // Setze die aktuelle TabID
        SlitteApp.setCurrentTappId(tappId);

        // The background image update is posted to the UI thread and only applies outside chayns
        // apps.
        if (!SlitteApp.isChaynsApp()) {
            runOnUiThread(() -> m_actionBarManager.onBackgroundImageUpdate(new OnBackgroundImageUpdate(false)));
        }
        hideProgressBar();
        // -2 marks "no pending orientation". A stored orientation is applied once and then reset,
        // so later page changes leave the orientation alone.
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

        // Layout-Modus bestimmt, ob das Titelbild angezeigt wird
        boolean showTitleImage = SettingsManager.getINSTANCE().getLayoutMode() == 0;

        // BaseFragment zu Fragment casten wenn möglich und herausfinden, ob
        // 'hideTitleImage' gesetzt wurde
        if (showTitleImage && fragment instanceof BaseFragment) {
            // A tapp without the parcel argument leaves the layout-mode decision unchanged.
            Tab tapp = fragment.getArguments().getParcelable(
                    "TAB_ARGS_PARCEL");
            if (tapp != null) {
                showTitleImage = !tapp.isHideTitleImage();
            }
        }

        // Even when the title image is allowed, a tapp in NORMAL view mode hides it.
        if (showTitleImage) {
            Tab tapp = fragment.getArguments().getParcelable(
                    "TAB_ARGS_PARCEL");
            if (tapp != null && tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.NORMAL) {
                showTitleImage = false;
            }
        }
        recalculateFABMargin();
        boolean differentSites = (tappId != lastTappId);
        // When the tapp id is unchanged, the page counts as different only if both WebView URLs
        // exist and differ. If the current URL is null, differentSites stays false.
        if (!differentSites) {
            NewURLFragment actualURLTapp = (NewURLFragment) fragment;
            NewURLFragment lastURLTapp = (NewURLFragment) lastFragment;
            if ((actualURLTapp != null) && (lastURLTapp != null)
                    && (actualURLTapp.getWebView() != null)
                    && (lastURLTapp.getWebView() != null)) {
                String actualURL = actualURLTapp.getWebView().getUrl();
                String lastURL = lastURLTapp.getWebView().getUrl();
                if (actualURL != null) {
                    differentSites = !actualURL.equals(lastURL);
                }
            }

        }
        // The previous URL tapp releases its geolocation, Bluetooth and NFC use so they do not
        // keep running on a hidden page.
        if (lastFragment instanceof NewURLFragment) {
            NewURLFragment urlTapp = (NewURLFragment) lastFragment;
            if (urlTapp != null && urlTapp.getWebView() != null) {
                // The old page hears about the visibility change only when the site actually
                // changed.
                if (differentSites) {
                    // tappVisibilityChanged auf der alten Seite ausführen
                    urlTapp.getWebView().getChaynsCalls().tappVisibilityChanged();
                }
                // Wenn die Live-Geolocation läuft, diese stoppen und entfernen
                if (urlTapp.getWebView().getChaynsCalls().isGPSScanning()) {
                    urlTapp.getWebView().getChaynsCalls().stopLiveGeoLocation();
                    // Entferne LiveObject
                    urlTapp.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }
                // Bluetooth Scan stoppen und Callback entfernen
                urlTapp.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                // The Bluetooth callback is removed and scanning disabled on every page change,
                // even when the site is the same.
                urlTapp.getWebView().getChaynsCalls().enableBluetoothScan(false);
                urlTapp.getWebView().setBluetoothCallbackFunction(null);

                // Wenn NFC gescannt wird, dies stoppen
                if (urlTapp.getWebView().isNFCEnabled()) {
                    EventBus.getInstance().post(new OnNFCEvent(false));
                }
            }
        }

        boolean isListTapp = false;
        // Check, if List Fragment is active
        try {
            // At most one of the two superclass checks can match, because BaseListFragment cannot
            // be both the direct parent and the grandparent. So onVisible runs at most once, for
            // subclasses one or two levels below BaseListFragment. A null getSuperclass() throws
            // inside the try and is only printed.
            isListTapp = fragment.getClass().getSuperclass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName());
            if (isListTapp) {
                ((BaseListFragment) fragment).onVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isListTapp = fragment.getClass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName());
            if (isListTapp) {
                ((BaseListFragment) fragment).onVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Bei Seitenwechsel den Bluetoothscan stoppen
        if (BluetoothManager.getInstance().isActive()) {
            BluetoothManager.getInstance().stopScan();
        }
        if (fragment instanceof NewURLFragment) {
            NewURLFragment urlTapp = (NewURLFragment) fragment;
            urlTapp.onVisible();

            // Tapp 394940 always takes this branch, even when the site did not change.
            if (urlTapp.getWebView() != null && (differentSites || tappId == 394940)) {
                Log.v("NewURLFragment", "Webview Height: " + urlTapp.getWebView().getHeight());
                // The WebView screenshot is kept while an animation is running.
                if (!getInstance().isAnimating) {
                    getInstance().hideWebviewScreenshot();
                }
                // A WebView shorter than 50 px is only passed to checkReload. A taller one is
                // reloaded, resumed, has its timers resumed and is sent "onFocus".
                if (urlTapp.getWebView().getHeight() < 50) {
                    urlTapp.getWebView().checkReload();
                } else {
                    urlTapp.getWebView().reload();
                    urlTapp.getWebView().onResume();
                    urlTapp.getWebView().resumeTimers();
                    urlTapp.getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
                }
                // The app icon size follows the action bar: small when scrolled up, large only if
                // the tab uses a title image.
                if (m_actionBarManager.actionBarScrolledUp) {
                    appIconSmall();
                } else {
                    if (TabManager.getINSTANCE().isWithTitleImage()) {
                        appIconLarge();
                    }
                }
            } else {
                if (TabManager.getINSTANCE().isWithTitleImage()) {
                    appIconLarge();
                }
            }
        } else {
            // Pages that are not URL tapps always show the action bar and apply the title image
            // decision made above.
            toggleTitleImage(showTitleImage);
            m_actionBarManager.showActionBar();
            if (TabManager.getINSTANCE().isWithTitleImage()) {
                appIconLarge();
            }
        }

        if (fragment instanceof RSSTapp) {
            ((RSSTapp) fragment).initFragment();
        }

        if (fragment instanceof PhotosTapp) {
            ((PhotosTapp)fragment).initFragment();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        m_DrawerToggle.syncState();
    }

    /**
     * Diese Methode fordert beim ersten Start nach 2 Sekunden alle Daten
     * über den Service an.
     */
    private void scheduleUpdate() {
        Log.v(TAG, "scheduleUpdate");
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pref erster start
                if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
                    Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
                }
            }
        }, 2000);

        // Only product devices schedule the delayed screenshot, 30 s after attach.
        if (SlitteApp.isProductDevice()) {
            if (SlitteApp.isEmulator()) {
                m_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LoginManager.getInstance().openTobitSession(null, null,
                                "test.user@mail.example", "PASSWORD_PLACEHOLDER");
                    }
                }, 1000);

                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("su");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
            m_handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The counter is set to 3 before taking screenshots, so this runnable fires
                    // takeScreenshots at most once. It is skipped when the counter has already
                    // reached 2.
                    if (m_takeASelfieEventFired < 2) {
                        m_takeASelfieEventFired = 3;
                        takeScreenshots();
                    }
                }
            }, 30 * 1000);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Log.v(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // This runs on every window attach, and the first_start flag keeps the full request from
        // repeating.
        scheduleUpdate();
    }

    /**
     * Diese Methode wird aufgerufen, wenn die Activity wieder in den Vordergrund
     * tritt.
     * <p/>
     * Hier werden die Tabs neu geladen, Listener registriert und die
     * Aktion des aktuellen Intents ausgeführt.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        if (vvBackground != null) {
            vvBackground.start();
        }

        if (LoginManager.getInstance().getAmazonRequestContext() != null) {
            LoginManager.getInstance().getAmazonRequestContext().onResume();
        }
        try {
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This must run before the tapp selection below, because it sets firstTappId, which the
        // FIRSTTAPP event uses.
        loadTabs();

        if (webviewChaynsSite != null) {
            webviewChaynsSite.onResume();
        }

        if (SlitteApp.isMyChaynsApp()) {
            if (customBottomNavigationView != null) {
                // While the chayns site view is showing, no bottom tab is highlighted.
                if (vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
                    customBottomNavigationView.clearSelection();
                } else {
                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    // A current tapp id of 0 means none is selected, so the first bottom item is
                    // chosen.
                    if (currentTappId == 0) {
                        customBottomNavigationView.setSelectionIndex(0);
                    } else {
                        customBottomNavigationView.selectTapp(currentTappId);
                    }
                }
            }
            // Orientation 1 is portrait and 14 is locked. Setting portrait first means the lock
            // takes effect in portrait.
            setRequestedOrientation(1);
            setRequestedOrientation(14);
        }

        // Google play client
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

        // Benachrichtigung entfernen
        NotificationManager notificationManager = null;
        try {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // This cancels notification id 6515 and does nothing if it is not posted.
                notificationManager.cancel(6515);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResume ex 1", new LogData().add("ex_message", e.getMessage()));
        }

        try {
            // Only this registration is guarded. A failure here is logged and the notification bus
            // is still registered.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResume ex 2", new LogData().add("ex_message", e.getMessage()));
        }
        EventBus.getNotificationInstance().register(this);

        SlitteApp.setIsActivityInForground(true);
        m_activityPaused = false;

        //Check for show AppRate Dialog
        if (SlitteApp.showRateDialog()) {
            // The flag is cleared before AppRate is configured, so the setup runs once per
            // request. The dialog may appear from the third launch, with no minimum install days.
            SlitteApp.setShowRateDialog(false);
            SlitteApp.isInstalledFromPlayStore();
            AppRate.with(this).setInstallDays(0)
                    .setLaunchTimes(3)
                    .setTitle(getString(R.string.STR_RATE_DIALOG_TITLE, getString(R.string.location_name)))
                    .setMessage(R.string.STR_RATE_DIALOG_CONTENT)
                    .setDialogStyle(R.style.RateDialogStyle)
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        }

        //check the audio settings
        checkAudioButtonState();

        try {
            SlitteApp.isInUACGroup(1);
            // WebView remote debugging follows the preference and stays off by default.
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResume ex 3", new LogData().add("ex_message", e.getMessage()));
        }

        if (!SlitteApp.isInstalledFromPlayStore() && !TextUtils.isEmpty(SlitteApp.getHockeyAppID())) {
            HockeyAppManager.checkForCrashes(this);
        }

        Intent intent = getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        //is preference to start a last local tapp?
        if (intent != null && intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {
            int idx = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            // The extra is removed so a later resume does not jump back to the same tapp. A
            // missing int falls back to 0.
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
            onSelectTabEvent(new OnSelectTapEvent(idx, null, OnSelectTapEvent.TapEventType.TAPPID,false));
        } else {
            // With no recorded tapps, the first tapp is opened. Otherwise the action bar restores
            // its own state.
            if (lastTapps == null || lastTapps.size() < 1) {
                onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP,false));
            } else {
                m_actionBarManager.onResume();
            }
        }


        if (SlitteApp.isMyChaynsApp() && LoginManager.getInstance().isLoggedIn()) {
            // INTENT_ACTION_DYNAMICLINK_PROTOCOL übersteuert INTENT_ACTION_CHAYNS_PROTOCOL
            String dynamicLinkIntent = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", null);
            if (dynamicLinkIntent != null) {
                try {
                    Uri link=Uri.parse(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM", ""));
                    // getIntent() can be null after setIntent(null), so an empty intent is created
                    // to carry the link.
                    if(intent==null){
                        intent = new Intent();
                    }
                    if(link!=null) {
                        intent.setData(link);
                        // This overrides the action read from the launch intent, so the stored
                        // link is handled instead of the original action.
                        action = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM",null);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM",null);
                }
            } else {
                // The CC link is only read when no dynamic link is stored. Clearing both keys
                // keeps a stale dynamic link from surviving.
                String ccLinkIntent = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", null);
                if (ccLinkIntent != null) {
                    try {
                        Uri link=Uri.parse(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM", ""));
                        if(intent==null){
                            intent = new Intent();
                        }
                        if(link!=null) {
                            intent.setData(link);
                            action = "INTENT_ACTION_CHAYNS_PROTOCOL";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_CC_LINK_PARAM",null);
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_DYNAMIC_LINK_PARAM",null);
                    }
                }
            }
        }

        handleOnResumeAction(intent, action);

        enableNFC();
        handleShowHideKeyboard(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private void handleOnResumeAction(Intent intent, String action) {
        // Nothing happens unless both intent and action are present, and unlisted actions are
        // ignored.
        if (intent != null && action != null) {
            switch (action) {
                case "INTENT_ACTION_CHAYNS_PROTOCOL":
                    handleChaynsProtocol(intent);
                    break;

                case "INTENT_ACTION_DYNAMICLINK_PROTOCOL":
                    handleDynamicLinkProtocol(intent);
                    break;

                case "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI": // Ibeacon Notification
                    handleBeaconNotification(intent);
                    break;

                // All three NFC discovery actions share one handler.
                case "android.nfc.action.TECH_DISCOVERED":                  // NFC Event
                case "android.nfc.action.TAG_DISCOVERED":                   // NFC Event
                case "android.nfc.action.NDEF_DISCOVERED":                   // NFC Event
                    handleNfcDiscovered(intent);
                    break;

                case "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION": // SplashScreen Notification
                    handleSplashIntentNotification(intent);
                    break;
            }
        }
    }

    private void handleChaynsProtocol(Intent intent) {
        Uri actionUri = intent.getData();
        if (actionUri == null) {
            return;
        }

        // The command is the URI authority, matched case-insensitively. A URI without data or
        // authority is ignored, as is an unknown command.
        String action = actionUri.getAuthority();
        if (action == null) {
            return;
        }

        switch (action.toLowerCase()) {
            case "selecttapp":
                handleSelectTappIntent(actionUri);
                break;
            case "selectlocation":
                handleSelectLocationIntent(intent, actionUri);
                break;
            case "login":
                handleLoginIntent(actionUri);
                break;
            case "enforcelogin":
                LoginManager.getInstance().handelAuthProviderToken(actionUri);
                setIntent(null);
                break;
            case "chayns.cc":
                handleSelectCCIntent(actionUri);
                setIntent(null);
                break;
        }
    }

}
