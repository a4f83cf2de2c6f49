package com.Renrivo.android.slitte.network.events;

/**
 * Bus event: new version info arrived, so the app checks whether an update is available.
 */
public class OnUpdateAvailableEvent {
}
