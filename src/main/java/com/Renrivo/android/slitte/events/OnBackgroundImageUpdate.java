package com.Renrivo.android.slitte.events;

/**
 * Tells the action bar that the page behind it changed; changed is true when the title image
 * itself is new.
 */
public class OnBackgroundImageUpdate {

	private final boolean m_changed;

	public OnBackgroundImageUpdate(boolean changed) {
		m_changed = changed;
	}
}
