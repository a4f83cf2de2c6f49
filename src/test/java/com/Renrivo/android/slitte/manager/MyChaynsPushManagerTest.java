/*
 * Adds the same site's push contents twice to the MyChaynsPushManager singleton. It checks that
 * the completion callback runs on both calls, that lookups by site id find only the added site,
 * and that the stored preference holds the site id only once.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyChaynsPushManagerTest {

	/**
	 * Builds enabled push data for one site, the input the manager stores and indexes by site id.
	 */
	private static MyChaynsPushData push(String siteId) {
		MyChaynsPushContents contents = new MyChaynsPushContents();
		contents.setEnabled(true);
		contents.setSiteId(siteId);
		return new MyChaynsPushData(contents);
	}

	@Test
	public void addedSiteIsKeptOnceAndFoundBySiteId() {
		MyChaynsPushManager manager = MyChaynsPushManager.getINSTANCE();
		// A one-element array so the lambdas can change the count, since they may not assign a
		// local variable.
		int[] done = {0};
		manager.addMyChaynsPushContents(push("111-222"), () -> done[0]++);
		manager.addMyChaynsPushContents(push("111-222"), () -> done[0]++);

		// The callback runs on the duplicate add too, even though nothing new is stored.
		assertEquals(2, done[0]);
		assertTrue(manager.isMyChaynsPushExist("111-222"));
		assertEquals("111-222", manager.getMyChaynsPushData("111-222").getSiteId());
		assertFalse(manager.isMyChaynsPushExist("333-444"));
		// A null site id gives null rather than a match.
		assertNull(manager.getMyChaynsPushData(null));
		String stored = Preferences.getPreference(SlitteApp.getAppContext(), MyChaynsPushManager.PREF_MYCHAYNS_PUSH, "");
		// The first and last index of the site id are the same only if it appears once in the
		// stored text, so the duplicate was not written twice.
		assertEquals(stored.indexOf("111-222"), stored.lastIndexOf("111-222"));
	}
}
