/*
 * Stand-in for the maker's icon library (com.Renrivo.android.icons), which no registry serves: the
 * icon names the app and its example data use, and their typeface. The typeface is the asset fontawesome-webfont.ttf, a
 * copy of the machine's DejaVu Sans Mono, so each icon is a symbol that font has.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Typeface;

public class Iconify {

	static final String FONT_ASSET = "fontawesome-webfont.ttf";

	private static Typeface Font;

	/** The typeface that draws the icon with the given formatted name. */
	public static synchronized Typeface getTypeface(Context context, String formattedName) {
		if (Font == null) {
			Font = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
		}
		return Font;
	}

	public enum IconValue {
		fa_camera('\u25c9'),
		fa_cog('\u2699'),
		fa_comments('\u25ac'),
		fa_envelope('\u2709'),
		fa_home('\u2302'),
		fa_info('i'),
		fa_lock('\u25a3'),
		fa_newspaper_o('\u2261'),
		fa_plus('+'),
		fa_square('\u25a0'),
		fa_users('\u263a'),
		fa_warning('\u26a0');

		private final char m_character;

		IconValue(char character) {
			m_character = character;
		}

		public char character() {
			return m_character;
		}

		/** The icon as it is written in a text, e.g. "{fa-cog}". */
		public String formattedName() {
			return "{" + name().replace('_', '-') + "}";
		}
	}
}
