package com.Renrivo.android.slitte;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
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
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tobit.utilities.logger.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding the drawer and bottom-tab navigation, the chayns site web view and bindings to
 * two BLE server services. It also takes its own activity results and tapp scroll events through
 * the interfaces it implements.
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
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
	private static String BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN";
	private static String BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT";
	public static final String BUNDLE_FORCE_SELECT_LOCATION = "BUNDLE_FORCE_SELECT_LOCATION";

	private static SlitteActivity Instance;
	private static Handler UIHandler;

	private ArrayList<String> m_Permissions;

	// BroadcastReceivers
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;

	// Handler
	public Handler m_handler = null;
	private ValueCallback<Uri> m_uploadMessage = null;
	public ValueCallback<Uri[]> mFilePathCallback = null;
	private Uri m_uploadImageUri = null;
	private int m_takeASelfieEventFired = 0;
	private ProgressBar m_pbSlitteActivity = null;

	// UI Controls
	private ImageView m_miPlayStream;
	private boolean m_permissionLocationDialogShowing;

	// Flag variable
	private boolean m_tappsChanged = false;
	public boolean m_activityPaused = false;
	private boolean mUpdateClosed = false;
	private boolean mNoInternetConnectionClosed = false;

	// UserMode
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
	private int defaultGroupId;
	private String _colorMode;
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
	Animation anim_2;
	public boolean isAnimating;

	private List<NLevelItem> tabItems;
	private View footer;

	/**
	 * Static, so this value is shared by every instance of the activity and survives its
	 * recreation within the process.
	 */
	public static int firstTappId;

	ChaynsLocationWebView webviewChaynsSite;
	ProgressBar pbChaynsWebview;
	ImageView centerIcon;
	Bitmap centerIconDrawable;

	String externalUrl;
	GeolocationPermissions.Callback geoLocationCallback;
	String geoLocationString;
	boolean login;
	boolean noPushNotification;
	String siteId;
	public OnSelectTapEvent m_outStandingTappSelectEvent;

	/**
	 * Weak references let fragments be collected while still listed, so an entry's get() can
	 * return null and must be checked before use.
	 */
	private List<WeakReference<NewURLFragment>> fragList = new ArrayList<>();
	int animTopMargin = 0;
	int animLeftMargin = 0;

	// Connection to the autostart BLE server service; publishes the server once bound
	ServiceConnection mBleServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			SlitteActivity activity = SlitteActivity.this;
			// Android calls this only when the service's process is lost, not on unbind. The
			// binding stays in place, and onServiceConnected may run again later.
			activity.mBounded = false;
			activity.bleServerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SlitteActivity activity = SlitteActivity.this;
			activity.mBounded = true;
			// The cast assumes the binder is AutostartBleServerService's local binder in this
			// process. Any other binder throws ClassCastException here.
			activity.bleServerService = ((AutostartBleServerService.LocalBinder) binder).getServerInstance();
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
			BleServerService service = SlitteActivity.this.mBluetoothLeService;
			SlitteActivity activity = SlitteActivity.this;
			// The callback is read when the connection arrives. A callback assigned after that
			// point is never handed to the service.
			if (!service.initialize(activity, activity.bleServerCallback)) {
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

}
