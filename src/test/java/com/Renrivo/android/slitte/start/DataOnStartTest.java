package com.Renrivo.android.slitte.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DataOnStartTest {

	@Rule
	public final TestServer server = new TestServer();
	private ActivityController<SlitteActivity> controller;
	private SlitteActivity activity;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private View footerImprint() {
		ListView list = activity.findViewById(R.id.tabs_listview);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tvImprint);
	}

	/** Starts the app the first time and waits the two seconds after which it asks for all data. */
	private void firstStart() throws Exception {
		controller = TestApp.launch();
		activity = controller.get();
		TestApp.await(() -> activity.nListViewAdapter != null && activity.nListViewAdapter.getCount() > 2);
		assertEquals(View.GONE, footerImprint().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Globals.eDataTypes.All, shadowOf(TestApp.app()).peekNextStartedService().getSerializableExtra("EXTRA_DATA_TYPE"));
		TestApp.await(() -> footerImprint().getVisibility() == View.VISIBLE);
	}

	@Test
	public void firstStartLoadsAllDataAndTheScreenShowsIt() throws Exception {
		firstStart();
		assertNotNull(((ImageView) activity.findViewById(R.id.ivContainerBg)).getDrawable());
		assertFalse(Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true));
	}

	@Test
	public void aBackgroundImageTheServerLacksLeavesTheContainerPlain() throws Exception {
		server.data().getAsJsonObject("files").remove("/images/background.png");
		firstStart();
		assertNull(((ImageView) activity.findViewById(R.id.ivContainerBg)).getDrawable());
	}
}
