/*
 * Runs the main screen against a separate data file served by TestServer. It checks what differs
 * from the default data: the palette and dark mode, drawn icons for three bottom items, and
 * deleting a ticker entry. Native graphics mode makes bitmaps hold real pixels, so icon pixels can
 * be counted. The launch helper stores the controller for tearDown. It blocks until the list
 * adapter exists and holds more than two entries, and only then do the tests read the screen.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen on another location's data: a dark red theme, icons the icon library lacks, other tapps and ticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherLocationTest {

	@Rule
	public final TestServer server = new TestServer("src/test/resources/other-location.json");
	private ActivityController<SlitteActivity> controller;

	@After
	public void tearDown() {
		TestApp.close(controller);
	}

	private SlitteActivity launch() throws Exception {
		controller = TestApp.launch();
		// The null check comes first, so getCount is never called on an adapter that has not been
		// set yet.
		TestApp.await(() -> controller.get().nListViewAdapter != null && controller.get().nListViewAdapter.getCount() > 2);
		return controller.get();
	}

	@Test
	public void paletteFollowsTheLocationsColourAndThemeModeAlsoAfterTheReset() throws Exception {
		SlitteActivity activity = launch();
		assertEquals(ColorManager.MODE.DARK, ColorManager.getINSTANCE().getMode());
		// Compared as an ARGB int, so the alpha byte must match as well as the colour.
		assertEquals(0xFF8B0000, ColorManager.getINSTANCE().getToolbar());
		// The menu content background and the status bar are both expected to take the tapp
		// background colour, not the toolbar colour.
		assertEquals(ColorManager.getINSTANCE().getTappBackground(), ((ColorDrawable) activity.rlMenuContent.getBackground()).getColor());
		assertEquals(ColorManager.getINSTANCE().getTappBackground(), activity.getWindow().getStatusBarColor());

		// the settings' "Fix errors" resets the app, which loads the location's settings again
		server.data().getAsJsonObject("settings").addProperty("actionBarColor", "#006400");
		// The served toolbar colour was just changed. Opening settings and confirming Fix errors
		// must load it again, and waiting for the new colour is what proves the reload happened.
		SlittePreferenceActivity settings = Robolectric.buildActivity(SlittePreferenceActivity.class).setup().get();
		// Lets the preference list be built before its entries are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView entries = settings.findViewById(android.R.id.list);
		// Finds Fix errors by its localized title rather than by position, and clicks every entry
		// whose title matches.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (settings.getString(R.string.STR_SETTINGS_fix_error).equals(((Preference) entries.getAdapter().getItem(i)).getTitle())) {
				entries.performItemClick(null, i, 0);
			}
		}
		// Confirms the reset dialog that the click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Mode is checked only after the new colour has arrived, so dark mode is shown to survive
		// the reload and not just the first launch.
		TestApp.await(() -> ColorManager.getINSTANCE().getToolbar() == 0xFF006400);
		assertEquals(ColorManager.MODE.DARK, ColorManager.getINSTANCE().getMode());
	}

	@Test
	public void iconsTheIconLibraryLacksShowAPlaceholder() throws Exception {
		SlitteActivity activity = launch();
		BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
		// Each of these tapp ids must end up with a bitmap icon that has something drawn in it.
		for (int id : new int[]{501, 502, 503}) {
			// The cast fails if the icon is not a BitmapDrawable, so any other kind of icon fails
			// the test too.
			Bitmap icon = ((BitmapDrawable) bottom.getMenu().findItem(id).getIcon()).getBitmap();
			int shown = 0;
			for (int x = 0; x < icon.getWidth(); x++) {
				for (int y = 0; y < icon.getHeight(); y++) {
					// Counts pixels whose ARGB value is not 0, meaning anything but fully
					// transparent. A blank icon gives 0 and fails the assertion.
					shown += icon.getPixel(x, y) != 0 ? 1 : 0;
				}
			}
			assertTrue("tapp " + id, shown > 0);
		}
	}

	@Test
	public void aDeletedTickerEntryStaysGoneAfterTheNextUpdate() throws Exception {
		SlitteActivity activity = launch();
		// Selects tapp 503 by its id. Idling lets the navigation manager show its fragment, which
		// the cast below requires to be the ticker.
		EventBus.getInstance().post(new OnSelectTapEvent(503, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		ShadowLooper.idleMainLooper();
		RSSTapp ticker = (RSSTapp) activity.m_navigationManager.getCurrentFragment();
		TickerListAdapterDefault rows = (TickerListAdapterDefault) ticker.getListView().getAdapter();
		assertEquals("Fish day", rows.getItem(0).getCaption());
		// Delete icons are switched on before the row view is built, so the freshly inflated row
		// carries the icon to click.
		rows.setShowDeleteIcon(true);

		// A null convertView makes the adapter inflate a new row for position 0, the "Fish day"
		// entry.
		rows.getView(0, null, ticker.getListView()).findViewById(R.id.ivTickerCardShortDeleteIcon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the deletion has left one row.
		TestServer.await(() -> rows.getCount() == 1);
		// After the update event the adapter is read again from the list view, in case the update
		// replaced it. The deleted entry must not return, and "Quiz night" is now the first and
		// only row.
		EventBus.getInstance().post(new OnUpdateCompleteEvent());
		assertEquals("Quiz night", ((TickerListAdapterDefault) ticker.getListView().getAdapter()).getItem(0).getCaption());
		assertEquals(1, ticker.getListView().getAdapter().getCount());
	}
}
