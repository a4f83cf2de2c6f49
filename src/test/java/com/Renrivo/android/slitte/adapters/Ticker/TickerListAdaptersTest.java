/*
 * Runs the two ticker list adapters against a Robolectric activity and the TestServer rule,
 * checking what each row shows and what deleting a row does. The default adapter is checked for
 * the view type and layout it picks for each image position and for the placeholder entry. It is
 * also checked for removing an entry on the server once a delete is confirmed. The short adapter
 * is checked for the rows it binds for a user in an active UAC group, and for the dialog it shows
 * when the server refuses a delete.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.data.model.RssNews;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TickerListAdaptersTest {

	@Rule
	public final TestServer server = new TestServer();
	/**
	 * The activity is built and set up once per test instance and serves as the context for the
	 * adapters and for the dialogs their delete icons open.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A plain parent passed to getView, so rows are inflated as they would be inside a list.
	 */
	private final FrameLayout parent = new FrameLayout(activity);

	/**
	 * Parses a lenient JSON array of RssNews. It is wrapped in an ArrayList because Arrays.asList
	 * gives a fixed-size list, and the delete test expects the adapter's count to drop to zero.
	 */
	private static List<RssNews> news(String json) {
		return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, RssNews[].class)));
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView in that row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void defaultAdapterBindsEachImagePositionAndThePlaceholder() {
		TickerListAdapterDefault adapter = new TickerListAdapterDefault(activity, news("[{id:1,caption:'None',message:'a',imagePosition:0},"
				+ "{id:2,caption:'Left',message:'b',imagePosition:1},{id:3,caption:'Right',message:'c',imagePosition:2},"
				+ "{id:4,caption:'Top',message:'d',imagePosition:3},{id:5,message:'Bottom without a caption',imagePosition:4},"
				+ "{placeholder:true}]"));
		// Expected view type per position. For example, entry 0 has imagePosition 0 and gets type
		// 3, entry 4 has imagePosition 4 and gets type 1, and the placeholder at position 5 gets
		// type 6.
		int[] viewTypes = {3, 2, 4, 5, 1, 6};
		for (int i = 0; i < viewTypes.length; i++) {
			assertEquals(viewTypes[i], adapter.getItemViewType(i));
		}

		View none = adapter.getView(0, null, parent);
		assertEquals("None", text(none, R.id.tvTickerCardTitle));
		assertEquals("a", text(none, R.id.tvTickerCardMessage));
		// A row with imagePosition 0 has no image view at all, while positions 1 to 3 (left, right
		// and top) each have one.
		assertNull(none.findViewById(R.id.ivTickerCardImage));
		for (int i = 1; i < 4; i++) {
			assertNotNull(adapter.getView(i, null, parent).findViewById(R.id.ivTickerCardImage));
		}
		View untitled = adapter.getView(4, null, parent);
		assertEquals(View.GONE, untitled.findViewById(R.id.tvTickerCardTitle).getVisibility());
		assertEquals("Bottom without a caption", text(untitled, R.id.tvTickerCardMessage));
		// no admin mode, so no delete icon
		assertEquals(View.GONE, untitled.findViewById(R.id.ivTickerCardShortDeleteIcon).getVisibility());
		// The placeholder row is inflated from a layout without the card title view.
		assertNull(adapter.getView(5, null, parent).findViewById(R.id.tvTickerCardTitle));
	}

	@Test
	public void confirmedDeleteRemovesTheEntryOnTheServerAndItsRow() throws Exception {
		TickerListAdapterDefault adapter = new TickerListAdapterDefault(activity, news("[{id:1,caption:'Welcome',imagePosition:0}]"));
		// Without this flag the delete icon stays GONE, as the untitled row in the first test
		// shows, so there would be nothing to click.
		adapter.setShowDeleteIcon(true);

		adapter.getView(0, null, parent).findViewById(R.id.ivTickerCardShortDeleteIcon).performClick();
		// The icon only opens a confirmation dialog, and the delete starts when its positive
		// button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The check waits for the row count to reach zero before the server data is inspected.
		TestServer.await(() -> adapter.getCount() == 0);
		assertFalse(server.data().getAsJsonArray("ticker").toString().contains("Welcome"));
	}

	@Test
	public void shortAdapterBindsRowsForAdminsAndShowsARefusedDelete() throws Exception {
		// Saves tapp data with an active UAC group 1, which the adapter needs before it treats the
		// user as an admin and binds the delete icon.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS", "{uacGroups:[{groupID:1,active:true}]}");
		TickerListAdapterShort adapter = new TickerListAdapterShort(activity, news("[{id:99,caption:'Gone',timestamp:0}]"));

		View row = adapter.getView(0, null, parent);
		assertEquals("Gone", text(row, R.id.tvTickerCardShortTitle));
		// The date text is compared with the item's own formatted time, so the test does not
		// depend on the time zone.
		assertEquals(adapter.getItem(0).getFormatedTime(), text(row, R.id.tvTickerCardShortDate));
		row.findViewById(R.id.ivTickerCardShortDeleteIcon).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Waits until a dialog other than the confirmation appears, which is the failure dialog
		// shown after the server refuses to delete id 99. The entry then stays in the adapter.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertEquals(activity.getString(R.string.ticker_delete_entry_failure_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, adapter.getCount());
	}
}
