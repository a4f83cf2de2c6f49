/*
 * Checks what the app does with the version data from the server: the warning and stop dialogs
 * from clientVersion, the update hint from settings.versionInfo with its store link or APK
 * download, and the toolbar colours from settings. Each test edits server.data() and then either
 * launches at once, so the data arrives during that first start, or calls LaterStart.storeData
 * first, so the launch starts with data stored as by an earlier start. Tests that launch twice
 * close the first controller themselves; close() ends the last one after each test.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** The version check on start, the update hint of the stored version info and the toolbar colours of the settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The app's package, used in the expected store links and as the package whose installer is
	 * set.
	 */
	private static final String APP = "com.Renrivo.android.slitte";

	@Rule
	public final TestServer server = new TestServer();

	private final Application app = TestApp.app();
	/**
	 * Null until a test launches; TestApp.close does nothing for null.
	 */
	private ActivityController<SlitteActivity> controller;

	@After
	public void close() {
		TestApp.close(controller);
	}

	@Test
	public void versionCheckWarnsOrStopsByTheServersVersions() throws Exception {
		JsonObject versions = server.data().getAsJsonObject("clientVersion");
		versions.addProperty("warningVersion", 2); // this app is version 1
		controller = TestApp.launch();
		// With warningVersion 2 above version 1 but no minVersion above it, the start shows only a
		// warning, and its positive button leaves the screen open.
		AlertDialog warning = LaterStart.awaitDialogAfter(null);
		assertEquals("Please update the app.", shadowOf(warning).getMessage());
		LaterStart.press(warning, AlertDialog.BUTTON_POSITIVE);
		assertFalse(controller.get().isFinishing());
		TestApp.close(controller);

		// warningVersion stays 2; minVersion 2 now lies above version 1, so the start shows a
		// dialog that cannot be cancelled and whose positive button finishes the activity.
		versions.addProperty("minVersion", 2);
		controller = TestApp.launch();
		AlertDialog stop = LaterStart.awaitDialogAfter(warning);
		assertFalse(shadowOf(stop).isCancelable());
		LaterStart.press(stop, AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void updateHintLeadsToTheStoreTheVersionInfoNames() throws Exception {
		// Each row holds the store key offered, the installer package set for the app (null for
		// the first) and the link the update button must open.
		String[][] stores = {
				{"play", null, "https://play.google.com/store/apps/details?id=" + APP},
				{"amazon", "com.amazon.venezia", "amzn://apps/android?p=" + APP}};
		for (String[] store : stores) {
			offerUpdate(store[0]);
			app.getPackageManager().setInstallerPackageName(APP, store[1]);
			controller = TestApp.launch();
			pressUpdate();
			// The update button starts an activity whose data is the store link chosen from the
			// store key offered.
			assertEquals(store[2], shadowOf(controller.get()).getNextStartedActivity().getDataString());
			assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the server still serves this version
			TestApp.close(controller);
		}

		// The stored versionInfo still offers only the second row's store, and with this installer
		// no update action shows, even after one idle of the main looper.
		app.getPackageManager().setInstallerPackageName(APP, "com.android.vending");
		controller = TestApp.launch();
		ShadowLooper.idleMainLooper();
		assertNull(controller.get().findViewById(com.google.android.material.R.id.snackbar_action));
	}

	@Test
	public void cloudUpdateDownloadsTheApkForTheInstaller() throws Exception {
		byte[] apk = "the newer app".getBytes(StandardCharsets.UTF_8);
		// The server serves the APK as base64 under this path of its "files" map; the downloaded
		// file is named after the path's last segment.
		server.data().getAsJsonObject("files").addProperty("/android/12345-67890.apk", Base64.getEncoder().encodeToString(apk));
		offerUpdate("cloud");
		controller = TestApp.launch();
		pressUpdate();

		// The update first asks for storage; the test grants it in the shadow app and hands the
		// result to the activity as the system dialog would.
		ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

		// The download runs off the main thread, so the test waits until the install intent has
		// been started.
		LaterStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file lands in the downloads folder of the app's external files dir and must hold the
		// served bytes unchanged.
		File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "12345-67890.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadedSettingsColourTheToolbar() throws Exception {
		JsonObject settings = server.data().getAsJsonObject("settings");
		settings.addProperty("actionBarColor", "#8E1B1B");
		settings.addProperty("headerBarFrontColor", "#FFEB3B");
		// Colours are hex strings in the settings.
		controller = TestApp.launch(); // the first start: the settings come after the screen is built
		TextView title = controller.get().findViewById(R.id.tvToolbarTitle);
		// 0xFFFFEB3B is #FFEB3B with full alpha; the title takes it only once the settings have
		// been fetched and applied.
		LaterStart.await(() -> title.getCurrentTextColor() == 0xFFFFEB3B);
		assertEquals(0x8E1B1B, toolbarColour());
		TestApp.close(controller);

		// "dark red" is no hex colour; with it stored, the toolbar shows the colour ColorManager
		// holds, compared without alpha.
		settings.addProperty("actionBarColor", "dark red");
		LaterStart.storeData();
		controller = TestApp.launch();
		assertEquals(ColorManager.getINSTANCE().getToolbar() & 0xFFFFFF, toolbarColour());
	}

	/** The server's settings offer an update in this store only. */
	private void offerUpdate(String store) throws Exception {
		// Every one of the three stores gets a value: 2 for the one offered, above the app's
		// version 1, and 0 for the others.
		JsonObject versionInfo = server.data().getAsJsonObject("settings").getAsJsonObject("versionInfo");
		versionInfo.addProperty("showUpdate", true);
		for (String name : new String[]{"play", "amazon", "cloud"}) {
			versionInfo.getAsJsonObject("androidStores").addProperty(name, name.equals(store) ? 2 : 0);
		}
		// Stored so the next launch starts with this versionInfo, as after an earlier start.
		LaterStart.storeData();
	}

	private void pressUpdate() throws Exception {
		View container = controller.get().findViewById(R.id.vSnackbarContainer);
		// The action button exists only once the snackbar is shown; the crouton texts must also
		// hold the update string before the click.
		LaterStart.await(() -> container.findViewById(com.google.android.material.R.id.snackbar_action) != null);
		assertTrue(Croutons.texts(controller.get()).contains(app.getString(R.string.STR_UPDATE_AVAILABLE)));
		container.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
	}

	private int toolbarColour() {
		// The mask drops alpha, e.g. 0xFF8E1B1B becomes 0x8E1B1B, so parsed colours compare
		// without their alpha.
		return ((ColorDrawable) controller.get().findViewById(R.id.tbMain).getBackground()).getColor() & 0xFFFFFF;
	}
}
