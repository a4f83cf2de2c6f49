package com.Renrivo.android.slitte.events;

/**
 * Bus event: screenshots of the app are requested.
 */
public class OnTakeASelfie {
}
