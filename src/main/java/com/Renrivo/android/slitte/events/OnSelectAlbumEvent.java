package com.Renrivo.android.slitte.events;

/**
 * Bus event: an album of the photos tapp was chosen; it carries the album's id, or its name.
 */
public class OnSelectAlbumEvent {

	private final String m_selectedAlbum;

	public OnSelectAlbumEvent(String selectedAlbum) {
		m_selectedAlbum = selectedAlbum;
	}

	public String getSelectedAlbum() {
		return m_selectedAlbum;
	}
}
