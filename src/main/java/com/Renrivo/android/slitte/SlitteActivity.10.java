package com.Renrivo.android.slitte;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.task.SelectTappTask;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;

import de.keyboardsurfer.android.widget.crouton.Style;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    private static final String TAG;


    ChaynsLocationWebView webviewChaynsSite;

    private CustomBottomNavigationView customBottomNavigationView;
    private MoreBottomTabs moreBottomTabs;
    private ArrayList<Tab> bottomTabs;
    private BottomNavigationView bottomNavigationView;
    private MenuItem currentItem;
    private boolean startLoginActivityOpened;
    private int previousTabId;
    private boolean m_tappsChanged;
    private ArrayList<Integer> lastTapps;

    public RelativeLayout rlChaynsContent;
    public View vChaynsSite;
    private Animation chaynsSiteViewOutAnimation;

    private int defaultGroupId;

    public DrawerLayout m_DrawerLayout;
    public ActionBarManager m_actionBarManager;
    public boolean m_activityPaused;
    /**
     * Select event received while paused, or null once one has been handled.
     */
    public OnSelectTapEvent m_outStandingTappSelectEvent;
    public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();


    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent event) {
        TabManager tabManager = TabManager.getINSTANCE();
        previousTabId = tabManager.getCurrentTappId();

        //If isForceLogin is on and user is not logged in. Show login activity
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()
                && !startLoginActivityOpened) {
            Activity activity = getInstance();
            if (SlitteApp.isMyChaynsApp()) {
                Intent i = new Intent(activity, StartLoginActivity.class);
                Intent successIntent = new Intent(activity, TobitLoginActivity.class);
                i.putExtra("EXTRA_ACTION_INTENT", successIntent);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                startLoginActivityOpened = true;
                finish();
            } else {
                LoginManager.getInstance().login(activity, false);
            }
            return;
        }


        // neither a tapp nor a subTapp with this id exists
        if (tabManager.getTapp(event.getTappID()) == null
                && SubTappManager.getINSTANCE().getSubTapp(event.getTappID()) == null) {
            return;
        }
        Log.v(TAG, "onSelectedTabEvent");
        // While paused, only the latest select event is kept, and later ones overwrite it.
        if (m_activityPaused) {
            // postpone showing tapp;
            m_outStandingTappSelectEvent = event;
            return;
        } else {
            m_outStandingTappSelectEvent = null;
        }
        // The menu update is posted to the UI thread, while SelectTappTask starts right away. The
        // task therefore does not wait for the bottom bar.
        runOnUiThread(() -> {
            if (m_actionBarManager != null) {
                m_actionBarManager.resizeActionBar();
            }

            // tapp is null when the id belongs only to a subtapp, so every use below checks for
            // it.
            Tab tapp = tabManager.getTapp(event.getTappID());
            if (bottomNavigationView.getMenu().size() > 0) {
                if (!SlitteApp.isChaynsApp()) {
                    addTabToBottomTabView(tapp);
                } else if (tapp != null) {
                    setSelectedTabItem(tapp.getTappID());
                }
            } else {
                setBottomNavigationItems();
            }
            // The first tapp is shown by vChaynsSite and has no checked bottom item. Any other
            // tapp hides the site.
            if (vChaynsSite!=null && tapp != null && tapp.getTappID() != SlitteActivity.firstTappId) {
                vChaynsSite.setVisibility(View.INVISIBLE);
            }

            if (vChaynsSite!=null && tapp != null && tapp.getTappID() == SlitteActivity.firstTappId) {
                bottomNavigationView.getMenu().setGroupCheckable(0,false,true);
            }

            if (customBottomNavigationView != null) {
                if(tapp != null) {
                    customBottomNavigationView.selectTapp(tapp.getTappID());
                }
            }
            if (SlitteApp.isMyChaynsApp()) {
                MenuItem item = isItemInBottomTabs(tapp);
                // A tapp with no bottom item falls back to highlighting position 4.
                if (item == null) {
                    clearBottomViewSelection();
                    setBottomViewSelectedItem(4, SlitteApp.getDefaultColorSchemeColor());
                }
            }
        });
        new SelectTappTask(this, event).execute();
    }

    /**
     * Menu items identify their tapp by the digits in titleCondensed, not by item id, because
     * replaceLastBottomTab keeps the old id. The scan stops at the first non-numeric title, and
     * the last match wins because there is no break.
     */
    private MenuItem isItemInBottomTabs(Tab tapp) {
        MenuItem retItem = null;
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item != null && item.getTitleCondensed() != null) {
                try {
                    String titleCondensed = item.getTitleCondensed().toString();
                    if (TextUtils.isDigitsOnly(titleCondensed)) {
                        int id = Integer.parseInt(titleCondensed);
                        if (id == tapp.getTappID()) {
                            retItem = item;
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return retItem;
    }

    @SuppressWarnings("SameParameterValue")
    private boolean isBottomTab(int tappID) {
        // bottomTabs must be non-null here.
        for (Tab tab : bottomTabs) {
            if (tab.getTappID() == tappID) {
                return true;
            }
        }
        return false;
    }


    private void addTabToBottomTabView(Tab tapp) {

        if (tapp == null) {
            return;
        }
        if (tapp.getLayoutOptions() == null) {
            return;
        }
        // Exclusive tapps and tapps without layout options never get a bottom item.
        if (tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            return;
        }

        // A tapp that already has an item is only checked, never added twice.
        MenuItem menuItem = isItemInBottomTabs(tapp);
        if (menuItem != null) {
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            menuItem.setChecked(true);
            return;
        }

        // The default group tapp has no item of its own.
        if (tapp.getTappID() == defaultGroupId) {
            return;
        }

        // With fewer than five items, the last item decides. If it is one of the configured
        // bottomTabs, the tapp is appended. Otherwise the last slot already holds a tapp added
        // here earlier and is reused. For example, four items ending in a configured tab gives a
        // fifth item, and the next new tapp replaces that fifth item. The menu must not be empty
        // and the last title must parse as an int.
        int i = bottomNavigationView.getMenu().size();
        if (i < 5) {
            MenuItem item = bottomNavigationView.getMenu().getItem(i - 1);
            int id = Integer.parseInt(item.getTitleCondensed().toString());
            boolean found = false;
            if (bottomTabs != null) {
                if (bottomTabs.size() > 0) {
                    for (Tab tab : bottomTabs) {
                        if (id == tab.getTappID()) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if (found) {
                //Add
                addNewBottomTab(tapp);

            } else {
                //Replace
                if (bottomNavigationView.getMenu().size() - 1 > -1) {
                    replaceLastBottomTab(tapp);
                }
            }
        } else {
            //Replace
            if (bottomNavigationView.getMenu().size() - 1 > -1) {
                replaceLastBottomTab(tapp);
            }

        }

        // The badge and label adjustments below are skipped in the MyChayns app.
        if (SlitteApp.isMyChaynsApp()) return;

        // Both the add and replace paths leave the affected tapp in the last slot, so that is the
        // view decorated here.
        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView
                .getChildAt(0)).getChildAt(bottomNavigationView.getMenu().size() - 1);
        if (itemView != null) {
            com.Renrivo.android.chayns.api.models.View viewData = null;
            Integer suffixType = null;
            if (tapp.getSuffix() != null) {
                viewData = tapp.getSuffix().getText();
                suffixType = tapp.getSuffix().getType();
            }


            // A badge is shown only for suffix type 1 with a non-empty value, and any other case
            // removes it. An existing rlBadge is reused so the badge is not inflated twice.
            if (viewData != null && !TextUtils.isEmpty(viewData.getValue()) && suffixType == 1) {
                View badgeLayout = itemView.findViewById(R.id.rlBadge);
                if (badgeLayout == null) {
                    badgeLayout = LayoutInflater.from(this).inflate(R.layout.badge_layout, itemView, false);
                    itemView.addView(badgeLayout);
                }
                TextView badge = (TextView) badgeLayout.findViewById(R.id.badge);
                badge.setText(viewData.getValue());
                badge.setVisibility(View.VISIBLE);
            } else {
                View badgeLayout = itemView.findViewById(R.id.rlBadge);
                itemView.removeView(badgeLayout);
            }
            TextView textView = (TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Labels get 20 px horizontal padding and are cut with an ellipsis at the end.
            textView.setPadding(20, 0, 20, 0);
            textView.requestLayout();

            textView = (TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(20, 0, 20, 0);
            textView.requestLayout();
        }
        bottomNavigationView.invalidate();
    }

    private void addNewBottomTab(Tab tapp) {
        Bitmap bitmap = iconAsBitmap(tapp.getIcon(), false);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The order equals the current size, so the item goes to the end, which is the position
        // the badge code in addTabToBottomTabView reads back.
        bottomNavigationView.getMenu().add(Menu.NONE, tapp.getTappID(),
                bottomNavigationView.getMenu().size(), tapp.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem item = bottomNavigationView.getMenu().findItem(tapp.getTappID());

        // titleCondensed holds the subtapp id when there is one, and that is the id the menu
        // lookups compare against.
        if (tapp.getSubTapp() != null) {
            item.setTitleCondensed(String.valueOf(tapp.getSubTapp().getTappID()));
        } else {
            item.setTitleCondensed(String.valueOf(tapp.getTappID()));
        }
        item.setChecked(true);
    }

    /**
     * Only the icon, title and titleCondensed change, so the MenuItem id keeps the tapp id it was
     * created with. The icon prefers Base64 data, then a valid URL, then the bitmap from
     * iconAsBitmap.
     */
    private void replaceLastBottomTab(Tab tapp) {
        MenuItem item = bottomNavigationView.getMenu().getItem(bottomNavigationView.getMenu().size() - 1);
        Bitmap bitmap = iconAsBitmap(tapp.getIcon(), false);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        String iconUrl = tapp.getIconUrl();
        String iconBase64 = tapp.getIconBase64();
        if (isBase64(iconBase64)) {
            setBottomMenuItemBase64(iconBase64, bottomNavigationView.getMenu().size() - 1);
        } else if (URLUtil.isValidUrl(iconUrl)) {
            setBottomMenuItemUrl(iconUrl, bottomNavigationView.getMenu().size() - 1);
        } else {
            item.setIcon(drawable);
            resetBottomMenuItemIcon(bottomNavigationView.getMenu().size() - 1);

        }
        item.setTitle(tapp.getText());
        if (tapp.getSubTapp() != null) {
            item.setTitleCondensed(String.valueOf(tapp.getSubTapp().getTappID()));
        } else {
            item.setTitleCondensed(String.valueOf(tapp.getTappID()));
        }
        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
        item.setChecked(true);
        bottomNavigationView.invalidate();

    }

    public void setSelectedTabPosition(final int selectedTabPosition) {
        currentItem = bottomNavigationView.getMenu().getItem(selectedTabPosition);


        if (currentItem != null) {
            Runnable runnable = () -> {
                // The group is checkable and exclusive, so checking this item unchecks the others.
                // Posting to the UI thread lets callers use this method from any thread.
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                currentItem.setChecked(true);
            };
            runOnUiThread(runnable);
        } else {
            Runnable runnable = () -> {
                bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
            };
            runOnUiThread(runnable);
        }

    }


    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static int firstTappId;

    public void setSelectedTabItem(final int tappID) {

        Menu menu = bottomNavigationView.getMenu();

        // With the site view present, the first tapp leaves no bottom item checked.
        if(vChaynsSite!=null && tappID == firstTappId){
            menu.setGroupCheckable(0, false, true);
            return;
        }

        currentItem = null;
        int foundItem = -1;

        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);


            if (item != null && item.getTitleCondensed() != null) {
                try {
                    String titleCondensed = item.getTitleCondensed().toString();
                    if (TextUtils.isDigitsOnly(titleCondensed)) {
                        int id = Integer.parseInt(titleCondensed);
                        // The default group id selects the first numeric item. Unlike
                        // isItemInBottomTabs, non-numeric titles are skipped rather than ending
                        // the scan, and the first match wins.
                        if (id == tappID || tappID == defaultGroupId) {
                            currentItem = item;
                            foundItem = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (foundItem > -1) {
            setSelectedTabPosition(foundItem);
        }
    }

    @Subscribe
    public void onInstaLoginDone(OnInstaLoggedInEvent event) {
        AuthLoginResponse loginResponse = new AuthLoginResponse(AuthProvidersLoginCall.AUTH_PROVIDER.Instagram.getValue(), null);
        // The Instagram access code from the event is sent as the authorization code.
        loginResponse.setAuthorizationCode(event.getAccessCode());
        loginResponse.setRedirectURI("https://login.example/loginRedirect.html");
        LoginManager.getInstance().login(loginResponse);
    }

    @Subscribe()
    public void onShowWebDialog(final OnShowWebDialogEvent event) {
        // Bottom items stay disabled for as long as a web dialog is showing.
        bottomNavigationView.getMenu().setGroupEnabled(0, !event.isShowing());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customBottomNavigationView!=null) {
                    customBottomNavigationView.enableDisableTabs(!event.isShowing());
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        Log.v(TAG, "onBackPressed");

        if (WebDialog.getInstance().isWebDialogIsShown()) {
            EventBus.getInstance().post(new OnBackPressedEvent());
        } else if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else if (vChaynsSite != null && rlChaynsContent != null && vChaynsSite.isShown()) {
            // The site webview uses up its own history first. Only then is the site animated out
            // and the current tapp reselected.
            if (!(webviewChaynsSite.tryGoBack())) {
                startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
                TabManager tabManager = TabManager.getINSTANCE();
                onSelectTabEvent(new OnSelectTapEvent(tabManager.getCurrentTappId(), null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }

        } else if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            Runnable runnable = () -> getInstance().m_DrawerLayout.closeDrawers();
            SlitteActivity.runOnUI(runnable);
        } else {
            if (!m_navigationManager.onBackPressed()) {
                int tappCount = lastTapps.size();
                // A history holding a single 0 counts as empty, so back exits instead of
                // reselecting tapp 0.
                if (tappCount == 1) {
                    if (lastTapps.get(0) == 0) {
                        tappCount = 0;
                    }
                }

                if (tappCount > 1) {
                    try {
                        // The previous entry is read before the last is removed, and selecting it
                        // again goes through the normal select path. Any exception here is
                        // swallowed, so back then does nothing.
                        Integer previousItem = lastTapps.get(lastTapps.size() - 2);
                        lastTapps.remove(lastTapps.size() - 1);
                        // The first tapp is displayed through vChaynsSite, which other selections
                        // hide, so it has to be made visible again.
                        if(previousItem == firstTappId && vChaynsSite!=null) {
                            vChaynsSite.setVisibility(View.VISIBLE);
                        }
                        onSelectTabEvent(new OnSelectTapEvent(previousItem, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                    } catch (Exception ignored) {
                    }

                } else {
                    exit();
                }
            }

            if (SlitteApp.isMyChaynsApp() && customBottomNavigationView!=null && vChaynsSite!=null && vChaynsSite.getVisibility()== View.VISIBLE) {
                customBottomNavigationView.clearSelection();
            }
        }
    }

    private void exit() {
        Log.v(TAG, "exit");
        EventBus.getInstance().post(new OnStopDataTransferEvent());
        // The task is moved to the back instead of finishing the activity. A playing audio stream
        // is stopped explicitly through the service.
        moveTaskToBack(true);
        SlitteApp.setAppFromBackground(true);
        if (SlitteApp.isPlayStream()) {
            Intent intentStop = new Intent(this, AudioStreamService.class);
            intentStop.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            intentStop.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
            startService(intentStop);
        }
    }

    @Subscribe
    public void onCheckedInEvent(OnCheckedInEvent event) {
        // The timestamp is stored and the success crouton shown before the server check-in has
        // run.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());
        Runnable showCroutonRunnable = new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
            }
        };
        runOnUiThread(showCroutonRunnable);


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This network call runs off the UI thread. Status 8 with a message shows a
                // dialog, and account data reloads whatever the result.
                SlitteDataConnector slitteDataConnector = new SlitteDataConnector();
                final ResponseStatus result = slitteDataConnector.checkInUser();
                if (result != null && result.getStatusCode() == 8
                        && result.getStatusMessage() != null && !TextUtils.isEmpty(result.getStatusMessage())) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
                        }
                    };
                    runOnUiThread(runnable);
                }
                AccountManager.getInstance().loadAccountData();
            }
        };
        TaskExecutor.executeAsynchronous(runnable);
    }


    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event) {
        Log.v(TAG, "onShowNotification");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }
        });

    }


    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event) {
        // A subtapp change is handled as a full tabs change.
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent onTabsChangedEvent) {
        Log.v(TAG, "onTabsChangedEvent");
        // While paused, the event is dropped, and only m_tappsChanged records that tabs changed.
        if (m_activityPaused) {
            m_tappsChanged = true;
            return;
        }
        new TabsChangedTask(this, onTabsChangedEvent).execute();
    }
}
