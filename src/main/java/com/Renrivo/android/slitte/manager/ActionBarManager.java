package com.Renrivo.android.slitte.manager;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.tobit.utilities.logger.Log;

/**
 * Keeps the main screen's action bar: the toolbar, whether the title image above the content is
 * shown (the bar is then big and see-through), how far the tapp is scrolled and whether the menu
 * is open. With freaky scrolling the toolbar slides away while a tapp scrolls down and comes back
 * when it scrolls up.
 */
public class ActionBarManager {

	private static final String TAG = ActionBarManager.class.getSimpleName();

	/** True while the title image is shown and the tapp is scrolled to its top. */
	public boolean actionBarBig;
	/** True while the toolbar is slid away. */
	public boolean actionBarScrolledUp = false;

	private final AppCompatActivity m_activity;
	private final boolean m_withTitleImage;
	private final boolean m_freakyScrolling;
	private boolean m_titleImageHidden = false;
	private boolean m_menuOpened = false;
	private float m_scrollY = 0;

	public ActionBarManager(AppCompatActivity activity, boolean withTitleImage, boolean freakyScrolling) {
		m_activity = activity;
		m_withTitleImage = withTitleImage;
		m_freakyScrolling = freakyScrolling;
		actionBarBig = withTitleImage;
	}

	public Toolbar getToolbar() {
		return m_activity.findViewById(R.id.tbMain);
	}

	private int getBarHeight() {
		TypedValue value = new TypedValue();
		if (m_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, m_activity.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public void onTappScroll(int scrollX, int scrollY) {
		if (m_menuOpened) {
			return;
		}
		float lastScrollY = m_scrollY;
		m_scrollY = scrollY;

		boolean big = m_withTitleImage && !m_titleImageHidden && scrollY < getBarHeight();
		if (big != actionBarBig) {
			actionBarBig = big;
			resizeActionBar();
		}

		if (m_freakyScrolling) {
			if (scrollY > lastScrollY && scrollY > getBarHeight()) {
				hideActionBar();
			} else if (scrollY < lastScrollY) {
				showActionBar();
			}
		}
	}

	public float getScrollY() {
		return m_scrollY;
	}

	public void showActionBar() {
		actionBarScrolledUp = false;
		Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.animate().translationY(0);
		}
	}

	private void hideActionBar() {
		Toolbar toolbar = getToolbar();
		if (!actionBarScrolledUp && toolbar != null) {
			actionBarScrolledUp = true;
			toolbar.animate().translationY(-toolbar.getHeight());
		}
	}

	/**
	 * Hides or shows the title image; true when that changed anything.
	 */
	public boolean hideTitleImage(boolean hide) {
		if (!m_withTitleImage || m_titleImageHidden == hide) {
			return false;
		}
		m_titleImageHidden = hide;
		actionBarBig = !hide && m_scrollY < getBarHeight();
		resizeActionBar();
		return true;
	}

	/**
	 * The big bar is twice the normal height and lets the title image show through.
	 */
	public void resizeActionBar() {
		Toolbar toolbar = getToolbar();
		if (toolbar == null) {
			return;
		}
		ViewGroup.LayoutParams params = toolbar.getLayoutParams();
		if (params != null) {
			params.height = actionBarBig ? 2 * getBarHeight() : getBarHeight();
			toolbar.setLayoutParams(params);
		}
		updateBackgroundColor();
	}

	public void updateBackgroundColor() {
		Toolbar toolbar = getToolbar();
		Drawable background = toolbar != null ? toolbar.getBackground() : null;
		if (background != null) {
			background.mutate().setAlpha(actionBarBig ? 0 : 255);
		}
	}

	/**
	 * A new page starts at its top, with the bar shown.
	 */
	public void onBackgroundImageUpdate(OnBackgroundImageUpdate event) {
		m_scrollY = 0;
		actionBarBig = m_withTitleImage && !m_titleImageHidden;
		showActionBar();
		resizeActionBar();
	}

	public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
		Log.v(TAG, "onChaynsIDAreaUpdateEvent");
		showActionBar();
		resizeActionBar();
		setLogo(m_activity.getSupportActionBar());
	}

	/**
	 * Shows the toolbar's logo when it has one.
	 */
	public void setLogo(ActionBar actionBar) {
		if (actionBar == null || actionBar.getCustomView() == null) {
			return;
		}
		ImageView logo = actionBar.getCustomView().findViewById(R.id.ivToolbarLogo);
		if (logo != null && logo.getDrawable() != null) {
			logo.setVisibility(View.VISIBLE);
		}
	}

	public void openMenu() {
		m_menuOpened = true;
		showActionBar();
	}

	public void closeMenu() {
		m_menuOpened = false;
	}

	public void onConfigurationChanged() {
		resizeActionBar();
	}

	public void onPause() {
		Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.animate().cancel();
		}
	}

	public void onResume() {
		Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.setTranslationY(actionBarScrolledUp ? -toolbar.getHeight() : 0);
		}
		resizeActionBar();
	}

	/**
	 * A tapp whose content scrolls together with the action bar.
	 */
	public interface FreakyScrolling {
		void setMenuOpened(boolean menuOpened);

		void scrollView(int deltaY);
	}
}
