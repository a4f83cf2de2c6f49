package com.Renrivo.android.slitte.network.events;

/**
 * Bus event: the user's area in the header (name and image) was updated.
 */
public class OnChaynsIDAreaUpdateEvent {
}
