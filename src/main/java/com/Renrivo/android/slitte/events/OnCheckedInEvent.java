package com.Renrivo.android.slitte.events;

/**
 * Bus event: the user checked in at the location.
 */
public class OnCheckedInEvent {
}
