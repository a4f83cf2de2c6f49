/*
 * Drives the main screen's scroll-linked layout with a launched app and its data. Scrolling the
 * current page shrinks and lifts the toolbar and its icon, and a pull reloads the page while
 * pull-to-refresh is on. The keyboard hides the bottom bar, and a tapp whose data hides the title
 * image gets the small bar. All of it runs in one test, each step starting from the state the
 * previous one left. Each change is made visible by running the main looper for a second.
 */
package com.Renrivo.android.slitte.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.TestApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory.WebviewType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTest {

	@Rule
	public final TestServer server = new TestServer();
	private SlitteActivity activity;

	private void idle() {
		// Runs every main-thread task due within the next second, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls the page as a finger would; the next frame tells the page's scroll listeners. */
	private void scroll(WebView page, int y) {
		page.scrollTo(0, y);
		// A plain scrollTo draws no frame here, so the observer's hidden dispatch method is called
		// by reflection to fire the listeners a frame would.
		ReflectionHelpers.callInstanceMethod(page.getViewTreeObserver(), "dispatchOnScrollChanged");
		idle();
	}

	/**
	 * Pulls the page down by a finger's long drag. Robolectric runs the spinner's animation without
	 * telling the spinner its end, so that is handed on as Android does.
	 */
	private void pull(SwipeRefreshLayout refreshLayout) {
		long time = SystemClock.uptimeMillis();
		// All events share one time; the drag goes from y 10 to 1000 in 50-pixel moves, far past
		// the layout's trigger distance.
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 1000; y += 50) {
			refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1000, 0));
		if (refreshLayout.isRefreshing()) {
			// Only a started refresh has a spinner animation, and its end is where the layout
			// calls its refresh listener.
			ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refreshLayout, "mCircleView"), "onAnimationEnd");
		}
		idle();
	}

	/** The page's own call, through its JavaScript interface. */
	private static void callPullToRefresh(WebView page, boolean enabled) {
		((ChaynsCallDispatcher) shadowOf(page).getJavascriptInterface(ChaynsCallDispatcher.INTERFACE_NAME))
				.call("{\"action\":\"pullToRefresh\",\"value\":{\"enabled\":" + enabled + "}}");
	}

	private int px(int dimen) {
		return activity.getResources().getDimensionPixelSize(dimen);
	}

	private int bottomMargin() {
		// The fragment container's bottom margin leaves room for the bottom bar or the keyboard.
		return ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.rlFragmentContainer).getLayoutParams()).bottomMargin;
	}

	@Test
	public void barAndIconFollowTheScrollTheTitleImageAndTheKeyboard() throws Exception {
		// Set before launch so the served data already marks that tapp.
		server.data().getAsJsonArray("tabGroups").get(0).getAsJsonObject().getAsJsonArray("children").get(2).getAsJsonObject().addProperty("hideTitleImage", true);
		activity = TestApp.launchWithData();
		idle();
		View toolbar = activity.findViewById(R.id.tbMain);
		View icon = activity.findViewById(R.id.tbAppIcon);
		// Full height with the title image; the scrolled and hidden states are half of it.
		int big = toolbar.getLayoutParams().height;
		assertEquals(px(R.dimen.app_icon_width_height), icon.getLayoutParams().width);

		WebView page = ((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView();
		scroll(page, 500);
		assertEquals(big / 2, toolbar.getLayoutParams().height);
		assertTrue(toolbar.getTranslationY() < 0);
		assertEquals(px(R.dimen.menu_header_user_height_normal), icon.getLayoutParams().width);
		scroll(page, 0);
		assertEquals(big, toolbar.getLayoutParams().height);
		assertEquals(0, toolbar.getTranslationY(), 0);
		assertEquals(px(R.dimen.app_icon_width_height), icon.getLayoutParams().width);

		// a pull reloads the page until the page switches pull-to-refresh off, and again once it is on
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) activity.m_navigationManager.getCurrentFragment().getView();
		pull(refreshLayout);
		assertEquals(1, shadowOf(page).getReloadInvocations());
		callPullToRefresh(page, false);
		assertFalse(activity.isPTREnabled(WebviewType.MAIN_WEBVIEW));
		pull(refreshLayout);
		// Still one: a pull while the page has switched pull-to-refresh off reloads nothing.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		callPullToRefresh(page, true);
		assertTrue(activity.isPTREnabled(WebviewType.MAIN_WEBVIEW));
		pull(refreshLayout);
		assertEquals(2, shadowOf(page).getReloadInvocations());
		// the site overlay's switch does nothing while no site is open
		activity.pullToRefresh(false, WebviewType.LOCATION_WEBVIEW);
		assertFalse(activity.isPTREnabled(WebviewType.LOCATION_WEBVIEW));

		// the keyboard shrinks the window, and a page reports it
		View content = activity.findViewById(android.R.id.content);
		View bottom = activity.findViewById(R.id.rlBottomNavigationView);
		// Shrinks the content 300 pixels below its laid-out height, as an opening keyboard would;
		// the layout request and the idle let the screen's listeners see it.
		content.getLayoutParams().height = content.getHeight() - 300;
		content.requestLayout();
		idle();
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(0, bottomMargin());
		content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		content.requestLayout();
		idle();
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(px(R.dimen.bottom_navigation_height), bottomMargin());
		// While the keyboard shows, the event's height becomes the margin, not the bar's height;
		// the assertions right after show that the post acts at once.
		EventBus.getInstance().post(new OnShowKeyboardEvent(true, 20));
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(20, bottomMargin());
		EventBus.getInstance().post(new OnShowKeyboardEvent(false, 0));
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(px(R.dimen.bottom_navigation_height), bottomMargin());

		// a tapp that hides the title image has the small bar; the next one shows it again
		activity.findViewById(103).performClick();
		idle();
		assertEquals(big / 2, toolbar.getLayoutParams().height);
		activity.findViewById(102).performClick();
		idle();
		assertEquals(big, toolbar.getLayoutParams().height);
	}
}
