package com.Renrivo.android.slitte.events;

/**
 * Bus event: the user pressed back while a web dialog was shown, so the dialog can close itself.
 */
public class OnBackPressedEvent {
}
