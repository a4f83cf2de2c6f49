package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Hears the system's connectivity changes and tells the app on its bus whether it is connected now.
 */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getInstance().post(new OnNetworkChangeEvent(StaticMethods.hasNetworkConnection(context)));
	}
}
