/*
 * Launches the activity with the default served data and checks, through a MainScreen snapshot,
 * the drawer and bottom-bar titles and the checked bottom item. It also checks the tapp first
 * shown and its URL.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SlitteActivityStartTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void launcherLeadsToTheMainScreenBuiltFromTheServersData() throws Exception {
		MainScreen screen = MainScreen.of(TestApp.launchWithData());

		// Imprint, Info and General appear only in the drawer, while the bottom bar holds five of
		// the drawer's entries.
		assertEquals(Arrays.asList("General", "Home", "News", "Photos", "Imprint", "Info", "About us", "Contact"), screen.drawer);
		assertEquals(Arrays.asList("Home", "News", "Photos", "About us", "Contact"), screen.bottom);
		assertEquals("Home", screen.checkedBottomItem);
		assertEquals(101, screen.shownTapp.getTappID());
		// Only the prefix is compared, so parameters after the home URL do not affect the result.
		assertTrue(screen.shownUrl.startsWith("https://www.example/home"));
	}
}
