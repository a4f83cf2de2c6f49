package com.Renrivo.android.slitte;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {


    private static final String TAG;

    public ActionBarManager m_actionBarManager;
    public Handler m_handler = null;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    public OnSelectTapEvent m_outStandingTappSelectEvent;
    public NLevelAdapter nListViewAdapter = null;
    private ImageView appIcon;
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    private int appIconMargin, appIconBottomMargin;
    private boolean topReached, withTitleImage;
    private boolean m_permissionLocationDialogShowing;
    private boolean m_tappsChanged;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Replays a tapp selection that arrived while the activity could not handle it.
        if (m_outStandingTappSelectEvent != null) {
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged) {
            // The tab refresh is delayed by 500 ms after resume. The flag is cleared at once so
            // that only one refresh is queued per change.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabsChangedEvent(null);
                }
            }, 500);
            m_tappsChanged = false;
        }
        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

        // Kiosk mode needs a positive tapp id and the enabled flag. It starts the kiosk activity
        // again on every resume while both hold.
        if (appModeSettings.getTappId() > 0 && appModeSettings.isEnabled()) {
            Tab tapp = TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());

            if (tapp != null) {
                Intent intent = new Intent(this, KioskTappActivity.class);
                // The tapp is handed over with header injection off and marked as not yet loaded,
                // so the kiosk activity loads its URL itself.
                tapp.setInjectHeader(false);
                tapp.setUrlLoaded(false);
                intent.putExtra("INTENT_EXTRA_TAPP", tapp);
                startActivity(intent);
            }
        }
    }


    @Subscribe
    public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent event) {
        Log.v(TAG, "onSlitteDataDownloadComplete");
        // Bus events may arrive on any thread, and the footer and audio button are views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAudioButtonState();
                updateFooter();
            }
        });

        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After the 200 ms delay the activity may have gone to the background, so the
                // check-in dialog is only offered while it is in the foreground.
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);
    }


    private String getCurrentTabName() {
        String currentTabName = null;
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult tappByTappId = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            Tab currentTab = tappByTappId != null ? tappByTappId.getTapp() : null;
            // Returns null without an adapter, and "0" when the current tapp id matches no tapp.
            currentTabName = "0";
            if (currentTab != null)
                currentTabName = currentTab.getName();
        }
        return currentTabName;
    }

    private void showCheckinDialog() {

        long lastDialogShowUTCTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

        Time dialogShowTime = new Time();
        dialogShowTime.set(lastDialogShowUTCTimestamp);

        Time now = new Time();
        now.set(System.currentTimeMillis());
        now.hour = 6;
        // The threshold is today at 06:00 local time, even when it is earlier than 06:00 now. A
        // dialog last shown yesterday at 22:00 is before it, so the dialog may show again; one
        // shown today at 07:00 is not. The default 0L makes a first run always eligible.
        now.normalize(true);

        if (dialogShowTime.before(now) && m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {

            checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {

                @Override
                public void callback(Boolean p_callbackObject) {
                    boolean checkIn = p_callbackObject;
                    if (checkIn) {
                        // The timestamp is stored before the dialog opens, so cancelling it still
                        // counts as shown for today.
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                        DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn", new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                LoginManager.getInstance().checkIn(SlitteActivity.this, getCallbackManager());
                            }
                        }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                    }
                }
            });
        }
    }

    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
        // Without a callback there is nobody to answer, so no check is made.
        if (callback == null) {
            return;
        }

        // Each precondition below (connected location client, non-empty login token) answers false
        // at once and skips the location lookup.
        if (!SlitteApp.isGoogleApiClientConnected()) {
            callback.callback(false);
            return;
        }

        String FBAccessToken = LoginManager.getInstance().getFBAccessToken();

        if (TextUtils.isEmpty(FBAccessToken)) {
            callback.callback(false);
            return;
        }

        long lastCheckInRequestTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);

        Time checkInTime = new Time();
        checkInTime.set(lastCheckInRequestTimestamp);

        Time now = new Time();
        now.set(System.currentTimeMillis());
        now.hour = 6;
        // Same 06:00 cut-off as the dialog: a check-in request made before today at 06:00 allows a
        // new distance check.
        now.normalize(true);

        if (checkInTime.before(now)) {

            // A maximum distance of zero or below turns check-in off for this site.
            if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
                callback.callback(false);
                return;
            }

            // The provider name is only a label. distanceTo() returns metres, so the maximum
            // check-in distance is compared in metres.
            Location ziel = new Location("passive");
            ziel.setLatitude(SettingsManager.getINSTANCE().getLatitude());
            ziel.setLongitude(SettingsManager.getINSTANCE().getLongitude());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {

                // Defaults to true, so the reason dialog appears until the user declines it once
                // (result -1 below).
                boolean showLocationDialog = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true);
                if (showLocationDialog) {
                    m_permissionLocationDialogShowing = true;
                    DialogManager.showPermissionReasonDialog(this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                        @Override
                        public void callback(Integer p_callbackObject) {
                            int dialogResult = p_callbackObject;
                            switch (dialogResult) {

                                case 1:
                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean p_callbackObject) {
                                            if (p_callbackObject) {
                                                Location lastLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                                                if (null == lastLocation) {
                                                    Log.v(TAG, "Keine Location verfügbar");
                                                    callback.callback(false);
                                                } else if (lastLocation.distanceTo(ziel) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                                                    callback.callback(true);
                                                    return;
                                                }
                                            } else {
                                                callback.callback(false);
                                            }

                                        }


                                    });
                                    break;

                                case -1:
                                    // Declining stores false, so the reason dialog is not shown
                                    // again for check-in.
                                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                                    break;
                            }

                        }
                    });
                }


            } else {

                Location lastLocation = GPSManager.getINSTANCE().getLastKnownLocation();

                if (null == lastLocation) {
                    Log.v(TAG, "Keine Location verfügbar");
                    callback.callback(false);
                    return;
                } else if (lastLocation.distanceTo(ziel) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                    callback.callback(true);
                    return;
                }
            }
        }

        // This is the answer for every path that does not return earlier, for example a known
        // location farther away than the maximum distance.
        callback.callback(false);

    }


    private void versionCheck() {
        Log.v(TAG, "versionCheck");
        // Runs off the main thread, and only when a network connection exists; the checker reports
        // back through this activity as IClientVersionChecker.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {

                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                    clientVersionChecker.checkVersion(SlitteApp.getAppContext());

                }
            }
        });
    }

    public void setAppIconSize(boolean largeBar) {
        if (appIcon != null && !SlitteApp.isChaynsApp()) {
            clipOnParents(appIcon, false);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal));

            // The small layout is used when the bar is not large or the icon has already shrunk
            // while scrolling. This keeps a reapplied size in step with resizeAppIcon.
            if (!largeBar || topReached) {

                params.setMargins(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin), 0, 0, 0);
                appIcon.setLayoutParams(params);
                appIcon.setPadding(0, 0, 0, 0);
            } else {
                params.setMargins(
                        SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin),
                        SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus),
                        0,
                        SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin));

                // The same pixel size is used for width and height, so the large icon stays
                // square.
                int width = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);

                params.width = width;
                params.height = width;
                appIcon.setLayoutParams(params);
                int iconPadding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
                appIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                appIcon.requestLayout();
            }
        }
    }

    public void resizeAppIcon(boolean large) {
        // No resizing without a title image, without an icon, or in the chayns app.
        if (!TabManager.getINSTANCE().isWithTitleImage() || appIcon == null || SlitteApp.isChaynsApp())
            return;
        if (large) {
            // topReached is true while the icon is small. The animation runs only when the state
            // flips, so repeated scroll events do not restart it.
            if (topReached) {
                appIconLarge();
                topReached = false;

            }
        } else {
            if (!topReached) {
                appIconSmall();
                topReached = true;
            }
        }
    }


    private void appIconSmall() {


        int endWidth = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
        int endHeight = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

        PropertyValuesHolder topMarginHolder = PropertyValuesHolder.ofInt(new TopMarginProperty(), 0);
        PropertyValuesHolder bottomMarginHolder = PropertyValuesHolder.ofInt(new BottomMarginProperty(), 0);
        PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt(new WidthProperty(), endWidth);
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt(new HeightProperty(), endHeight);

        PropertyValuesHolder paddingHolder = PropertyValuesHolder.ofInt(new PaddingProperty(), 0);

        // Top and bottom margin, width, height and padding animate together from their current
        // values to the small-state values.
        final ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(appIcon, topMarginHolder, bottomMarginHolder, widthHolder, heightHolder, paddingHolder);

        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one. Posting starts the animation on a later message of that loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                animator.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));//ms
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

            }
        });

    }


    private void appIconLarge() {

        appIconMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus);
        appIconBottomMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin);

        int endWidth = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
        int endHeight = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);

        int iconPadding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);

        PropertyValuesHolder topMarginHolder = PropertyValuesHolder.ofInt(new TopMarginProperty(), appIconMargin);
        PropertyValuesHolder bottomMarginHolder = PropertyValuesHolder.ofInt(new BottomMarginProperty(), appIconBottomMargin);
        PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt(new WidthProperty(), endWidth);
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt(new HeightProperty(), endHeight);

        PropertyValuesHolder paddingHolder = PropertyValuesHolder.ofInt(new PaddingProperty(), iconPadding);

        // Animates the icon back to the large-state margins, size and padding that setAppIconSize
        // uses.
        final ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(appIcon, topMarginHolder, bottomMarginHolder, widthHolder, heightHolder, paddingHolder);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                animator.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));//ms
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        });
    }

    class TopMarginProperty extends Property<View, Integer> {

        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            // get() refreshes the cached layout params that set() writes into. The animator calls
            // get() for the start value because only an end value is given, so get() must run
            // before set().
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.topMargin;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.topMargin = value;
            appIcon.requestLayout();
        }
    }

    class BottomMarginProperty extends Property<View, Integer> {
        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.bottomMargin;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.bottomMargin = value;
            appIcon.requestLayout();
        }
    }

    class WidthProperty extends Property<View, Integer> {

        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.width;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.width = value;
            appIcon.requestLayout();
        }
    }

    class HeightProperty extends Property<View, Integer> {
        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.height;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.height = value;
            appIcon.requestLayout();
        }
    }

    class PaddingProperty extends Property<View, Integer> {
        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View object) {
            // Bottom padding stands for all four sides, because set() always writes the same value
            // to each.
            return appIcon.getPaddingBottom();

        }

        @Override
        public void set(View object, Integer value) {
            appIcon.setPadding(value, value, value, value);
            appIcon.requestLayout();
        }
    }

    @Override
    public void onTappScroll(int scrollX, int scrollY) {
        // The action bar manager updates first, so actionBarBig already reflects this scroll
        // position when the icon size is chosen.
        m_actionBarManager.onTappScroll(scrollX, scrollY);

        if (TabManager.getINSTANCE().isWithTitleImage()) {
            resizeAppIcon(m_actionBarManager.actionBarBig);
        }
    }

    public void toggleTitleImage(final boolean show) {
        // Does nothing unless this screen has a title image.
        if (withTitleImage) {
            TabManager.getINSTANCE().setWithTitleImage(show);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Only when the title image actually changed does the current fragment
                    // recalculate its layout.
                    if (m_actionBarManager.hideTitleImage(!show)) {
                        Fragment currentFragment = m_navigationManager.getCurrentFragment();

                        if (currentFragment instanceof NewURLFragment) {
                            NewURLFragment fragment = (NewURLFragment) currentFragment;
                            fragment.recalculateView();
                        } else if (currentFragment instanceof BaseListFragment) {
                            BaseListFragment fragment = (BaseListFragment) currentFragment;
                            fragment.recalculateView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only NewURLFragment and BaseListFragment are recalculated; other fragments are left as they
     * are.
     */
    public void recalculateViews() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Fragment currentFragment = m_navigationManager.getCurrentFragment();

                if (currentFragment instanceof NewURLFragment) {
                    NewURLFragment fragment = (NewURLFragment) currentFragment;
                    fragment.recalculateView();
                } else if (currentFragment instanceof BaseListFragment) {
                    BaseListFragment fragment = (BaseListFragment) currentFragment;
                    fragment.recalculateView();
                }
            }
        });
    }

    @Override
    public float getScrollY() {
        return m_actionBarManager.getScrollY();
    }

    @Override
    public void showActionBar() {
        m_actionBarManager.showActionBar();
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        // Stays null unless the current fragment is a NewURLFragment with a web view.
        UploadImageCall.Options imageOptions = null;
        Fragment currentFragment = m_navigationManager.getCurrentFragment();

        if (currentFragment != null && currentFragment instanceof NewURLFragment) {
            NewURLFragment newURLFragment = (NewURLFragment) currentFragment;
            if (newURLFragment.getWebView() != null) {
                imageOptions = newURLFragment.getWebView().getChaynsCalls().getImageOptions();
            }
        }
        return imageOptions;
    }
}
