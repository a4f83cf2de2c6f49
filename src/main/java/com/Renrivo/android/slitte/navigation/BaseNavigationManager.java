package com.Renrivo.android.slitte.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.util.ArrayList;

/**
 * Shows the main screen's tapps one at a time in the activity's fragment container and tells the
 * activity when another tapp is shown. The navigation mode chooses the manager; the app has the
 * NORMAL one, NormalNavigationManager.
 */
public abstract class BaseNavigationManager {

	public enum NavigationMode {
		NORMAL
	}

	/** Whether the action bar stands on a title image. */
	public enum LayoutMode {
		TITLE_IMAGE,
		WITHOUT_TITLE_IMAGE
	}

	/** Told each time another tapp is shown. */
	public interface OnPageChanged {
		void onPageChanged(Fragment fragment, Fragment lastFragment, int tappId, int lastTappId);
	}

	protected BaseNavigationManager.OnPageChanged m_onpageChanged;
	private int m_currentTappId;

	public static BaseNavigationManager getINSTANCE() {
		return NormalNavigationManager.getINSTANCE();
	}

	/**
	 * Forgets the tapps shown so far, for a start after the app's data was reset.
	 */
	public void clearINSTANCE() {
		clearAllFragments();
		m_currentTappId = 0;
	}

	public abstract void init(AppCompatActivity activity, int fragmentContainerID, BaseNavigationManager.OnPageChanged onpageChanged);

	/** Shows the tapp with this id and returns its fragment. */
	protected abstract Fragment setFragmentNew(int tappId);

	/** The fragment kept for the tapp with this id, or null. */
	protected abstract Fragment getFragmentNew(int tappId);

	/** Drops the fragments of tapps that changed or are gone. */
	public abstract void update(ArrayList<TabGroup> tabParentTabs);

	public abstract View getRootView();

	public abstract void clearAllFragments();

	public NavigationMode getNavigationMode() {
		return NavigationMode.NORMAL;
	}

	/** The location's layout mode 0 shows the title image. */
	public LayoutMode getLayoutMode() {
		return SettingsManager.getINSTANCE().getLayoutMode() == 0 ? LayoutMode.TITLE_IMAGE : LayoutMode.WITHOUT_TITLE_IMAGE;
	}

	/**
	 * Shows the tapp, in its kept fragment when there is one, and tells the activity; null when no
	 * fragment shows the tapp.
	 */
	public Fragment showTapp(int tappId) {
		Fragment lastFragment = getCurrentFragment();
		int lastTappId = m_currentTappId;
		Fragment fragment = setFragmentNew(tappId);
		if (fragment != null) {
			m_currentTappId = tappId;
			m_onpageChanged.onPageChanged(fragment, lastFragment, tappId, lastTappId);
		}
		return fragment;
	}

	public Fragment getCurrentFragment() {
		return getFragmentNew(m_currentTappId);
	}

	public int getCurrentTappId() {
		return m_currentTappId;
	}

	private ChaynsWebView getCurrentWebView() {
		Fragment fragment = getCurrentFragment();
		return fragment instanceof NewURLFragment ? ((NewURLFragment) fragment).getWebView() : null;
	}

	/**
	 * Back goes back in the shown web tapp's page first; false when there is no page to go back to.
	 */
	public boolean onBackPressed() {
		ChaynsWebView webView = getCurrentWebView();
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/** The app went to the background: the shown page pauses. */
	public void onBackground() {
		ChaynsWebView webView = getCurrentWebView();
		if (webView != null) {
			webView.onPause();
		}
	}

	/** The screen was stopped: the shown page hears that its tapp is hidden. */
	public void onStop() {
		ChaynsWebView webView = getCurrentWebView();
		if (webView != null) {
			webView.tappVisibilityChanged();
		}
	}

	/** The screen comes back: the shown page goes on and hears that its tapp has the focus. */
	public void onRestart() {
		ChaynsWebView webView = getCurrentWebView();
		if (webView != null) {
			webView.onResume();
			webView.tappVisibilityChanged("onFocus");
		}
	}

	/** Nothing to do: the normal mode keeps its fragments until clearAllFragments. */
	public void onDestroy() {
	}

	/** The scanner the shown page started has ended; its result goes to the page. */
	public void onActivityResult(Intent result) {
		ChaynsWebView webView = getCurrentWebView();
		if (webView != null) {
			webView.fireQRCodeResult(result);
		}
	}

	private SwipeRefreshLayout getCurrentRefreshLayout() {
		Fragment fragment = getCurrentFragment();
		return fragment instanceof NewURLFragment && fragment.getView() instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) fragment.getView() : null;
	}

	/** Switches pull-to-refresh of the shown page on or off. */
	public void pullToRefresh(boolean on) {
		SwipeRefreshLayout refreshLayout = getCurrentRefreshLayout();
		if (refreshLayout != null) {
			refreshLayout.setEnabled(on);
		}
	}

	public boolean isPTREnabled() {
		SwipeRefreshLayout refreshLayout = getCurrentRefreshLayout();
		return refreshLayout != null && refreshLayout.isEnabled();
	}

	/**
	 * Pins a home screen shortcut that opens the shown tapp through the screen's selecttapp link.
	 */
	public void createShortcut() {
		Fragment fragment = getCurrentFragment();
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
		Intent intent = new Intent(fragment.getActivity(), fragment.getActivity().getClass())
				.setAction("INTENT_ACTION_CHAYNS_PROTOCOL")
				.setData(Uri.parse("chayns://selecttapp?TappID=" + tab.getTappID()));
		ShortcutBuilder.createShortcut(fragment.getActivity(), String.valueOf(tab.getTappID()), tab.getText(), intent);
	}
}
