package com.Renrivo.android.slitte.events;

/**
 * Bus event: the audio stream's play/pause button is to be shown or hidden.
 */
public class OnShowPlayPauseButton {

	private final boolean m_showing;

	public OnShowPlayPauseButton(boolean showing) {
		m_showing = showing;
	}

	public boolean isShowing() {
		return m_showing;
	}
}
