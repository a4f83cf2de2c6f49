/*
 * Builds and hosts the app's settings screen as a PreferenceFragment. onCreateView inflates a
 * layout holding a tinted progress bar and the list, then createPreferenceHierarchy assembles
 * categories whose entries depend on flavour checks such as SlitteApp.isChaynsApp(), server
 * settings from SettingsManager and stored preferences. Most entries act through click or change
 * listeners that call singleton managers for login, Bluetooth, permissions and tabs, or that open
 * WebActivity with a tab URL. A reset entry wipes the database, files, many preference keys and
 * in-memory singletons, then restarts through the splash screen and ends the process. A tap
 * counter on the build version entry, cleared by a delayed task on a main-looper handler, shows
 * device diagnostics and copies them to the clipboard.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.OpenSourceInfoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings screen fragment. The whole preference tree is rebuilt each time onCreateView runs, so
 * the preference fields below always point at the instances of the latest build.
 */
public class SlittePreferenceFragment extends PreferenceFragment
{
    // region variables
    private final static String TAG = SlittePreferenceFragment.class.getCanonicalName();

    /**
     * Login chooser entry. It is only created when the connect setting is non-zero and login is
     * not deactivated, so it stays null otherwise.
     */
    private CustomPreference m_prefLogin = null;
    /**
     * Push entry that opens NewPushPreferenceActivity. It is created on every build of the tree,
     * whatever the flavour.
     */
    private CustomCheckBoxPreference m_prefPush = null;
    /**
     * App-start sound checkbox. It stays null when the package has no raw resource named
     * "appstart".
     */
    private CustomCheckBoxPreference m_cbpAppStartAudio = null;
    /**
     * Counts taps on the build version entry. A third tap shows the diagnostics and sets it back
     * to 0; ResetClickCount also zeroes it when 3 seconds pass without a tap. Only the UI thread
     * touches it: the click listener and m_handler's task both run there.
     */
    private int m_iBuildVersionClickCount = 0;
    /**
     * The single pending reset task. Each tap removes the old one before posting a new one, so
     * only the timer from the most recent tap can fire.
     */
    private ResetClickCount m_resetTask = null;
    /**
     * Created in onCreate on the activity's main looper, so ResetClickCount runs on the same
     * thread that the click listener uses to change the counter.
     */
    private Handler m_handler = null;
    private AtomicInteger m_aiCopyRightClickCount = null;
    /**
     * Facebook SDK callback manager. It is created in onCreate and receives every result through
     * onActivityResult.
     */
    private CallbackManager m_callbackManager = null;

    public enum Pref
    {
        UserLogout,
        DBReset,
        PlaceIdChanged;
    }

    /**
     * progress bar
     */
    private ProgressBar m_progressBar = null;
    /**
     * Activity cached in onCreateView. It is used for the theme lookup there and for the clipboard
     * service in the build version listener.
     */
    private Activity m_activity = null;

    // endregion

