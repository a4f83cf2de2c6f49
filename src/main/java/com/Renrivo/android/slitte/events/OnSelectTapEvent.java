package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

/**
 * Asks the main screen to show a tapp, named by its id, its internal name, its shown name, its
 * position among all tapps, or as the first tapp. The query is appended to the tapp's URL. The
 * flag that the int forms take after the type is passed as false everywhere and not used.
 */
public class OnSelectTapEvent {

	/** How the tapp is named; UNKNOWN tries the internal name, the shown name, then the position. */
	public enum TapEventType {
		TAPPID,
		FIRSTTAPP,
		NAME,
		TEXT,
		POSITION,
		UNKNOWN
	}

	private final int m_tappId;
	private final String m_name;
	private final String m_query;
	private final TapEventType m_type;
	private final boolean m_forceCloseDrawer;
	private final boolean m_selectFromHistory;

	public OnSelectTapEvent(int tappId, String query, TapEventType type, boolean flag) {
		this(tappId, query, type, flag, false, false);
	}

	public OnSelectTapEvent(int tappId, String query, TapEventType type, boolean flag, boolean forceCloseDrawer) {
		this(tappId, query, type, flag, forceCloseDrawer, false);
	}

	public OnSelectTapEvent(boolean forceCloseDrawer, int tappId, String query, TapEventType type, boolean flag) {
		this(tappId, query, type, flag, forceCloseDrawer, false);
	}

	/**
	 * @param selectFromHistory the back key selects a tapp of the history, which is then not added
	 *                          to it again
	 */
	public OnSelectTapEvent(int tappId, String query, TapEventType type, boolean flag, boolean forceCloseDrawer, boolean selectFromHistory) {
		m_tappId = tappId;
		m_name = null;
		m_query = query;
		m_type = type;
		m_forceCloseDrawer = forceCloseDrawer;
		m_selectFromHistory = selectFromHistory;
	}

	public OnSelectTapEvent(String name, String query) {
		this(name, query, TapEventType.UNKNOWN);
	}

	public OnSelectTapEvent(String name, String query, boolean forceCloseDrawer) {
		m_tappId = 0;
		m_name = name;
		m_query = query;
		m_type = TapEventType.UNKNOWN;
		m_forceCloseDrawer = forceCloseDrawer;
		m_selectFromHistory = false;
	}

	public OnSelectTapEvent(String name, String query, TapEventType type) {
		m_tappId = 0;
		m_name = name;
		m_query = query;
		m_type = type;
		m_forceCloseDrawer = false;
		m_selectFromHistory = false;
	}

	/**
	 * The id of the named tapp in the current tabs; 0 when none matches.
	 */
	public int getTappID() {
		switch (m_type) {
			case TAPPID:
				return m_tappId;
			case FIRSTTAPP:
				Tab first = TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid));
				return first != null ? first.getTappID() : m_tappId;
			case NAME:
			case TEXT:
			case POSITION:
				return find(m_type);
			default:
				int tappId = find(TapEventType.NAME);
				if (tappId == 0) {
					tappId = find(TapEventType.TEXT);
				}
				return tappId != 0 ? tappId : find(TapEventType.POSITION);
		}
	}

	/**
	 * Positions count from 0 over the tapps of all groups in their order.
	 */
	private int find(TapEventType type) {
		ArrayList<Tab> tapps = new ArrayList<>();
		for (TabGroup group : TabManager.getINSTANCE().getTabGroups()) {
			tapps.addAll(group.getChildren());
		}
		if (type == TapEventType.POSITION) {
			try {
				return tapps.get(Integer.parseInt(m_name)).getTappID();
			} catch (RuntimeException e) {
				return 0;
			}
		}
		for (Tab tapp : tapps) {
			if (m_name != null && m_name.equalsIgnoreCase(type == TapEventType.NAME ? tapp.getName() : tapp.getText())) {
				return tapp.getTappID();
			}
		}
		return 0;
	}

	public String getQuery() {
		return m_query;
	}

	public boolean isForceCloseDrawer() {
		return m_forceCloseDrawer;
	}

	public boolean isSelectFromHistory() {
		return m_selectFromHistory;
	}
}
