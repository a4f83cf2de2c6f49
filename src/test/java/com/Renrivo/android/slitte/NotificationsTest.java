/*
 * Drives the main screen through Robolectric's ActivityController and posts events on two buses. A
 * notification event should show as a crouton only when it is posted while the activity is
 * resumed. A web-dialog event turns the second bottom-navigation item off and on. Each test stores
 * its controller in the shared field so that the @After method can close it.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 19: notifications on the main screen: croutons and web dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public final TestServer server = new TestServer();

	private ActivityController<SlitteActivity> controller;

	@After
	public void close() {
		TestApp.close(controller);
	}

	@Test
	public void notificationsShowAsCroutonsWhileTheScreenIsInFront() throws Exception {
		controller = TestApp.launch();

		// while another screen is in front, the main screen shows none
		controller.pause();
		// Posted while paused. The final assertion checks that this text never reaches the
		// croutons, even after resume.
		EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Paused order sent."));
		controller.resume();
		EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Order sent."));
		// Waits for the crouton posted after resume, so the check for the paused text cannot pass
		// just because croutons have not been added yet.
		TestApp.await(() -> Croutons.texts(controller.get()).contains("Order sent."));
		assertFalse(Croutons.texts(controller.get()).contains("Paused order sent."));
	}

	@Test
	public void aShownWebDialogLocksTheBottomItems() throws Exception {
		controller = LoginEventsTest.launchWithData();
		// Index 1 is the second bottom item, the only one whose state is asserted.
		Menu menu = ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).getMenu();

		// Each assertion runs straight after its post with no looper idle, so the test relies on
		// the bus handling the event synchronously.
		EventBus.getInstance().post(new OnShowWebDialogEvent(true));
		assertFalse(menu.getItem(1).isEnabled());
		EventBus.getInstance().post(new OnShowWebDialogEvent(false));
		assertTrue(menu.getItem(1).isEnabled());
	}
}
