package com.Renrivo.android.slitte.events;

/**
 * Asks every network connector to stop its transfer; their requests return null for a while.
 */
public class OnStopDataTransferEvent {
}
