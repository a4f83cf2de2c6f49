package com.Renrivo.android.slitte;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Property;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.CustomVideoView;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.task.SelectTappTask;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;
import com.tobit.utilities.logger.LogData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import de.keyboardsurfer.android.widget.crouton.Style;
import hotchemi.android.rate.AppRate;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import kotlin.Triple;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Activity holding the drawer and bottom-tab navigation, the chayns site web view and bindings to
 * two BLE server services. It also takes its own activity results and tapp scroll events through
 * the interfaces it implements.
 * <p/>
 * The Slitte main activity. This class sets up the fragments and displays the menu.
 * <p/>
 * Main activity. It hosts navigation and web views and routes activity results to web views, login
 * providers, payment and BLE services by request code.
 * <p/>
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
public class SlitteActivity extends BaseFragmentActivity
		implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
		OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo,
		IChaynsWebView.AdContainerListener {
	/**
	 * The canonical name gives the fully qualified class name as the log tag.
	 */
	private static final String TAG = SlitteActivity.class.getCanonicalName();

	/**
	 * Both prefixes end in an open query parameter, so a package name appended directly completes
	 * the link, e.g. GOOGLE_PLAY + "com.example.app".
	 */
	private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";
	private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";


	public static final String INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP";
	public static final String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
	public static final String INTENT_ACTION_DYNAMICLINK_PROTOCOL = "INTENT_ACTION_DYNAMICLINK_PROTOCOL";
	/**
	 * Each key's value equals its own name, which keeps the keys unique while the names are.
	 * Bundle key for the ordinal of m_userMode.
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
	private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
	private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
	public static final String BUNDLE_FORCE_SELECT_LOCATION = "BUNDLE_FORCE_SELECT_LOCATION";

	/**
	 * Static and overwritten by every newly created activity.
	 */
	private static SlitteActivity Instance;
	/**
	 * Static main-looper handler, recreated in each onCreate.
	 */
	private static Handler UIHandler;

	private ArrayList<String> m_Permissions;

	// BroadcastReceivers
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;

	// Handler
	/**
	 * The Handler for {@link Runnable Runnables}.
	 */
	public Handler m_handler = null;
	private ValueCallback<Uri> m_uploadMessage = null;
	public ValueCallback<Uri[]> mFilePathCallback = null;
	private Uri m_uploadImageUri = null;
	/**
	 * This Variable is used to detect 2 {@link OnTakeASelfie} Events within 5 Seconds
	 */
	private int m_takeASelfieEventFired = 0;
	private ProgressBar m_pbSlitteActivity = null;

	// UI Controls
	/**
	 * The PlayStream MenuItem
	 */
	private ImageView m_miPlayStream;
	private boolean m_permissionLocationDialogShowing;

	// Flag variable
	private boolean m_tappsChanged = false;
	public boolean m_activityPaused = false;
	private boolean mUpdateClosed = false;
	private boolean mNoInternetConnectionClosed = false;

	// UserMode
	/**
	 * The current user mode.
	 */
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;

	// Navigation Manager
	public BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
	public DrawerLayout m_DrawerLayout;
	private ActionBarDrawerToggle m_DrawerToggle;
	public RelativeLayout rlMenuContent;
	public ListView tabsListView;
	public ActionBarManager m_actionBarManager;
	public RelativeLayout rlChaynsContent;
	private RelativeLayout rlFragmentContainer;

	public RelativeLayout rlMainContent;
	private CustomBottomNavigationView customBottomNavigationView;
	public NLevelAdapter nListViewAdapter = null;

	private BottomNavigationView bottomNavigationView;

	public boolean chaynsSiteViewCreated;
	public View vChaynsSite;
	private ImageView tbBurgerOpen;
	private ImageView tbBurgerClosed;
	private ImageView tbOverflow;
	private ImageView tbSettingsGear;
	/**
	 * Set by both keyboard handlers; the closed branch in each acts only while this is true.
	 */
	private boolean isKeyboardOpened = false;
	private boolean processIntentAsync = false;
	private LayoutInflater inflater;

	private SwipeRefreshLayout mySwipeRefreshLayout;

	AutostartBleServerService bleServerService;
	boolean mBounded;
	private boolean bleServiceBounded;
	private BleServerService mBluetoothLeService;

	public BluetoothGattCharacteristic bleCharacteristic;
	public int bleConnectionStatus;
	public BluetoothDevice bleDevice;
	public com.Renrivo.android.chayns.calls.data.Callback<Object> connectWifiBleCallback;
	public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;
	public com.Renrivo.android.chayns.calls.data.Callback<Object> scanWifiCallback;

	private ImageView screenshot;
	private ImageView appIcon;
	private ImageView shadowBackground;
	private boolean topReached;
	private int appIconMargin;
	private int appIconBottomMargin;
	private ViewGroup.MarginLayoutParams appIconParams;

	private TextView tvToolbarTitle;

	private RelativeLayout rlBottomNavigationView;
	private MoreBottomTabs moreBottomTabs;

	private ArrayList<Tab> currentBottomTabs;
	private ArrayList<Tab> bottomTabs;
	private ArrayList<Integer> lastTapps;

	private ArrayList<TabGroup> alAllTabs;
	private MenuItem currentItem;
	private boolean leftMenuShown;

	private int previousTabId;
	private int currentSelectedBottomTabPos;

	private boolean withTitleImage;

	private String mainColor;

	private Bundle lastBundle;

	private ImageView ivToolbarLogo;

	private RelativeLayout drawerBackground;

	private boolean startLoginActivityOpened;
	private int defaultGroupId = 0;
	private String siteColorModeCode;
	/**
	 * Request codes route results back to this activity, so the two values must stay distinct from
	 * each other.
	 */
	public static final int INPUT_FILE_REQUEST_CODE = 16;
	public static final int INTENT_BLUETOOTH_ACTIVATED = 15;
	private String mCameraPhotoPath;

	private CustomVideoView vvBackground;
	public com.Renrivo.android.chayns.calls.data.Callback<Object> bleServerCallback;

	private ColorManager.MODE chaynsSiteColorMode;

	private View vSnackbarContainer;
	private Animation chaynsSiteViewInAnimation;

	private Animation chaynsSiteViewOutAnimation;
	private Animation lastSiteAnimation;
	Animation zoomInAnimation;
	public boolean isAnimating;

	private List<NLevelItem> tabItems;
	private View footer;

	/**
	 * Static, so this value is shared by every instance of the activity and survives its
	 * recreation within the process.
	 * Compared against both bottom menu item ids and tapp ids.
	 */
	public static int firstTappId;

	ChaynsLocationWebView webviewChaynsSite;
	ProgressBar pbChaynsWebview;
	ImageView centerIcon;
	Bitmap centerIconBitmap;

	String externalUrl;
	GeolocationPermissions.Callback geoLocationCallback;
	String geoLocationOrigin;
	boolean login;
	boolean noPushNotification;
	String siteId;
	/**
	 * Select event received while paused, or null once one has been handled.
	 */
	public OnSelectTapEvent m_outStandingTappSelectEvent;

	/**
	 * Weak references let fragments be collected while still listed, so an entry's get() can
	 * return null and must be checked before use.
	 */
	private List<WeakReference<NewURLFragment>> fragList = new ArrayList<>();
	/**
	 * Written by the touch listener on ACTION_DOWN and read when the next selection circle is
	 * placed.
	 */
	int animTopMargin = 0;
	int animLeftMargin = 0;

	// Connection to the autostart BLE server service; publishes the server once bound
	ServiceConnection mBleServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service's process is lost, not on unbind. The
			// binding stays in place, and onServiceConnected may run again later.
			SlitteActivity.this.mBounded = false;
			SlitteActivity.this.bleServerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SlitteActivity.this.mBounded = true;
			// The cast assumes the binder is AutostartBleServerService's local binder in this
			// process. Any other binder throws ClassCastException here.
			SlitteActivity.this.bleServerService = ((AutostartBleServerService.LocalBinder) binder).getServerInstance();
			// This runs on every connection, so after the system rebinds a lost service, the
			// server is published again.
			SlitteActivity.this.bleServerService.publishServer();
		}
	};

	// Connection to the BLE server service; initializes it with the server callback once bound
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SlitteActivity.this.bleServiceBounded = true;
			// Same cast rule as the autostart connection: the binder must be BleServerService's
			// local binder.
			SlitteActivity.this.mBluetoothLeService = ((BleServerService.LocalBinder) binder).getService();
			// The callback is read when the connection arrives. A callback assigned after that
			// point is never handed to the service.
			if (!SlitteActivity.this.mBluetoothLeService.initialize(SlitteActivity.this, SlitteActivity.this.bleServerCallback)) {
				// A failed initialization only logs. The service reference and bleServiceBounded
				// stay set, so they do not show whether Bluetooth is usable.
				Log.w("BleScanService", "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			SlitteActivity.this.mBluetoothLeService = null;
			SlitteActivity.this.bleServiceBounded = false;
		}
	};

	public RelativeLayout getRlMainContent() {
		return rlMainContent;
	}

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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.bottomNavigationView.setElevation(3f);
		}

		this.bottomNavigationView.setOnNavigationItemReselectedListener(menuItem -> {

			Log.v("flow", "onNavigationItemReselected -> " + menuItem.getTitle());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

					if (customBottomNavigationView != null) {
						customBottomNavigationView.setViewBackgroundColor(Color.TRANSPARENT);

						// The first tapp maps to selection index 0. Any other tapp is selected by its
						// id.
						if (TabManager.getINSTANCE().getCurrentTappId() != firstTappId) {
							customBottomNavigationView.selectTapp(TabManager.getINSTANCE().getCurrentTappId());
						}
						else {
							customBottomNavigationView.setSelectionIndex(0);
						}
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    /**
     * Starts the animation unless the same Animation object is still running. A null view or
     * animation is ignored.
     */
    private void startSiteAnimation(View view, Animation animation)
    {
        if(view != null && animation != null) {
            if(lastSiteAnimation == null || lastSiteAnimation.hasEnded() || lastSiteAnimation != animation) {
                lastSiteAnimation = animation;
                view.startAnimation(lastSiteAnimation);
            }
        }
    }

    /**
     * getValue gives 0 for Preferences and 1 for Push.
     * Explicit values, independent of declaration order.
     */
    public enum ACTIVITIES {
        Preferences(0), // device preferences
        Push(1); //push preferences


        private int value;

        ACTIVITIES(int p) {
            value = p;
        }

        public int getValue() {
            return value;
        }
    }

    private void handleShowHideKeyboard(View content) {
        Log.v(TAG, "handleShowHideKeyboard");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The keyboard counts as open when the content is more than 100 px shorter than the
        // display. Example: 2000 px display with 1850 px content gives 150, so open.
        if (metrics.heightPixels - content.getHeight() > 100) {
            isKeyboardOpened = true;

            if(rlBottomNavigationView!=null){
                rlBottomNavigationView.setVisibility(View.GONE);
                // Assumes rlFragmentContainer exists whenever rlBottomNavigationView does.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlFragmentContainer.getLayoutParams();
                lp.bottomMargin=0;
                rlFragmentContainer.setLayoutParams(lp);
            }
            if(rlChaynsContent != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                lp.bottomMargin = 0;
                rlChaynsContent.setLayoutParams(lp);
            }
        } else {

            // Margins are restored only on the open-to-closed transition, so layout passes with
            // the keyboard closed leave them alone.
            if (isKeyboardOpened) {
                isKeyboardOpened = false;

                if(rlBottomNavigationView!=null){
                    rlBottomNavigationView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlFragmentContainer.getLayoutParams();
                    lp.bottomMargin=(int) getResources().getDimension(R.dimen.bottom_navigation_height);
                    rlFragmentContainer.setLayoutParams(lp);
                }
                if(rlChaynsContent != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlChaynsContent.getLayoutParams();
                    lp.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_navigation_height);
                    rlChaynsContent.setLayoutParams(lp);
                }

            }
        }
    }



    private static void setViewTopMargin(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content).getRootView();
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request,
     * and 1 when the image already fits. Example: 4000x3000 asked for 1000x750 gives halves
     * 2000x1500; 2000>1000 and 1500>750 make it 2, then 2000/2 is not above 1000, so 2 is returned
     * (decode 2000x1500).
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                   && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }


        return inSampleSize;
    }

    /**
     * Two-pass decode: the first pass reads only the bounds into options, and the second decodes
     * pixels with the computed sample size.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the result is null; this call only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Otto subscriber; it rebuilds the background only when the update marks a background change.
     */
    @Subscribe
    public void onAppBackgroundUpdate(final OnAppBackgroundUpdate update) {

        if (update.isBgChange()) {
            setContainerBackground();
        }
    }

    /**
     * Does nothing in the MyChayns app. View work is posted with runOnUiThread, while settings and
     * the image file are read on the calling thread.
     */
    private void setContainerBackground()
    {

        if(!SlitteApp.isMyChaynsApp())
        {
            int color = 0;
            float opacity = 1.0f;
            LocationSettings locSettings = SettingsManager.getINSTANCE().getLocationSettings();
            // background of the container
            final ImageView ivContainerBg = (ImageView) findViewById(R.id.ivContainerBg);
            // tapp overlay
            final View vContainerOverlay = findViewById(R.id.vContainerOverlay);

            if (locSettings != null) {
                if (locSettings.getDesign() != null) {
                    if (locSettings.getDesign().getBackgroundColor() != null) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse.
                        color = Color.parseColor(locSettings.getDesign().getBackgroundColor());
                    }
                    // Opacity is read even when no background color is set, so the overlay still
                    // uses it.
                    opacity = locSettings.getDesign().getCanvasOpacity();
                }
            }

            // 0 means "no color set", so a parsed fully transparent black also falls through to
            // the background image.
            if (color != 0) {
                // Color is set
                final int bgColorValue = color;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivContainerBg.setImageDrawable(null);
                        rlMainContent = findViewById(R.id.rlMainContent);

                        rlMainContent.setBackgroundColor(bgColorValue);
                    }
                });
            } else {
                // Color is not set, look for custom bg
                File appBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"));
                if (appBackground.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(appBackground.getPath(), options);

                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    final Bitmap bitmapBg = decodeSampledBitmap(appBackground.getAbsolutePath(), imageWidth, imageHeight);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapBg);
                            if (ivContainerBg != null) {
                                ivContainerBg.setImageDrawable(drawable);
                            }
                        }
                    });
                }
            }
            int overlayColor;
            if (SettingsManager.getINSTANCE().getThemeMode() != ColorManager.MODE.DARK) {
                overlayColor = Color.parseColor("#FFF9F9F9");
            } else {
                overlayColor = ColorManager.getINSTANCE().getToolbar();
                // Overlay color light #FFF9F9F9 Overlay color dark toolbar color
            }
            final float opacityValue = opacity;
            final int overlayColorValue = overlayColor;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int overlayBackgroundColor;
                    // An opacity above -1 scales the overlay's alpha. -1 or lower falls back to
                    // the tapp background color.
                    if (opacityValue > -1) {
                        overlayBackgroundColor = getColorWithAlpha(overlayColorValue, opacityValue);
                    } else {
                        overlayBackgroundColor = ColorManager.getINSTANCE().getTappBackground();
                    }
                    vContainerOverlay.setBackgroundColor(overlayBackgroundColor);
                }
            });
        }
    }

    private void setBottomNavigationBarColor() {
        {
            ColorManager.MODE themeMode = SettingsManager.getINSTANCE().getThemeMode();
            // When the test preference exists it overrides the theme mode either way, not just
            // toward dark.
            if(Preferences.exists(SlitteApp.getAppContext(),"PREF_DARK_MODE_TEST"))
            {
                boolean pref = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_DARK_MODE_TEST",false);
                if(pref)
                {
                    themeMode = ColorManager.MODE.DARK;
                }
                else themeMode = ColorManager.MODE.LIGHT;
            }

            int selectedTextColor;
            int itemsBackgroundColor;
            // In the MyChayns app both colors are white and the bar background is left untouched.
            if(SlitteApp.isMyChaynsApp())
            {
                itemsBackgroundColor=Color.parseColor("#ffffff");
                selectedTextColor=Color.parseColor("#ffffff");
            }
            else if (themeMode != ColorManager.MODE.DARK) {
                bottomNavigationView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
                itemsBackgroundColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
                if (SlitteApp.isHighTextContrastEnabled()) {
                    selectedTextColor = Color.parseColor("#000000");
                } else {
                    selectedTextColor = Color.parseColor("#aaaaaa");
                }
            } else {
                bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                // Requires rlBottomNavigationView to have a background drawable; it is made fully
                // transparent in dark mode.
                rlBottomNavigationView.getBackground().setAlpha(0);

                itemsBackgroundColor = ColorManager.getINSTANCE().getBodyText();
                if (SlitteApp.isHighTextContrastEnabled()) {
                    selectedTextColor = Color.parseColor("#ffffff");
                } else {
                    selectedTextColor = Color.parseColor("#818181");
                }
            }

            // ColorStateList uses the first state set that matches, so checked must come before
            // enabled. Otherwise a checked, enabled item would match the enabled entry and never
            // get the first color. Each colors entry pairs with the states entry at the same
            // index.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked}, // selected
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_checked},// unselected
                    new int[]{-android.R.attr.state_enabled},// disabled
            };

            // Only checked items get itemsBackgroundColor, whatever its name says; every other
            // state uses selectedTextColor.
            final int[] colors = new int[]{
                    itemsBackgroundColor, selectedTextColor, selectedTextColor, selectedTextColor
            };

            final ColorStateList csl = new ColorStateList(states, colors);
            bottomNavigationView.setItemIconTintList(csl);
            bottomNavigationView.setItemTextColor(csl);
        }
    }

    /**
     * Reloads only when the current fragment is a NewURLFragment with a web view; otherwise does
     * nothing.
     */
    public void forceReloadTapp() {
        Fragment fragment = m_navigationManager.getCurrentFragment();
        if (fragment != null && fragment instanceof NewURLFragment) {
            NewURLFragment chaynsFrag = (NewURLFragment) fragment;
            if (chaynsFrag.getWebView() != null) {
                chaynsFrag.getWebView().checkReload();
            }
        }
    }

    /**
     * Scales the color's existing alpha and does not replace it. Example: #FFF9F9F9 with ratio 0.5
     * gives alpha round(255*0.5)=128, RGB unchanged.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public void setStatusBarColor() {
        // The light-status-bar flag needs API 23 (M), so below that nothing here runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!SlitteApp.isChaynsApp()) {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
            } else {
                getWindow().setStatusBarColor(SlitteApp.getChaynsAppStatusbarColor());
            }

            ColorManager.MODE themeMode = ColorManager.getINSTANCE().getMode();
            View decorView = findViewById(android.R.id.content);

            // setSystemUiVisibility replaces all flags, so the LAYOUT_STABLE branch also clears
            // the light-status-bar flag.
            if(!SlitteApp.isMyChaynsApp() && (themeMode == ColorManager.MODE.LIGHT || themeMode == ColorManager.MODE.PURE))
            {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else
            {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

        }
    }

    /**
     * Does nothing unless both the site view and its container exist. Reselecting the first tapp
     * while the site is visible plays the out-animation. Switching to it shows the site with its
     * own status bar colors. Any other tapp hides the site and restores the theme status bar.
     */
    public void checkChaynsSiteView(int currentTappId, int oldTappId) {
        if(vChaynsSite != null && rlChaynsContent != null) {
            if (currentTappId == firstTappId)
            {
                if (oldTappId == firstTappId && vChaynsSite.getVisibility() == View.VISIBLE)
                {
                    startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
                    customBottomNavigationView.setSelectionIndex(0);
                }
                else
                {
                    vChaynsSite.setVisibility(View.VISIBLE);
                    getWindow().setStatusBarColor(getTappBackground(chaynsSiteColorMode,mainColor));
                    if(chaynsSiteColorMode == ColorManager.MODE.LIGHT || chaynsSiteColorMode == ColorManager.MODE.PURE )
                    {
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    else
                    {
                        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }

                }

            } else {
                vChaynsSite.setVisibility(View.INVISIBLE);
                customBottomNavigationView.setSelectionIndex(0);
                setStatusBarColor();
            }
        }
    }

    /**
     * True when both views exist, whether or not the site is visible.
     */
    public boolean isChaynsSiteView() {
        return (vChaynsSite != null && rlChaynsContent != null);
    }
    public boolean isChaynsSiteViewVisible() {
        return vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE;
    }

    public String getChaynsSiteViewColor() {
        return mainColor;
    }

    public void setStartLoginActivityOpened(boolean startLoginActivityOpened) {
        this.startLoginActivityOpened = startLoginActivityOpened;
    }


    /**
     * Ignored while the activity is not in the foreground. Shares isKeyboardOpened with
     * handleShowHideKeyboard, so either path can restore the margins after the other opened them.
     */
    @Subscribe
    public void onKeyboardShown(OnShowKeyboardEvent event) {

        if (event != null) {
            if (SlitteApp.isActivityInForground()) {
                if (event.isShowing()) {
                    isKeyboardOpened = true;
                    if(rlBottomNavigationView != null) {
                        rlBottomNavigationView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                        // The margin takes the value carried by the event, not 0 as in
                        // handleShowHideKeyboard.
                        lp.bottomMargin = event.getValue();
                        rlFragmentContainer.setLayoutParams(lp);
                    }
                    if(rlChaynsContent!=null)
                    {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                        lp.bottomMargin = event.getValue();
                        rlChaynsContent.setLayoutParams(lp);
                    }
                } else {
                    if (isKeyboardOpened) {
                        isKeyboardOpened = false;
                        if(rlBottomNavigationView != null) {
                            rlBottomNavigationView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlFragmentContainer.getLayoutParams();
                            lp.bottomMargin =(int) getResources().getDimension(R.dimen.bottom_navigation_height);
                            rlFragmentContainer.setLayoutParams(lp);
                        }
                        if(rlChaynsContent!=null)
                        {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlChaynsContent.getLayoutParams();
                            lp.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_navigation_height);
                            rlChaynsContent.setLayoutParams(lp);
                        }

                    }
                }
            }

        }
    }

    public void hideShowMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            hideMoreTabsView();
        } else {
            showMoreTabsView();
        }
    }

    /**
     * Creates the tabs view at most once. An exception is printed and swallowed, leaving
     * moreBottomTabs null so a later call tries again.
     */
    private void createMoreTabsView() {
        try
        {
            ArrayList<Tab> moreTapps = SlitteApp.getMyChaynsMoreViewTapps();

            if(moreBottomTabs == null)
            {
                if (rlMainContent == null) {
                    rlMainContent = findViewById(R.id.rlMainContent);
                }

                moreBottomTabs = new MoreBottomTabs(this, rlMainContent, moreTapps);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first tab with this id, or null. bottomTabs must be non-null.
     */
    private Tab getChaynsIdTapp(){
        for(Tab tab : bottomTabs){
            if(tab.getTappID() == -2){
                return tab;
            }
        }

        return null;
    }

    public void showMoreTabsView() {
        if (moreBottomTabs != null) {
            if(moreBottomTabs.getVisibility() != View.VISIBLE){
                moreBottomTabs.show();
            }
        } else {
            createMoreTabsView();
        }
    }

    /**
     * After hiding, the bottom bar reselects the current tapp, except while the site view is
     * visible.
     */
    public void hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs.getVisibility() == View.VISIBLE) {
            moreBottomTabs.hide();
            if(customBottomNavigationView == null){
                return;
            }
            if(isChaynsSiteViewVisible()){
                return;
            }
            int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
            customBottomNavigationView.selectTapp(currentTappId);
        }
    }
    /**
     * Chooses the target by the enum constant, not by getValue().
     */
    public void startInternalActivity(ACTIVITIES activity) {

        Class cls = null;

        switch (activity) {
            case Push:
                cls = NewPushPreferenceActivity.class;
                break;
            case Preferences:
                cls = SlittePreferenceActivity.class;
                break;
            default:
                break;
        }

        startActivity(new Intent(SlitteActivity.this, cls));

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    public ActionBarManager getActionBarManager() {
        return m_actionBarManager;
    }

    /**
     * No-op without a screenshot or while an animation runs. isAnimating is cleared only in
     * onAnimationEnd, so overlapping calls are dropped.
     */
    public void hideWebviewScreenshot() {
        if (screenshot != null) {
            if (!isAnimating) {
                // capture the current content to get its height
                rlMainContent.setDrawingCacheEnabled(true);
                // The content bitmap is captured only for its height. Example: 1800 px of content
                // slides the screenshot to y=-1800 while the shadow fades to 0 over 600 ms.
                Bitmap bmp = Bitmap.createBitmap(rlMainContent.getDrawingCache());
                rlMainContent.setDrawingCacheEnabled(false);

                isAnimating = true;
                ArrayList<Animator> animations = new ArrayList<>();
                Animator y = ObjectAnimator.ofFloat(screenshot, "y", -1 * bmp.getHeight());
                Animator alpha = ObjectAnimator.ofFloat(shadowBackground, "alpha", 0.0f);
                animations.add(y);
                animations.add(alpha);
                // This cast array works only because ofFloat returns ObjectAnimator. Adding any
                // other Animator subtype to the list would make toArray throw ArrayStoreException.
                ObjectAnimator[] objAnim = animations.toArray(new ObjectAnimator[animations.size()]);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objAnim);
                animatorSet.setDuration(600);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        shadowBackground.setVisibility(View.GONE);
                        screenshot.setVisibility(View.GONE);
                        isAnimating = false;
                        for (int i = rlMainContent.getChildCount() - 1; i >= 0; i--) {
                            View v = rlMainContent.getChildAt(i);
                            if (v instanceof ImageView) {
                                rlMainContent.removeView(v);
                            }
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }
    }

    /**
     * Tabs are compared by their Gson JSON, so any serialized field change counts as a difference,
     * including badge text. Each list1 element only needs some JSON-equal element in list2, so
     * order does not matter and duplicates are not counted. Two null lists are equal.
     */
    private boolean checkArrayLists(ArrayList<Tab> list1, ArrayList<Tab> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if ((list1 == null && list2 != null) || (list1 != null && list2 == null)) {
            return false;
        } else if (list1.size() != list2.size()) {
            return false;

        }

        for (Tab tab1 : list1) {
            boolean found = false;

            for (Tab tab2 : list2) {
                if (new Gson().toJson(tab2).equals(new Gson().toJson(tab1))) {
                    found = true;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    public void setBottomNavigationItems() {
        if (SlitteApp.isChaynsApp()) {
            setBottomNavigationItemsV2();
        } else {
            // All view work below must run on the main thread, whatever thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With forced login and no session, the menu stays empty and no tapp is
                    // selected.
                    if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                        bottomNavigationView.getMenu().clear();
                        currentBottomTabs = null;
                        return;
                    }

                    bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();
                    // A full rebuild happens only when there is no cached list or the tabs
                    // changed. Otherwise the existing items only get their badges and checked
                    // state refreshed.
                    if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                        currentBottomTabs = bottomTabs;
                        if (!SlitteApp.isChaynsApp()) {
                            bottomNavigationView.getMenu().clear();
                        }

                        int bottomMenuMaxCount = bottomNavigationView.getMaxItemCount();

                        if (bottomNavigationView.getMenu().size() < bottomMenuMaxCount) {

                            if (SlitteApp.isChaynsApp()) {
                                //show settings gear instead of burger menu
                                tbSettingsGear.setVisibility(View.VISIBLE);
                                tbBurgerOpen.setVisibility(View.GONE);

                                Tab firstTab = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                                if (firstTab != null) {
                                    Bitmap bitmap = iconAsBitmap(firstTab.getIcon(), false);
                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                                    bottomNavigationView.getMenu().add(0, firstTab.getTappID(), 0, firstTab.getText()).setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                    bottomNavigationView.getMenu().getItem(0).setTitleCondensed(String.valueOf(firstTappId));
                                }
                            }

                            if (bottomTabs != null && bottomTabs.size() > 0) {
                                int i = 0;
                                for (Tab tab : bottomTabs) {
                                    if (tab != null) {
                                        // EXCLUSIVE tabs never get a bottom item.
                                        if (tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                            //add to bottom menu
                                            int menuCount = bottomNavigationView.getMenu().size();
                                            if (menuCount < bottomMenuMaxCount) {
                                                // A tapp id already in the menu is not added again
                                                // and does not advance i.
                                                if (bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {
                                                    String tappIcon = "fa-plus";
                                                    if (tab.getIcon() != null) {
                                                        tappIcon = tab.getIcon();
                                                    }

                                                    Bitmap bitmap = iconAsBitmap(tappIcon, false);
                                                    BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                                                    bottomNavigationView.getMenu().add(0, tab.getTappID(), i, tab.getText()).setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                                    MenuItem menuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());

                                                    //for "myCHAYNS" App: skip the remaining setup of the fifth item
                                                    if (SlitteApp.isMyChaynsApp() && i == 4) {
                                                        continue;
                                                    }

                                                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                                    // The child index is i, the count of items actually
                                                    // added, not the position in bottomTabs. It matches
                                                    // because items are added with order i and skipped
                                                    // tabs do not advance i.
                                                    final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                                                    if (itemView != null) {
                                                        TabManager.getINSTANCE().getTapp(tab.getTappID());

                                                        // A badge is shown only for suffix type 1 with
                                                        // non-empty text. The badge layout is inflated once
                                                        // per item and reused through its id. In every other
                                                        // case it is removed.
                                                        if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                            View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                            if (rlBadge == null) {
                                                                rlBadge = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                                itemView.addView(rlBadge);
                                                            }

                                                            TextView tvBadge = rlBadge.findViewById(R.id.badge);
                                                            tvBadge.setText(tab.getSuffix().getText().getValue());
                                                            tvBadge.setVisibility(View.VISIBLE);
                                                        } else {
                                                            View badge = itemView.findViewById(R.id.rlBadge);
                                                            itemView.removeView(badge);
                                                        }

                                                        TextView view = itemView.findViewById(com.google.android.material.R.id.largeLabel);
                                                        view.setEllipsize(TextUtils.TruncateAt.END);
                                                        // Padding is in raw pixels, not dp.
                                                        view.setPadding(20, 0, 20, 0);
                                                        view.requestLayout();

                                                        TextView view2 = itemView.findViewById(com.google.android.material.R.id.smallLabel);
                                                        view2.setEllipsize(TextUtils.TruncateAt.END);
                                                        view2.setPadding(20, 0, 20, 0);
                                                        view2.requestLayout();
                                                    }

                                                    // The tapp id is stored as the condensed title.
                                                    // Later matching parses it with Integer.parseInt, so
                                                    // it must stay a plain number.
                                                    menuItem.setTitleCondensed(String.valueOf(tab.getTappID()));

                                                    //add image
                                                    final int newPos = i;
                                                    final String iconUrl = tab.getIconUrl();
                                                    final String iconBase64 = tab.getIconBase64();

                                                    // Base64 icons take precedence over URLs. Loading is
                                                    // deferred 100 ms on this thread's looper, and
                                                    // newPos is captured because i keeps changing in the
                                                    // loop.
                                                    if (isBase64(iconBase64)) {
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setBottomMenuItemBase64(iconBase64, newPos);
                                                            }
                                                        }, 100);
                                                    } else if (URLUtil.isValidUrl(iconUrl)) {
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setBottomMenuItemUrl(iconUrl, newPos);
                                                            }
                                                        }, 100);
                                                    } else {
                                                        resetBottomMenuItemIcon(newPos);
                                                    }

                                                    i++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            // Reached when the menu already holds the maximum item count. Tabs are
                            // matched to items by the tapp id in the condensed title.
                            if (bottomTabs != null && bottomTabs.size() > 0) {
                                for (Tab tab : bottomTabs) {
                                    for (int x = 0; x < bottomNavigationView.getMenu().size(); x++) {

                                        // just skip the last item if it is "myCHAYNS" App
                                        if (SlitteApp.isMyChaynsApp() && x == 4) {
                                            continue;
                                        }

                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(x);
                                        MenuItem menuItem = bottomNavigationView.getMenu().getItem(x);


                                        if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null && (tab.getTappID() == Integer.parseInt(menuItem.getTitleCondensed().toString()))) {
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) && tab.getSuffix().getType() == 1) {
                                                View rlBadge = itemView.findViewById(R.id.rlBadge);
                                                if (rlBadge == null) {
                                                    rlBadge = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(rlBadge);
                                                }

                                                TextView tvBadge = rlBadge.findViewById(R.id.badge);
                                                tvBadge.setText(tab.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                itemView.removeView(badge);
                                            }

                                            TextView view = itemView.findViewById(com.google.android.material.R.id.largeLabel);
                                            view.setEllipsize(TextUtils.TruncateAt.END);
                                            view.setPadding(20, 0, 20, 0);
                                            view.requestLayout();

                                            TextView view2 = itemView.findViewById(com.google.android.material.R.id.smallLabel);
                                            view2.setEllipsize(TextUtils.TruncateAt.END);
                                            view2.setPadding(20, 0, 20, 0);
                                            view2.requestLayout();
                                        }
                                    }
                                }

                            }
                            // lastTapps must be non-null here. Its last entry is the tapp to mark
                            // as checked.
                            if (lastTapps.size() > 0) {
                                // check the menu item of the most recent tapp
                                int tappId = lastTapps.get(lastTapps.size() - 1);
                                for (int k = 0; k < bottomNavigationView.getMenu().size(); k++) {
                                    MenuItem menuItem = bottomNavigationView.getMenu().getItem(k);
                                    if (menuItem.getTitleCondensed() != null && tappId == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        // Exclusive checkable means checking this item unchecks
                                        // the others in group 0.
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        menuItem.setChecked(true);
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                    Tab tapp = TabManager.getINSTANCE().getTapp(currentTappId);
                    // The current id may belong to a sub tapp rather than a top-level tab.
                    if (tapp == null) {
                        tapp = SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                    }

                    // only set Tapp as selected if it is valid
                    if (currentTappId == -2 || (currentTappId > 0 && tapp != null)) {
                        // tab view [TABBAR] in the bottom
                        if (!SlitteApp.isChaynsApp()) {
                            Tab currentTapp = TabManager.getINSTANCE().getTapp(currentTappId);
                            addTabToBottomTabView(currentTapp);
                        }

                        setSelectedTabItem(currentTappId);
                    }
                }
            });

        }
    }

    /**
     * Only stops and hides the circle views. They stay attached until setBottomViewSelectedItem
     * replaces their container.
     */
    private void clearBottomViewSelection() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            //animated ballon
            View rl = itemView.findViewById(R.id.bnv_menuitem_bg);
            if (rl != null) {
                rl.setAnimation(null);
                rl.setVisibility(View.GONE);
            }
        }
    }

    private void changeTabIconSize(int position) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        final View iconView = menuView.getChildAt(position);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.menu_item_height_normal);
        iconView.requestLayout();

        final View icon = iconView.findViewById(com.google.android.material.R.id.icon);
        ViewGroup.LayoutParams layoutParamsIcon = icon.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 40 dp converted to pixels, so at density 2.0 the icon becomes 80 x 80 px.
        layoutParamsIcon.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        layoutParamsIcon.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
        icon.setLayoutParams(layoutParamsIcon);

        // setBottomViewSelectedItem uses zoomInAnimation without a null check, so this method must
        // have run at least once before it.
        zoomInAnimation = AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.zoom_in);
    }

    private void setBottomViewSelectedItem(int pos, int color) {
        View iconView = null;
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        if (menuView != null) {
            iconView = menuView.getChildAt(pos);
        }

        RelativeLayout rl = null;
        zoomInAnimation.setFillEnabled(true);
        if (iconView != null) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) iconView;
            rl = itemView.findViewById(R.id.bnv_menuitem_rl);
            if (rl != null) {
                // The previous container is removed so each item holds at most one circle.
                itemView.removeView(rl);
            }

            rl = new RelativeLayout(SlitteActivity.this);
            rl.setId(R.id.bnv_menuitem_rl);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float y = event.getY();
                        float x = event.getX();

                        float circle_width = getResources().getDimension(R.dimen.bnv_menuitem_bg_width);
                        circle_width = circle_width / 2;

                        // remember the touch position, clamped around the icon, for the circle animation
                        float menu_item_width = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                        // The touch offset from the icon width is clamped to plus or minus half
                        // the icon width, then shifted by the circle radius. With a 48 px icon
                        // width and 40 px circle, x = 10 gives max(-38, -24) = -24, then +20 = -4.
                        // x = 100 gives 52, clamped to 24, then +20 = 44.
                        animLeftMargin = Math.min(Math.max((int) (x - menu_item_width), (int) (-menu_item_width / 2)), (int) (menu_item_width / 2)) + (int) circle_width;
                        animTopMargin = Math.min(Math.max((int) (y - menu_item_width), (int) (-menu_item_width / 2)), (int) (menu_item_width / 2)) + (int) circle_width;
                    }
                    // Returning false leaves the event unconsumed, so the item's normal click and
                    // selection still happen.
                    return false;
                }
            });
            // A negative z draws the circle container behind the icon and labels.
            rl.setZ(-10);
            itemView.addView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //add circle
            View ball = new View(SlitteActivity.this);
            ball.setId(R.id.bnv_menuitem_bg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width), (int) getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
            // The circle uses the margins from the last ACTION_DOWN seen by any item's listener
            // before this call, not a touch made after it.
            layoutParams.topMargin = animTopMargin;
            layoutParams.leftMargin = animLeftMargin;
            ball.setLayoutParams(layoutParams);
            ball.setBackground(getDrawable(R.drawable.circle_color));
            rl.addView(ball);

            //animated ballon
            ball.startAnimation(zoomInAnimation);
        }

    }

    /**
     * Returns the index in bottomTabs, which includes tabs that never got a menu item. Returns -1
     * for a null item, an empty list or no matching tapp id.
     */
    private int getMenuItemPosition(MenuItem item) {
        if (bottomTabs != null && bottomTabs.size() > 0 && item != null) {
            for (int i = 0; i < bottomTabs.size(); i++) {
                if (bottomTabs.get(i).getTappID() == item.getItemId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setBottomNavigationItemsV2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With forced login and no user logged in, the menu is emptied and the selection
                // updates at the end are skipped.
                if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                    return;
                }

                tbSettingsGear.setVisibility(View.VISIBLE);
                tbBurgerOpen.setVisibility(View.GONE);

                bottomTabs = SlitteApp.getMyChaynsBottomNavcgationTapps(defaultGroupId);
                createMoreTabsView();
                // Rebuild only when there is no current list, it is empty, or checkArrayLists
                // returns false for current and new tabs. Otherwise the menu is left untouched.
                if (currentBottomTabs == null
                        || currentBottomTabs.size() <= 0
                        || !checkArrayLists(currentBottomTabs, bottomTabs)) {

                    // This shares the same list object as bottomTabs rather than copying it.
                    currentBottomTabs = bottomTabs;

                    if (customBottomNavigationView != null) {
                        customBottomNavigationView.clearSelection();
                        rlBottomNavigationView.removeView(customBottomNavigationView);
                    }
                    customBottomNavigationView = new CustomBottomNavigationView(SlitteActivity.this, currentBottomTabs);
                    rlBottomNavigationView.addView(customBottomNavigationView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.bottom_navigation_height)));

                    // A menu with free slots is filled here. A menu that is already full only gets
                    // its badges, labels and checked item refreshed in the else branch.
                    int maxItemCount = bottomNavigationView.getMaxItemCount();
                    if (bottomNavigationView.getMenu().size() < maxItemCount) {

                        if (bottomTabs != null && bottomTabs.size() > 0) {

                            int j = 0;
                            for (Tab tab : bottomTabs) {
                                // j counts only items actually added, so null, EXCLUSIVE or
                                // duplicate tabs do not use up a slot. At most four tapps (j =
                                // 0..3) are added, which leaves index 4 for the "more" item
                                // appended after the loop.
                                if (j > 3) break;
                                // Null tabs and tabs whose view mode is EXCLUSIVE never get a
                                // bottom item.
                                if (tab != null && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE)
                                    if (bottomNavigationView.getMenu().size() < maxItemCount &&
                                            bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {

                                        String iconString;
                                        if (tab.getIcon() != null) iconString = tab.getIcon();
                                        else iconString = "fa-plus";

                                        // the first item is shown without a title
                                        if (j == 0) {
                                            Bitmap bMap = iconAsBitmap(iconString, true);
                                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                                            // The order argument is j, so items appear in the
                                            // order they were added.
                                            bottomNavigationView.getMenu().add(0, tab.getTappID(), j, null).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        } else {
                                            Bitmap bMap = iconAsBitmap(iconString, false);
                                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                                            bottomNavigationView.getMenu().add(0, tab.getTappID(), j, tab.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        }
                                        final MenuItem menuItem = bottomNavigationView.getMenu().findItem(tab.getTappID());
                                        final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        // This assumes the item view at index j belongs to the
                                        // item just added with order j. The view may not exist
                                        // yet, in which case badge and label styling are skipped
                                        // but the condensed title is still set.
                                        final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(j);
                                        if (itemView != null) {

                                            TabManager.getINSTANCE().getTapp(tab.getTappID());
                                            // A badge shows only for suffix type 1 with non-empty
                                            // text; in every other case an existing badge is
                                            // removed. The rlBadge view is reused when present, so
                                            // repeated calls never stack badges.
                                            if (tab.getSuffix() != null && tab.getSuffix().getText() != null &&
                                                    !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) &&
                                                    tab.getSuffix().getType() == 1) {

                                                View badgeView = itemView
                                                        .findViewById(R.id.rlBadge);
                                                if (badgeView == null) {
                                                    badgeView = LayoutInflater.from(SlitteActivity.this)
                                                            .inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badgeView);
                                                }

                                                TextView badge = ((TextView) badgeView
                                                        .findViewById(R.id.badge));
                                                badge.setText(tab.getSuffix().getText().getValue());
                                                badge.setVisibility(View.VISIBLE);

                                            } else {
                                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                            }

                                            // These are the Material library's own label ids. The
                                            // padding is in pixels (20 px each side), and long
                                            // titles end in an ellipsis instead of wrapping.
                                            TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                                            largeText.setEllipsize(TextUtils.TruncateAt.END);
                                            largeText.setPadding(20, 0, 20, 0);
                                            largeText.requestLayout();

                                            TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                                            smallText.setEllipsize(TextUtils.TruncateAt.END);
                                            smallText.setPadding(20, 0, 20, 0);
                                            smallText.requestLayout();

                                        }
                                        // the tapp id is kept in the condensed title to find the tab again
                                        menuItem.setTitleCondensed(String.valueOf(tab.getTappID()));
                                        final String iconUrl = tab.getIconUrl();
                                        final String iconBase64 = tab.getIconBase64();
                                        // A final copy of j for the delayed runnable, because j
                                        // keeps changing. A base64 icon wins over a URL, and with
                                        // neither the default font icon is restored at once.
                                        final int newPos = j;
                                        if (isBase64(iconBase64)) {
                                            // Handler() binds to the current thread's looper, here
                                            // the UI thread, so the custom icon is applied 100 ms
                                            // later on that thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setBottomMenuItemBase64(iconBase64, newPos);
                                                }
                                            }, 100);
                                        } else if (URLUtil.isValidUrl(iconUrl)) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setBottomMenuItemUrl(iconUrl, newPos);
                                                }
                                            }, 100);
                                        } else {
                                            resetBottomMenuItemIcon(j);
                                        }
                                        j++;

                                    }
                            }
                            // Added after the tapps so that it comes last, using the fixed id 4
                            // and order 4.
                            bottomNavigationView.getMenu().add(0, 4, 4, getString(R.string.STR_BOTTOM_NAV_MORE)).setIcon(R.drawable.ic_more_horiz_white_48dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                            // If fewer than four tapps were added, the "more" item sits below
                            // index 4 and getChildAt(4) is null. The resulting exception is caught
                            // so the rest of the update still runs.
                            try {
                                final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(4);
                                itemView.removeView(itemView.findViewById(R.id.rlBadge));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            for (Tab tab : bottomTabs) {

                                for (int j = 0; j < bottomNavigationView.getMenu().size(); j++) {
                                    final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(j);
                                    // index 4 is the "more" item, which never shows a badge
                                    if (j == 4) {
                                        itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        continue;
                                    }

                                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(j);
                                    if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null &&
                                            tab.getTappID() == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        if (tab.getSuffix() != null && tab.getSuffix().getText() != null &&
                                                !TextUtils.isEmpty(tab.getSuffix().getText().getValue()) &&
                                                tab.getSuffix().getType() == 1) {

                                            View badgeView = itemView
                                                    .findViewById(R.id.rlBadge);
                                            if (badgeView == null) {
                                                badgeView = LayoutInflater.from(SlitteActivity.this)
                                                        .inflate(R.layout.badge_layout, itemView, false);
                                                itemView.addView(badgeView);
                                            }

                                            TextView badge = ((TextView) badgeView
                                                    .findViewById(R.id.badge));
                                            badge.setText(tab.getSuffix().getText().getValue());
                                            badge.setVisibility(View.VISIBLE);

                                        } else {
                                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                                        }

                                        TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                                        largeText.setEllipsize(TextUtils.TruncateAt.END);
                                        largeText.setPadding(20, 0, 20, 0);
                                        largeText.requestLayout();

                                        TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                                        smallText.setEllipsize(TextUtils.TruncateAt.END);
                                        smallText.setPadding(20, 0, 20, 0);
                                        smallText.requestLayout();

                                    }
                                }
                            }
                            // Re-checks the item of the most recent tapp in lastTapps. Exclusive
                            // checkable mode on group 0 keeps any other item from staying checked.
                            // With an empty lastTapps nothing is checked here.
                            if (lastTapps.size() > 0) {
                                int lastTapp = lastTapps.get(lastTapps.size() - 1);
                                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                                    if (i != 4 && menuItem.getTitleCondensed() != null && lastTapp == Integer.parseInt(menuItem.getTitleCondensed().toString())) {
                                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                        menuItem.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
                if (TabManager.getINSTANCE().getTapp(currentTappId) == null) {
                    SubTappManager.getINSTANCE().getSubTapp(currentTappId);
                }

                // These run on every call that passes the login check, whether or not the menu was
                // rebuilt.
                changeTabIconSize(0);
                setSelectedTabItem(currentTappId);
                setBottomViewSelectedItem(0, SlitteApp.getDefaultColorSchemeColor());
            }
        });
    }

    /**
     * Accepts only the standard alphabet in complete groups of four with correct "=" padding and
     * no whitespace or line breaks. "abc=" passes and "abc" fails, and null or empty input returns
     * false.
     */
    private static boolean isBase64(String s) {
        if (s != null && !TextUtils.isEmpty(s) && s.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {
            return true;
        }
        return false;
    }

    /**
     * Glide is given the application context, so the load is not bound to this activity's
     * lifecycle. An invalid URL does nothing and leaves the current icon in place.
     */
    private void setBottomMenuItemUrl(String iconUrl, final int position) {
        if (URLUtil.isValidUrl(iconUrl)) {

            Glide.with(SlitteApp.getAppContext())
                    .asBitmap()
                    .load(iconUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            changeBottomMenuItemIcon(position, resource);
                        }
                    });
        }
    }

    /**
     * Bad base64 makes Base64.decode throw, and the exception is caught. Bytes that are not an
     * image make decodeByteArray return null, and that null is passed on as the bitmap.
     */
    private void setBottomMenuItemBase64(String iconBase64, final int position) {
        try {
            byte[] decodedString = Base64.decode(iconBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            changeBottomMenuItemIcon(position, decodedByte);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The default icon, child 0 of the item view, is hidden rather than replaced. An overlay
     * taking its layout params shows the bitmap, is inflated once per item and is reused
     * afterwards. A position with no item view throws, and the exception is caught.
     */
    private void changeBottomMenuItemIcon(final int position, final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup menu = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (menu != null) {
                        BottomNavigationItemView tab = (BottomNavigationItemView) menu.getChildAt(position);

                        ImageView imageView = (ImageView) tab.getChildAt(0);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        imageView.setVisibility(View.GONE);

                        View menuItemView = tab.findViewById(R.id.rlMenuItem);
                        if (menuItemView == null) {
                            menuItemView = LayoutInflater.from(SlitteActivity.this)
                                    .inflate(R.layout.bottom_menuitem_layout, tab, false);
                            menuItemView.setLayoutParams(layoutParams);
                            tab.addView(menuItemView);
                        }
                        menuItemView.setVisibility(View.VISIBLE);

                        ImageView view = menuItemView.findViewById(R.id.menuItemIcon);
                        view.setImageBitmap(bitmap);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * This undoes changeBottomMenuItemIcon: the default icon is shown again and the overlay, if
     * one was inflated, is hidden.
     */
    private void resetBottomMenuItemIcon(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup menu = (ViewGroup) bottomNavigationView.getChildAt(0);
                    if (menu != null) {
                        BottomNavigationItemView tab = (BottomNavigationItemView) menu.getChildAt(position);

                        ImageView imageView = (ImageView) tab.getChildAt(0);
                        imageView.getLayoutParams();
                        imageView.setVisibility(View.VISIBLE);

                        View menuItemView = tab.findViewById(R.id.rlMenuItem);
                        if (menuItemView != null) {
                            menuItemView.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Only tabs contained in bottomTabs are handled. The item is found by tapp id, only the first
     * match is refreshed, and a condensed title that is not numeric is caught so the search goes
     * on.
     */
    public void checkBottomNavTab(Tab tab) {
        if (bottomTabs != null && bottomTabs.contains(tab)) {
            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                try {
                    if (Integer.parseInt(menuItem.getTitleCondensed().toString()) == tab.getTappID()) {
                        final String iconUrl = tab.getIconUrl();
                        final String iconBase64 = tab.getIconBase64();
                        final int newPos = i;
                        if (isBase64(iconBase64)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemBase64(iconBase64, newPos);
                                }
                            }, 100);
                            return;
                        } else if (URLUtil.isValidUrl(iconUrl)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setBottomMenuItemUrl(iconUrl, newPos);
                                }
                            }, 100);
                            return;
                        } else {
                            resetBottomMenuItemIcon(i);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Here id is a tapp id, not a position. In the myChayns app only the custom view is updated;
     * otherwise the font icon is drawn on the UI thread and all badges are refreshed afterwards.
     */
    public void changeBottomMenuItemIcon(int id, final String icon) {

        if (SlitteApp.isMyChaynsApp()) {
            if (customBottomNavigationView != null)
                customBottomNavigationView.setTabIcon(id, icon);
            return;
        }

        // An empty menu has no items to match, so the method returns early.
        if (bottomNavigationView == null || bottomNavigationView.getMenu().size() < 1)
            return;

        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            final MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);
            try {
                if (Integer.parseInt(bottomTabItem.getTitleCondensed().toString()) == id) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bMap = iconAsBitmap(icon, false);
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bMap);
                            bottomTabItem.setIcon(drawable);
                            setBottomTabBadges();
                        }
                    });
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Badge state is read from TabManager by tapp id, so it reflects the current tapp rather than
     * the list the menu was built from.
     */
    public void setBottomTabBadges() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In the myChayns app the custom view is refreshed first, and the standard menu
                // below is processed as well.
                if (SlitteApp.isMyChaynsApp() && customBottomNavigationView != null) {
                    customBottomNavigationView.updateTabs();
                }

                TabManager.getINSTANCE().getTabGroups();

                // the last item is the "more" item
                for (int i = 0; i < bottomNavigationView.getMenu().size() - 1; i++) {
                    BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                    final MenuItem menuItem = bottomNavigationView.getMenu().getItem(i);
                    if (SlitteApp.isMyChaynsApp() && i == 4) continue;
                    if (itemView != null && menuItem != null && menuItem.getTitleCondensed() != null) {
                        Tab bottomTab = TabManager.getINSTANCE().getTapp(Integer.parseInt(menuItem.getTitleCondensed().toString()));

                        if (bottomTab != null && bottomTab.getSuffix() != null && bottomTab.getSuffix().getText() != null &&
                                !TextUtils.isEmpty(bottomTab.getSuffix().getText().getValue()) &&
                                bottomTab.getSuffix().getType() == 1) {

                            View badgeView = itemView
                                    .findViewById(R.id.rlBadge);
                            if (badgeView == null) {
                                badgeView = LayoutInflater.from(SlitteActivity.this)
                                        .inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badgeView);
                            }

                            TextView badge = ((TextView) badgeView
                                    .findViewById(R.id.badge));
                            badge.setText(bottomTab.getSuffix().getText().getValue());
                            badge.setVisibility(View.VISIBLE);

                        } else {
                            itemView.removeView(itemView.findViewById(R.id.rlBadge));
                        }

                        TextView largeText = ((TextView) itemView.findViewById(com.google.android.material.R.id.largeLabel));
                        largeText.setEllipsize(TextUtils.TruncateAt.END);
                        largeText.setPadding(20, 0, 20, 0);
                        largeText.requestLayout();

                        TextView smallText = ((TextView) itemView.findViewById(com.google.android.material.R.id.smallLabel));
                        smallText.setEllipsize(TextUtils.TruncateAt.END);
                        smallText.setPadding(20, 0, 20, 0);
                        smallText.requestLayout();

                    }
                }
            }
        });

    }

    public void setFBPermissions(ArrayList<String> permissions) {
        m_Permissions = permissions;
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof NewURLFragment) {
                if (((NewURLFragment) currentFragment).getWebView() != null) {
                    ((NewURLFragment) currentFragment).getWebView().getChaynsCalls().setFBPermissions(m_Permissions);
                }
            }
        }
    }

    public Bitmap iconAsBitmap(String text, boolean chayns) {
        Bitmap bitmap = null;
        try {
            int iconSizePX = chayns ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_chayns_icon_width)
                    : getResources().getDimensionPixelSize(R.dimen.bottom_navigation_icon_width);
            bitmap = Bitmap.createBitmap(iconSizePX, iconSizePX, Bitmap.Config.ARGB_8888);

            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(text);

            com.Renrivo.android.icons.iconify.IconDrawable icon = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();

                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(),
                            iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);

                    String character = String.valueOf(iconValue.character());

                    if (SlitteApp.isMyChaynsApp()) {
                        paint.setColor(Color.WHITE);
                    } else {
                        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
                        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                            mode = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false) ? ColorManager.MODE.DARK : ColorManager.MODE.LIGHT;
                        }

                        if (mode == ColorManager.MODE.DARK) {
                            if (SlitteApp.isHighTextContrastEnabled()) {
                                paint.setColor(Color.BLACK);
                            } else {
                                paint.setColor(ColorManager.getINSTANCE().getBodyText());
                            }
                        } else {
                            if (SlitteApp.isHighTextContrastEnabled()) {
                                paint.setColor(Color.WHITE);
                            } else {
                                paint.setColor(ColorManager.getINSTANCE().getBodyText());
                            }
                        }
                    }

                    paint.setAntiAlias(true);

                    Rect textBoundsRect = new Rect();
                    paint.setTextSize(getBounds().height());
                    paint.getTextBounds(character, 0, 1, textBoundsRect);

                    float textWidth = paint.measureText(character);
                    int boundsWidth = textBoundsRect.width();

                    float ratio = 0;
                    if (textBoundsRect.right > getBounds().height()) { // shrink the glyph to fit the bounds height
                        ratio = (((float) getBounds().height()) / textBoundsRect.right);
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(character, 0, 1, textBoundsRect);

                        textWidth = paint.measureText(character);
                        boundsWidth = textBoundsRect.width();
                    }

                    Log.v("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", textWidth, boundsWidth, textBoundsRect.right, getBounds().height(), ratio));

                    float yMargin = (getBounds().height() - textBoundsRect.height()) / 2f;
                    float offsetFix = 0;

                    // Little offset fix.
                    offsetFix += textBoundsRect.height() - textBoundsRect.bottom;
                    float yTextPos = yMargin + offsetFix;

                    canvas.drawText(character,
                            getBounds().width() / 2f,
                            yTextPos,
                            paint);
                }
            }.sizeRes(chayns ? R.dimen.bottom_navigation_chayns_icon_width
                    : R.dimen.bottom_navigation_icon_width);
            icon.getCurrent().draw(new Canvas(bitmap));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void gotoHome() {
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        if (!SlitteApp.isChaynsApp()) {
            return;
        }

        if (vChaynsSite != null && rlChaynsContent != null) {
            startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
        }
    }

    private Response onIntercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(chain.request());

            return response.newBuilder()
                    .body(response.body())
                    .build();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return chain.proceed(chain.request());
    }

    public void createChaynsSiteView(final Bundle bundle) {

        if (bundle == null) {
            return;
        }
        m_handler = new Handler(this.getMainLooper());

        if (vChaynsSite != null && StaticMethods.areBundlesEqual(bundle, lastBundle) && !bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION")) {
            return;
        }
        lastBundle = bundle;
        chaynsSiteViewCreated = true;
        m_handler.postDelayed(() -> runOnUiThread(() -> {
            if (vChaynsSite != null && rlChaynsContent != null) {
                rlChaynsContent.removeView(vChaynsSite);
                vChaynsSite = null;
            }

            // Layout Loading
            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            // Layout Loading End

            mySwipeRefreshLayout = (SwipeRefreshLayout) vChaynsSite.findViewById(R.id.swipeContainer);
            mySwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (webviewChaynsSite != null) {
                            webviewChaynsSite.reload();
                        }
                    }
            );

            webviewChaynsSite = new ChaynsLocationWebView(this);
            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mySwipeRefreshLayout.addView(webviewChaynsSite);
            centerIcon = (ImageView) vChaynsSite.findViewById(R.id.centerIcon);
            pbChaynsWebview = (ProgressBar) vChaynsSite.findViewById(R.id.pbChaynsWebview);
            centerIconBitmap = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                    SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), Bitmap.Config.ARGB_8888);
            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
            siteColorModeCode = bundle.getString("INTENT_COLOR_MODE");
            mainColor = bundle.getString("INTENT_MAIN_COLOR");
            siteId = bundle.getString("INTENT_SITEID");
            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
            login = bundle.getBoolean("INTENT_LOGIN");
            String tappAdditionalParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
            final Map<String, String> extraHeaders = new HashMap<String, String>();
            String webToken = LoginManager.getInstance().getWebToken();
            if (webToken != null) {
                extraHeaders.put("Authorization", ("Bearer " + webToken));
            }
            extraHeaders.put("X-mychanys", "" + com.Renrivo.android.helpers.StaticMethods.getVersionCode(SlitteApp.getAppContext()));

            // Send Login Flag
            extraHeaders.put("chayns-login", String.valueOf(login ? 1 : 0));

            webviewChaynsSite.setWebViewClient(new MyWebViewClient());

            webviewChaynsSite.setWebChromeClient(new ChaynsSiteWebChromeClient(this, webviewChaynsSite));

            webviewChaynsSite.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                Uri webpage = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                startActivity(intent);
            });

            mySwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        if (webviewChaynsSite == null)
                            return;
                        try {
                            webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), extraHeaders);
                            webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), extraHeaders, siteId, bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            webviewChaynsSite.reload();
                        }
                    }
            );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.topMargin = SlitteApp.getStatusBarHeight();

            if (vChaynsSite.getParent() != null) {
                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                long activeDuration = chaynsSiteViewOutAnimation.getDuration();
                if (!bundle.getBoolean(BUNDLE_SHOW_ANIMATION_OUT, true)) {
                    chaynsSiteViewOutAnimation.setDuration(0);
                }

                startSiteAnimation(vChaynsSite, chaynsSiteViewOutAnimation);
                chaynsSiteViewOutAnimation.setDuration(activeDuration);
            }
            chaynsSiteColorMode = ColorManager.MODE.LIGHT;
            setBackgroundColor(siteColorModeCode);

            if (externalUrl != null) {
                rlChaynsContent.addView(vChaynsSite, params);
                long activeDuration = chaynsSiteViewInAnimation.getDuration();

                if (!bundle.getBoolean(BUNDLE_SHOW_ANIMATION_IN, true)) {
                    chaynsSiteViewInAnimation.setDuration(0);
                }
                startSiteAnimation(vChaynsSite, chaynsSiteViewInAnimation);

                chaynsSiteViewInAnimation.setDuration(activeDuration);
            }

            MyChaynsPushData data = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
            if (data != null) {
                runOnUiThread(() -> getChaynsViewIcon(data.getIconUrl()));
            }

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(1, TimeUnit.SECONDS)
                    .addInterceptor(this::onIntercept)
                    .build();
            if (externalUrl == null) {
                return;
            }
            client.newCall(new Request.Builder()
                    .url(externalUrl)
                    .cacheControl(new CacheControl.Builder()
                            .maxAge(10, TimeUnit.DAYS)
                            .build())
                    .head()
                    .build()).enqueue(
                    new ChaynsSiteHeadCallback(this, tappAdditionalParam, bundle, extraHeaders));
        }), 0);
    }

    public void handleWebViewOnShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        PermissionManager.checkPermission(this, PermissionManager.PERMISSIONS.PHOTO, granted -> {
            if (!granted) {
                filePathCallback.onReceiveValue(null);
                return;
            }

            PermissionManager.checkPermission(this, PermissionManager.PERMISSIONS.STORAGE, storageGranted -> {
                if (!storageGranted) {
                    filePathCallback.onReceiveValue(null);
                    return;
                }

                startSelectContentActivity(filePathCallback, fileChooserParams);
            });
        });
    }

    public void startSelectContentActivity(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        boolean noAcceptType = false;
        boolean imageAcceptType = false;
        List<String> list = new ArrayList<>(Arrays.asList(fileChooserParams.getAcceptTypes()));
        list.remove("");
        if (list.size() == 0) {
            noAcceptType = true;
        } else {
            for (String type : list) {
                if (type.contains("img/")) {
                    imageAcceptType = true;
                }
                if (type.contains("image/")) {
                    imageAcceptType = true;
                }
                if (type.contains("*/")) {
                    imageAcceptType = true;
                }
                if (imageAcceptType)
                    break;
            }
        }

        boolean takePhoto = noAcceptType || imageAcceptType;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null && takePhoto)
        {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, "Unable to create Image File", new LogData().add("ex", ex));
            }
            if (imageFile != null) {
                mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
            } else {
                takePictureIntent = null;
            }
        } else {
            takePictureIntent = null;
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                fileChooserParams.getAcceptTypes());

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    public static File createImageFile() throws IOException {

        // Timestamp Creation
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        // Directory Select
        File albumStorageDirectory = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES);
        // JPEG Creation
        return File.createTempFile(imageFileName, ".jpg", albumStorageDirectory);
    }

    private void setBackgroundColor(String colorCode) {
        if (colorCode != null) {
            Log.v(TAG, "setBackgroundColor -> " + colorCode);
            switch (colorCode) {
                case "1":
                    // to Dark
                    chaynsSiteColorMode = ColorManager.MODE.DARK;
                    break;
                case "2":
                    // to pure
                    chaynsSiteColorMode = ColorManager.MODE.PURE;
                    break;
                default:
                case "0":
                    // to normal
                    chaynsSiteColorMode = ColorManager.MODE.LIGHT;
            }
        } else {
            Log.v(TAG, "setBackgroundColor -> null");
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }
        if (webviewChaynsSite != null) {
            webviewChaynsSite.setBackgroundColor(getTappBackground(chaynsSiteColorMode, mainColor));
        }

    }

    final void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .load(iconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(SlitteActivity.this.centerIcon);
            }
        });
    }

    private int getTappBackground(ColorManager.MODE tappsColorMode, String mainColor) {
        if (mainColor != null) {
            float baseColorChaynsRatio = 0.00f;
            int baseColor = 0;
            switch (tappsColorMode) {
                case DARK: {
                    baseColorChaynsRatio = 0.10f;
                    baseColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                }
                case LIGHT: {
                    baseColorChaynsRatio = 0.07f;
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                }
                case PURE: {
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                }

            }
            return ColorManager.getINSTANCE().calculateColor(baseColorChaynsRatio, Color.parseColor(mainColor), baseColor);
        } else {
            return -1;
        }
    }

    public static void runOnUI(Runnable action) {
        UIHandler.post(action);
    }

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
        if (!differentSites && fragment instanceof NewURLFragment && lastFragment instanceof NewURLFragment) {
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
            // Setting portrait first means the lock takes effect in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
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


        String[] knownPaths = new String[]{"/selecttapp", "/selectlocation", "/login", "/enforcelogin", "/default"};
        int pathIndex = 0;
        for (; pathIndex < knownPaths.length; pathIndex++) {
            if (path.toLowerCase().startsWith(knownPaths[pathIndex])) {
                break;
            }
        }
        // no known path matched: nothing to do, as for "/default"
        if (pathIndex >= knownPaths.length) {
            return;
        }

        switch (knownPaths[pathIndex]) {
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
            targetUri = (targetUri != null) ? Uri.decode(targetUri) : targetUri;
        }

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
                params.append("&").append(paramString).append("=").append(Uri.encode(value));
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
    public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed event) {
        if ((event == null) || (!SlitteApp.isActivityInForground())) {
            return;
        }

        int resultCode = event.getErrorCode();
        final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 913);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged event) {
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
        if (p_requestCode == INTENT_BLUETOOTH_ACTIVATED) {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (geoLocationCallback != null) {
                    geoLocationCallback.invoke(geoLocationOrigin, true, false);
                }
            } else {
                // The else branch is reached below API 23 or when fine location is granted. Only
                // here is the grant retained (third argument true).
                if (geoLocationCallback != null && webviewChaynsSite != null) {
                    geoLocationCallback.invoke(geoLocationOrigin, true, true);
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


        if (p_requestCode == INPUT_FILE_REQUEST_CODE) {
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
                    results = mCameraPhotoPath != null ? new Uri[]{Uri.parse(mCameraPhotoPath)} : null;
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
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

            // TabManager answers a sub-tapp id with the stored sub-tapp.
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
                MenuItem item = findBottomTabItem(tapp);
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
    private MenuItem findBottomTabItem(Tab tapp) {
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
        MenuItem menuItem = findBottomTabItem(tapp);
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
                        // findBottomTabItem, non-numeric titles are skipped rather than ending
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
        now.minute = 0;
        now.second = 0;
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
        now.minute = 0;
        now.second = 0;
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
            // Applies one value to all four sides; get reads only the bottom padding, so sides set
            // elsewhere are not reflected.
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
        checkReloadAdminModeTapp();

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
                if (currentFragment instanceof NewURLFragment && ((NewURLFragment) currentFragment).getWebView() != null) {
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
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Pattern: no delay, vibrate 150 ms, pause 100 ms, vibrate 150 ms, pause
                        // 100 ms. A repeat index of -1 plays it once.
                        long pattern[] = {0, 150, 100, 150, 100};
                        vibrator.vibrate(pattern, -1);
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
            try (FileOutputStream ostream = new FileOutputStream(file1)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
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
            try (FileOutputStream ostream = new FileOutputStream(file2)) {
                sampledBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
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
                            updateFooter();
                            reloginOnChaynsLocation();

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

                            int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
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
                                    setSelectedTabItem(currentTappId);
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
                updateFooter();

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
                                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY + appPackageName));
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
                                amazonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AMAZON_APPSTORE + appName));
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
        int footerTextColor = ColorManager.getINSTANCE().getMenuGroupArrow();
        // With high text contrast outside the chayns app, footer text is black in light themes and
        // white in dark mode.
        if (!SlitteApp.isChaynsApp() && SlitteApp.isHighTextContrastEnabled()) {
            if (SettingsManager.getINSTANCE().getThemeMode() != ColorManager.MODE.DARK) {
                // use black text color
                footerTextColor = Color.BLACK;
            } else {
                // use white text color
                footerTextColor = Color.WHITE;
            }
        }

        View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams sectionDividerLayout = (RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams();
        vSectionDivider.setLayoutParams(sectionDividerLayout);

        TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(footerTextColor);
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
        tvLogin.setTextColor(footerTextColor);
        tvLogin.setTypeface(FontManager.NORMAL);

        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(v -> {
            Intent prefsIntent = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
            startActivity(prefsIntent);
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
            tvImprint.setTextColor(footerTextColor);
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
            tvPrivacy.setTextColor(footerTextColor);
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

	/**
	 * Refreshes sub-tapps, the cache and the tab groups off the main thread, then rebuilds tabs
	 * and the selection in onPostExecute on the main thread.
	 */
	private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
		private WeakReference<SlitteActivity> activityReference;
		OnTabsChangedEvent _event;

		TabsChangedTask(SlitteActivity context, OnTabsChangedEvent event) {
			activityReference = new WeakReference<>(context);
			_event = event;
		}

		@Override
		protected ArrayList<TabGroup> doInBackground(Void... voids) {

			// Sub-tapps and the cache are checked before the groups are read, so the groups
			// reflect both checks.
			SubTappManager.getINSTANCE().checkSubTapps();
			AppCacheManager.getINSTANCE().checkCache();

			ArrayList<TabGroup> groups = TabManager.getINSTANCE().getTabGroups();
			if (groups == null || groups.size() == 0) {
				return null;
			}
			return groups;
		}

		@Override
		protected void onPostExecute(ArrayList<TabGroup> groups) {

			// A paused activity or an empty result leaves the current tabs untouched;
			// doInBackground already maps an empty list to null.
			if (SlitteActivity.getInstance().m_activityPaused || groups == null || groups.size() == 0)
				return;
			// Read before loadTabs so that a change to the left menu alone reselects the tab that
			// was current before the reload.
			String previousTappName = getInstance().getCurrentTabName();

			SlitteActivity.getInstance().loadTabs();
			getInstance().m_navigationManager.update(groups);

			if (!SlitteApp.isChaynsApp()) {
				SlitteActivity.getInstance().setBottomNavigationItems();
			}

			if (getInstance().bottomNavigationView.getMenu().size() <= 0)
				getInstance().onSelectTabEvent(new OnSelectTapEvent(getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));

			int currentTappId = TabManager.getINSTANCE().getCurrentTappId();
			// Ids of zero or below mean no usable selection and fall back to the first tapp; -2 is
			// the one non-positive id kept as is.
			if (currentTappId <= 0 && currentTappId != -2) {
				getInstance().onSelectTabEvent(new OnSelectTapEvent(getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
			}
			// Admin mode is left when the user is not in UAC group 1.
			if (getInstance().m_userMode == Globals.eUserModes.Admin && !SlitteApp.isInUACGroup(1)) {
				getInstance().toggleUserMode();
			}
			if (_event != null && _event.isOnlyLeftMenuChange()) {
				getInstance().onSelectTabEvent(new OnSelectTapEvent(previousTappName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
			} else {
				// The tab is reselected after 200 ms; a forced drawer then opens 300 ms later,
				// about 500 ms after onPostExecute.
				getInstance().m_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getInstance().hideProgressBar();
						if (!getInstance().m_activityPaused) {
							String currentTappName = getInstance().getCurrentTabName();
							// A tab is selected here only when the activity was started by the
							// splash notification intent; the event's tapp name wins over the
							// current one.
							if (getInstance().getIntent() != null && getInstance().getIntent().getAction() != null && getInstance().getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
								getInstance().onSelectTabEvent(new OnSelectTapEvent(_event != null && _event.getTappName() != null ? _event.getTappName() : currentTappName, null, _event != null && _event.forceCloseDrawer()));
							}
						}

						if (_event != null && _event.forceShowDrawer()) {
							// wait
							getInstance().m_DrawerLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									// open the drawer at the end edge
									getInstance().m_DrawerLayout.openDrawer(GravityCompat.END);
								}
							}, 300L);

						}
					}
				}, 200L);


			}
		}
	}

	public class MyWebViewClient extends WebViewClient {
		boolean isRedirected;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Cleared in onPageStarted and set by any override or by the first finish. The spinner
			// and the view counter are handled at most once per started load with no override in
			// between.
			isRedirected = true;

			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			}
			if (url.startsWith("mailto:")) {
				MailTo mailTo = MailTo.parse(url);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// A missing To or Cc becomes an empty array. A comma list is split as is, e.g.
				// "a@x,b@y" gives two recipients; spaces are not trimmed.
				intent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo() == null ? new String[]{} : mailTo.getTo().split(","));
				intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[]{} : mailTo.getCc().split(","));
				intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
				intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
				view.getContext().startActivity(intent);
				return true;
			}
			// Every URL with this prefix is consumed, even when its authority is not selectTapp.
			if (url.startsWith("chayns-60021-08989")) {

				Uri uri = Uri.parse(url);
				String authority = uri.getAuthority();

				if (authority != null && authority.equalsIgnoreCase("selectTapp")) {
					String query = null;
					String name;

					// query is optional and passed on as null when absent.
					if (uri.getQueryParameter("query") != null) {
						query = uri.getQueryParameter("query");
					}

					// Only the first parameter present is used, in the order InternalName,
					// ShowName, TappID, Position.
					if (uri.getQueryParameter("InternalName") != null) {
						name = uri.getQueryParameter("InternalName");

						SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(name, query, OnSelectTapEvent.TapEventType.NAME));
					} else if (uri.getQueryParameter("ShowName") != null) {
						name = uri.getQueryParameter("ShowName");

						SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(name, query, OnSelectTapEvent.TapEventType.TEXT));
					} else if (uri.getQueryParameter("TappID") != null) {
						name = uri.getQueryParameter("TappID");
						// A TappID that fails to parse stays -1 and, like "0", selects nothing.
						int id = -1;
						try {
							id = Integer.parseInt(name);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						if (id > 0) {
							SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(id, query, OnSelectTapEvent.TapEventType.TAPPID, false));
						}
					} else if (uri.getQueryParameter("Position") != null) {
						name = uri.getQueryParameter("Position");

						SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(name, query, OnSelectTapEvent.TapEventType.POSITION));
					}
				}
				return true;
			}

			// Any other non-http(s) scheme is swallowed so the WebView never tries to load it.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				return true;
			}

			// Returning false lets the WebView load http and https itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isRedirected = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			CookieManager.getInstance().getCookie("https://chayns.net");

			if (isRedirected == false) {
				pbChaynsWebview.setVisibility(View.GONE);
				centerIcon.setVisibility(View.GONE);
				isRedirected = true;
				int viewCount;

				// The count is kept per siteId and defaults to 0; it is saved only when siteId is
				// set.
				viewCount = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
				viewCount++;
				if (siteId != null)
					Preferences.setPreference(SlitteApp.getAppContext(), siteId, viewCount);
			}

			// The refresh indicator is always cleared, whether or not the page counted.
			mySwipeRefreshLayout.setRefreshing(false);
		}


		private String lastVisitedUrl = null;
		public ValueCallback<String> updateHistoryCallback = null;

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// A URL equal to the last one is dropped before super and the callback. Reloads are
			// recorded but never reported to the callback.
			if (lastVisitedUrl != null && lastVisitedUrl.equals(url)) {
				return;
			}

			lastVisitedUrl = url;
			super.doUpdateVisitedHistory(view, url, isReload);

			if (!isReload && updateHistoryCallback != null) {
				updateHistoryCallback.onReceiveValue(url);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
			// a certificate with errors is never accepted, whatever name it claims
			handler.cancel();
		}
	}

	private static class StopAppTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<SlitteActivity> activityReference;

		StopAppTask(SlitteActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Log.v(TAG, "StopAppTask");
			Intent serviceIntent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
			serviceIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");

			ActivityManager am = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			boolean isAppRunning = false;
			boolean processesMissing = false;
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				if (processes == null)
					processesMissing = true;
				else {
					final String packageName = SlitteApp.getAppContext().getPackageName();
					for (ActivityManager.RunningAppProcessInfo process : processes) {
						// The app counts as running only while a process named after the package
						// is in the foreground.
						if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
							isAppRunning = true;
							break;
						}
					}
				}
			}
			// A null ActivityManager also counts as not running.
			if (!isAppRunning) {
				if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
					// without process info the stream is only stopped while it plays
					if (!processesMissing || SlitteApp.isPlayStream()) {
						try {
							SlitteApp.getAppContext().startService(serviceIntent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// The start audio service is stopped whenever the app is not in the foreground,
				// whatever the background play setting.
				SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
			}
			return null;
		}
	}

	private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<SlitteActivity> activityReference;

		WentToBackgroundTask(SlitteActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Log.v(TAG, "WentToBackgroundTask");
			ActivityManager am = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			boolean isInForeground = false;
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				// A null process list is taken as a killed app, and no flags are set.
				if (processes == null) {
					Log.v(TAG, "WentToBackgroundTask - App Killed");
					return null;
				} else {
					final String packageName = SlitteApp.getAppContext().getPackageName();
					for (ActivityManager.RunningAppProcessInfo process : processes) {
						if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
							isInForeground = true;
							break;
						}
					}
					if (isInForeground) {
						Log.v(TAG, "WentToBackgroundTask - App in Foreground");
						return null;
					}
				}
			}

			// Reached when no foreground process was found, or when no ActivityManager was
			// available.
			SlitteApp.setReloadOnForground(true);
			SlitteApp.setShowRateDialog(true);
			SlitteApp.setIsSplashscreenGetSlitteData(false);
			return null;
		}
	}

}
