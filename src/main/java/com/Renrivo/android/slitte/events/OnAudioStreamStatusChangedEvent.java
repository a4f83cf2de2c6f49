package com.Renrivo.android.slitte.events;

/**
 * Bus event of the audio stream service: the stream started or stopped playing.
 */
public class OnAudioStreamStatusChangedEvent {

	private final boolean m_isPlaying;

	public OnAudioStreamStatusChangedEvent(boolean isPlaying) {
		m_isPlaying = isPlaying;
	}

	public boolean isIsPlaying() {
		return m_isPlaying;
	}
}