    private final int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);

    // region on methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_callbackManager = CallbackManager.Factory.create();
        m_aiCopyRightClickCount = new AtomicInteger(1);

        // onCreate runs after the fragment is attached, so getActivity() returns the host activity
        // here. The handler is only used to post and cancel ResetClickCount.
        m_handler = new Handler(getActivity().getMainLooper());
    }

    /**
     * Returns the manager built in onCreate, or null if called before that. Results only reach it
     * through this fragment's onActivityResult.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide android.R.id.list, the list that PreferenceFragment binds the
        // preference tree into. It must also provide pbSlitteActivity, which the next line
        // dereferences without a null check.
        View view = inflater.inflate(R.layout.activity_preference_pg, container, false);

        m_progressBar = (ProgressBar) view.findViewById(R.id.pbSlitteActivity);
        // SRC_ATOP keeps the spinner drawable's shape and alpha but replaces its colour with the
        // wait-cursor colour from the ColorManager singleton.
        m_progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

        m_activity = getActivity();

        // Below API 23 the list gets top padding equal to the status bar plus the action bar, so
        // the first entry starts below both bars. For example, a 24 px status bar plus a 56 dp
        // action bar at density 2 gives 24 + 112 = 136 px of padding.
        if (Build.VERSION.SDK_INT < 23) {
            // calculate toolbar height including statusbar height
            TypedValue tv = new TypedValue();
            int actionBarHeight = SlitteApp.getStatusBarHeight();
            // resolveAttribute returns false when the theme defines no actionBarSize. In that case
            // only the status bar height is used as padding.
            if (m_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // complexToDimensionPixelSize converts the theme's dimension value to pixels for
                // the current display metrics. For example, 56 dp at density 2 becomes 112 px.
                actionBarHeight += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            ListView listView = (ListView) view.findViewById(android.R.id.list);
            // If the inflated layout has no list with the platform id, the padding step is skipped
            // instead of failing.
            if (listView != null) {
                listView.setPadding(0, actionBarHeight, 0, 0);
            }
        }

        // A fresh tree is built and set on every view creation. Listener closures therefore
        // capture the preferences of this build only.
        setPreferenceScreen(createPreferenceHierarchy());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the view from onCreateView. This assumes the layout contains
        // android.R.id.list; without it the next line would throw.
        ListView v = (ListView)getView().findViewById(android.R.id.list);
        // Removes the list's separators entirely. This runs here because the list view exists only
        // after onCreateView.
        v.setDivider(null);
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");

        super.onPause();

        // Unregistering from both buses is wrapped so that an exception, such as unregistering
        // when not registered, is printed and does not stop the foreground flag from being cleared
        // below.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks the app as not in the foreground whenever this settings screen pauses. onResume
        // sets the flag back.
        SlitteApp.setIsActivityInForground(false);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // Registration in onResume pairs with the unregistration in onPause, so @Subscribe methods
        // of this fragment receive events only while it is resumed.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);

        SlitteApp.setIsActivityInForground(true);
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));

        // Every result is handed to the Facebook CallbackManager, which acts only on request codes
        // it recognises. No other result handling exists in this fragment.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.v(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    // endregion

    // region public methods

    /**
     * shows the progress bar
     */
    public void showProgressBar() {
        // Before onCreateView has run, the bar is null and this call does nothing.
        if(m_progressBar != null) {
            // Posting to the view's message queue makes the method callable from any thread. The
            // visibility change and animation run later on the UI thread.
            m_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);

                    m_progressBar.setVisibility(View.VISIBLE);
                    m_progressBar.setAnimation(anim);
                }
            });
        }
    }

    /**
     * hides the progress bar
     */
    public void hideProgressBar() {
        if(m_progressBar != null) {
            m_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // The fade-out animation is attached only when the bar is currently visible.
                    // Hiding an already hidden bar just sets it to GONE without animating.
                    if (m_progressBar.getVisibility() == View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_progressBar.setAnimation(anim);
                    }

                    m_progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    // endregion

    // region private methods

    private PreferenceScreen createPreferenceHierarchy() {
        Log.v(TAG, "createPreferenceHierarchy");

        // Root
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this.getActivity());

        // Kategorie1 (general settings)
        CustomPreferenceCategory generalCategory;
        // The general category is built with different constructor flags for the two flavours.
        // What the flags control lives in CustomPreferenceCategory.
        if (!SlitteApp.isChaynsApp())
        {
            generalCategory = new CustomPreferenceCategory(this.getActivity(), true, true, false);
        }
        else
        {
            generalCategory = new CustomPreferenceCategory(this.getActivity(), true, false, true);
        }
        generalCategory.setTitle(this.getString(R.string.STR_SETTINGS_GENERAL_CAT));
        root.addPreference(generalCategory);

        // push settings
        m_prefPush = new CustomCheckBoxPreference(this.getActivity(), true);
        m_prefPush.setTitle(R.string.STR_SETTINGS_notification);
        m_prefPush.setSummary(R.string.STR_SETTINGS_notification_summary);
        // The tap opens the push settings activity with a slide transition. Returning true marks
        // the click as handled.
        m_prefPush.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // open the push preference activity
                Intent intent = new Intent(getActivity(), NewPushPreferenceActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                return true;
            }
        });
        generalCategory.addPreference(m_prefPush);

        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // The login chooser and the automatic-login checkbox exist only when the connect setting
        // from SettingsManager is non-zero and the app mode settings do not deactivate login.
        if (SettingsManager.getINSTANCE().getFacebookConnect() != 0 && !appModeSettings.isDeactivateLogin()) {
            // login via fabebook or tobit network
            m_prefLogin = new CustomPreference(this.getActivity());
            m_prefLogin.setTitle(R.string.SettingsPrefTitle);
            m_prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The order of these three labels defines the indexes used in the switch
                    // below: 0 is Facebook login, 1 is the account login, 2 is no login.
                    CharSequence[] radioButtonValues = {
                            getString(R.string.facebook_connect),
                            getString(R.string.STR_Chayns_Login),
                            getString(R.string.STR_SETTINGS_CONNECT_NO_LOGIN)
                    };
                    // check which button should be pre selected
                    int chkItem = 2;
                    // The preselected option is computed from the current login state. A Facebook
                    // login gives 0; any other login gives 1; no login keeps 2.
                    if (LoginManager.getInstance().isFBLoggedIn())
                        chkItem = 0;
                    else if (LoginManager.getInstance().isLoggedIn())
                        chkItem = 1;

                    DialogManager.showRadioButtonDialog(SlittePreferenceFragment.this.getActivity(), radioButtonValues, chkItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // facebook
                                    // Login starts unless the user is already logged in via
                                    // Facebook. For example, with isLoggedIn true and isFBLoggedIn
                                    // false, the condition is true and a Facebook login begins.
                                    if (!LoginManager.getInstance().isLoggedIn() || !LoginManager.getInstance().isFBLoggedIn())
                                        LoginManager.getInstance().login(getActivity(), false, LoginTypes.Facebook);
                                    break;

                                case 1: // tobit account
                                    // Login starts unless the user is already logged in without
                                    // Facebook. A Facebook-logged-in user choosing this option
                                    // therefore triggers a new login.
                                    if (!LoginManager.getInstance().isLoggedIn() || LoginManager.getInstance().isFBLoggedIn())
                                        LoginManager.getInstance().login(getActivity(), false, LoginTypes.Tobit);
                                    break;

                                case 2: // no login
                                    // Logout is called only when someone is logged in. Choosing
                                    // "no login" while logged out does nothing.
                                    if (LoginManager.getInstance().isLoggedIn())
                                        LoginManager.getInstance().logout(false);
                                    break;
                            }
                        }
                    });

                    return true;
                }
            });
            generalCategory.addPreference(m_prefLogin);

            // add automatic login
            final CustomCheckBoxPreference prefAutomaticLogin = new CustomCheckBoxPreference(this.getActivity());
            prefAutomaticLogin.setTitle(this.getString(R.string.STR_SETTINGS_AUTOMATIC_LOGIN));
            prefAutomaticLogin.setSummary(this.getString(R.string.STR_SETTINGS_AUTOMATIC_LOGIN_SUMMARY));
            // The box is checked only when the logging settings object exists and is enabled. A
            // null object leaves it unchecked.
            prefAutomaticLogin.setChecked(SettingsManager.getINSTANCE().getLogging() != null && SettingsManager.getINSTANCE().getLogging().isEnabled());
            prefAutomaticLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener applies the new state itself and returns false. A false return
                    // tells the framework not to apply or persist the value, so the visible state
                    // comes only from this setChecked call.
                    prefAutomaticLogin.setChecked((Boolean) newValue);
                    // Ticking the box starts a login with LoginTypes.None. Unticking it finishes
                    // the hosting activity first and then logs out.
                    if ((Boolean) newValue)
                        LoginManager.getInstance().login(getActivity(), false, LoginTypes.None);
                    else {
                        getActivity().finish();
                        LoginManager.getInstance().logout(false);
                    }
                    return false;
                }
            });

            // The checkbox is built whenever the login section runs, but it is shown only when
            // SlitteApp.isChaynsApp() is true.
            if (SlitteApp.isChaynsApp())
                generalCategory.addPreference(prefAutomaticLogin);
        }

        if (SlitteApp.isMyChaynsApp()) {
            // The stored flag is read with the Globals default. The checkbox below shows its
            // inverse.
            boolean preferenceSaveLastSitePosition = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION);
            final CustomCheckBoxPreference cbpSaveLastPosition = new CustomCheckBoxPreference(this.getActivity());
            cbpSaveLastPosition.setTitle(SlitteApp.getAppContext().getString(R.string.pref_save_last_site_position_title));
            cbpSaveLastPosition.setSummary(SlitteApp.getAppContext().getString(R.string.pref_save_last_site_position_summary));
            // The checkbox value is the negation of the stored flag. A stored false appears as a
            // ticked box.
            cbpSaveLastPosition.setDefaultValue(!preferenceSaveLastSitePosition);
            cbpSaveLastPosition.setOnPreferenceChangeListener((preference, newValue) -> {
                if (!(newValue instanceof Boolean))
                    return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION);

                boolean saveLastSitePosition = (Boolean) newValue;
                // The negation is stored again, so ticking the box (newValue true) writes false
                // under "PREF_SAVE_LAST_SITE_POSITION_1". Returning true lets the checkbox change.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVE_LAST_SITE_POSITION_1", !saveLastSitePosition);

                return true;
            });

            generalCategory.addPreference(cbpSaveLastPosition);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The ticker animation entry appears only when "PREF_TICKER_IMAGE_ANIMATION_ENABLED"
            // is stored as true; the default is false.
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED", false)) {
                // "PREF_TICKER_IMAGE_ANIMATION" is seeded with true only when the key is absent. A
                // choice the user made earlier is kept, and the checkbox starts ticked on first
                // display.
                if (!Preferences.exists(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION"))
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION", true);

                CustomCheckBoxPreference cbpTickerImageAnimation = new CustomCheckBoxPreference(this.getActivity());
                cbpTickerImageAnimation.setTitle(SlitteApp.getAppContext().getString(R.string.ticker_image_animation));
                cbpTickerImageAnimation.setSummary(SlitteApp.getAppContext().getString(R.string.ticker_image_animation_summary));
                // There is no listener. The key alone ties the checkbox to the stored value, so
                // toggling is persisted by the preference framework.
                cbpTickerImageAnimation.setKey("PREF_TICKER_IMAGE_ANIMATION");

                generalCategory.addPreference(cbpTickerImageAnimation);
            }
        }

        // sound when app starts
        int resID = SlitteApp.getAppContext().getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName());
        // getIdentifier returns 0 when the package has no raw resource named "appstart". In that
        // case the sound checkbox is not added.
        if (resID != 0) {
            m_cbpAppStartAudio = new CustomCheckBoxPreference(this.getActivity());
            m_cbpAppStartAudio.setTitle(SlitteApp.getAppContext().getString(R.string.app_start_audio_enabled));
            m_cbpAppStartAudio.setKey("PREF_APP_START_SOUND_ENABLED");
            // The default of true applies only while "PREF_APP_START_SOUND_ENABLED" is not yet
            // stored. databaseAndConfigReset removes that key, so the default applies again after
            // a reset.
            m_cbpAppStartAudio.setDefaultValue(true);
            generalCategory.addPreference(m_cbpAppStartAudio);
        }

        // add indoor switch
        final CustomCheckBoxPreference airdentifyCBP = new CustomCheckBoxPreference(this.getActivity());
        final CustomCheckBoxPreference indoorCBP = new CustomCheckBoxPreference(this.getActivity());
        indoorCBP.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_indoor));
        indoorCBP.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_indoor_summary));
        // This is the same key that the BLE person finder checks in this file read, each with a
        // default of true.
        indoorCBP.setKey("PREF_ENABLE_BLUETOOTH");
        indoorCBP.setDefaultValue(true);
        // The checkbox toggles itself before this listener runs, so isChecked() already returns
        // the new state. The airdentify checkbox is created beforehand so that this closure can
        // reference it.
        indoorCBP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The airdentify option is greyed out whenever the indoor option is turned off.
                airdentifyCBP.setEnabled(indoorCBP.isChecked());

                // Whether the beacon handler starts or stops depends only on stored beacons in
                // DBBeaconManager, not on the new checkbox state.
                if (DBBeaconManager.getInstance().hasBeacons() == true)
                    BeaconHandler.getInstance().start(getActivity());
                else
                    BeaconHandler.getInstance().stop();

                // The BLE person finder starts only when SlitteApp.isChaynsApp() is true and the
                // stored "PREF_ENABLE_BLUETOOTH" value is true. In every other case it is stopped.
                if(SlitteApp.isChaynsApp() == true && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) == true) {
                    BlePersonFinderManager.get(getActivity()).startBle();
                }
                else {
                    BlePersonFinderManager.get(getActivity()).stopBle();
                }
                // Returning false leaves the click unhandled, so it continues to the screen-level
                // click handling of the preference framework.
                return false;
            }
        });
        generalCategory.addPreference(indoorCBP);

        // only show airdentify on chayns
        if (SlitteApp.isChaynsApp()) {
            // The stored range defaults to -1 when it has never been set. Any value above 0 shows
            // the box as checked.
            final int airdentifyRange = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", -1);
            // The box starts enabled only when the indoor checkbox is checked at build time.
            airdentifyCBP.setEnabled(indoorCBP.isChecked());
            airdentifyCBP.setChecked(airdentifyRange > 0);
            airdentifyCBP.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_airdentify));
            airdentifyCBP.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_airdentify_summary));
            airdentifyCBP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The new checked state maps to a range of 100; unchecked maps to 0.
                    final int range = airdentifyCBP.isChecked() ? 100 : 0;
                    // The result arrives through a callback. On failure the checkbox is flipped
                    // back; on success the range is stored. For example, ticking gives range 100;
                    // if that fails, the box returns to unticked and the stored value stays as it
                    // was.
                    AirdentifyManager.setAirdentifyRange(range, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean success) {
                            if(success == false) {
                                airdentifyCBP.setChecked(!airdentifyCBP.isChecked());
                                // airdentifyRange is the value captured when the tree was built,
                                // so after earlier successful toggles the log can show an older
                                // range than the one stored.
                                Log.v(TAG, "setAirdentify failed", new LogData().add("airdentifyRange", airdentifyRange).add("range", range));
                            }
                            else {
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", range);
                            }
                        }
                    });
                    return false;
                }
            });
            generalCategory.addPreference(airdentifyCBP);
        }

        // add fix error button
        final CustomCheckBoxPreference prefFixError = new CustomCheckBoxPreference(this.getActivity(), true, true);
        prefFixError.setTitle(R.string.STR_SETTINGS_fix_error);
        prefFixError.setSummary(R.string.STR_SETTINGS_fix_error_summary);
        // A confirmation dialog guards the full reset. Returning true consumes the click.
        prefFixError.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // show the alert dialog
                final ChaynsAlertDialog alertDialog = new ChaynsAlertDialog(SlittePreferenceFragment.this.getActivity());
                // When SlitteApp.isMyChaynsApp() is true, the dialog uses a fixed light colour
                // scheme with fixed button colours. Otherwise it uses the shared ColorManager
                // instance.
                if (SlitteApp.isMyChaynsApp()) {
                    alertDialog.setColorManager(new ColorManager(Color.parseColor("#f8f8f8"), ColorManager.MODE.LIGHT));
                    alertDialog.setNegativeBackgroundColor(Color.parseColor("#0d61b5"));
                    alertDialog.setPositiveBackgroundColor(Color.parseColor("#0d61b5"));
                } else
                    alertDialog.setColorManager(ColorManager.getINSTANCE());
                alertDialog.setMessage(SlitteApp.getAppContext().getString(R.string.sure_to_delete_all));
                alertDialog.setNegativeButton(SlitteApp.getAppContext().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
                // Confirming runs the reset, logs out, then schedules the restart 500 ms later.
                alertDialog.setPositiveButton(SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // delete database
                        databaseAndConfigReset();

                        // logout the user
                        LoginManager.getInstance().logout(false);

                        // new Handler() binds to the looper of the current thread. The click
                        // arrives on the UI thread, so the restart runnable runs there.
                        Handler h = new Handler();

                        h.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // restart
                                Intent i = new Intent(SlittePreferenceFragment.this.getActivity(), SlitteSplashScreenActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the existing task, so
                                // the splash screen becomes the only activity of the new task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                SlittePreferenceFragment.this.getActivity().finish();
                                // The process ends after the splash activity has been requested,
                                // so static singletons and cached state do not carry over into the
                                // restarted app.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 500);
                    }
                });
                alertDialog.show();

                return true;
            }
        });
        generalCategory.addPreference(prefFixError);

        // The devices category and its entries exist only when SlitteApp.isChaynsApp() is true.
        if (SlitteApp.isChaynsApp())
        {
            // Kategorie chayns control (chayns settings)
            CustomPreferenceCategory chaynsControlCategory = new CustomPreferenceCategory(this.getActivity(), false, true);
            chaynsControlCategory.setTitle(this.getString(R.string.STR_SETTINGS_devices_cat));
            root.addPreference(chaynsControlCategory);

            final CustomCheckBoxPreference setupDevicePref = new CustomCheckBoxPreference(this.getActivity(), true);
            setupDevicePref.setLastItem(true);
            setupDevicePref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_setupnewdevice));
            setupDevicePref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_setupnewdevice_summary));
            setupDevicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    // The device setup flow needs API 21 or higher. Older systems only get an
                    // information dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // If Bluetooth is off, the tap only asks to enable it and stops there. The
                        // user has to tap again once Bluetooth is on.
                        if(BluetoothManager.getInstance().isBluetoothEnabled() == false) {
                            BluetoothManager.getInstance().enableBluetooth(getActivity());
                        }
                        else {
                            // The web page opens only after the location permission is granted. A
                            // refusal ends the flow silently.
                            PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isAllowed) {
                                    if (isAllowed == true) {
                                        // The target tab is looked up by a fixed tapp id. If
                                        // TabManager does not know that tab, nothing opens.
                                        Tab tab = TabManager.getINSTANCE().getTapp(412464);
                                        if (tab != null) {

                                            // The BLE person finder is stopped under the same
                                            // flavour and stored-flag condition that starts it in
                                            // the indoor listener.
                                            if (SlitteApp.isChaynsApp() == true && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) == true) {
                                                BlePersonFinderManager.get(getActivity()).stopBle();
                                            }

                                            String url = tab.getUrl();

                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            // WebActivity receives the tab URL as an external URL
                                            // and an empty title.
                                            intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                                            intent.putExtra("INTENT_EXTRA_TITLE", "");
                                            getActivity().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    else {
                        // Pre-Lollipop path: a dark information dialog. Its OK button does nothing
                        // beyond the dialog's own handling.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_TITLE))
                                .setMessage(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_CONTENT))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                    return true;
                }
            });
            chaynsControlCategory.addPreference(setupDevicePref);

            // Same flow as the device setup entry: API 21 check, Bluetooth check, location
            // permission, then the web page of its own fixed tapp id.
            final CustomCheckBoxPreference beaconsPref = new CustomCheckBoxPreference(this.getActivity(), true);
            beaconsPref.setLastItem(true);
            beaconsPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons_add));
            beaconsPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons_add_summary));
            beaconsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(BluetoothManager.getInstance().isBluetoothEnabled() == false) {
                            BluetoothManager.getInstance().enableBluetooth(getActivity());
                        }
                        else {
                            PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isAllowed) {
                                    if (isAllowed == true) {
                                        // A different fixed tapp id from the device setup entry. A
                                        // null lookup again means nothing opens.
                                        Tab tab = TabManager.getINSTANCE().getTapp(434595);
                                        if (tab != null) {

                                            if (SlitteApp.isChaynsApp() == true && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) == true) {
                                                BlePersonFinderManager.get(getActivity()).stopBle();
                                            }

                                            String url = tab.getUrl();

                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                                            intent.putExtra("INTENT_EXTRA_TITLE", "");
                                            getActivity().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    else {
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_TITLE))
                                .setMessage(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_CONTENT))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                    return true;
                }
            });
            chaynsControlCategory.addPreference(beaconsPref);

            CustomCheckBoxPreference buttonsPref = new CustomCheckBoxPreference(this.getActivity(), true);
            buttonsPref.setLastItem(true);
            buttonsPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_button_add));
            buttonsPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_button_add_summary));
            buttonsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if(BluetoothManager.getInstance().isBluetoothEnabled() == false) {
                            BluetoothManager.getInstance().enableBluetooth(getActivity());
                        }
                        else {
                            PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                @Override
                                public void callback(Boolean isAllowed) {
                                    if (isAllowed == true) {
                                        Tab tab = TabManager.getINSTANCE().getTapp(-500);
                                        if (tab != null) {

                                            if (SlitteApp.isChaynsApp() == true && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true) == true) {
                                                BlePersonFinderManager.get(getActivity()).stopBle();
                                            }

                                            String url = tab.getUrl();

                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                                            intent.putExtra("INTENT_EXTRA_TITLE", "");
                                            getActivity().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    else {
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_TITLE))
                                .setMessage(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_CONTENT))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                    return true;
                }
            });

            CustomCheckBoxPreference chBtn = new CustomCheckBoxPreference(this.getActivity(), true, false);
            chBtn.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_chaynsButton));
            chBtn.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_chaynsButton_summary));
            chBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    if(BluetoothManager.getInstance().isBluetoothEnabled() == false) {
                        BluetoothManager.getInstance().enableBluetooth(getActivity());
                    }
                    else {
                        PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                            @Override
                            public void callback(Boolean isAllowed) {
                                if(isAllowed == true) {
                                    Tab tab = TabManager.getINSTANCE().getTapp(422793);
                                    if (tab != null) {
                                        String url = tab.getUrl();

                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        });
                    }

                    return true;
                }
            });

            final CustomCheckBoxPreference manageBeaconsPref = new CustomCheckBoxPreference(this.getActivity(), true, false);
            manageBeaconsPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons));
            manageBeaconsPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons_summary));
            manageBeaconsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    if(BluetoothManager.getInstance().isBluetoothEnabled() == false) {
                        BluetoothManager.getInstance().enableBluetooth(getActivity());
                    }
                    else {
                        PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                            @Override
                            public void callback(Boolean isAllowed) {
                                if(isAllowed == true) {
                                    Tab tab = TabManager.getINSTANCE().getTapp(422793);
                                    if (tab != null) {
                                        String url = tab.getUrl();

                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                                        intent.putExtra("INTENT_EXTRA_TITLE", "");
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        });
                    }

                    return true;
                }
            });
        }

        // TextUtils.isEmpty treats null and "" alike, so the audio category appears only when a
        // non-empty stream URL is configured.
        if (!TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL()))
        {
            // radio settings
            CustomPreferenceCategory audioSettingsCategory = new CustomPreferenceCategory(this.getActivity());
            audioSettingsCategory.setTitle(SlitteApp.getAppContext().getString(R.string.title_ipradio));
            root.addPreference(audioSettingsCategory);

            CustomCheckBoxPreference cbpAutostart = new CustomCheckBoxPreference(this.getActivity());
            cbpAutostart.setTitle(SlitteApp.getAppContext().getString(R.string.title_autostart));
            cbpAutostart.setSummary(SlitteApp.getAppContext().getString(R.string.play_on_start));
            // The three audio checkboxes have no listeners. Each one is bound to its stored value
            // only through its key.
            cbpAutostart.setKey("PREF_AUDIO_PLAY_ON_START");
            audioSettingsCategory.addPreference(cbpAutostart);

            CustomCheckBoxPreference cbpPlayInBackground = new CustomCheckBoxPreference(this.getActivity());
            cbpPlayInBackground.setTitle(SlitteApp.getAppContext().getString(R.string.title_play_on_background));
            cbpPlayInBackground.setSummary(SlitteApp.getAppContext().getString(R.string.play_on_background));
            cbpPlayInBackground.setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");
            audioSettingsCategory.addPreference(cbpPlayInBackground);

            CustomCheckBoxPreference cbpOnlyOnWifi = new CustomCheckBoxPreference(this.getActivity());
            cbpOnlyOnWifi.setTitle(SlitteApp.getAppContext().getString(R.string.title_only_on_wifi));
            cbpOnlyOnWifi.setSummary(SlitteApp.getAppContext().getString(R.string.radiostream_only_on_wifi));
            cbpOnlyOnWifi.setKey("PREF_AUDIO_ONLY_ON_WIFI");
            audioSettingsCategory.addPreference(cbpOnlyOnWifi);
        }

        CustomPreferenceCategory privacyCategory = new CustomPreferenceCategory(this.getActivity(), false, true);
        // The category title is two resource strings joined by one space.
        privacyCategory.setTitle(getResources().getString(R.string.settings_about) + " " + getResources().getString(R.string.location_name));
        root.addPreference(privacyCategory);

        final CustomCheckBoxPreference copyRightPref = new CustomCheckBoxPreference(this.getActivity(), true, false, false);
        copyRightPref.setTitle("Copyright");


        Time time = new Time();
        time.setToNow();
        time.normalize(true);
        copyRightPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_PREF_COPYRIGHT_SUMMARY_SHORT, time.year));

        copyRightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The tap number comes from getAndIncrement. The crouton shows on taps 100, 200
                // and so on, because the counter starts at 1.
                int clicks = m_aiCopyRightClickCount.getAndIncrement();
                if(clicks % 100 == 0) {
                    // The alert-style crouton is shown on the hosting activity through the
                    // NotificationManager singleton.
                    NotificationManager.getInstace().showCrouton(getActivity(), "(╯°□°）╯︵ ┻━┻", Style.ALERT);
                }
                return true;
            }
        });
        privacyCategory.addPreference(copyRightPref);

        final CustomCheckBoxPreference buildVersionPref = new CustomCheckBoxPreference(this.getActivity(), true, false);
        buildVersionPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_build_version));

        // The summary is the version format string filled with the app's version name.
        buildVersionPref.setSummary(String.format(SlitteApp.getAppContext().getString(R.string.version), StaticMethods.getVersionName(getActivity())));
        buildVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                m_iBuildVersionClickCount++;

                // Three taps, each within 3 seconds of the previous one, reach this block. For
                // example, taps at 0 s, 2 s and 4 s show the dialog; taps at 0 s and 4 s do not,
                // because the reset at 3 s zeroes the counter before the second tap.
                if (m_iBuildVersionClickCount >= 3) {
                    // The text is built as HTML with <br> separators because the dialog renders it
                    // through Html.fromHtml.
                    String strText = "Android ID: " + DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());

                    String strGcmRegId = ChaynsFirebaseMessagingService.getTokenString(SlitteApp.getAppContext());

                    // When no push token is available, the push registration line is left out
                    // entirely.
                    if (strGcmRegId != null)
                        strText += "<br>Push Registration ID: " + strGcmRegId;

                    strText += "<br>DB Version: 52";
                    strText += "<br>FB SDK Version: "  + FacebookSdk.getSdkVersion();
                    strText += "<br>SiteID: " + SlitteApp.getSiteID();
                    strText += "<br>TobitUserID: " + LoginManager.getInstance().getTobitUserID();
                    // An empty string is shown when no person id is stored.
                    strText += "<br>PersonID: " + Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", "");
                    strText += "<br>Systemversion: " + android.os.Build.VERSION.RELEASE;
                    strText += "<br>Build Version: " + StaticMethods.getVersionCode(SlitteApp.getAppContext());

                    String installer;
                    // Failures of the installer lookup are printed and treated as no installer.
                    // The fixed fallback text is then shown instead.
                    try {
                        // installer package name
                        installer = getActivity().getPackageManager().getInstallerPackageName(SlitteApp.getAppContext().getPackageName());
                    } catch (Exception e) {
                        installer = null;
                        e.printStackTrace();
                    }

                    strText += "<br>Installer Source: " + (installer == null ? "nicht gesetzt" : installer);

                    DialogManager.showOkDialog(getActivity(), Html.fromHtml(strText), null, true);

                    // Copy info to clipboard
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null, strText);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(strText);
                    }
                    // The counter is zeroed after showing the dialog, so the next tap starts a new
                    // count at 1.
                    m_iBuildVersionClickCount = 0;

                }
                // Any pending reset is cancelled before a new one is scheduled. This keeps a
                // single 3-second window running from the latest tap.
                if (m_resetTask != null) {
                    m_handler.removeCallbacks(m_resetTask);
                    m_resetTask = null;
                }
                m_resetTask = new ResetClickCount();
                // After 3000 ms without another tap, ResetClickCount zeroes the counter on the
                // main-looper handler.
                m_handler.postDelayed(m_resetTask, 3000);

                return true;
            }
        });
        privacyCategory.addPreference(buildVersionPref);

        final CustomCheckBoxPreference openSourcePref = new CustomCheckBoxPreference(this.getActivity(), true, false);
        openSourcePref.setTitle(SlitteApp.getAppContext().getString(R.string.title_opensourcelicence));
        openSourcePref.setSummary(SlitteApp.getAppContext().getString(R.string.details_to_opensource_projects));
        openSourcePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(SlittePreferenceFragment.this.getActivity(), OpenSourceInfoActivity.class));
                return true;
            }
        });
        privacyCategory.addPreference(openSourcePref);

        // The imprint entry exists only when imprint settings are present and carry a positive
        // tapp id.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            // add the imprint entry and when clicked show it in the web activity
            final CustomCheckBoxPreference imprintPref = new CustomCheckBoxPreference(this.getActivity(), true);
            imprintPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_FOOTER_IMPRINT));
            imprintPref.setSummary("");
            imprintPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // get the imprint tapp
                    Tab tab = TabManager.getINSTANCE().getTapp(SettingsManager.getINSTANCE().getImprint().getImprintTappId());
                    if (tab != null) {
                        // get the tab url
                        String url = tab.getUrl();

                        // get the additional parameter
                        String param = SettingsManager.getINSTANCE().getImprint().getImprintParam();

                        // At most one leading '?' and then one leading '&' are stripped from the
                        // parameter before it is joined to the URL. For example, "?&b=2" becomes
                        // "b=2", but "&?b=2" becomes "?b=2" because the '?' check runs first.
                        if(TextUtils.isEmpty(param) == false) {

                            // remove ? if it is at the start
                            if (param.startsWith("?")) {
                                param = param.substring(1, param.length());
                            }

                            // and remove & if it is at the start
                            if (param.startsWith("&")) {
                                param = param.substring(1, param.length());
                            }

                            // add parameter to url
                            if (url.contains("?")) {
                                url += "&" + param;
                            } else {
                                url += "?" + param;
                            }
                        }

                        // The page opens in WebActivity as an external URL with an empty title and
                        // a slide transition.
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }

                    return true;
                }
            });

            privacyCategory.addPreference(imprintPref);
        }

        // The privacy entry mirrors the imprint entry, using the privacy tapp id and parameter
        // from the same imprint settings.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            // add the privacy entry and when clicked show it in the web activity
            final CustomCheckBoxPreference privacyPref = new CustomCheckBoxPreference(this.getActivity(), true);
            privacyPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_FOOTER_PRIVACY));
            privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // get the privacy tapp
                    Tab tab = TabManager.getINSTANCE().getTapp(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId());
                    if (tab != null) {
                        // get the tab url
                        String url = tab.getUrl();

                        // get the additional parameter
                        String param = SettingsManager.getINSTANCE().getImprint().getPrivacyParam();

                        // The parameter is normalised and joined exactly as for the imprint entry.
                        if(TextUtils.isEmpty(param) == false) {

                            // remove ? if it is at the start
                            if (param.startsWith("?")) {
                                param = param.substring(1, param.length());
                            }

                            // and remove & if it is at the start
                            if (param.startsWith("&")) {
                                param = param.substring(1, param.length());
                            }

                            // add parameter to url
                            if (url.contains("?")) {
                                url += "&" + param;
                            } else {
                                url += "?" + param;
                            }
                        }


                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                        intent.putExtra("INTENT_EXTRA_TITLE", "");

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }

                    return true;
                }
            });

            privacyCategory.addPreference(privacyPref);
        }

        // The developer options entry is added on every build, whatever the flavour or settings.
        final CustomCheckBoxPreference developer_pref = new CustomCheckBoxPreference(this.getActivity(), true);
        developer_pref.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
        developer_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                Fragment fragment = new SlitteAdvancedPreferenceFragment();

                android.app.FragmentManager fragmentManager = SlittePreferenceFragment.this.getActivity().getFragmentManager();

                android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The advanced fragment replaces whatever occupies the activity's content
                // container, under the tag "findThisFragment".
                fragmentTransaction.replace(android.R.id.content, fragment, "findThisFragment");
                // Because the transaction is added to the back stack, Back returns to this
                // settings fragment.
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();
                SlittePreferenceFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                return true;
            }
        });
        privacyCategory.addPreference(developer_pref);

        return root;
    }

    /**
     * Wipes local data in this order: stop event, database, app directory, accounts, preference
     * keys, image files, login sessions, singleton caches. It then asks SlitteDataService for
     * settings and tabs again.
     */
    private void databaseAndConfigReset() {
        Log.v(TAG, "databaseAndConfigReset");

        // stop the data transfer
        EventBus.getInstance().post(new OnStopDataTransferEvent());

        /* Delete database */
        DBGeneralManager.getInstance().deleteDatabase();

        /* Delete directory */
        FileManager.deleteDirectory(FileManager.getAppPath(SlitteApp.getAppContext()));

        // Stored accounts are cleared after the database and app directory are gone and before the
        // preference keys are removed.
        AccountManager.getInstance().clearAccounts();

        /* Delete preferences */
        Preferences.removePreference(SlitteApp.getAppContext(), "first_start");
        // Only the listed keys are removed. Others, such as "PREF_ENABLE_BLUETOOTH",
        // "PREF_ENABLE_AIRDENTIFY", the audio keys and "PREF_TICKER_IMAGE_ANIMATION", survive the
        // reset.
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_BEACON_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), SubTappManager.PREF_SUB_TAPPS);
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_CACHE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_DEVICE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_LOCATION");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_COLOR_TEST");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_ADS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_TAPP_SELECTION_COUNT");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "app_background_timestamp");
        // Removing the key makes the next read fall back to
        // Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION.
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVE_LAST_SITE_POSITION_1");

        // empty the last used background timestamp
        Preferences.removePreference(SlitteApp.getAppContext(), "background_picture_timestamp");

        // also delete the background picture
        if (FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png")) == false)
            Log.e(TAG, "BackgroundPicture konnte nicht geloescht werden!");

        // empty the last used splashscreen timestamp
        Preferences.removePreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp");

        // also delete the splashscreen picture
        if(FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png")) == false) {
            // A failed delete is only logged; the reset carries on with the remaining steps.
            Log.e(TAG, "SplashscreenPicture konnte nicht geloescht werden!");
        }

        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS");

        // Facebook manager state is dropped and the session is logged out before the caches are
        // cleared. clearTobitSession follows later.
        NewFacebookManager.getINSTANCE().clearInstance();
        LoginManager.getInstance().getTobitSession().logout();

        // empty the last used splashscreen branding timestamp
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");

        // also delete the splashscreen branding picture
        if (FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png")) == false)
            Log.e(TAG, "SplashscreenPicture konnte nicht geloescht werden!");

        /* Delete Cache */
        AppCacheManager.getINSTANCE().clearInstance();
        // The in-memory singletons are cleared so that nothing loaded from the deleted database
        // stays in use before the restart.
        DBAlbumsManager.getInstance().clearInstance();
        DBGeneralManager.getInstance().clearInstance();
        DBNewsManager.getInstance().clearInstance();
        TabManager.getINSTANCE().clearInstance();
        DBTapp2UacGroupsManager.getInstance().clearInstance();
        DBBeaconManager.getInstance().clearInstance();
        DBBeaconHistoryManager.getInstance().clearInstance();
        DBTapp2UacGroupsManager.getInstance().clearInstance();
        SQLDatabaseNew.getInstance().clearInstance();
        BaseNavigationManager.getINSTANCE().clearINSTANCE();
        ResourceManager.getINSTANCE().clearINSTANCE();
        AdDataHolder.getINSTANCE().clearINSTANCE();
        // ColorManager is cleared through a static call, unlike the instance-based clears above.
        ColorManager.clearInstance();

        // Resets the app's from-background flag as part of returning to a first-start state.
        SlitteApp.setAppFromBackground(false);

        // The session is cleared after the caches. This runs in addition to the session logout
        // called earlier.
        LoginManager.getInstance().clearTobitSession();

        TabManager.getINSTANCE(); // re-create the tab manager instance

        // The settings request is issued before the tabs request. Exceptions from startService are
        // printed, so the reset still completes.
        try {
            // request settings and tabs again
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings));
            SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    @Subscribe
    public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback callback) {
    }

    /**
     * Posted on m_handler three seconds after each build version tap; when it runs, it only zeroes
     * the counter. m_resetTask keeps pointing at it afterwards, and the next tap's removeCallbacks
     * on it has no effect.
     */
    private class ResetClickCount implements Runnable {
        @Override
        public void run() {
            Log.v(TAG, "ResetClickCount");
            m_iBuildVersionClickCount = 0;
        }
    }
}
