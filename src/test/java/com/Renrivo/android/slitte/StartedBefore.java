package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as on a later start: the server's data (settings, tabs, ticker, sub-tapps) was
 * stored by an earlier one, so the start announces no change of tabs or sub-tapps.
 */
public class StartedBefore {

	public static ActivityController<SlitteActivity> launch() throws Exception {
		TestApp.app().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		TestApp.await(() -> !TabManager.getINSTANCE().getTabGroups().isEmpty());
		SubTappManager.getINSTANCE().checkSubTapps();
		return TestApp.launch();
	}
}
