package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void appName() {
		assertEquals("Slitte", SlitteApp.getAppName());
	}
}
