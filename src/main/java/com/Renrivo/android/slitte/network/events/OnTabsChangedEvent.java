package com.Renrivo.android.slitte.network.events;

/**
 * Tells the screens that the tabs changed, so they reload tabs, menus and bottom items. The drawer
 * flags and the tapp name stay unset unless an event is meant to select a tapp or move the drawer.
 */
public class OnTabsChangedEvent {

	private final boolean m_bOnlyLeftMenuChange;
	private boolean m_bForceCloseDrawer;
	private boolean m_bForceShowDrawer;
	private String m_strTappName;

	public OnTabsChangedEvent(boolean bOnlyLeftMenuChange) {
		m_bOnlyLeftMenuChange = bOnlyLeftMenuChange;
	}

	public boolean isOnlyLeftMenuChange() {
		return m_bOnlyLeftMenuChange;
	}

	public boolean forceCloseDrawer() {
		return m_bForceCloseDrawer;
	}

	public boolean forceShowDrawer() {
		return m_bForceShowDrawer;
	}

	public String getTappName() {
		return m_strTappName;
	}
}
