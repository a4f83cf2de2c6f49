package com.Renrivo.android.slitte.events;

/**
 * Posted on the main bus when the user has answered the request to switch Bluetooth on.
 */
public class OnBluetoothEnabledCallback {
}
