/*
 * Stand-in for the maker's icon library (com.Renrivo.android.icons): finds the icon a tapp names,
 * such as "fa-cog"; a name this stand-in does not hold gets a placeholder, a solid square.
 */
package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

public class IconManager {

	private static IconManager Instance;

	public static synchronized IconManager getINSTANCE() {
		if (Instance == null) {
			Instance = new IconManager();
		}
		return Instance;
	}

	/** The icon for a name like "fa-cog" or "cog" (the placeholder when it holds no such icon), or null without a name. */
	public Iconify.IconValue getFontAwesomeIconName(String name) {
		if (name == null) {
			return null;
		}
		String key = name.trim().toLowerCase().replace('-', '_');
		if (!key.startsWith("fa_")) {
			key = "fa_" + key;
		}
		for (Iconify.IconValue value : Iconify.IconValue.values()) {
			if (value.name().equals(key)) {
				return value;
			}
		}
		return Iconify.IconValue.fa_square;
	}
}
