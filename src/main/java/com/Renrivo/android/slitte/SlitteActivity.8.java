package com.Renrivo.android.slitte;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Triple;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    public boolean m_activityPaused;
    String externalUrl;
    ImageView centerIcon;
    public View vChaynsSite;
    ChaynsLocationWebView webviewChaynsSite;
    private boolean processIntentAsync = false;
    private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
    private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
    public RelativeLayout rlChaynsContent;
    private boolean bleServiceBounded;
    boolean mBounded;
    public static int firstTappId;
    public ActionBarManager m_actionBarManager;
    public Handler m_handler = null;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private List<WeakReference<NewURLFragment>> fragList = new ArrayList<>();
    private static final String TAG;
    private Animation chaynsSiteViewOutAnimation;

    /**
     * Handles a deep link the app was opened with.
     *
     * @param intent intent carrying the deep link uri
     */
    private void handleDynamicLinkProtocol(Intent intent) {
        Uri chaynsUri = intent.getData();
        if (null == chaynsUri) {
            return;
        }

        String authority = chaynsUri.getAuthority();
        if (authority != null && authority.equals("chayns.cc")) {
            handleSelectCCIntent(chaynsUri);
            setIntent(null);
            return;
        }

        String path = chaynsUri.getPath();
        if (null == path) {
            return;
        }


        String[] permissionPassword = new String[]{"/selecttapp", "/selectlocation", "/login", "/enforcelogin", "/default"};
        int ipsCount = 0;
        for (; ipsCount < permissionPassword.length; ipsCount++) {
            if (path.toLowerCase().startsWith(permissionPassword[ipsCount])) {
                break;
            }
        }
        // no known path matched: nothing to do, as for "/default"
        if (ipsCount >= permissionPassword.length) {
            return;
        }

        switch (permissionPassword[ipsCount]) {
            case "/selecttapp":
                handleSelectTappIntent(chaynsUri);
                break;
            case "/selectlocation":
                handleSelectLocationIntent(intent, chaynsUri);
                break;
            case "/login":
                handleLoginIntent(chaynsUri);
                break;
            case "/enforcelogin":
                LoginManager.getInstance().handelAuthProviderToken(chaynsUri);
                setIntent(null);
                break;
        }
    }

    private void handleBeaconNotification(Intent intent) {
        int action = intent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
        if (action > 0) {
            String tappPosition = intent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
            onSelectTabEvent(new OnSelectTapEvent(tappPosition, null));
            setIntent(null);
        }
    }

    private void handleNfcDiscovered(Intent nfcIntent) {
        m_handler.postDelayed(() -> onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(nfcIntent)), 200);
    }

    private void handleSplashIntentNotification(Intent intent) {
        if (intent.hasExtra("id") && intent.hasExtra("type")) {
            String typeParam = intent.getStringExtra("type");
            if (typeParam != null && typeParam.contains("rss-")) {
                String position = typeParam.replace("rss-", "");
                if (vChaynsSite != null && rlChaynsContent != null) {
                    vChaynsSite.setVisibility(View.INVISIBLE);
                }
                m_handler.postDelayed(() -> EventBus.getInstance().post(new OnSelectTapEvent(position, null, OnSelectTapEvent.TapEventType.NAME)), 200);
                setIntent(null);
            }
        } else {
            int prefLastSelectedTapp = intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            int tappId = -1;
            if (intent.hasExtra("tappId")) {
                try {
                    tappId = Integer.parseInt(intent.getStringExtra("tappId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tappId >= 0 && tappId != prefLastSelectedTapp) {
                    if (vChaynsSite != null && rlChaynsContent != null) {
                        vChaynsSite.setVisibility(View.INVISIBLE);
                    }
                    int finalTappId = tappId;
                    m_handler.postDelayed(() -> {
                        EventBus.getInstance().post(new OnSelectTapEvent(finalTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                    }, 200);
                }
                setIntent(null);
            } else if (intent.hasExtra("type") && "ShowTapp"
                    .equalsIgnoreCase(intent.getStringExtra("type"))) {
                String tappInternalName = intent.getStringExtra("tappname");
                try {
                    tappId = Integer.parseInt(tappInternalName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tappInternalName != null && tappId != prefLastSelectedTapp) {
                    if (vChaynsSite != null && rlChaynsContent != null) {
                        vChaynsSite.setVisibility(View.INVISIBLE);
                    }
                    if (tappId > 0) {
                        int finalTappId = tappId;
                        m_handler.postDelayed(() -> { EventBus.getInstance().post(new OnSelectTapEvent(finalTappId, null, OnSelectTapEvent.TapEventType.TAPPID, false)); }, 200);
                    } else {
                        m_handler.postDelayed(() -> {
                            EventBus.getInstance().post(new OnSelectTapEvent(tappInternalName, null));
                        }, 200);
                    }
                    setIntent(null);
                }
            }
        }
    }

    /**
     * Handle login URL.
     *
     * @param chaynsUri protocol chayns uri
     */
    private void handleLoginIntent(Uri chaynsUri) {
        String accessToken = chaynsUri.getQueryParameter("accessToken");
        if (null == accessToken) {
            return;
        }
        LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken);
        SlitteActivity.this.getIntent().replaceExtras(new Bundle());
        SlitteActivity.this.getIntent().setAction("");
        SlitteActivity.this.getIntent().setData(null);
        SlitteActivity.this.getIntent().setFlags(0);
    }

    /**
     * Handle select location event (chayns.net/siteid/tapp/index/tappid)
     */
    private void handleSelectLocationIntent(Intent intent, Uri chaynsUri) {
        List<Triple<String, String, Boolean>> additionParamList = new ArrayList<>();
        String targetUri = chaynsUri.getQueryParameter("targetUri");
        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
            targetUri = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI");
        }
        targetUri = (targetUri != null) ? Uri.decode(targetUri) : targetUri;

        String siteId = chaynsUri.getQueryParameter("siteId");
        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
            siteId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID");
        }
        String tappId = chaynsUri.getQueryParameter("tapp");
        if (null != chaynsUri.getQueryParameter("tappId")) {
            tappId = chaynsUri.getQueryParameter("tappId");
        }
        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
            tappId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID");
        }
        String tappAction = chaynsUri.getQueryParameter("tappAction");
        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")) {
            tappAction = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPACTION");
        }

        String color = null;
        int colorMode = 0;
        if (null != siteId) {
            if (null == targetUri) {
                targetUri = "https://chayns.net/" + siteId;
                if (null != tappId) {
                    targetUri += "/tapp/index/" + tappId;
                }
            }

            MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
            if (pushData != null) {
                color = pushData.getColor();
                colorMode = pushData.getColorMode();
                if (color != null && !color.contains("#")) {
                    color = "#" + color;
                }
            }
        }

        if (null == targetUri) {
            return;
        }
        if (null != tappAction) {
            additionParamList.add(new Triple<>("tappAction", tappAction, false));
        }
        String additionParam = getQueryFromChaynsProtcol(chaynsUri, additionParamList);

        Bundle intentParams = new Bundle();
        intentParams.putString("INTENT_EXTRA_URL_EXTERN", targetUri);
        intentParams.putString("INTENT_EXTRA_TITLE", null);
        intentParams.putString("INTENT_MAIN_COLOR", color);
        intentParams.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
        intentParams.putString("INTENT_SITEID", siteId);
        intentParams.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
        intentParams.putBoolean("INTENT_LOGIN", true);
        intentParams.putString("TAPP_ID_URL", null);
        intentParams.putString("TAPP_ADDITIONAL_PARAM", additionParam);
        intentParams.putBoolean(BUNDLE_SHOW_ANIMATION_IN, false);
        intentParams.putBoolean(BUNDLE_SHOW_ANIMATION_OUT, false);
        intentParams.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);

        if (processIntentAsync) {
            processIntentAsync = false;
            selectFirstTapp();
            m_handler.postDelayed(() -> getInstance().createChaynsSiteView(intentParams), 0);
        } else {
            selectFirstTapp();
            getInstance().createChaynsSiteView(intentParams);
        }

        setIntent(null);
    }

    public void selectFirstTapp() {
        if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId) {
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }

    /**
     * Return all query parameters of the uri except siteId and tappId, plus the additional ones, as single query string
     *
     * @param chaynsUri     chayns protocol uri
     * @param additionParam optional - additional parameter added manually in a list
     * @return both all additional extra in chayns protocol plus add additional param list
     */
    private String getQueryFromChaynsProtcol(Uri chaynsUri, List<Triple<String, String, Boolean>> additionParam) {
        if (null == chaynsUri) {
            return null;
        }
        try {
            boolean hasParameter = false;

            Set<String> queryParameter = chaynsUri.getQueryParameterNames();
            StringBuilder params = new StringBuilder();
            for (String paramString : queryParameter) {
                if (paramString.equalsIgnoreCase("siteId") || paramString.equalsIgnoreCase("tappId")) {
                    continue;
                }
                String value = chaynsUri.getQueryParameter(paramString);
                if (null == value) {
                    continue;
                }
                params.append("&").append(paramString).append("=").append(value);
                hasParameter = true;
            }

            if (null != additionParam) {
                for (Triple<String, String, Boolean> param : additionParam) {
                    if (param.getThird() || !params.toString().contains(param.getFirst())) {
                        params.append("&").append(param.getFirst()).append("=").append(param.getSecond());
                        hasParameter = true;
                    }
                }
            }

            return (!hasParameter) ? null : params.toString().replaceFirst("&", "?");
        } catch (Exception e) {
            Log.e(TAG, "Failed to get parameters", new LogData().add("ex", e));
            return null;
        }
    }

    private void handleSelectTappIntent(Uri chaynsUri) {
        String additionParam = getQueryFromChaynsProtcol(chaynsUri, null);

        String internalName = chaynsUri.getQueryParameter("InternalName");
        if (null != internalName) {
            onSelectTabEvent(new OnSelectTapEvent(internalName, additionParam, OnSelectTapEvent.TapEventType.NAME));
            setIntent(null);
            return;
        }

        String name = chaynsUri.getQueryParameter("ShowName");
        if (null != name) {
            onSelectTabEvent(new OnSelectTapEvent(name, additionParam, OnSelectTapEvent.TapEventType.TEXT));
            setIntent(null);
            return;
        }

        String position = chaynsUri.getQueryParameter("Position");
        if (null != chaynsUri.getQueryParameter("Position")) {
            onSelectTabEvent(new OnSelectTapEvent(position, additionParam, OnSelectTapEvent.TapEventType.POSITION));
            setIntent(null);
            return;
        }

        String tappIdStr = chaynsUri.getQueryParameter("TappID");
        if (null == tappIdStr) {
            tappIdStr = chaynsUri.getQueryParameter("tappId");
        }
        if (null == tappIdStr) {
            tappIdStr = String.valueOf(firstTappId);
        }

        int tappId = -1;
        try {
            tappId = Integer.parseInt(tappIdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tappId <= 0) {
            return;
        }

        if (SlitteApp.isMyChaynsApp() && additionParam != null && tappId == firstTappId) {
            startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
        }

        onSelectTabEvent(new OnSelectTapEvent(tappId, additionParam, OnSelectTapEvent.TapEventType.TAPPID, false));
        setIntent(null);
    }

    private void handleSelectCCIntent(Uri chaynsUri) {
        if (null == chaynsUri) {
            return;
        }

        try {
            String query = "?tappAction=cc&ccUrl=" + URLEncoder.encode(chaynsUri.toString(), "UTF-8");
            if (vChaynsSite != null && rlChaynsContent != null) {
                webviewChaynsSite.destroy();
                webviewChaynsSite = null;
                rlChaynsContent.removeView(vChaynsSite);
                vChaynsSite = null;
                centerIcon.setImageDrawable(null);
                externalUrl = null;
            }
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, query, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        Log.flush();

        AirdentifyManager.requestAirdentifyStatus(response -> {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", response.getRange());
        });
        LoginManager.getInstance().registerTracker();

    }

    @Subscribe
    public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed m_outstandingEvent) {
        if ((m_outstandingEvent == null) || (!SlitteApp.isActivityInForground())) {
            return;
        }

        int resultCode = m_outstandingEvent.getErrorCode();
        final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 913);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged m_outstandingEvent) {
        if (m_actionBarManager != null)
            m_actionBarManager.setLogo(getSupportActionBar());
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();

        try {
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "onRestart", new LogData().add("ex_message", ex.getMessage()));
        }

        m_navigationManager.onRestart();
        if (SlitteApp.isReloadOnForground()) {
            if (!SlitteApp.IsSplashscreenGetSlitteData()) {
                LoginManager.getInstance().renewWebToken();
            }

            SlitteApp.setIsSplashscreenGetSlitteData(false);
            SlitteApp.setReloadOnForground(false);
        }
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        if (webviewChaynsSite != null) {
            webviewChaynsSite.onPause();
        }
        m_actionBarManager.onPause();
        try {
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SlitteApp.setIsActivityInForground(false);
        m_activityPaused = true;

        SlitteApp.setAppFromBackground(true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        m_actionBarManager.onConfigurationChanged();

        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) currentFragment).recalculateView();
        } else if (currentFragment instanceof BaseListFragment) {
            ((BaseListFragment) currentFragment).recalculateView();
        }
    }

    private void onWentToBackground() {
        Log.v(TAG, "onWentToBackground");
        m_navigationManager.onBackground();
        new WentToBackgroundTask(this).execute();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
        onWentToBackground();
        m_navigationManager.onStop();
        ShortcutBuilder.createAppFlag();
        new StopAppTask(this).execute();

        SlitteApp.setAppFromBackground(true);

        if (mBounded) {
            unbindService(mBleServiceConnection);
            mBounded = false;
        }
        if (bleServiceBounded) {
            unbindService(mServiceConnection);
            bleServiceBounded = false;

            if (SlitteApp.isChaynsApp()) {
                boolean activateBluetooth = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);
                if (activateBluetooth && !BlePersonFinderManager.get(this).isAdvertising())
                    BlePersonFinderManager.get(this).startBle();
            }
        }
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof NewURLFragment) {
            fragList.add(new WeakReference<>((NewURLFragment) fragment));
        }
    }

    private void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("about:blank");
        webView.stopLoading();

        if (webView.getHandler() != null) {
            webView.getHandler().removeCallbacksAndMessages(null);
        }

        webView.removeAllViews();

        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }

        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setTag(null);
        webView.clearHistory();

        webView.destroy();
    }
}
