package com.Renrivo.android.slitte.events;

/**
 * Posted when the sub-tapps the server sends differ from the stored ones.
 */
public class OnSubTappChanged {
}
