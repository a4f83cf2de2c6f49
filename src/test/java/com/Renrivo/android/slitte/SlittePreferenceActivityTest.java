/*
 * Drives the settings screen through its preference list. open can first run the data service for
 * all data types and wait until this class's bus subscriber has counted an update; it then builds
 * the activity and idles the looper. Entries are found by title through the root adapter, clicked
 * in the ListView, and dialogs are answered through Robolectric's shadows. The tests check which
 * entries appear for each resource qualifier and data state, what the login, Airdentify, Fix
 * errors, build version, imprint and app mode entries do, and what they store in preferences.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.preference.SlitteAdvancedPreferenceFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlittePreferenceActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private final Context context = SlitteApp.getAppContext();
	/**
	 * Counts OnUpdateCompleteEvent deliveries. open(true) waits for it to rise above zero.
	 */
	private int updates;
	private ActivityController<SlittePreferenceActivity> controller;
	private SlittePreferenceActivity activity;

	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent event) {
		// Called by the bus only while this object is registered, which is from setUp until
		// tearDown.
		updates++;
	}

	@Before
	public void setUp() {
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getInstance().unregister(this);
		// Requires that open has run, since controller is only set there.
		controller.pause();
	}

	/** Loads settings and tabs from the server as the app does, then opens the settings screen. */
	private void open(boolean withData) throws InterruptedException {
		if (withData) {
			// Starts the data service directly with a request for all data types, as one start
			// command.
			Robolectric.buildService(SlitteDataService.class,
					SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All)).create().startCommand(0, 1);
			// Blocks until the subscriber has seen an update, so the activity opens on the loaded
			// settings.
			TestServer.await(() -> updates > 0);
		}
		controller = Robolectric.buildActivity(SlittePreferenceActivity.class).setup();
		activity = controller.get();
		// Idles so the preference fragment is attached before screen() looks it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PreferenceScreen screen() {
		// Always reads whichever fragment currently sits in the content container, so after
		// Developer options replaces it, this returns the new fragment's screen.
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < screen().getRootAdapter().getCount(); i++) {
			// The root adapter lists entries flattened in list order, so these positions match
			// ListView positions. String.valueOf turns a missing title into the text "null".
			titles.add(String.valueOf(((Preference) screen().getRootAdapter().getItem(i)).getTitle()));
		}
		return titles;
	}

	/** Taps the entry with this title in the list. */
	private Preference tap(String title) {
		// The title must be present in the list. indexOf gives -1 when it is not.
		int position = titles().indexOf(title);
		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, 0);
		// Returns the preference at the clicked position so tests can read its state after the
		// click.
		return (Preference) screen().getRootAdapter().getItem(position);
	}

	/** Presses a dialog's button; the dialog hands the press on through the main looper. */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void entriesFollowTheSettingsInTheDefaultFlavour() throws Exception {
		// Without server data there is no Login entry and none of the radio, imprint or privacy
		// entries.
		open(false);
		assertEquals(List.of("General", "Notifications", "Indoor functions", "Fix errors", "About Slitte", "Copyright",
				"Build version", "Open source licences", "Developer options"), titles());

		// A second open builds a new activity, this time after the data has been loaded.
		open(true);
		assertEquals(List.of("General", "Notifications", "Login", "Indoor functions", "Fix errors", "Radio", "Autostart",
				"Play in background", "Only on Wi-Fi", "About Slitte", "Copyright", "Build version", "Open source licences",
				"Imprint", "Privacy", "Developer options"), titles());
	}

	@Test
	@Config(qualifiers = "mcc998")
	public void chaynsAirdentifyAsksTheServerAndFlipsBackOnFailure() throws Exception {
		// signed in by the login link; the range call below waits for its person, as both are AsyncTasks
		TestApp.close(TestApp.launch(new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse("chayns://login?accessToken=example-admin-token"))));
		// The main screen is launched and closed only to process the login link. The settings then
		// open with data.
		open(true);
		// Only the first ten entries are compared. Under mcc998 they include Automatic login,
		// Airdentify and the device entries.
		assertEquals(List.of("General", "Notifications", "Login", "Automatic login", "Indoor functions", "Airdentify", "Fix errors",
				"Devices", "Set up a new device", "Add beacons"), titles().subList(0, 10));

		CheckBoxPreference airdentify = (CheckBoxPreference) tap("Airdentify");
		// -1 is returned while the preference is unset, so the wait ends only when 100 has been
		// stored.
		TestServer.await(() -> Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1) == 100);
		assertTrue(airdentify.isChecked());
		JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
		assertEquals(100, user.get("airdentifyRange").getAsInt());

		// With an unknown person id, the next tap flips the box off at once and back on when the
		// request fails. The stored range stays 100.
		Preferences.setPreference(context, "PREF_LOGIN_PERSON_ID", "unknown");
		tap("Airdentify");
		assertFalse(airdentify.isChecked());
		TestServer.await(airdentify::isChecked);
		assertEquals(100, Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1));
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void myChaynsLastSitePositionBoxStoresTheInverseOfItsCheck() throws Exception {
		open(false);
		assertEquals(List.of("General", "Notifications", "Start on the first page", "Indoor functions", "Airdentify", "Fix errors",
				"Devices"), titles().subList(0, 7));

		// The box is the inverse of the stored flag: unchecked stores true, and checked stores
		// false.
		CheckBoxPreference box = (CheckBoxPreference) tap("Start on the first page");
		assertFalse(box.isChecked());
		assertTrue(Preferences.getPreference(context, "PREF_SAVE_LAST_SITE_POSITION_1", false));
		tap("Start on the first page");
		assertTrue(box.isChecked());
		assertFalse(Preferences.getPreference(context, "PREF_SAVE_LAST_SITE_POSITION_1", true));
	}

	@Test
	public void loginChoiceStartsTheChosenLoginOrLogout() throws Exception {
		open(true);
		tap("Login");
		// Item 1 of the login dialog starts the login activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(TobitLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With a web token stored, item 2 of the same dialog logs out.
		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		tap("Login");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(LoginManager.getInstance().isLoggedIn());
	}

	@Test
	public void fixErrorWipesDataLogsOutAndRestartsTheSplashScreen() throws Exception {
		// The token is stored first so that the logout caused by Fix errors can be observed.
		Preferences.setPreference(context, "PREF_LOGIN_WEB_TOKEN", "example-admin-token");
		open(true);
		// The ticker file written by the data service must exist first, so that its later absence
		// shows it was deleted.
		assertTrue(SlitteDataService.getTickerFile().exists());

		tap("Fix errors");
		// press idles after the click, so the wipe has run before the assertions.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(Preferences.exists(context, "PREF_SETTINGS"));
		assertFalse(Preferences.exists(context, "PREF_SAVED_TAPPS"));
		assertFalse(SlitteDataService.getTickerFile().exists());
		assertFalse(LoginManager.getInstance().isLoggedIn());

		// The restart is delayed, and 500 ms of looper time is enough for it to happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent restart = nextStarted();
		assertEquals(SlitteSplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		assertTrue(activity.isFinishing());
		// Robolectric's ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void buildVersionShowsAndCopiesDiagnosticsOnTheThirdQuickTapOnly() throws Exception {
		open(false);
		tap("Build version");
		tap("Build version");
		// Two quick taps, then a 3 s pause. The pause breaks the run, so the next two taps still
		// show no dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		tap("Build version");
		tap("Build version");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This tap is the third in quick succession and opens the diagnostics dialog.
		tap("Build version");
		// shown as HTML, one line each; the clipboard gets the HTML text
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The shown message has a newline where the HTML had each <br>, so the site id sits on its
		// own line.
		assertTrue(shown.contains("\nSiteID: 12345-67890\n"));
		assertFalse(shown.contains("<br>"));
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replacing each <br> in the copied text with a newline must give exactly the shown
		// message.
		assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace("<br>", "\n"));
	}

	@Test
	public void imprintPrivacyAndDeveloperEntriesOpenTheirScreens() throws Exception {
		// Edits the served data before open(true). The imprint points at tapp 101 with a query,
		// privacy gets its own parameter, and the fourth child of the first tab group gets a
		// privacy URL.
		JsonObject imprint = server.data().getAsJsonObject("settings").getAsJsonObject("imprint");
		imprint.addProperty("imprintTappId", 101);
		imprint.addProperty("imprintParam", "?lang=de");
		imprint.addProperty("privacyParam", "?&lang=de");
		server.data().getAsJsonArray("tabGroups").get(0).getAsJsonObject().getAsJsonArray("children").get(3).getAsJsonObject()
				.addProperty("url", "https://www.example/imprint?view=privacy");
		open(true);

		tap("Imprint");
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example/home?lang=de", web.getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN));
		tap("Privacy");
		// Worked trace: "?&lang=de" is joined to a URL that already has a query, so its leading
		// "?" is dropped, giving ?view=privacy&lang=de.
		assertEquals("https://www.example/imprint?view=privacy&lang=de", nextStarted().getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN));

		tap("Developer options");
		// The fragment replacement is posted, so the looper must idle before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof SlitteAdvancedPreferenceFragment);
	}

	@Test
	public void appModeEntryOpensAfterTheTapCountThroughThePassword() throws Exception {
		open(true);
		RoboMenuItem appMode = new RoboMenuItem(R.id.menu_item_settings_app_mode);
		// Four selections open no dialog. The fifth opens the password dialog, and entering 1234
		// there starts the app mode activity.
		for (int i = 0; i < 4; i++) {
			activity.onOptionsItemSelected(appMode);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onOptionsItemSelected(appMode);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("1234");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(AppModePreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A stored tapCount of 1 makes a single selection enough. Pause and resume come before the
		// tap, and this time no password dialog stands between the selection and the start.
		Preferences.setPreference(context, "PREF_SETTINGS_APP_MODE", "{\"tapCount\": 1}");
		controller.pause().resume();
		activity.onOptionsItemSelected(appMode);
		assertEquals(AppModePreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
