package com.Renrivo.android.slitte.events;

/**
 * Bus event: the app's logo for the action bar has changed, so the action bar sets it again.
 */
public class OnActionbarLogoChanged {
}
