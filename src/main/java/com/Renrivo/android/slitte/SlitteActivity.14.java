package com.Renrivo.android.slitte;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Property;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static final String TAG;

    private ArrayList<Integer> lastTapps;

    private View vSnackbarContainer;
    private boolean mUpdateClosed;

    private View footer;

    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    public NLevelAdapter nListViewAdapter = null;
    public ListView tabsListView;

    private TextView tvToolbarTitle;
    private ImageView tbBurgerClosed;
    private ImageView tbBurgerOpen;
    private ImageView m_miPlayStream;
    public ActionBarManager m_actionBarManager;

    public RelativeLayout rlMenuContent;

    private ImageView appIcon;
    private ViewGroup.MarginLayoutParams appIconParams;

    public Handler m_handler = null;

    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent event) {
        Log.v(TAG, "onUpdateAvailable");
        VersionInfo versionInfo = SettingsManager.getINSTANCE().getVersionInfo();
        // Shows an update hint only when none was closed yet, the app is not a Play Store install,
        // and the server sent version info with store versions.
        if (!this.mUpdateClosed && !SlitteApp.isInstalledFromPlayStore() && versionInfo != null && versionInfo.isShowUpdate() && versionInfo.getAndroidStores() != null) {
            boolean updateAvailable = false;
            int mode = -1;
            int appVersionCode = StaticMethods.getVersionCode(SlitteApp.getAppContext());
            int playVersion = versionInfo.getAndroidStores().getPlay();
            int amazonVersion = versionInfo.getAndroidStores().getAmazon();
            int cloudVersion = versionInfo.getAndroidStores().getCloud();
            // Play takes precedence: Amazon and cloud are only considered when the Play version is
            // exactly 0. For example, app code 10 with play 0, amazon 12 and an Amazon install
            // gives mode 1, while play 12 with an Amazon install matches no branch and shows
            // nothing.
            if (playVersion > 0 && appVersionCode < playVersion && !SlitteApp.isInstalledFromAmazonStore()) {
                updateAvailable = true;
                mode = 0;
            } else if (playVersion == 0 && amazonVersion > 0 && appVersionCode < amazonVersion && SlitteApp.isInstalledFromAmazonStore()) {
                updateAvailable = true;
                mode = 1;
            } else if (playVersion == 0 && cloudVersion > 0 && appVersionCode < cloudVersion) {
                updateAvailable = true;
                mode = 2;
            }
            if (updateAvailable) {
                // Final copy so the click lambda can read the mode chosen above.
                final int updateMode = mode;
                final SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_UPDATE_AVAILABLE)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");
                SnackbarManager.getINSTANCE().showSnackbar(this.vSnackbarContainer, options, view -> {
                    SnackbarManager.getINSTANCE().hideSnackbar();
                    switch (updateMode) {
                        case 0:
                            String appPackageName = SlitteApp.getAppContext().getPackageName();
                            Intent marketIntent;
                            if (appPackageName != null) {
                                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            } else {
                                marketIntent = new Intent(Intent.ACTION_VIEW, null);
                            }
                            // Pins the intent to the Play Store app only when it is installed;
                            // otherwise any handler for the web URL may open it.
                            if (isPackageExists(SlitteApp.getAppContext(), "com.android.vending")) {
                                marketIntent.setPackage("com.android.vending");
                            }
                            startActivity(marketIntent);
                            break;
                        case 1:
                            Intent amazonIntent;
                            String appName = SlitteApp.getAppContext().getPackageName();
                            if (appName != null) {
                                amazonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appName));
                            } else {
                                amazonIntent = new Intent(Intent.ACTION_VIEW, null);
                            }
                            startActivity(amazonIntent);
                            break;
                        case 2:
                            // The APK download starts only after storage permission is granted.
                            // The file name is the site id plus ".apk".
                            PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.STORAGE, success -> {
                                if (!success) {
                                    return;
                                }

                                APKDownloader apkDownloader = new APKDownloader();
                                apkDownloader.execute(SlitteApp.getSiteID() + ".apk");
                            });
                            break;
                    }
                    // Set only after the action is tapped, so later update events in this activity
                    // do not show the snackbar again. Dismissing without tapping leaves it unset.
                    this.mUpdateClosed = true;
                });
            }
        }

        if (!SlitteApp.isChaynsApp()) {
            String backgroundColor = SettingsManager.getINSTANCE().getActionBarColor();
            Toolbar toolbar = m_actionBarManager.getToolbar();

            if (backgroundColor != null && !TextUtils.isEmpty(backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException for an unparseable string; the
                // toolbar then falls back to the ColorManager color.
                try {
                    toolbar.setBackgroundColor(Color.parseColor(backgroundColor));
                } catch (Exception ex) {
                    toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                    ex.printStackTrace();
                }
            } else {
                toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
            }

            String foregroundColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();

            if (foregroundColor != null && !TextUtils.isEmpty(foregroundColor)) {
                // All four calls parse the same string, so a bad value throws on the first call
                // and none of the views gets tinted.
                try {
                    this.tbBurgerOpen.setColorFilter(Color.parseColor(foregroundColor));
                    this.tbBurgerClosed.setColorFilter(Color.parseColor(foregroundColor));
                    this.tvToolbarTitle.setTextColor(Color.parseColor(foregroundColor));
                    this.m_miPlayStream.setColorFilter(Color.parseColor(foregroundColor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // these updates always happen on the UI thread.
            runOnUiThread(() -> {
                setBottomNavigationBarColor();
                setStatusBarColor();
                m_actionBarManager.updateBackgroundColor();
                if (rlMenuContent != null) {
                    this.rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
                }
            });
        }
    }

    public void updateFooter() {
        // The footer is inflated and added to the list once; later calls only refresh its texts,
        // colors, listeners and visibility.
        if (footer == null) {
            footer = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
            IconTextView itvTappIcon = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            itvTappIcon.setText(Iconify.IconValue.fa_cog.formattedName());
            itvTappIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());
            this.tabsListView.addFooterView(footer);
        }
        int mGreyColor = ColorManager.getINSTANCE().getMenuGroupArrow();
        // With high text contrast outside the chayns app, footer text is black in light themes and
        // white in dark mode.
        if (!SlitteApp.isChaynsApp() && SlitteApp.isHighTextContrastEnabled()) {
            if (SettingsManager.getINSTANCE().getThemeMode() != ColorManager.MODE.DARK) {
                // use black text color
                mGreyColor = Color.BLACK;
            } else {
                // use white text color
                mGreyColor = Color.WHITE;
            }
        }

        View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams sectionDividerLayout = (RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams();
        vSectionDivider.setLayoutParams(sectionDividerLayout);

        TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(mGreyColor);
        tvSettings.setTypeface(FontManager.NORMAL);
        tvSettings.setOnClickListener(v -> {
            Intent prefsIntent = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
            startActivity(prefsIntent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        TextView tvLogin = (TextView) footer.findViewById(R.id.tvLogin);
        // The logout entry exists only while logged in; its text and listener are set on each
        // refresh.
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);
            tvLogin.setOnClickListener(v -> LoginManager.getInstance().logout(false));
        }
        tvLogin.setTextColor(mGreyColor);
        tvLogin.setTypeface(FontManager.NORMAL);

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(v -> {
            Intent prefsIntent1 = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
            startActivity(prefsIntent1);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);

        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);

        TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);
        // Imprint is shown only for a tapp id above 0. The click handler re-reads the imprint so
        // it uses the settings current at tap time.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(mGreyColor);
            tvImprint.setOnClickListener(v -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                EventBus.getInstance().post(new OnSelectTapEvent(true, imprint.getImprintTappId(), imprint.getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }

        TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(mGreyColor);
            tvPrivacy.setOnClickListener(v -> {
                Imprint imprint = SettingsManager.getINSTANCE().getImprint();
                // Unlike the imprint, which is posted on the event bus, privacy is handled
                // directly in this activity.
                onSelectTabEvent(new OnSelectTapEvent(imprint.getPrivacyTappId(), imprint.getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }

        View vPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = point.y;
        // Screen height minus the menu list height and two menu child rows. For example, 1920 -
        // (1200 + 2 * 48) = 624 px of placeholder.
        float remainingSpace = height - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2);

        // Only a positive remainder is applied, truncated to whole pixels; otherwise the
        // placeholder keeps whatever height it had before.
        if ((int) remainingSpace > 0) {
            ViewGroup.LayoutParams vPlaceholderLayout = vPlaceholder.getLayoutParams();
            vPlaceholderLayout.height = (int) remainingSpace;
            vPlaceholder.setLayoutParams(vPlaceholderLayout);
        }
    }

    /**
     * Forwarded only when the current fragment implements FreakyScrolling; otherwise the delta is
     * dropped.
     */
    public void scrollWebView(int deltaY) {
        Fragment currentFragment = m_navigationManager.getCurrentFragment();

        if (currentFragment instanceof ActionBarManager.FreakyScrolling) {
            ((ActionBarManager.FreakyScrolling) currentFragment).scrollView(deltaY);
        }
    }

    /**
     * Linear scan over every installed application; true only for an exact package name match.
     */
    private static boolean isPackageExists(Context context, String targetPackage) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }

    /**
     * Records a tapp id for back navigation. Duplicates are kept, and ids unknown to TabManager
     * are not recorded.
     */
    public void addToHistory(OnSelectTapEvent onSelectTapEvent) {
        // Events coming from history are not re-added, which keeps back navigation from growing
        // the list.
        if (onSelectTapEvent.isSelectFromHistory()) {
            return;
        }

        int tappID = onSelectTapEvent.getTappID();
        Tab tapp = TabManager.getINSTANCE().getTapp(tappID);
        if (tapp != null) {
            String url = tapp.getUrl();
            // The URL is lowercased first, so the flag matches in any letter case.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("skiponbackhistory=1")) {
                return;
            }
            lastTapps.add(tappID);
        }
    }

    class PaddingProperty extends Property<View, Integer> {

        public PaddingProperty () {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View object) {
            return appIcon.getPaddingBottom();
        }

        @Override
        public void set(View object, Integer value) {
            // Applies one value to all four sides; get reads only the bottom padding, so sides set
            // elsewhere are not reflected.
            appIcon.setPadding(value, value, value, value);
            appIcon.requestLayout();
        }
    }

    class HeightProperty extends Property<View, Integer> {

        public HeightProperty () {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            // Re-reads the layout params on every get so that the setters mutate the object the
            // view actually holds.
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.height;
        }

        @Override
        public void set(View object, Integer value) {
            // Writes into the params object cached by a getter and relies on it being set. The
            // object argument is ignored; all of these properties act on appIcon only.
            appIconParams.height = value;
            appIcon.requestLayout();
        }
    }

    class WidthProperty extends Property<View, Integer> {

        public WidthProperty () {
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

    class BottomMarginProperty extends Property<View, Integer> {

        public BottomMarginProperty () {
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

    class TopMarginProperty extends Property<View, Integer> {

        public TopMarginProperty () {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View object) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.topMargin;
        }

        @Override
        public void set(View object, Integer value) {
            appIconParams.topMargin = value;
            appIcon.requestLayout();
        }
    }

    public class SlitteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(TAG, "SlitteBroadcastReceiver - onreceive");
            // All broadcast handling runs off the main thread via TaskExecutor; only the delayed
            // notification is posted back through m_handler.
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    if (intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        int requestcode = intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal());
                        // The extra must be a valid eRequestCodes ordinal. An out-of-range value
                        // throws ArrayIndexOutOfBoundsException inside the background task.
                        Globals.eRequestCodes code = Globals.eRequestCodes.values()[requestcode];

                        Log.v(TAG, "Broadcast-Request: ", new LogData().add("name", code.name()));

                        if (code == Globals.eRequestCodes.PushMessage) {
                            final String strMessage = intent.getStringExtra("message");
                            String type = intent.getStringExtra("type");
                            String ignoreTapps = intent.getStringExtra("ignoretapps");

                            if (strMessage != null && type != null) {
                                Tab tApp = null;

                                final String[] aIgnoreTapps = (ignoreTapps != null ? ignoreTapps.split(";") : null);
                                boolean showMsg = true;
                                // Ignore entries are matched case-insensitively against the
                                // current tapp's name, text or id. A match suppresses only the
                                // on-screen notification; the ticker refresh below still runs.
                                if (aIgnoreTapps != null && aIgnoreTapps.length > 0 && tabsListView != null) {
                                    // Entsprechende Tapp in der Liste anhand ihrer ID suchen damit die Properties mit denen übereinstimmen die im arrays enthalten sind
                                    NLevelAdapter.TappChooseResult tappChooseResult = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
                                    if (tappChooseResult != null) {
                                        tApp = tappChooseResult.getTapp();
                                    }

                                    // Ignorieren wenn Tapp gefunden wurde und Match vorhanden
                                    if (tApp != null) {
                                        for (String aIgnoreTapp : aIgnoreTapps) {
                                            if (aIgnoreTapp.equalsIgnoreCase(tApp.getName())
                                                    || aIgnoreTapp.equalsIgnoreCase(tApp.getText())
                                                    || aIgnoreTapp.equalsIgnoreCase(tApp.getTappID() + "")) {
                                                showMsg = false;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // String.split always returns at least one element, so segments[0]
                                // exists even for an empty type. Only the first segment selects
                                // the action.
                                final String[] segments = type.split(";");
                                if ((segments[0].contains("OrderNotification") || segments[0].equals("1") || segments[0].contains("rss-Tapp") || segments[0].equals("2")
                                        || segments[0].equals("GoalNoti") || segments[0].equalsIgnoreCase("ShowTapp"))
                                        && showMsg) {
                                    // Shown after 1500 ms through m_handler, which must be
                                    // non-null by the time a push arrives.
                                    m_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                        }
                                    }, 1500);
                                }
                                if (segments[0].equals("1") || segments[0].contains("rss-Tapp")) {
                                    Intent dataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                                    startService(dataIntent);
                                } else if (segments[0].equals("3")) {
                                    Intent dataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                                    startService(dataIntent);
                                } else if (segments[0].equals("PaymentNotification")) {
                                    try {
                                        // Needs at least two segments and no ignore match before
                                        // the fixed confirmation text is shown.
                                        if (segments.length >= 2 && showMsg) {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                        }
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else if (code == Globals.eRequestCodes.PushRegistration) {
                            try {
                                Intent dataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration);
                                startService(dataIntent);
                            } catch (Exception ex) {
                                try {
                                    Intent dataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration);
                                    startService(dataIntent);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
