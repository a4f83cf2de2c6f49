package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientVersionCheckerTest {

	@Test
	public void versionBelowMinimumStopsBelowWarningWarnsElseRuns() throws Exception {
		JSONObject info = new JSONObject().put("minVersion", 5).put("warningVersion", 8);
		assertEquals(ClientVersionChecker.eVersionCheckStati.STOP, ClientVersionChecker.evaluate(info, 4));
		assertEquals(ClientVersionChecker.eVersionCheckStati.WARNING, ClientVersionChecker.evaluate(info, 5));
		assertEquals(ClientVersionChecker.eVersionCheckStati.OK, ClientVersionChecker.evaluate(info, 8));
		assertEquals(ClientVersionChecker.eVersionCheckStati.OK, ClientVersionChecker.evaluate(null, 1));
	}
}
