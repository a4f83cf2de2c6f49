/*
 * Tests page-to-app calls as a page's script would make them. Each test opens a web-page activity,
 * takes the web view it shows, and hands JSON actions to the dispatcher registered as that view's
 * JavaScript interface. Answers come back as script the view evaluates, in the form cb(value), and
 * the last one is read from the shadow; a test plants "seen" to prove a step sent nothing. Native
 * graphics mode makes the generated QR code image hold real pixels, which are read back with
 * ZXing. Started activities, permission requests, broadcasts and loaded URLs are read from
 * Robolectric's shadows.
 */
package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.ImageView;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.ChaynsCallDispatcher;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

/** A page's chayns calls, made through its web view's JavaScript interface, and their answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChaynsCallsTest {

	/**
	 * The page the web activity loads; the watchdog test expects it to stay loaded until a
	 * watchdog fires.
	 */
	private static final String PAGE = "https://tapp.test/page";

	private Activity activity;
	private ChaynsWebView webView;

	private void open(Class<? extends Activity> screen, Intent intent) {
		// setClass points any passed intent at the chosen screen, and setup runs that screen up to
		// resumed.
		activity = Robolectric.buildActivity(screen, intent.setClass(SlitteApp.getAppContext(), screen)).setup().get();
		// The web view is taken as the content view's first child.
		webView = (ChaynsWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void openWebActivity() {
		open(WebActivity.class, new Intent().putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, PAGE));
	}

	/** The page calls the action with the value (JSON, ' for "), its answers going to cb. */
	private void call(String action, String value) {
		ChaynsCallDispatcher page = (ChaynsCallDispatcher) shadowOf(webView).getJavascriptInterface(ChaynsCallDispatcher.INTERFACE_NAME);
		// For example, call("x", "{'a':1}") sends {"action":"x","value":{"a":1},"callback":"cb"}.
		page.call(("{'action':'" + action + "','value':" + value + ",'callback':'cb'}").replace('\'', '"'));
		// Runs the main-thread work the call posted, so its answer or started screen exists before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String answer() {
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	@Test
	public void qrCodeIsShownAndGeneratedForThePage() throws Exception {
		openWebActivity();
		call("showQRCode", "{'qrCode':'hello'}");
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(BarcodeActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("hello", shown.getStringExtra(BarcodeActivity.INTENT_QR_CODE_DATA));

		call("generateQRCode", "{'text':'hello'}");
		// Strips the cb( and ); around the answer and parses the JSON string inside: a Base64 PNG.
		String png = new Gson().fromJson(answer().substring("cb(".length(), answer().length() - ");".length()), String.class);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png)));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// Luminance from the image's pixels is binarised and decoded back to the text it encodes.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		assertEquals("hello", new QRCodeReader().decode(bitmap).getText());

		// no text is no code: the screen shows none and the page gets null
		call("showQRCode", "{}");
		// Builds the screen from the intent the empty call started, to see what it shows.
		Activity none = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertNull(((ImageView) ((ViewGroup) none.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		call("generateQRCode", "{'text':''}");
		assertEquals("cb(null);", answer());
	}

	@Test
	public void scanStartsTheScannerAndItsResultReachesThePage() {
		openWebActivity();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With the permission granted, the scanner starts at once. The extras below show that
		// cameraType 2 gives the front camera, the 5-second timeout becomes 5000 ms, an empty
		// subtitle is left out and openGeoLocation asks for the location.
		call("scanQRCode", "{'cameraType':2,'timeout':5,'dialogTitle':'Scan','dialogSubtitle':'','openGeoLocation':true}");
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QRScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, scan.requestCode);
		assertTrue(scan.intent.getBooleanExtra("INTENT_EXTRA_FRONT_CAMERA", false));
		assertEquals(5000, scan.intent.getIntExtra("INTENT_EXTRA_AUTO_CLOSE", 0));
		assertEquals("Scan", scan.intent.getStringExtra("INTENT_EXTRA_DIALOG_TITLE"));
		assertFalse(scan.intent.hasExtra("INTENT_EXTRA_DIALOG_SUBTITLE"));
		assertTrue(scan.intent.getBooleanExtra("NO_BOTTOM_NAV", false));
		assertTrue(scan.intent.getBooleanExtra("INTENT_EXTRA_GEOLOCATION", false));
		assertFalse(scan.intent.hasExtra("INTENT_EXTRA_CCANIMATION"));
		assertFalse(scan.intent.hasExtra("NO_PERMISSIONS"));

		// Hands the scanner's result back under the scan's own request, as the system would.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
				.putExtra(CameraActivity.INTENT_QR_CODE_RESULT, "code")
				.putExtra(QRScannerActivity.INTENT_QR_GEO_RESULT, new RequestGeoLocationCall.GeoLocation(1.5, 2.5)));
		assertEquals("cb({\"qrCode\":\"code\",\"geoLocation\":{\"latitude\":1.5,\"longitude\":2.5}});", answer());

		call("scanQRCode", "{'abort':true}");
		// The abort is the first broadcast of this test, and no new scanner is started.
		assertEquals("BROADCAST_FINISH_CAMERA_ACTIVITY", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void scanWithoutCameraPermissionStillOpensTheScanner() {
		openWebActivity();
		call("scanQRCode", "{'cameraType':0}");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		// Answers the permission request as denied, as the system would, then idles for the work
		// that follows.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Even when denied, the scanner still opens, marked as having no permission and without
		// the camera options.
		assertTrue(scan.getBooleanExtra("NO_PERMISSIONS", false));
		assertFalse(scan.hasExtra("INTENT_EXTRA_FRONT_CAMERA"));
		assertFalse(scan.hasExtra("INTENT_EXTRA_AUTO_CLOSE"));
	}

	@Test
	public void opmQRCodeOnlyWhenLoggedInWithAPrivateAccount() {
		openWebActivity();
		call("showOPMQRCode", "{}");
		assertNull(shadowOf(activity).getNextStartedActivity());

		Preferences.setPreference(activity, "PREF_LOGIN_WEB_TOKEN", "token");
		call("showOPMQRCode", "{}");
		// A token without a person id still starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		Preferences.setPreference(activity, "PREF_LOGIN_PERSON_ID", "12-345");
		// The account data is loaded again after the person id is stored; only then does the call
		// open the card screen.
		AccountManager.getInstance().loadAccountData();
		call("showOPMQRCode", "{}");
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayByAppCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("INTENT_PBA_CREATE", card.getAction());
	}

	@Test
	public void tappVisibilityIsReportedOnlyOnChange() {
		openWebActivity();
		// Registers cb. Then onFocus answers ON_SHOW, the same onFocus again answers nothing,
		// onLoad with onFocus answers ON_REFRESH, and no events answer ON_HIDE.
		call("onTappVisibilityChanged", "{}");
		webView.tappVisibilityChanged("onFocus");
		assertEquals("cb(\"ON_SHOW\");", answer());
		// Plants a marker, so an unchanged answer proves the repeat sent nothing.
		webView.evaluateJavascript("seen", null);
		webView.tappVisibilityChanged("onFocus");
		assertEquals("seen", answer());
		webView.tappVisibilityChanged("onLoad,onFocus");
		assertEquals("cb(\"ON_REFRESH\");", answer());
		webView.tappVisibilityChanged();
		assertEquals("cb(\"ON_HIDE\");", answer());
	}

	@Test
	public void backgroundColorAndOverScrollModeAreSetAndRead() {
		openWebActivity();
		call("setWebViewBackgroundColor", "{'color':-16776961}");
		call("getWebViewBackgroundColor", "{}");
		// The colour reads back as the same int that was set.
		assertEquals("cb(-16776961);", answer());
		call("setWebViewOverScrollMode", "{'mode':2}");
		// Mode 2 is View.OVER_SCROLL_NEVER, and the getter answers it as 2.
		assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
		call("getWebViewScrollMode", "{}");
		assertEquals("cb(2);", answer());
	}

	@Test
	public void errorListenerAndTappActionCallbackAreRegistered() {
		openWebActivity();
		call("addErrorListener", "{'id':'errors'}");
		webView.evaluateJavascript("seen", null);
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("note", "page.js", 2, ConsoleMessage.MessageLevel.LOG));
		// A log-level console message leaves the marker; only the error-level one is answered,
		// with its message, source and line.
		assertEquals("seen", answer());
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "page.js", 3, ConsoleMessage.MessageLevel.ERROR));
		assertEquals("cb({\"message\":\"boom\",\"source\":\"page.js\",\"line\":3});", answer());

		call("setTappActionCallback", "{}");
		// The tapp action callback answers with its map turned into a JSON object.
		webView.getCallback(ChaynsWebViewCallback.TAPP_ACTION).callback(Collections.singletonMap("action", "reload"));
		assertEquals("cb({\"action\":\"reload\"});", answer());
	}

	@Test
	public void watchdogReloadsOnlyInTheKioskActivity() {
		String watchdog = "{'fallbackUrl':'https://tapp.test/fallback','timeout':1000}";
		openWebActivity();
		call("setWatchDog", watchdog);
		// Two seconds exceed the one-second timeout, yet the web activity keeps its page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

		Tab tab = new Gson().fromJson("{'url':'" + PAGE + "'}", Tab.class);
		open(KioskTappActivity.class, new Intent().putExtra(KioskTappActivity.INTENT_EXTRA_TAPP, tab));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		call("setWatchDog", watchdog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The second call, 500 ms after the first, restarts the timer: 800 ms after it the page
		// stays, and 1100 ms after it the fallback is loaded.
		call("setWatchDog", watchdog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("https://tapp.test/fallback", shadowOf(webView).getLastLoadedUrl());
	}
}
