/*
 * Drives the main screen's check-in offer through Robolectric against a TestServer rule. The setup
 * stores an earlier start's data and a login token, registers a package and simulates a GPS fix
 * near the location. Each test then launches SlitteActivity through TestApp and waits with
 * LaterStart for the dialog the app shows. It presses the dialog's buttons and checks preferences,
 * the server's recorded check-ins and the croutons. A test that grants no location permission
 * first gets the permission reason dialog, and the close step tears down whatever controller the
 * test launched.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The check-in: the dialog the main screen offers near the location, and the check-in at the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	/**
	 * Expected message of the check-in dialog, compared with the shadow dialog's message in two
	 * tests.
	 */
	private static final String NOTICE = "Check in at Example Location?";

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * JUnit builds a new instance for each test method, so this is looked up once per test.
	 */
	private final Application app = TestApp.app();
	/**
	 * Each test sets this by launching; the close step hands it to TestApp.close.
	 */
	private ActivityController<SlitteActivity> controller;

	/** An earlier start stored the data, the user logged in with Facebook, Play services and the location are there. */
	@Before
	public void nearTheLocation() throws Exception {
		LaterStart.storeData();
		Preferences.setPreference(app, "PREF_LOGIN_FB_ACCESS_TOKEN", "facebook-token");
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Adds a package record with this name to the shadow package manager, so lookups for it
		// find it installed.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		moveTo(52.0005); // about 55 m from the location (52.0, 7.0), which offers check-in within 200 m
	}

	@After
	public void close() {
		TestApp.close(controller);
	}

	/**
	 * Only the latitude varies and the longitude stays at 7.0, so a move from 52.0005 to 52.1
	 * shifts the fix north. The fix is stamped with the current time and handed to the shadow
	 * location manager.
	 */
	private void moveTo(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(7.0);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void theDialogOnResumeChecksTheUserInAtTheServer() throws Exception {
		// The stored web token and the granted fine-location permission let the check-in notice
		// come straight away, with no reason dialog first.
		Preferences.setPreference(app, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Taken before the launch, so each stored timestamp compared with >= must have been
		// written during this test.
		long start = System.currentTimeMillis();
		controller = TestApp.launch();

		// A null previous dialog means that any dialog shown at all ends the wait.
		AlertDialog dialog = LaterStart.awaitDialogAfter(null);
		assertEquals(NOTICE, shadowOf(dialog).getMessage());
		assertTrue(Preferences.getPreference(app, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L) >= start);

		LaterStart.press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The check-in after the positive press is awaited, because it reaches the server
		// asynchronously; the first entry is then checked for the person ID.
		LaterStart.await(() -> server.data().getAsJsonArray("checkIns").size() > 0);
		assertEquals("1234-5678", server.data().getAsJsonArray("checkIns").get(0).getAsString());
		assertTrue(Preferences.getPreference(app, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L) >= start);
		assertTrue(Croutons.texts(controller.get()).contains("You are checked in."));
		// the token stored at an earlier start gave its person, whom the reload keeps as the private account
		LaterStart.await(() -> AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null);
		assertEquals("1234-5678", AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE).getPersonId());
	}

	@Test
	public void withoutLocationPermissionTheReasonDialogAsksFirst() throws Exception {
		// No permission is granted here, so the launch shows the reason dialog first, and its
		// positive button requests fine location.
		controller = TestApp.launch();

		AlertDialog reason = LaterStart.awaitDialogAfter(null);
		assertEquals(app.getString(R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN), shadowOf(reason).getMessage());
		LaterStart.press(reason, AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Granting on the shadow does not call the activity back, so the result is delivered by
		// hand with the request's own code and permissions.
		controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// Waits for a dialog other than the reason dialog, which must be the check-in notice.
		assertEquals(NOTICE, shadowOf(LaterStart.awaitDialogAfter(reason)).getMessage());
	}

	@Test
	public void noDialogWhenDeclinedFarAwayOrAlreadyShownToday() throws Exception {
		controller = TestApp.launch();
		AlertDialog reason = LaterStart.awaitDialogAfter(null);
		LaterStart.press(reason, AlertDialog.BUTTON_NEGATIVE);
		// Declining the reason dialog stores false under this key; true is the default read when
		// the key is unset.
		assertFalse(Preferences.getPreference(app, "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true));

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		moveTo(52.1); // 11 km away
		// The pause and resume causes a data update, which awaitUpdate waits for. At 52.1 the fix
		// is too far away, so the latest dialog must still be the reason dialog.
		LaterStart.awaitUpdate(() -> controller.pause().resume());
		assertNoDialogAfter(reason);

		moveTo(52.0005);
		// Back near the location, but a dialog time of 06:01 today is stored, so the resume must
		// again show no dialog.
		Calendar sixToday = Calendar.getInstance();
		sixToday.set(Calendar.HOUR_OF_DAY, 6);
		sixToday.set(Calendar.MINUTE, 1);
		Preferences.setPreference(app, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", sixToday.getTimeInMillis());
		LaterStart.awaitUpdate(() -> controller.pause().resume());
		assertNoDialogAfter(reason);
	}

	/**
	 * Passes when the latest dialog is still the given one. Otherwise the failure message carries
	 * the new dialog's text, so the unexpected dialog can be identified.
	 */
	private static void assertNoDialogAfter(AlertDialog previous) {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(latest != previous ? String.valueOf(shadowOf(latest).getMessage()) : null, previous, latest);
	}

	@Test
	public void checkInWithoutAnAccountShowsTheServersMessage() throws Exception {
		// Without the login token the check-in is posted directly as an event, with no dialog. The
		// app then shows this message, and the server records no check-in.
		Preferences.removePreference(app, "PREF_LOGIN_FB_ACCESS_TOKEN");
		controller = TestApp.launch();

		EventBus.getInstance().post(new OnCheckedInEvent());
		AlertDialog message = LaterStart.awaitDialogAfter(null);
		assertEquals("Please log in to check in.", shadowOf(message).getMessage());
		assertTrue(server.data().getAsJsonArray("checkIns").isEmpty());
		assertTrue(Croutons.texts(controller.get()).contains("You are checked in."));
	}
}
