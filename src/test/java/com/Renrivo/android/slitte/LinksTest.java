package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.slitte.manager.TabManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void explore() throws Exception {
		ActivityController<SlitteActivity> c = TestApp.launch();
		SlitteActivity a = c.get();
		TestApp.await(() -> a.nListViewAdapter != null && a.nListViewAdapter.getCount() > 2);
		String[] links = {"chayns://selecttapp?InternalName=News", "chayns://selecttapp?ShowName=About%20us", "chayns://selecttapp?Position=2", "chayns://selecttapp?TappID=202&foo=bar", "chayns://selecttapp?TappID=x", "chayns://chayns.cc/abc"};
		for (String l : links) {
			c.pause().newIntent(new Intent("INTENT_ACTION_CHAYNS_PROTOCOL", Uri.parse(l))).resume();
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			System.out.println(l + " -> " + TabManager.getINSTANCE().getCurrentTappId() + " " + MainScreen.of(a).shownUrl + " intent " + a.getIntent());
		}
		Object[][] intents = {
			{"INTENT_ACTION_CHAYNS_PROTOCOL", "chayns://login?accessToken=example-admin-token"},
			{"INTENT_ACTION_CHAYNS_PROTOCOL", "chayns://enforcelogin?code=abc"},
			{"INTENT_ACTION_DYNAMICLINK_PROTOCOL", "https://link.example/selecttapp?TappID=201"},
			{"INTENT_ACTION_DYNAMICLINK_PROTOCOL", "https://chayns.cc/xyz"},
			{"INTENT_ACTION_DYNAMICLINK_PROTOCOL", "https://link.example/other"},
			{"com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI", null, "INTENT_EXTRA_BEACON_NOTI_ACTION", 1, "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "Photos"},
			{"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", null, "id", "1", "type", "rss-News"},
			{"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", null, "tappId", "201"},
			{"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", null, "type", "ShowTapp", "tappname", "Contact"},
			{"com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION", null, "type", "ShowTapp", "tappname", "103"},
			{"android.nfc.action.TAG_DISCOVERED", null},
		};
		for (Object[] o : intents) {
			Intent i = new Intent((String) o[0]);
			if (o[1] != null) i.setData(Uri.parse((String) o[1]));
			for (int k = 2; k < o.length; k += 2) {
				if (o[k + 1] instanceof Integer) i.putExtra((String) o[k], (Integer) o[k + 1]); else i.putExtra((String) o[k], (String) o[k + 1]);
			}
			c.pause().newIntent(i).resume();
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			Thread.sleep(300);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			System.out.println(i + " " + i.getExtras() + " -> " + TabManager.getINSTANCE().getCurrentTappId() + " " + MainScreen.of(a).shownUrl + " intent " + a.getIntent() + " token " + com.Renrivo.android.slitte.manager.LoginManager.getInstance().getWebToken());
		}
	}
}
