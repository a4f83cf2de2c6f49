/*
 * Shows one indefinite snackbar at a time through a lazily created shared instance. showSnackbar
 * first dismisses whatever m_snackbar holds, then builds a new snackbar from an Options value and
 * keeps it until hideSnackbar dismisses and forgets it. Options is a chained setter holder for a
 * message resource, an optional action resource and an icon name.
 */
package com.Renrivo.android.slitte.manager;

import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows the app's one snackbar at a time: a message with an icon and an action, kept until the
 * action is tapped or it is hidden.
 */
public class SnackbarManager {

	private static SnackbarManager Instance;

	private Snackbar m_snackbar;

	public static synchronized SnackbarManager getINSTANCE() {
		if (Instance == null) {
			Instance = new SnackbarManager();
		}
		return Instance;
	}

	public void showSnackbar(View container, Options options, View.OnClickListener actionListener) {
		// Dismissing first keeps a single snackbar on screen; with a null container the old one is
		// still hidden and nothing new appears.
		hideSnackbar();
		if (container == null) {
			return;
		}
		m_snackbar = Snackbar.make(container, options.m_messageId, Snackbar.LENGTH_INDEFINITE);
		// An action id of 0, the Options default, means the snackbar gets no action button.
		if (options.m_actionId != 0) {
			m_snackbar.setAction(options.m_actionId, actionListener);
		}
		Iconify.IconValue icon = IconManager.getINSTANCE().getFontAwesomeIconName(options.m_icon);
		// An icon name that IconManager cannot resolve leaves the message without an icon.
		if (icon != null) {
			TextView text = m_snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
			IconDrawable drawable = new IconDrawable(container.getContext(), icon).sizeRes(R.dimen.snackbar_icon_size);
			// Tinting with the message's own text color makes the icon match the text in any
			// theme.
			drawable.setColorFilter(text.getCurrentTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
			text.setCompoundDrawables(drawable, null, null, null);
			// The gap between icon and text is half the icon size, for example 24 px gives 12 px.
			text.setCompoundDrawablePadding(text.getResources().getDimensionPixelSize(R.dimen.snackbar_icon_size) / 2);
		}
		m_snackbar.show();
	}

	public void hideSnackbar() {
		if (m_snackbar != null) {
			m_snackbar.dismiss();
			m_snackbar = null;
		}
	}

	/**
	 * What a snackbar shows: message and action as string resources, and an icon name.
	 */
	public static class Options {

		private int m_messageId;
		private int m_actionId;
		private String m_icon;

		public Options setMessageId(int messageId) {
			m_messageId = messageId;
			return this;
		}

		public Options setActionId(int actionId) {
			m_actionId = actionId;
			return this;
		}

		public Options setIcon(String icon) {
			m_icon = icon;
			return this;
		}
	}
}
