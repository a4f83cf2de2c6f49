package com.Renrivo.android.slitte;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.LogData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener  {

    private static final String TAG;
    public static int firstTappId;
    public Handler m_handler = null;
    private boolean mNoInternetConnectionClosed;
    ChaynsLocationWebView webviewChaynsSite;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    public View vChaynsSite;
    String siteId;
    public ActionBarManager m_actionBarManager;
    public DrawerLayout m_DrawerLayout;
    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri=null;
    private ProgressBar m_pbSlitteActivity = null;
    private ImageView m_miPlayStream;

    private MoreBottomTabs moreBottomTabs;
    private ArrayList<Tab> currentBottomTabs;
    private BottomNavigationView bottomNavigationView;

    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();


    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent fcEvent) {
        com.tobit.utilities.logger.Log.v(TAG, "OnFileChooserEvent");

        // Each file chooser event replaces both the callback and the image URI, so only the most
        // recent pair is kept.
        this.m_uploadMessage = fcEvent.getUploadMessage();
        this.m_uploadImageUri= fcEvent.getImageUri();
    }

    /**
     * Returns whether the stream may play and syncs the play button and
     * PREF_PLAYBACK_BUTTON_VISIBLE to match. An empty stream URL gives false. A wifi-only
     * preference without a wifi connection also gives false. Everything else gives true. The
     * return value does not depend on m_miPlayStream; the button and preference are only touched
     * when it exists.
     */
    private boolean checkAudioButtonState()
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL()))
        {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }
            return false;
        }
        else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false)) {
            if (!wifiNetworkInfo.isConnected()) {
                if ( m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                    m_miPlayStream.setVisibility(View.GONE);
                }
                // Under the wifi-only setting, losing wifi also stops a stream that is already
                // playing, not just the button.
                if (SlitteApp.isPlayStream())
                {
                    Intent streamIntent = new Intent(this, AudioStreamService.class);
                    streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    startService(streamIntent);
                }
                return false;
            }
            else
            {
                if ( m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                    m_miPlayStream.setVisibility(View.VISIBLE);
                }
                return true;
            }
        }
        else
        {
            if ( m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                m_miPlayStream.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    /**
     * Toggles the stream: stop if it is playing, start otherwise.
     */
    private void handleAudioStream()
    {
        com.tobit.utilities.logger.Log.v(TAG, "handleAudioStream");

        // The button is shown first, and checkAudioButtonState then hides it again if playback is
        // not allowed. The order matters, so the final state is the checked one.
        if ( m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }

        if (!checkAudioButtonState() )
            return;

        String streamurl = SettingsManager.getINSTANCE().getStreamURL();

        if (TextUtils.isEmpty(streamurl))
            return;

        Intent streamIntent = new Intent(this, AudioStreamService.class);
        if (SlitteApp.isPlayStream())  //Stoppen
            streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        else
            streamIntent.setAction("com.Renrivo.android.slitte.START_STREAM");

        streamIntent.putExtra("INTENT_EXTRA_STREAM_URL", streamurl);
        // startService can throw, for example when the app may not start services from the
        // background. The failure is only logged.
        try {
            startService(streamIntent);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            com.tobit.utilities.logger.Log.e(TAG, "handleAudioStream", new LogData().add("ex_message", ex.getMessage()));
        }
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent ev)
    {
        ev.isActivate();
    }

    @Subscribe
    public void onUserImageChanged(OnUserImageChanged event)
    {
        if (event.isUserImageChange())
        {
            if (SlitteApp.isMyChaynsApp())
            {
                // Cleared before createMoreTabsView so the view is built again and picks up the
                // changed user image.
                moreBottomTabs = null;
                createMoreTabsView();
            }
        }
    }
    /**
     * On a successful login, a Facebook user's profile picture is downloaded on the thread that
     * posted the event. After that, the UI is rebuilt and the check-in dialog is offered.
     */
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent event)
    {
        com.tobit.utilities.logger.Log.v(TAG, "onLoggedInEvent");

        if (event.isSuccess() ) {
            if (LoginManager.getInstance().isFBLoggedIn()) {

                InputStream in = null;
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    // Only HTTP 200 is saved. Other codes and exceptions leave any existing
                    // facebookimage.jpg in place.
                    if (urlConnection.getResponseCode() == 200) {
                        in = urlConnection.getInputStream();

                        // The buffer is 5 * 1024 = 5120 bytes.
                        BufferedInputStream bis = new BufferedInputStream(in, 5 * 1024);

                        // The picture is written to a temporary file and then renamed. A failed or
                        // partial download therefore never replaces facebookimage.jpg, and
                        // OnUserImageChanged is posted only after a successful rename.
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), bis)) {
                            if (FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(new OnUserImageChanged(true));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {

                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A delay of 0 still queues this behind work already on the main loop, so the
                    // rebuild runs after the current dispatch finishes.
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_actionBarManager.onChaynsIDAreaUpdateEvent(null);

                            if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0)
                            {
                                // The menu and currentBottomTabs are cleared together so
                                // setBottomNavigationItems rebuilds from nothing rather than
                                // comparing against stale tabs.
                                bottomNavigationView.getMenu().clear();
                                currentBottomTabs = null;
                            }
                            m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                            setBottomNavigationItems();

                            int iid = TabManager.getINSTANCE().getCurrentTappId();
                            Fragment fr = m_navigationManager.getCurrentFragment();
                            if (fr instanceof NewURLFragment) {
                                ChaynsWebView cwv = ((NewURLFragment)fr).getWebView();
                                if (cwv != null) {
                                    cwv.reload();
                                    cwv.onResume();
                                    cwv.resumeTimers();
                                    cwv.getChaynsCalls().tappVisibilityChanged("onFocus");

                                    // The selected tab is restored only when the current fragment
                                    // has a web view.
                                    setSelectedTabItem(iid);
                                }
                            }
                        }
                    }, 0);
                }
            });
        }
        // Runs whether or not the login succeeded. Foreground state is checked when the runnable
        // runs, not when it is posted.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SlitteApp.isActivityInForground())
                    showCheckinDialog();

            }
        }, 0);
    }


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent event)
    {
        // Leaving admin mode on logout resets the group-1 flags and disables NFC through
        // toggleUserMode.
        if (m_userMode != Globals.eUserModes.User)
        {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);

                if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0)
                {
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                }

                setBottomNavigationItems();
            }
        });
        // Runs on the calling thread and can finish before the UI runnable above. When the current
        // tapp is no longer accessible after logout, the first tapp is selected.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }


   @Override
    public void showProgressBar()
    {
        if (m_pbSlitteActivity != null) {
            // Posted to the view's queue, so this can be called from any thread.
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
                    m_pbSlitteActivity.setVisibility(View.VISIBLE);
                    m_pbSlitteActivity.setAnimation(anim);
                }
            });
        }
    }

    @Override
    public void hideProgressBar()
    {
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    // Fades out only when the bar is visible. Either way the bar ends up GONE.
                    if (m_pbSlitteActivity.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_pbSlitteActivity.setAnimation(anim);
                    }
                    m_pbSlitteActivity.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sets every UAC group with ID 1 to bActive. Mode and NFC are touched only when at least one
     * entry actually changed. With no groups, or nothing to change, nothing happens.
     */
    private void toggleAdminMode(boolean bActive)
    {
        com.tobit.utilities.logger.Log.v(TAG, "toggleAdminMode");
        boolean bModeChanged=false;

        if (SlitteApp.getUACGroups() != null) {
            for(int i=0; i<SlitteApp.getUACGroups().size(); i++)
            {
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {
                    if (SlitteApp.getUACGroups().get(i).isActive() != bActive  )
                    {
                        SlitteApp.getUACGroups().get(i).setActive(!(SlitteApp.getUACGroups().get(i).isActive()));
                        bModeChanged = true;
                    }
                }
            }
        }

        if ( bModeChanged )
        {
            m_userMode = Globals.eUserModes.Admin;
            disableNFC();
        }
    }

    /**
     * Unconditional: group-1 entries are deactivated, the mode becomes User and NFC is disabled,
     * even if the mode already was User.
     */
    private void toggleUserMode()
    {
        com.tobit.utilities.logger.Log.v(TAG, "toggleUserMode");

        if (SlitteApp.getUACGroups() != null) {
            for(int i=0; i<SlitteApp.getUACGroups().size(); i++) {
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) {
                        SlitteApp.getUACGroups().get(i).setActive(false);
                }
            }
        }

        m_userMode = Globals.eUserModes.User;
        disableNFC();
    }

    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton ev)
    {
        // An empty but non-null settings URL passes this check, unlike in checkAudioButtonState.
        if (m_miPlayStream != null && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || SettingsManager.getINSTANCE().getStreamURL()!=null)) {
            if (ev.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                        m_miPlayStream.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                        m_miPlayStream.setVisibility(View.GONE);
                    }
                });

                // Hiding the button also stops a stream that is playing.
                if (SlitteApp.isPlayStream()) {
                    Intent streamIntent = new Intent(this, AudioStreamService.class);
                    streamIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    streamIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                    startService(streamIntent);
                }
            }
        }
    }

    /**
     * The main web view is handled by the navigation manager. The location site is changed only
     * while its view is on screen.
     */
    public void pullToRefresh(boolean _on, ChaynsUIFactory.WebviewType type) {
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            m_navigationManager.pullToRefresh(_on);
        } else {
            if (webviewChaynsSite != null && vChaynsSite != null) {
                if (vChaynsSite.isShown()) {
                    if (mySwipeRefreshLayout != null) {
                        webviewChaynsSite.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable because the field can change
                                // between posting and running.
                                if (webviewChaynsSite != null) {
                                    mySwipeRefreshLayout.setEnabled(_on);
                                    // Overscroll is allowed only while pull-to-refresh is on, so
                                    // the web view does not show overscroll effects when a refresh
                                    // gesture cannot start.
                                    webviewChaynsSite.setOverScrollMode(_on ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * False for the location site when its views are missing or not shown.
     */
    public boolean isPTREnabled(ChaynsUIFactory.WebviewType type) {
        if (type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            return m_navigationManager.isPTREnabled();
        } else {
            if (webviewChaynsSite != null && vChaynsSite != null) {
                if (vChaynsSite.isShown()) {
                    if (mySwipeRefreshLayout != null) {
                        return mySwipeRefreshLayout.isEnabled();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Reloads the location site with an Authorization header when a web token exists, plus the
     * version code header. For example, version code 1234 becomes "1234". Nothing happens unless
     * the location view is shown.
     */
    public void reloginOnChaynsLocation() {
        if (webviewChaynsSite != null) {
            if (vChaynsSite != null) {
                if (vChaynsSite.isShown()) {
                    Map<String, String> headers = new HashMap<>();
                    if (LoginManager.getInstance().getWebToken() != null) {
                        LoginManager.getInstance().getWebToken();
                        headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }

                    headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), headers, siteId, false);
                        }

                    });


//                set a SwipeRefreshListener
                    mySwipeRefreshLayout.setOnRefreshListener(() -> {
                        ChaynsLocationWebView cwv = webviewChaynsSite;    //preserving ref
                        if (cwv != null) {
                            try {
                                cwv.loadUrl(cwv.getUrl(), headers, siteId, false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The fallback reloads without the custom headers.
                                webviewChaynsSite.reload();
                            }
                        }
                    });
                }
            }

        }
    }


    public void forceRerenderWebview()
    {

        Fragment fr = m_navigationManager.getCurrentFragment();
        if (fr instanceof NewURLFragment) {
            ((NewURLFragment) fr).forceRerenderWebview();
        }
    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent ev)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
            }
        });
    }

    @Subscribe
    public void onNetworkChangeEvent(OnNetworkChangeEvent event) {
        // Only reconnection is handled. A lost connection changes nothing here.
        if (event.getResponse().isConnected()) {
            SnackbarManager.getINSTANCE().hideSnackbar();
            onUpdateAvailable(null);
        }

    }
}
