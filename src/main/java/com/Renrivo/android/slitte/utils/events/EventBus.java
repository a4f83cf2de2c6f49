package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's two otto buses: one for app events, one for notifications. Events posted from a
 * background thread are delivered on the main thread, where the screens handle them.
 */
public class EventBus extends Bus {

	private static final EventBus Instance = new EventBus();
	private static final EventBus NotificationInstance = new EventBus();

	private EventBus() {
		super(ThreadEnforcer.ANY);
	}

	public static EventBus getInstance() {
		return Instance;
	}

	public static EventBus getNotificationInstance() {
		return NotificationInstance;
	}

	@Override
	public void post(Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> super.post(event));
		}
	}
}
