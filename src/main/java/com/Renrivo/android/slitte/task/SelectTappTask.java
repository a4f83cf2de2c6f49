package com.Renrivo.android.slitte.task;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;

/**
 * The main screen's way to a tapp: shows the event's tapp through the navigation manager, adds it
 * to the back history, hands the event's query to a web tapp and closes the drawer when the event
 * asks for it.
 */
public class SelectTappTask {

	private final SlitteActivity m_activity;
	private final OnSelectTapEvent m_event;

	public SelectTappTask(SlitteActivity activity, OnSelectTapEvent event) {
		m_activity = activity;
		m_event = event;
	}

	public void execute() {
		m_activity.runOnUiThread(() -> {
			Fragment fragment = m_activity.m_navigationManager.showTapp(m_event.getTappID());
			m_activity.addToHistory(m_event);
			if (fragment instanceof NewURLFragment && m_event.getQuery() != null) {
				((NewURLFragment) fragment).setQuery(m_event.getQuery());
			}
			if (m_event.isForceCloseDrawer() && m_activity.m_DrawerLayout != null) {
				m_activity.m_DrawerLayout.closeDrawers();
			}
		});
	}
}
