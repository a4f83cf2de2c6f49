package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tobit.utilities.logger.Log;
import java.util.ArrayList;

/**
 * The Slitte main activity. This class sets up the fragments and displays the menu.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	/**
	 * Bundle key for the ordinal of m_userMode.
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";

	/**
	 * Static and overwritten by every newly created activity.
	 */
	private static SlitteActivity Instance;

	/**
	 * Compared against both bottom menu item ids and tapp ids.
	 */
	public static int firstTappId;

	private ArrayList<TabGroup> alAllTabs;

	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	public Handler m_handler = null;

	private ProgressBar m_pbSlitteActivity = null;

	public DrawerLayout m_DrawerLayout;
	private ActionBarDrawerToggle m_DrawerToggle;
	private boolean leftMenuShown;
	private boolean withTitleImage;

	private Globals.eUserModes m_userMode = Globals.eUserModes.User;

	public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

	public ActionBarManager m_actionBarManager;

	public ListView tabsListView;
	private LayoutInflater inflater;
	public NLevelAdapter nListViewAdapter = null;
	private boolean processIntentAsync = false;

	private RelativeLayout drawerBackground;

	public enum ACTIVITIES {
		/**
		 * Explicit values, independent of declaration order.
		 */
		Preferences(0), Push(1);

		private int value;

		private ACTIVITIES(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private ImageView m_miPlayStream;

	private ImageView tbOverflow, tbBurgerOpen, tbBurgerClosed, tbSettingsGear;
	/**
	 * Static main-looper handler, recreated in each onCreate.
	 */
	private static Handler UIHandler;

	ChaynsLocationWebView webviewChaynsSite;
	public boolean chaynsSiteViewCreated;
	public View vChaynsSite;

	public RelativeLayout rlMainContent;
	public RelativeLayout rlChaynsContent;
	public RelativeLayout rlMenuContent;

	ImageView centerIcon;
	String externalUrl;
	boolean login;
	private String mainColor;
	private ColorManager.MODE chaynsSiteColorMode;
	private MoreBottomTabs moreBottomTabs;
	private CustomBottomNavigationView customBottomNavigationView;
	private int currentSelectedBottomTabPos;
	private RelativeLayout rlBottomNavigationView;
	private RelativeLayout rlFragmentContainer;
	private View vSnackbarContainer;
	private BottomNavigationView bottomNavigationView;
	private CustomVideoView vvBackground;

	private Animation chaynsSiteViewInAnimation,
			chaynsSiteViewOutAnimation;

	private ImageView appIcon;
	private ViewGroup.MarginLayoutParams appIconParams;

	private ImageView ivToolbarLogo;
	private TextView tvToolbarTitle;
	private ArrayList<Integer> lastTapps;

	private boolean startLoginActivityOpened;

	public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

	/**
	 * Builds the main screen. It clears the web cookies, forces a login when required, and picks
	 * the layout by app flavor. It then wires the toolbar, bottom navigation, drawer, receivers,
	 * background video and site overlay animations, and handles the start intent's extras.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		LoggingManager.getINSTANCE();
        SlitteApp.setAppFromBackground(false);
		super.onCreate(savedInstanceState);
		processIntentAsync = true;
		// This is set before the forced-login check, which obtains the activity through
		// getInstance().
		Instance = this;
		setActivityResultInterface(this);

		// CookieManager.flush() exists only from API 21, so the whole cookie reset is limited to
		// that level.
		if (Build.VERSION.SDK_INT >= 21) {
			String cookieUrl = "https://site.example";
			String cookie = CookieManager.getInstance().getCookie(cookieUrl);
			CookieManager instance = CookieManager.getInstance();
			if (cookie != null) {
				String[] cookies = cookie.split(";");
				for (int c = 0; c < cookies.length; c++) {
					if (cookies[c] != null) {
						// Each cookie is overwritten with an empty value and an expiry date in the
						// past, which makes CookieManager drop it. Only the name before the first
						// "=" is kept, so "a=1; b=2" becomes "a=; Expires=…" and "b=; Expires=…".
						instance.setCookie("https://site.example", cookies[c].split("=")[0].trim() + "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT");
					}
				}
				// flush() writes the expired cookies to persistent storage, so the deletion still
				// holds if the process is killed right after.
				CookieManager.getInstance().flush();
			}
		}

		if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
			Activity activity = getInstance();
			if (SlitteApp.isMyChaynsApp()) {
				Intent intent = new Intent(activity, StartLoginActivity.class);
				intent.putExtra("EXTRA_ACTION_INTENT", new Intent(activity, TobitLoginActivity.class));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				startLoginActivityOpened = true;
				// finish() does not return from onCreate. The rest of the setup below still runs
				// for this instance.
				finish();
			}
			else {
				LoginManager.getInstance().login(activity, false);
			}
		}

		if (SlitteApp.isMyChaynsApp()) {
			setContentView(R.layout.activity_main_chayns);

			ConstraintLayout.LayoutParams statusBarLayoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.statusBarOverlay).getLayoutParams();

			// A height of 0 or less keeps the overlay height from the layout XML.
			if (SlitteApp.getStatusBarHeight() > 0) {
				statusBarLayoutParams.height = SlitteApp.getStatusBarHeight();
			}

			// -1 means the preference was never written. The range is stored only when
			// setAirdentifyRange reports success, so a failed attempt is tried again on the next
			// creation.
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", -1) == -1) {
				AirdentifyManager.setAirdentifyRange(100, success -> {
					if (success) {
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_AIRDENTIFY", 100);
					}
				});
			}

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		else {
			setContentView(R.layout.activity_main_normal);

			setContainerBackground();
		}

		if (savedInstanceState != null) {
			// The user mode is restored by ordinal. A missing key yields 0, which is the first
			// constant. Reordering eUserModes changes what restored state means.
			int state = savedInstanceState.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
			m_userMode = Globals.eUserModes.values()[state];
		}
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);
		m_handler = new Handler(SlitteActivity.this.getMainLooper());
		this.alAllTabs = TabManager.getINSTANCE().getTabGroups();
		SlitteApp.clearFirstStartTapps();
		// m_actionBarManager is created only in NORMAL mode with one of the two title layouts. Any
		// other mode leaves it null, and only the setLogo call below checks for that.
		switch (m_navigationManager.getNavigationMode()) {
			case NORMAL:
				switch (m_navigationManager.getLayoutMode()) {
					case TITLE_IMAGE:
						this.withTitleImage = true;
						TabManager.getINSTANCE().setWithTitleImage(true);
						m_actionBarManager = new ActionBarManager(this, true, true);
						break;
					case WITHOUT_TITLE_IMAGE:
						this.withTitleImage = false;
						TabManager.getINSTANCE().setWithTitleImage(false);
						m_actionBarManager = new ActionBarManager(this, false, true);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		lastTapps = new ArrayList<Integer>();

		Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);

		appIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);

		// On Android 17 or lower or when the user is not logged in: setAppIconSize(false)
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !LoginManager.getInstance().isLoggedIn()) {
			setAppIconSize(false);
		}

		// Tapping the app icon, the logo or the title goes to the home tapp.
		View.OnClickListener clickListener = (View v) -> gotoHome();
		ivToolbarLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);
		tvToolbarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);

		appIcon.setOnClickListener(clickListener);
		ivToolbarLogo.setOnClickListener(clickListener);
		tvToolbarTitle.setOnClickListener(clickListener);

		appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

		if (SlitteApp.isChaynsApp()) {
			appIcon.setVisibility(View.GONE);
			ivToolbarLogo.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= 21) {
				toolbar.setElevation(3.f);
			}

			// startService can throw IllegalStateException while the app is in the background on
			// API 26 and above. The catch keeps that from aborting onCreate.
			if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getWebToken() != null) {
				Intent msg = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
				msg.putExtra("GET_MYCHAYNS_PUSH", 1);
				try {
					SlitteApp.getAppContext().startService(msg);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		m_miPlayStream = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
		m_miPlayStream.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAudioStream();
			}
		});

		tbBurgerOpen = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
		tbBurgerClosed = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);

		String headerBarFrontColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();
		// Color.parseColor throws on an unparseable string. The catch then leaves the icons
		// untinted.
		if (headerBarFrontColor != null && !TextUtils.isEmpty(headerBarFrontColor)) {
			try {
				tbBurgerOpen.setColorFilter(Color.parseColor(headerBarFrontColor));
				tbBurgerClosed.setColorFilter(Color.parseColor(headerBarFrontColor));
				m_miPlayStream.setColorFilter(Color.parseColor(headerBarFrontColor));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		tbSettingsGear = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbSettingsGear);
		tbSettingsGear.setAlpha(0.75f);
		tbSettingsGear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startInternalActivity(ACTIVITIES.Preferences);
			}
		});

		tbBurgerOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_actionBarManager.openMenu();
				m_DrawerLayout.openDrawer(Gravity.RIGHT);
				tbBurgerOpen.setVisibility(View.GONE);
				final Animation popOut = AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out);
				tbBurgerClosed.startAnimation(popOut);
				tbBurgerClosed.setVisibility(View.VISIBLE);
			}
		});

		tbBurgerClosed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a site overlay present, the close icon dismisses the overlay and leaves the
				// drawer and burger icons as they are.
				if (vChaynsSite != null && rlChaynsContent != null) {
					startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
				}
				else {
					m_actionBarManager.closeMenu();
					m_DrawerLayout.closeDrawer(Gravity.RIGHT);
					final Animation popOut = AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out);
					tbBurgerOpen.startAnimation(popOut);
					tbBurgerOpen.setVisibility(View.VISIBLE);
					tbBurgerClosed.setVisibility(View.GONE);
				}
			}
		});

		tbOverflow = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbOverflow);
		tbOverflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(SlitteActivity.this, v);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override public boolean onMenuItemClick(MenuItem item) {
						m_navigationManager.createShortcut();
						return true;
					}
				});

				popup.inflate(R.menu.menu_overflow);
				popup.show();
			}
		});

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		m_navigationManager.init(this, R.id.rlFragmentContainer, this);

		if (this.m_actionBarManager != null) {
			this.m_actionBarManager.setLogo(getSupportActionBar());
		}

		String locationName = SettingsManager.getINSTANCE().getLocationName();
		if (!TextUtils.isEmpty(locationName)) {
			tvToolbarTitle.setText(locationName);
		}

		vSnackbarContainer = findViewById(R.id.vSnackbarContainer);
		m_pbSlitteActivity = ((ProgressBar) findViewById(R.id.pbSlitteActivity));
		m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
		// A Facebook-connect value of 0 logs out and 2 starts a login. Any other value leaves the
		// login state as it is.
		if (SettingsManager.getINSTANCE().getFacebookConnect() == 0) {
			LoginManager.getInstance().logout(false);
		}
		else if (SettingsManager.getINSTANCE().getFacebookConnect() == 2) {
			LoginManager.getInstance().login(SlitteActivity.this, true);
		}

		this.m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		this.rlBottomNavigationView = (RelativeLayout) findViewById(R.id.rlBottomNavigationView);
		this.rlFragmentContainer = (RelativeLayout) findViewById(R.id.rlFragmentContainer);

		ColorManager.MODE themeMode = SettingsManager.getINSTANCE().getThemeMode();

		// When the test preference is present, it overrides the theme mode from the settings in
		// both directions.
		if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
				themeMode = ColorManager.MODE.DARK;
			}
			else {
				themeMode = ColorManager.MODE.LIGHT;
			}
		}

		setBottomNavigationBarColor();

		if (Build.VERSION.SDK_INT >= 21) {
			this.bottomNavigationView.setElevation(3f);
		}

		this.bottomNavigationView.setOnNavigationItemReselectedListener(menuItem -> {

			Log.v("flow", "onNavigationItemReselected -> " + menuItem.getTitle());

			if (Build.VERSION.SDK_INT >= 23) {
				if (SlitteApp.isChaynsApp()) {
					getWindow().setStatusBarColor(SlitteApp.getChaynsAppStatusbarColor());
				}
				else {
					getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
				}

				if (!SlitteApp.isMyChaynsApp() &&
						(ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE)) {
					findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
				else {
					findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}

			MenuItem currentTapp = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());
			int index = currentSelectedBottomTabPos;

			// In chayns apps, item id 4 is the more-tabs entry. Reselecting it toggles the
			// more-tabs view instead of opening a tapp.
			if (menuItem.getItemId() == 4 && SlitteApp.isChaynsApp()) { // tabs
				if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
					hideMoreTabsView();
				}
				else {
					showMoreTabsView();
				}
			}
			else {
				hideMoreTabsView();
				Tab tapp = null;
				int tappId = 0;

				if (menuItem.getTitleCondensed() != null) {
					// titleCondensed holds the tapp id as a decimal string. Integer.parseInt
					// throws NumberFormatException on anything else.
					tappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
					tapp = TabManager.getINSTANCE().getTapp(tappId);
				}

				// While the site overlay is visible in the MyChayns app, reselecting the first
				// tapp closes it with the out animation. Any other tapp is opened and the overlay
				// flag is cleared.
				if (SlitteApp.isMyChaynsApp() && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
					if (menuItem.getItemId() == firstTappId) {
						((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
						Log.v("flow", "chaynsSiteViewOutAnimation");

						startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
					}
					else {
						if (tapp != null) {
							onSelectTabEvent(new OnSelectTapEvent(tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
						}

						chaynsSiteViewCreated = false;
					}
				}
				else if (tapp != null) {
					// If the current tapp has an item in the bottom menu, reselection reloads it.
					// Otherwise the reselected tapp is opened.
					if (currentTapp != null) {
						forceReloadTapp();
					}
					else {
						onSelectTabEvent(new OnSelectTapEvent(tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
					}
				}
			}
		});

		// BottomNavigationView marks an item as selected only when this listener returns true.
		// Tapp items return false and get their check state set by hand below. Only the more-tabs
		// entry (id 4) returns true.
		this.bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

			int index = getMenuItemPosition(menuItem);
			MenuItem currentTapp = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());

			// In MyChayns the custom highlight follows every item except more-tabs. The stored
			// position may be -1 when getMenuItemPosition finds no position.
			if (SlitteApp.isMyChaynsApp() && menuItem.getItemId() != 4) {
				clearBottomViewSelection();

				if (index > -1) {
					setBottomViewSelectedItem(index, SlitteApp.getDefaultColorSchemeColor());
				}

				currentSelectedBottomTabPos = index;
			}

			if (SlitteApp.isChaynsApp()) {
				if (menuItem.getItemId() == 4) { // tabs
					if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
						hideMoreTabsView();
					}
					else {
						showMoreTabsView();
					}

					return true;
				}
				else if (menuItem.getItemId() == firstTappId) {
					if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
						if (vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
							hideMoreTabsView();
							return true;
						}
					}
				}
			}

			chaynsSiteViewCreated = false;

			hideMoreTabsView();

			bottomNavigationView.getSelectedItemId();
			bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

			Tab tapp = null;
			int tappId = 0;

			if (menuItem.getTitleCondensed() != null) {
				tappId = Integer.parseInt(menuItem.getTitleCondensed().toString());
				tapp = TabManager.getINSTANCE().getTapp(tappId);
			}

			setStatusBarColor();
			checkChaynsSiteView(tappId, menuItem.getItemId());

			// For item 5 the check mark follows leftMenuShown. When the menu is not shown, the
			// check returns to the current tapp's item, so the highlight does not move.
			if (menuItem.getItemId() == 5) {
				if( m_DrawerLayout.isDrawerOpen(Gravity.RIGHT) ) {
					if (vChaynsSite != null && rlChaynsContent != null) {
						startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
					}
				}

				if (leftMenuShown) {
					menuItem.setChecked(true);
				}
				else {
					menuItem.setChecked(false);
					if(currentTapp != null){
						currentTapp.setChecked(true);
					}
				}
			}
			else if (tapp != null) {
				// The first tapp is opened with the FIRSTTAPP event type rather than TAPPID.
				if (tappId == SlitteActivity.firstTappId) {
					onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
					menuItem.setChecked(true);
				}
				else {
					// In chayns apps with no site overlay, all items are unchecked before the tapp
					// is opened.
					if (SlitteApp.isChaynsApp() && vChaynsSite == null) {
						for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
							bottomNavigationView.getMenu().getItem(i).setChecked(false);
						}
					}

					onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
				}

				// An open web dialog gets true only when it belongs to the tapp just selected, and
				// false for any other tapp.
				if (WebDialog.getInstance().isWebDialogIsShown()) {
					if (WebDialog.getInstance().getCurrentTappId() != tappId) {
						WebDialog.getInstance().hideShowWebDialog(false);
					}
					else {
						WebDialog.getInstance().hideShowWebDialog(true);
					}
				}
			}

			return false;
		});

		this.m_DrawerLayout.setScrimColor(Color.TRANSPARENT);

		this.m_DrawerToggle = new ActionBarDrawerToggle(this, this.m_DrawerLayout, R.string.location_name, R.string.location_name) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (!SlitteApp.isChaynsApp()) {
					tbBurgerOpen.setVisibility(View.VISIBLE);
					tbBurgerClosed.setVisibility(View.GONE);
				}
				m_actionBarManager.closeMenu();

				Fragment currentFragment = m_navigationManager.getCurrentFragment();
				if (currentFragment instanceof ActionBarManager.FreakyScrolling) {
					((ActionBarManager.FreakyScrolling) currentFragment).setMenuOpened(false);
				}

				invalidateOptionsMenu();

				TabManager.getINSTANCE().setMenuOpened(false);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (nListViewAdapter != null) {
					nListViewAdapter.notifyDataSetChanged();
				}

				m_actionBarManager.openMenu();
				if (!SlitteApp.isChaynsApp()) {
					tbBurgerOpen.setVisibility(View.GONE);
					tbBurgerClosed.setVisibility(View.VISIBLE);
				}
				invalidateOptionsMenu();

				Fragment currentFragment = m_navigationManager.getCurrentFragment();
				if (currentFragment instanceof ActionBarManager.FreakyScrolling) {
					((ActionBarManager.FreakyScrolling) currentFragment).setMenuOpened(true);
				}

				TabManager.getINSTANCE().setMenuOpened(true);

				// Opening the drawer tears the chayns site overlay down at once, without the out
				// animation, in the same order as the animated close.
				if (vChaynsSite != null && rlChaynsContent != null) {
					webviewChaynsSite.destroy();
					webviewChaynsSite = null;

					rlChaynsContent.removeView(vChaynsSite);

					vChaynsSite = null;

					centerIcon.setImageDrawable(null);
					externalUrl = null;
				}
			}
		};

		// The toolbar's own burger icons stand in for the toggle's indicator. The toggle is kept
		// only as the drawer listener.
		this.m_DrawerToggle.setDrawerIndicatorEnabled(false);
		this.m_DrawerLayout.addDrawerListener(m_DrawerToggle);
		toolbar.setNavigationOnClickListener((View v) -> m_DrawerLayout.openDrawer(GravityCompat.END));

		// BroadcastReceiver registieren
		m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
		IntentFilter slitteIntentFilter = new IntentFilter();
		slitteIntentFilter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
		registerReceiver(m_slitteBroadcastReceiver, slitteIntentFilter);

		m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
		registerReceiver(m_networkChangeBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		versionCheck();
		HockeyAppManager.checkForUpdates(this);

		// Only Admin mode needs extra setup. User is the default.
		if (this.m_userMode != Globals.eUserModes.User) {
			switch (this.m_userMode) {
				case Admin:
					toggleAdminMode(true);
					break;
				default:
					break;
			}
		}

		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false)) {
			handleAudioStream();
		}

		drawerBackground = (RelativeLayout) findViewById(R.id.drawer_background);

		if (SlitteApp.isChaynsApp()) {
			// In chayns apps the drawer cannot be swiped open. The site overlay's out animation
			// unlocks it, and its in animation locks it again.
			m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		tabsListView = (ListView) findViewById(R.id.tabs_listview);
		inflater = LayoutInflater.from(this);

		loadTabs();
		setBottomNavigationItems();

		updateFooter();

		tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));

		// The sub-tapp check runs off the UI thread.
		TaskExecutor.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				SubTappManager.getINSTANCE().checkSubTapps(true);
			}
		});

		BeaconHandler.getInstance().start(this);

		onUpdateAvailable(null);

		UIHandler = new Handler(Looper.getMainLooper());

		rlMainContent = findViewById(R.id.rlMainContent);
		rlChaynsContent = findViewById(R.id.rlChaynsContent);
		rlMenuContent = findViewById(R.id.rlMenuContent);
		rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		if (SlitteApp.isChaynsApp()) {
			vvBackground = findViewById(R.id.vvBackground);

			if (Build.VERSION.SDK_INT >= 26) {
				// On API 26 and above the background video requests no audio focus, so it does not
				// interrupt other audio.
				vvBackground.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
			}

			final String uri = "android.resource://" +
					getPackageName() + "/" + R.raw.start_login_background;
			vvBackground.setVideoURI(Uri.parse(uri));
			vvBackground.start();
			vvBackground.setVisibility(View.VISIBLE);

			findViewById(R.id.vBackgroundOverlay).setVisibility(View.VISIBLE);

			final RelativeLayout rlTempBackground = findViewById(R.id.tempBackground);

			// Looping is switched on once the video is prepared. The temporary background then
			// fades out over 100 ms. fillAfter holds it at alpha 0 until it is set GONE at the
			// end.
			vvBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setScreenOnWhilePlaying(false);
					mp.setLooping(true);

					if (rlTempBackground != null && rlTempBackground.getVisibility() != View.GONE) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
						alphaAnimation.setDuration(100);
						alphaAnimation.setFillAfter(true);
						rlTempBackground.startAnimation(alphaAnimation);

						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								rlTempBackground.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});

						alphaAnimation.start();
					}
				}
			});
		}

		if (SlitteApp.isMyChaynsApp()) {
			getSupportActionBar().hide();
			if (Build.VERSION.SDK_INT >= 23) {
				getWindow().setStatusBarColor(SlitteApp.getChaynsAppStatusbarColor());
			}
		}

		chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up);
		chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());

		chaynsSiteViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_down);
		chaynsSiteViewOutAnimation.setInterpolator(new DecelerateInterpolator());

		chaynsSiteViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());

				// The teardown is posted to rlChaynsContent, so it runs after this animation
				// callback has returned, not inside it.
				rlChaynsContent.post(() -> runOnUiThread(() -> {
					// The WebView is destroyed before its view is removed. The fields are then
					// nulled so that every "vChaynsSite != null" check treats the overlay as
					// closed.
					if (vChaynsSite != null && rlChaynsContent != null) {

						// Remove Resources
						webviewChaynsSite.destroy();
						webviewChaynsSite = null;

						rlChaynsContent.removeView(vChaynsSite);

						vChaynsSite = null;

						centerIcon.setImageDrawable(null);
						externalUrl = null;

						if (m_DrawerLayout != null) {
							m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						}

						startBleServer(false, null, scanBleCallback);

						if (customBottomNavigationView != null) {
							customBottomNavigationView.refreshSelection();
						}
					}

					customBottomNavigationView.setViewBackgroundColor(Color.TRANSPARENT);

					// The first tapp maps to selection index 0. Any other tapp is selected by its
					// id.
					if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId) {
						customBottomNavigationView.selectTapp(TabManager.getINSTANCE().getCurrentTappId());
					}
					else {
						customBottomNavigationView.setSelectionIndex(0);
					}

					if (Build.VERSION.SDK_INT >= 23) {
						getWindow().setStatusBarColor(SlitteApp.getChaynsAppStatusbarColor());

						findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					}

				}));

				if (m_navigationManager != null ) {
					Fragment fragment = m_navigationManager.getCurrentFragment();

					if (fragment != null && fragment instanceof NewURLFragment) {
						NewURLFragment urlFragment = (NewURLFragment) fragment;

						if (urlFragment.getWebView() != null) {
							urlFragment.getWebView().onResume();
						}
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While the overlay scales in, the URL fragment's WebView is paused. The out
				// animation resumes it.
				if (m_navigationManager != null ) {
					Fragment fragment = m_navigationManager.getCurrentFragment();

					if (fragment != null && fragment instanceof NewURLFragment) {
						NewURLFragment urlFragment = (NewURLFragment) fragment;

						if (urlFragment.getWebView() != null) {
							urlFragment.getWebView().onPause();
						}
					}
				}

				// The center icon is hidden 10000 ms after the in animation starts, whether or not
				// the overlay is still shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						runOnUiThread(() -> {
							centerIcon.setVisibility(View.GONE);
						});
					}
				}, 10000);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				rlChaynsContent.post(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (m_DrawerLayout != null) {
									m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
								}

								if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
										}
									});

									if (customBottomNavigationView != null) {
										customBottomNavigationView.clearSelection();
										customBottomNavigationView.setViewBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
									}

									if (SlitteApp.isMyChaynsApp()) {
										((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).setBackgroundColor(getResources().getColor(R.color.bnv_inactive_bgcolor));
										clearBottomViewSelection();
									}

									if (Build.VERSION.SDK_INT >= 23) {
										// The status bar takes the site's background color. LIGHT
										// and PURE site modes use dark status bar icons.
										int backgroundColor = getTappBackground(chaynsSiteColorMode, mainColor);
										getWindow().setStatusBarColor(backgroundColor);
									}

									if (chaynsSiteColorMode == ColorManager.MODE.LIGHT || chaynsSiteColorMode == ColorManager.MODE.PURE) {
										findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
									}
									else {
										findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
									}
								}
							}
						});
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// When the intent carries a "chaynsSite" bundle, the first tapp is selected before the
		// site overlay is created on top of it.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("chaynsSite") != null) {
			Bundle notificationBundle = getIntent().getExtras().getBundle("chaynsSite");

			selectFirstTapp();

			createChaynsSiteView(notificationBundle);
		}

		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);

		// Global layout fires on every layout pass. Comparing heights limits keyboard handling to
		// real size changes, such as the soft keyboard opening or closing.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// -1 matches no real height, so the first layout pass is always handled.
			private int lastHeight = -1;

			@Override
			public void onGlobalLayout() {
				int currentHeight = activityRootView.getHeight();

				if (currentHeight == lastHeight) {
					return;
				}

				lastHeight = currentHeight;

				handleShowHideKeyboard(activityRootView);
			}
		});

		// The reload extra acts only when the current fragment is a NewURLFragment with a WebView.
		// That page is reloaded, resumed and sent "onFocus".
		if (getIntent().getBooleanExtra("INTENT_ACTION_RELOAD_TAPP", false)) {
			int currentTappId = TabManager.getINSTANCE().getCurrentTappId();

			Fragment fragment = m_navigationManager.getCurrentFragment();
			if( fragment instanceof NewURLFragment) {
				ChaynsWebView chaynsWebView = ((NewURLFragment) fragment).getWebView();

				if( chaynsWebView != null ) {
					chaynsWebView.reload();
					chaynsWebView.onResume();
					chaynsWebView.resumeTimers();
					chaynsWebView.getChaynsCalls().tappVisibilityChanged("onFocus");

					setSelectedTabItem(currentTappId);
				}
			}
		}

		if (SlitteApp.isChaynsApp()) {
			setViewTopMargin(this);
		}
	}
}
