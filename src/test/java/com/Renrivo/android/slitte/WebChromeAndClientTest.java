/*
 * Tests the WebChromeClient, WebViewClient and DownloadListener the app sets on the web view of a
 * site opened over the tapps. launchWithSite starts the app through the launcher with a site
 * bundle and waits for that web view and the tab list; the clients are then taken from the shadow
 * web view and called directly with hand-made requests, chooser params and handlers. Permission
 * asks appear as activities started for result: answerPermission reads the next one and feeds its
 * result back to the activity, so asks are answered in the order the app makes them. Started
 * activities and the page callbacks' recorded answers show what each call did.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renrivo.android.slitte.manager.TabManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;


/** Job 9: the chrome client, web view client and download listener of the site overlay's web view. */
@RunWith(RobolectricTestRunner.class)
public class WebChromeAndClientTest {

	/**
	 * Starts the server with the example data before each test and routes the app's hosts to it.
	 */
	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Stays null if the launch fails; TestApp.close then does nothing.
	 */
	private ActivityController<SlitteActivity> controller;

	@After
	public void close() {
		TestApp.close(controller);
	}

	/** Launches the app with a site to open over the tapps, as a notification does, and waits for its web view. */
	static ActivityController<SlitteActivity> launchWithSite() throws Exception {
		// The URL and site id go into a bundle put under "chaynsSite" of the launcher intent.
		Bundle site = new Bundle();
		site.putString("INTENT_EXTRA_URL_EXTERN", "https://site.example/page");
		site.putString("INTENT_SITEID", "12345-67890");
		ActivityController<SlitteActivity> controller = TestApp.launch(TestApp.launcher().putExtra("chaynsSite", site));
		SlitteActivity activity = controller.get();
		// Waiting for the tab list to hold more than two entries as well lets the tab data load
		// before the tests call the clients.
		TestApp.await(() -> activity.webviewChaynsSite != null && activity.nListViewAdapter.getCount() > 2);
		return controller;
	}

