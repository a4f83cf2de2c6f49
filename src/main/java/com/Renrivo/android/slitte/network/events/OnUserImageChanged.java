package com.Renrivo.android.slitte.network.events;

/**
 * Bus event: the user's profile image was saved anew.
 */
public class OnUserImageChanged {

	private final boolean m_userImageChange;

	public OnUserImageChanged(boolean userImageChange) {
		m_userImageChange = userImageChange;
	}

	public boolean isUserImageChange() {
		return m_userImageChange;
	}
}
