package com.Renrivo.android.slitte.web;

import android.app.Dialog;

import com.Renrivo.android.slitte.events.OnShowWebDialogEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * The dialog a page opens over its tapp. While it is open it belongs to that tapp: it is hidden
 * when another tapp is shown and shown again with its own.
 */
public class WebDialog {

	private static WebDialog Instance;

	private Dialog m_dialog;
	private int m_currentTappId;

	public static synchronized WebDialog getInstance() {
		if (Instance == null) {
			Instance = new WebDialog();
		}
		return Instance;
	}

	public boolean isWebDialogIsShown() {
		return m_dialog != null;
	}

	public int getCurrentTappId() {
		return m_currentTappId;
	}

	public void hideShowWebDialog(boolean show) {
		if (show) {
			m_dialog.show();
		} else {
			m_dialog.hide();
		}
		EventBus.getInstance().post(new OnShowWebDialogEvent(show));
	}
}
