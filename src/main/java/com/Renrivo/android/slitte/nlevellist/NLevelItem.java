package com.Renrivo.android.slitte.nlevellist;

/**
 * One row of the drawer's tab list: a tab group on level 0 or a tapp on level 1.
 */
public class NLevelItem {

	private final Object m_wrappedObject;
	private final int m_level;

	public NLevelItem(Object wrappedObject, int level) {
		m_wrappedObject = wrappedObject;
		m_level = level;
	}

	public Object getWrappedObject() {
		return m_wrappedObject;
	}

	public int getLevel() {
		return m_level;
	}
}
