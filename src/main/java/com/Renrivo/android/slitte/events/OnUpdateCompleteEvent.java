package com.Renrivo.android.slitte.events;

/**
 * Posted by the data service when a requested download has been stored.
 */
public class OnUpdateCompleteEvent {
}
