/*
 * Feeds two connectivity broadcasts to NetworkStateChangedBroadcastReceiver, one with an active
 * connected Wi-Fi network and one with no active network. It checks that each broadcast posts an
 * OnNetworkChangeEvent on the shared EventBus that reports the matching connected state. The test
 * registers itself as the subscriber and collects the events in order.
 */
package com.Renrivo.android.slitte.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangedBroadcastReceiverTest {

	/**
	 * Events arrive in the order they are posted, so index 0 belongs to the first broadcast and
	 * index 1 to the second.
	 */
	private final List<OnNetworkChangeEvent> m_events = new ArrayList<>();

	/**
	 * Otto finds this method through the annotation once the test object is registered on the bus.
	 */
	@Subscribe
	public void onNetworkChange(OnNetworkChangeEvent event) {
		m_events.add(event);
	}

	@Test
	public void connectivityChangeIsPostedWithTheNewState() {
		Context context = SlitteApp.getAppContext();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration has to come before the first onReceive, or the first event would not be
		// collected.
		EventBus.getInstance().register(this);
		try {
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			new NetworkStateChangedBroadcastReceiver().onReceive(context, change);
			// A null active network info stands for having no connection, which the second event
			// reports as not connected.
			shadowOf(manager).setActiveNetworkInfo(null);
			new NetworkStateChangedBroadcastReceiver().onReceive(context, change);
		} finally {
			// Unregisters in finally so the shared singleton bus does not keep this test object if
			// an assertion or call throws.
			EventBus.getInstance().unregister(this);
		}
		assertTrue(m_events.get(0).getResponse().isConnected());
		assertFalse(m_events.get(1).getResponse().isConnected());
	}
}
