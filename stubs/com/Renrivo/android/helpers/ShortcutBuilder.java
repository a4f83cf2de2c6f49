/*
 * Stand-in for the maker's helper library (com.Renrivo.android.helpers): home screen shortcuts,
 * pinned through the launcher. Not the real library.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

public class ShortcutBuilder {

	/**
	 * Asks the launcher to pin a shortcut with this label that starts the intent.
	 */
	public static void createShortcut(Context context, String id, String label, Intent intent) {
		ShortcutManagerCompat.requestPinShortcut(context,
				new ShortcutInfoCompat.Builder(context, id).setShortLabel(label).setIntent(intent).build(), null);
	}

	/**
	 * The library's mark that the app was left, for the maker's launcher; no launcher here reads
	 * it, so nothing is marked.
	 */
	public static void createAppFlag() {
	}
}
