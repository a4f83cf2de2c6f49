package com.Renrivo.android.slitte.events;

/**
 * Posted on the main bus when the user has logged out.
 */
public class OnLoggedOutEvent {
}
