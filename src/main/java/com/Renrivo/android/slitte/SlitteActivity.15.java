package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tobit.utilities.logger.Log;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
	private static final String TAG = SlitteActivity.class.getSimpleName();

	public static int firstTappId;
	public Handler              m_handler            = null;
	public boolean              m_activityPaused     = false;
	private Globals.eUserModes  m_userMode           = Globals.eUserModes.User;
	String                      siteId;

	public enum ACTIVITIES {
		Preferences(0), Push(1);
		private int value;

		ACTIVITIES(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private BottomNavigationView bottomNavigationView;

	public DrawerLayout m_DrawerLayout;

	private SwipeRefreshLayout mySwipeRefreshLayout;
	ImageView                  centerIcon;
	ProgressBar                pbChaynsWebview;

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
			String m_currentTappName = getInstance().getCurrentTabName();

			SlitteActivity.getInstance().loadTabs();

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
				getInstance().onSelectTabEvent(new OnSelectTapEvent(m_currentTappName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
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