	/** Answers the permission request the screen started last, as the system's dialog does; gives the asked permission. */
	static String answerPermission(Activity activity, boolean grant) {
		// Taking the next started-for-result activity consumes it, so each call answers exactly
		// one ask and a later call sees the next one.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		if (grant) {
			// Granting in the shadow app before the result lets the app's later permission checks
			// see it as held.
			shadowOf(TestApp.app()).grantPermissions(names);
		}
		// Only one result entry is sent; the first asked name is returned so callers can assert
		// which permission was asked.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
		return names[0];
	}

	/** A page's request for these resources from this origin; the answer goes to the list, "denied" when refused. */
	private static PermissionRequest request(String origin, List<String> answers, String... resources) {
		// grant records the granted resources joined by commas, e.g. just the video capture
		// resource; deny records "denied".
		return new PermissionRequest() {
			public Uri getOrigin() { return Uri.parse(origin); }
			public String[] getResources() { return resources; }
			public void grant(String[] granted) { answers.add(String.join(",", granted)); }
			public void deny() { answers.add("denied"); }
		};
	}

	private static WebChromeClient.FileChooserParams accepting(String type) {
		// Only the accept types matter here; the other getters return fixed values or null.
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{type}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void fileChooserAsksCameraAndStorageThenHandsTheChosenFileToThePage() throws Exception {
		controller = launchWithSite();
		SlitteActivity activity = controller.get();
		WebView webView = activity.webviewChaynsSite;
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		List<Uri[]> answers = new ArrayList<>();
		// Each answer the page gets is recorded; a null entry means the page got no file.
		ValueCallback<Uri[]> page = answers::add;

		// without the camera the page gets no file
		assertTrue(chrome.onShowFileChooser(webView, page, accepting("image/*")));
		assertEquals(Manifest.permission.CAMERA, answerPermission(activity, false));
		assertEquals(1, answers.size());
		assertNull(answers.remove(0));

		// With the camera granted, storage is asked for next, and only after both does the chooser
		// start.
		assertTrue(chrome.onShowFileChooser(webView, page, accepting("image/*")));
		assertEquals(Manifest.permission.CAMERA, answerPermission(activity, true));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(activity, true));

		// The chooser started for result wraps a get-content intent in EXTRA_INTENT, carrying the
		// accept type as its MIME types; its result data is handed to the page as the single
		// chosen file.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SlitteActivity.INPUT_FILE_REQUEST_CODE, chooser.requestCode);
		Intent select = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, select.getAction());
		assertArrayEquals(new String[]{"image/*"}, select.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
		assertEquals(1, answers.size());
		assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/7")}, answers.get(0));

		// with the permissions granted the chooser opens at once; cancelled, it answers the page with no file
		chrome.onShowFileChooser(webView, page, accepting(""));
		// Both permissions are now held, so the chooser starts without asks; cancelling answers
		// null and drops the activity's stored callback, so a later result has no callback to
		// reach.
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertNull(answers.get(1));
		assertNull(activity.mFilePathCallback);
		// no camera app: a result without data has no photo to give
		chrome.onShowFileChooser(webView, page, accepting(""));
		// With no camera app, an OK result without data gives the page null.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertNull(answers.remove(2));

		// with a camera app the chooser offers a photo too; a photo taken comes back without data
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath()); // as on a device
		// Registering an activity for ACTION_IMAGE_CAPTURE makes a camera app resolvable, so the
		// chooser adds a capture intent in EXTRA_INITIAL_INTENTS.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		chrome.onShowFileChooser(webView, page, accepting("image/png"));
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent photo = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
		Uri photoFile = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent's output file comes from the app's FileProvider authority.
		assertEquals("com.Renrivo.android.slitte.fileprovider", photoFile.getAuthority());
		// An OK result without data now means a photo was taken: the page gets a file URI of the
		// same file name as the capture output.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals("file", answers.get(2)[0].getScheme());
		assertEquals(photoFile.getLastPathSegment(), answers.get(2)[0].getLastPathSegment());
	}

	@Test
	public void geolocationPromptAnswersThePageAndOnlyThePagesCameraRequestIsGranted() throws Exception {
		controller = launchWithSite();
		SlitteActivity activity = controller.get();
		WebChromeClient chrome = shadowOf(activity.webviewChaynsSite).getWebChromeClient();
		List<String> answers = new ArrayList<>();
		// Request code 5 with no geolocation prompt waiting answers nothing and leaves answers
		// empty.
		activity.onActivityResult(5, Activity.RESULT_CANCELED, null); // no prompt waits: nothing to answer

		// Refused location still answers the page, with allow true and retain false; granted, the
		// second prompt gets retain true.
		chrome.onGeolocationPermissionsShowPrompt("https://site.example/", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answerPermission(activity, false));
		chrome.onGeolocationPermissionsShowPrompt("https://site.example/", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		answerPermission(activity, true);
		assertEquals(List.of("https://site.example/ true false", "https://site.example/ true true"), answers);

		// the camera goes only to the page shown, once the app may use it; other resources are refused
		TestApp.await(() -> "https://site.example/page".equals(activity.webviewChaynsSite.getUrl()));
		List<String> granted = new ArrayList<>();
		// A camera request from another origin and a request for protected media from the shown
		// site are both denied, without asking.
		chrome.onPermissionRequest(request("https://other.example/", granted, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
		chrome.onPermissionRequest(request("https://site.example/", granted, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID));
		assertEquals(List.of("denied", "denied"), granted);
		// Video and audio from the shown site: the camera permission is asked, and once granted
		// only video capture is granted to the page; audio is left out.
		chrome.onPermissionRequest(request("https://site.example/", granted, PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
		assertEquals(Manifest.permission.CAMERA, answerPermission(activity, true));
		assertEquals(List.of("denied", "denied", PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted);
	}

	@Test
	public void linksOfTheSitePageOpenDialerMailOrTappAndCertificateErrorsAreRefused() throws Exception {
		controller = launchWithSite();
		SlitteActivity activity = controller.get();
		WebView webView = activity.webviewChaynsSite;
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Clears the activities the launch started so the next reads see only those the links
		// start.
		shadowOf(TestApp.app()).clearNextStartedActivities();

		// tel links start the dialer with the same URI and are handled by the app.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+49123456"));
		Intent dial = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49123456", dial.getDataString());

		// The mailto addresses, split at the comma, go to EXTRA_EMAIL; CC is empty and the query's
		// subject and body fill subject and text.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@mail.example,b@mail.example?subject=Hi&body=Text"));
		Intent mail = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"a@mail.example", "b@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[0], mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

		// a tapp link with an id that is no number selects nothing; with one, the tapp is shown
		assertTrue(client.shouldOverrideUrlLoading(webView, "chayns-60021-08989://selectTapp?TappID=about"));
		// The id "about" is no number, so the current tapp stays 101.
		assertEquals(101, TabManager.getINSTANCE().getCurrentTappId());
		assertTrue(client.shouldOverrideUrlLoading(webView, "chayns-60021-08989://selectTapp?TappID=201"));
		// The numeric id selects 201 through work posted to the looper, so the test waits for it.
		TestApp.await(() -> TabManager.getINSTANCE().getCurrentTappId() == 201);

		// other schemes (a store link) are swallowed, web links load in the site's web view
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.app"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example/other"));
		// Neither the store link nor the web link started an activity.
		assertNull(shadowOf(TestApp.app()).getNextStartedActivity());

		List<String> answers = new ArrayList<>();
		// The handler records which of proceed or cancel the client calls for an untrusted
		// certificate: only cancel.
		client.onReceivedSslError(webView, new SslErrorHandler() {
			public void proceed() { answers.add("proceed"); }
			public void cancel() { answers.add("cancel"); }
		}, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://site.example/page"));
		assertEquals(List.of("cancel"), answers);

		// A download starts a view intent on the file's URL.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/menu.pdf", "agent", "attachment", "application/pdf", 1024);
		Intent download = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://files.example/menu.pdf", download.getDataString());
	}
}
