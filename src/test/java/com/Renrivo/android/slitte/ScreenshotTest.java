/*
 * Checks the screenshot feature by posting selfie events, or by setting a device id, and then
 * advancing the main looper's clock in steps. The files in the activity's Screenshots folder are
 * counted after each step. assertScreenshotsTaken expects the clock to stand one second before the
 * first capture. One second later two PNG files exist; seven seconds after that there are four,
 * and the settings activity has been started. The @After step unregisters the activity from the
 * shared bus.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Screenshots: two selfie events, or a product device 30 seconds after the start, write the PNG files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

	@Rule
	public final TestServer server = new TestServer();

	private SlitteActivity activity;

	@After
	public void leaveTheBus() {
		EventBus.getInstance().unregister(activity);
	}

	private File screenshots() {
		// The folder exists only once a capture has been written, and the tests use that as the
		// sign that none was taken yet.
		return new File(activity.getFilesDir(), "Screenshots");
	}

	private List<String> screenshotNames() {
		String[] names = screenshots().list();
		// Sorted so that the comparisons do not depend on the order in which the file system lists
		// names.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock, running every task that falls due within the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The first screenshot at 1 s, the second and the settings screen 7 s later. */
	private void assertScreenshotsTaken() throws Exception {
		idle(1);
		assertEquals(Arrays.asList("1.png", "Slitte-1_amazon.png"), screenshotNames());
		BufferedImage amazon = ImageIO.read(new File(screenshots(), "Slitte-1_amazon.png"));
		// Width and height are joined into one string, so a failure shows both values at once.
		assertEquals("480x800", amazon.getWidth() + "x" + amazon.getHeight());
		idle(7);
		assertEquals(Arrays.asList("1.png", "2.png", "Slitte-1_amazon.png", "Slitte-2_amazon.png"), screenshotNames());
		assertEquals(SlittePreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSecondSelfieEventTakesTheScreenshots() throws Exception {
		activity = TestApp.launchWithData();
		EventBus.getInstance().post(new OnTakeASelfie());
		// Six seconds after a single event nothing has been written.
		idle(6);
		assertFalse("one event takes none", screenshots().exists());

		// Drops the activities started so far, so the helper's getNextStartedActivity returns the
		// one started during the capture run.
		shadowOf(activity).clearNextStartedActivities();
		EventBus.getInstance().post(new OnTakeASelfie());
		// Five seconds here plus the helper's first idle(1) place the first capture 6 s after the
		// second event.
		idle(5);
		assertScreenshotsTaken();
	}

	@Test
	public void aProductDeviceTakesTheScreenshotsThirtySecondsAfterTheStart() throws Exception {
		// The secure device id is set before launch so that the activity sees it at start-up.
		Settings.Secure.putString(TestApp.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5ad0c7e1f2a3b4c5");
		activity = TestApp.launchWithData();
		// 25 s after launch there is nothing yet. The next 5 s reach the 30 s start, and the
		// helper's idle(1) then finds the first files at 31 s.
		idle(25);
		assertFalse(screenshots().exists());
		shadowOf(activity).clearNextStartedActivities();
		idle(5);
		assertScreenshotsTaken();
	}
}
