/*
 * Follows the main screen through recreation, a move to the background and a return. At each step
 * it checks the app's foreground flags, the stop requests sent to the audio services and the user
 * mode. Before launch an admin token is stored and the data service runs until its ticker file
 * exists, so the first start already has the admin's data and shows the admin row. The background
 * is faked by listing the app's process as cached in the shadow ActivityManager before the
 * activity stops.
 */
package com.Renrivo.android.slitte.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ComponentName;
import android.os.Process;
import android.widget.ListView;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TestApp;
import com.Renrivo.android.slitte.TestServer;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Context context = SlitteApp.getAppContext();

	private long streamStops() {
		// Counts every stop-stream intent started since the test began, so the number is
		// cumulative across the steps.
		return shadowOf(TestApp.app()).getAllStartedServices().stream().filter(intent -> AudioStreamService.class.getName().equals(intent.getComponent().getClassName())
				&& "com.Renrivo.android.slitte.STOP_STREAM".equals(intent.getAction())).count();
	}

	@Test
	public void userModeOutlivesRecreationAndTheAppNoticesGoingToTheBackground() throws Exception {
		// an admin signed in on an earlier start, whose data that start loaded
		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		Robolectric.buildService(SlitteDataService.class, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All)).create().startCommand(0, 1);
		TestServer.await(() -> SlitteDataService.getTickerFile().exists());
		ActivityController<SlitteActivity> controller = TestApp.launch();
		TestApp.await(() -> controller.get().nListViewAdapter != null && controller.get().isAdmin());
		ListView list = controller.get().findViewById(R.id.tabs_listview);
		// The admin row is the list's last one; its index serves as both position and id.
		int adminRow = controller.get().nListViewAdapter.getCount() - 1;
		list.performItemClick(null, adminRow, adminRow);
		assertEquals(Globals.eUserModes.Admin, controller.get().getUserMode());

		// recreated while the app stays in front: the mode is kept, and the background steps leave all as it is
		controller.recreate();
		// Lets the AsyncTasks queued by the recreation finish before the flags are read.
		AsyncTasks.awaitDone();
		assertEquals(Globals.eUserModes.Admin, controller.get().getUserMode());
		assertFalse(SlitteApp.isReloadOnForground());
		assertEquals(0, streamStops());

		// the user leaves the app
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
		controller.pause().stop();
		AsyncTasks.awaitDone();
		assertFalse(SlitteApp.isActivityInForground());
		assertTrue(SlitteApp.isReloadOnForground());
		assertTrue(SlitteApp.showRateDialog());
		// One in total: the recreation sent none, and leaving sent exactly this one.
		assertEquals(1, streamStops());
		// Takes the oldest stop request not yet read.
		assertEquals(new ComponentName(context, AppStartAudioService.class), shadowOf(TestApp.app()).getNextStoppedService().getComponent());

		// and comes back
		controller.restart().resume();
		// No wait is needed: these flags are already reset when restart and resume return.
		assertFalse(SlitteApp.isReloadOnForground());
		assertFalse(SlitteApp.showRateDialog());
		assertTrue(SlitteApp.isActivityInForground());

		controller.pause().stop().destroy();
		// Every receiver registered during the run must be gone once the activity is destroyed.
		assertTrue(shadowOf(TestApp.app()).getRegisteredReceivers().isEmpty());
	}
}
