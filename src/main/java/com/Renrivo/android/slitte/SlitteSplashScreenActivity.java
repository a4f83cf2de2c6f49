package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The launcher: the app starts here, and a reset of its data restarts it here. It gets the app's
 * data from the server first, then leads to the main screen, handing on the action, data and
 * extras it was started with (e.g. a notification's).
 */
public class SlitteSplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getInstance().register(this);
		startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		// a session from an earlier start whose person is not known yet: it is learned from its web token
		if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getPersonID() == null) {
			LoginManager.getInstance().loadPersonID();
		}
	}

	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent event) {
		EventBus.getInstance().unregister(this);
		SlitteApp.setIsSplashscreenGetSlitteData(true);
		Intent intent = new Intent(getIntent());
		intent.setClass(this, SlitteActivity.class);
		startActivity(intent);
		finish();
	}
}
