package com.Renrivo.android.slitte.manager;

import android.graphics.Typeface;

/**
 * The typefaces the app's texts use.
 */
public class FontManager {

	public static final Typeface NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);
}
