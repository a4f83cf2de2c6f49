/*
 * Robolectric tests of the bottom bar under the mcc999 qualifier, started as a later start through
 * StartedBefore. The helpers walk the view tree: find returns the last match in depth-first order,
 * items collects every CustomBottomNavigationMenuItem in child order, and click presses an item's
 * first child and then runs the main looper for a second so posted work and slides finish. One
 * test checks labels, badges, icons and selection; the other opens and closes the more-tabs view
 * through its bar item, through barItem(4), through a tapp in it and through back.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.components.CustomBottomNavigationView;
import com.Renrivo.android.slitte.components.MoreBottomTabs;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The myChayns bottom bar: the custom items with badges and selection, icons and the more-tabs view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class BottomNavigationViewsTest {

	@Rule
	public final TestServer server = new TestServer();
	private ActivityController<SlitteActivity> controller;
	private SlitteActivity activity;

	private void launch() throws Exception {
		controller = StartedBefore.launch();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Ends the activity through its lifecycle; launch sets the controller in each test.
		controller.pause().stop().destroy();
	}

	/** The last view of this class in the tree, or null. */
	private static <T extends View> T find(View view, Class<T> type) {
		// The view itself is the first candidate, and a match in any child replaces it, so deeper
		// and later matches win: with the root and a nested child both matching, the child is
		// returned.
		T found = type.isInstance(view) ? type.cast(view) : null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T inChild = find(((ViewGroup) view).getChildAt(i), type);
			found = inChild != null ? inChild : found;
		}
		return found;
	}

	private static void items(View view, List<CustomBottomNavigationMenuItem> items) {
		if (view instanceof CustomBottomNavigationMenuItem) {
			items.add((CustomBottomNavigationMenuItem) view);
		}
		// Goes depth-first with the parent before its children, so the list keeps the order of the
		// children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			items(((ViewGroup) view).getChildAt(i), items);
		}
	}

	private static List<CustomBottomNavigationMenuItem> items(View view) {
		List<CustomBottomNavigationMenuItem> items = new ArrayList<>();
		items(view, items);
		return items;
	}

	private static String text(View item, int id) {
		TextView view = item.findViewById(id);
		// A missing or hidden view gives null, so an absent badge reads as null.
		return view != null && view.isShown() ? view.getText().toString() : null;
	}

	/** Clicks the item and lets what it starts run, the more-tabs view's slide-out included. */
	private static void click(CustomBottomNavigationMenuItem item) {
		item.getChildAt(0).performClick();
		// One second of main-looper time lets the more-tabs slide-out run to its end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private List<CustomBottomNavigationMenuItem> bar() {
		// Searches only under rlBottomNavigationView.
		return items(find(activity.findViewById(R.id.rlBottomNavigationView), CustomBottomNavigationView.class));
	}

	private MoreBottomTabs moreTabs() {
		return find(activity.findViewById(R.id.rlMainContent), MoreBottomTabs.class);
	}

	private ViewGroup barItem(int position) {
		// The first child of bottom_navigation holds the bar's item views, indexed by position.
		return (ViewGroup) ((ViewGroup) activity.<ViewGroup>findViewById(R.id.bottom_navigation).getChildAt(0)).getChildAt(position);
	}

	@Test
	public void theCustomBarShowsTheTabsWithBadgeAndSelectionAndAClickSelectsItsTapp() throws Exception {
		// a relative icon URL is no URL: Home keeps its font icon
		server.data().getAsJsonArray("tabGroups").get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject()
				.addProperty("iconUrl", "images/home.png");
		launch();
		List<CustomBottomNavigationMenuItem> bar = bar();
		List<String> texts = new ArrayList<>();
		for (CustomBottomNavigationMenuItem item : bar) {
			texts.add(((TextView) item.findViewById(R.id.bnvItemText)).getText().toString());
		}
		// Four tabs and More, in the server's order.
		assertEquals(Arrays.asList("Home", "News", "Photos", "About us", "More"), texts);
		assertTrue(bar.get(0).isSelected());
		// News shows badge 3 from the server data, and Photos shows none.
		assertEquals("3", text(bar.get(1), R.id.badge));
		assertNull(text(bar.get(2), R.id.badge));
		// refreshed badges take the place of the old ones
		activity.setBottomTabBadges();
		// Still one badge view after the refresh: the new badge replaced the old one instead of
		// being added.
		assertEquals(1, bar.get(1).<ViewGroup>findViewById(R.id.rlBadgeContainer).getChildCount());
		// an item inflated from a layout is selected as one the bar builds
		CustomBottomNavigationMenuItem inflated = new CustomBottomNavigationMenuItem(activity, null);
		inflated.setSelected(true);
		// Selecting an item built with a null attribute set also adds the selection background.
		assertNotNull(inflated.findViewById(R.id.bnv_menuitem_bg));

		// icons of the bar's items from the URL (Photos) and from base64 (About us)
		TestApp.await(() -> barItem(2).findViewById(R.id.menuItemIcon) != null);
		for (int position : new int[]{2, 3}) {
			ImageView icon = barItem(position).findViewById(R.id.menuItemIcon);
			// Both icons arrive as 8-pixel-wide bitmaps, and the item's first child is hidden once
			// its icon is shown.
			assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
			assertEquals(View.GONE, barItem(position).getChildAt(0).getVisibility());
		}
		// Home's relative icon URL gives no image view.
		assertNull(barItem(0).findViewById(R.id.menuItemIcon));

		// a click on the shown tapp reloads it, a click on another selects that one
		click(bar.get(0));
		// One reload: a click on the shown tapp reloads it instead of switching.
		assertEquals(1, shadowOf(((NewURLFragment) activity.m_navigationManager.getCurrentFragment()).getWebView()).getReloadInvocations());
		click(bar.get(1));
		assertTrue(activity.m_navigationManager.getCurrentFragment() instanceof RSSTapp);
		assertTrue(bar.get(1).isSelected());
		assertFalse(bar.get(0).isSelected());
	}

	@Test
	public void theMoreTabsViewOpensFromTheBarAndClosesOnItsTappOrBack() throws Exception {
		launch();
		MoreBottomTabs more = moreTabs();
		assertEquals(View.GONE, more.getVisibility());
		List<CustomBottomNavigationMenuItem> bar = bar();

		// More opens the view and a second tap closes it (it slides out)
		click(bar.get(4));
		assertEquals(View.VISIBLE, more.getVisibility());
		click(bar.get(4));
		assertEquals(View.GONE, more.getVisibility());
		click(bar.get(4));
		assertEquals(View.VISIBLE, more.getVisibility());
		CustomBottomNavigationMenuItem contact = items(more).get(0);
		assertEquals("Contact", ((TextView) contact.findViewById(R.id.bnvItemText)).getText().toString());
		click(contact);
		assertEquals(View.GONE, more.getVisibility());
		// Contact opens tapp 202, and More stays selected because that tapp sits under it.
		assertEquals(202, activity.m_navigationManager.getCurrentTappId());
		assertTrue(bar.get(4).isSelected());

		// the bar's item 4 toggles the view
		barItem(4).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		barItem(4).performClick();
		// A tap on barItem(4) does not go through click(), so the looper is run here for the
		// slide-out to end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, more.getVisibility());

		click(bar.get(4));
		// Back closes the open view while the shown tapp stays.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(202, activity.m_navigationManager.getCurrentTappId());
		assertNotNull(activity.m_navigationManager.getCurrentFragment());
	}
}
